/*
 * Subclass that binds PhotoChooserHelper to a context and a view tree and runs its threaded
 * methods on the right threads. The constructor and rebind store the context, register for
 * view-change notices and fill activity when the context is a FragmentActivity. onViewChanged
 * finds foto and attaches the click handler. resizeImage runs on BackgroundExecutor and
 * updatePhoto on the UI thread.
 */
package br.com.ixnorio.primelanlib.PhotoChooser;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import br.com.ixnorio.primelanlib.R;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoChooserHelper_
        extends PhotoChooserHelper
        implements OnViewChangedListener {

    private Context context_;
    private PhotoChooserHelper_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new instance; callers share nothing.
     */
    public static PhotoChooserHelper_ getInstance_(Context context) {
        return new PhotoChooserHelper_(context);
    }

    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // With any other Context, activity keeps its former value (null for a new instance), and
        // the camera and gallery code that relies on it cannot run.
        if (context_ instanceof FragmentActivity) {
            activity = ((FragmentActivity) context_);
        } else {
            Log.w("PhotoChooserHelper_", "Due to Context class "
                    + context_.getClass().getSimpleName()
                    + ", the @RootContext FragmentActivity won't be populated");
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        foto = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.foto));
        // If the view tree has no R.id.foto, foto stays null and no click handler is set.
        if (foto!= null) {
            foto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PhotoChooserHelper_.this.fotoClicked();
                }
            });
        }
    }

    @Override
    void updatePhoto(final String filepath) {
        // Runs the base updatePhoto on the main thread with zero delay, even when called from the
        // background resize task.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PhotoChooserHelper_.super.updatePhoto(filepath);
            }
        }, 0L);
    }

    @Override
    void resizeImage(final String imageFilePath) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PhotoChooserHelper_.super.resizeImage(imageFilePath);
                } catch (Throwable e) {
                    // Throwables from the resize go to the default uncaught handler rather than
                    // being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
