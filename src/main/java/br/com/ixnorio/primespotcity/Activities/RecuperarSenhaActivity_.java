/*
 * Subclass of RecuperarSenhaActivity that carries out its annotations at runtime. onCreate injects
 * the application, error handler and RestApi and calls afterInject before the framework's
 * onCreate. It then sets the layout, which fires onViewChanged. onViewChanged binds views,
 * attaches click listeners and finally calls init. Each UI-thread method runs directly on the main
 * thread or is posted to it, and tryRecuperar is submitted to BackgroundExecutor. IntentBuilder_
 * builds the launch intent and starts the activity from a context or from either fragment type.
 */
package br.com.ixnorio.primespotcity.Activities;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.ixnorio.primespotcity.Api.MyErrorHandler_;
import br.com.ixnorio.primespotcity.Api.RestApi_;
import br.com.ixnorio.primespotcity.PrimeApplication_;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecuperarSenhaActivity_
    extends RecuperarSenhaActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. setContentView uses it to announce that views now exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Temporarily installs this instance's notifier so the registration in init_ attaches
        // here. The previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate. The overridden setContentView triggers onViewChanged, so
        // init always sees bound views.
        setContentView(R.layout.activity_recuperar);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast. A wrong type at the call site only fails when the result is used.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = PrimeApplication_.getInstance();
        myErrorHandler = MyErrorHandler_.getInstance_(this);
        restApi = new RestApi_(this);
        // Runs only after restApi and myErrorHandler are assigned, because afterInject configures
        // both.
        afterInject();
    }

    /**
     * Each setContentView overload notifies listeners, so views are rebound whichever overload is
     * used.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Each intent overload returns a new builder for launching this subclass.
     */
    public static RecuperarSenhaActivity_.IntentBuilder_ intent(Context context) {
        return new RecuperarSenhaActivity_.IntentBuilder_(context);
    }

    public static RecuperarSenhaActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new RecuperarSenhaActivity_.IntentBuilder_(fragment);
    }

    public static RecuperarSenhaActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new RecuperarSenhaActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        email = ((EditText) hasViews.internalFindViewById(R.id.email));
        celular = ((EditText) hasViews.internalFindViewById(R.id.celular));
        cpf = ((EditText) hasViews.internalFindViewById(R.id.cpf));
        senha = ((EditText) hasViews.internalFindViewById(R.id.senha));
        senha2 = ((EditText) hasViews.internalFindViewById(R.id.senha2));
        verificar = ((Button) hasViews.internalFindViewById(R.id.verificar));
        recuperar = ((Button) hasViews.internalFindViewById(R.id.recuperar));
        recuperarHotspot = ((LinearLayout) hasViews.internalFindViewById(R.id.recuperar_hotspot));
        // backToLogin has no field, so it is kept in a local variable just to attach its listener.
        View view_backToLogin = hasViews.internalFindViewById(R.id.backToLogin);
        // Listeners are attached only to views present in the layout. A missing id is skipped
        // rather than failing.
        if (recuperar!= null) {
            recuperar.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RecuperarSenhaActivity_.this.recuperarClicked();
                }

            }
            );
        }
        if (view_backToLogin!= null) {
            view_backToLogin.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RecuperarSenhaActivity_.this.backToLoginClicked();
                }

            }
            );
        }
        // Called last, so init can use every field bound above.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Maps the home item to homeSelected and leaves every other item to the superclass.
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                homeSelected();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    void showToast(final String message) {
        // Compares the current thread with the main looper's thread. A match calls the body
        // immediately, and any other thread posts it with zero delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToast(message);
        } else {
            // Empty task id and zero delay. The runnable calls the superclass body on the UI
            // thread.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    RecuperarSenhaActivity_.super.showToast(message);
                }

            }
            , 0);
        }
    }

    /**
     * The four result callbacks below use the same main-thread check and posting as showToast.
     */
    @Override
    void recuperarSuccess(final String msg) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.recuperarSuccess(msg);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    RecuperarSenhaActivity_.super.recuperarSuccess(msg);
                }

            }
            , 0);
        }
    }

    @Override
    void recuperarError(final String error) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.recuperarError(error);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    RecuperarSenhaActivity_.super.recuperarError(error);
                }

            }
            , 0);
        }
    }

    @Override
    void verificarSuccess() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.verificarSuccess();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    RecuperarSenhaActivity_.super.verificarSuccess();
                }

            }
            , 0);
        }
    }

    @Override
    void verificarError(final String error) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.verificarError(error);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    RecuperarSenhaActivity_.super.verificarError(error);
                }

            }
            , 0);
        }
    }

    @Override
    void tryRecuperar(final String email) {
        // Every call queues a new background task with an empty id, zero delay and empty serial.
        // The superclass body then performs the blocking REST call off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RecuperarSenhaActivity_.super.tryRecuperar(email);
                } catch (Throwable e) {
                    // Passes any Throwable from the request to the default uncaught-exception
                    // handler, so the failure is not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Keeps whichever fragment launched the screen, so results can be delivered to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<RecuperarSenhaActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, RecuperarSenhaActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), RecuperarSenhaActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RecuperarSenhaActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
