/*
 * Builds and wires PrimePhotoChooserHelper. getInstance_ creates a new instance on each call,
 * stores the context and uses it as the activity when it is a FragmentActivity. When the host's
 * views change, onViewChanged looks up foto by id and sends its clicks to fotoClicked. resizeImage
 * and updatePhoto are overridden to run the parent's work on a background executor and on the UI
 * thread, so either can be called from any thread.
 */
package br.com.ixnorio.primespotcity.Utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import br.com.ixnorio.primespotcity.R;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrimePhotoChooserHelper_
        extends PrimePhotoChooserHelper
        implements OnViewChangedListener {

    private Context context_;

    private PrimePhotoChooserHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static PrimePhotoChooserHelper_ getInstance_(Context context) {
        return new PrimePhotoChooserHelper_(context);
    }

    private void init_() {
        // Registers with the notifier that is current at this moment; that notifier later triggers
        // onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        if (context_ instanceof FragmentActivity) {
            activity = ((FragmentActivity) context_);
        } else {
            Log.w("PrimePhotoChooserHelper", "Due to Context class " + context_.getClass().getSimpleName()
                    + ", the @RootContext FragmentActivity won't be populated");
        }
    }

    /**
     * Repeats init_, so the listener is registered again and activity is refreshed from the new
     * context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // foto is null when the views have no R.id.foto, and then no click listener is set.
        foto = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.foto));
        if (foto != null) {
            foto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrimePhotoChooserHelper_.this.fotoClicked();
                }
            });
        }
    }

    @Override
    void updatePhoto() {
        // An empty id and zero delay: the parent's method runs on the UI thread as soon as
        // possible.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PrimePhotoChooserHelper_.super.updatePhoto();
            }
        }, 0L);
    }

    @Override
    void resizeImage(final Uri uri) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PrimePhotoChooserHelper_.super.resizeImage(uri);
                } catch (Throwable e) {
                    // Any Throwable from the parent goes to the default uncaught-exception handler
                    // instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
