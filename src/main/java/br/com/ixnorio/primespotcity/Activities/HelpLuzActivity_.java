/*
 * Extends HelpLuzActivity to inject its annotated fields, bind views, route clicks, menu items and
 * activity results, and move thread-annotated methods onto the right thread. onCreate runs init_
 * before super.onCreate, so dependencies and afterInject are ready early. setContentView then
 * notifies onViewChanged, which looks up each view by id, attaches the send-button listener and
 * finally calls init. Methods marked for the UI thread run in place on the main thread and are
 * posted otherwise. The two background methods are always handed to BackgroundExecutor.
 */
package br.com.ixnorio.primespotcity.Activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import br.com.ixnorio.primespotcity.Api.MyErrorHandler_;
import br.com.ixnorio.primespotcity.Api.RestApi_;
import br.com.ixnorio.primespotcity.PrimeApplication_;
import br.com.ixnorio.primespotcity.R;
import br.com.ixnorio.primespotcity.Utils.PrimePhotoChooserHelper;
import br.com.ixnorio.primespotcity.Utils.PrimePhotoChooserHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Serves as its own view container and view-change listener, so onViewChanged binds against this
 * activity.
 */
public final class HelpLuzActivity_
    extends HelpLuzActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; onCreate installs it only briefly, so that the registration in init_
     * lands here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Order: swap in this notifier, inject, run super.onCreate, restore the previous notifier,
     * then set the layout, which triggers onViewChanged and thus init.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_help_luz);
    }

    /**
     * Unchecked cast: a view of another type than its field fails with ClassCastException at the
     * assignment in onViewChanged, while a missing id yields null.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Registers this activity for view notifications and fills the injected fields; afterInject
     * runs last, so restApi already exists when its root URL is set.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        application = PrimeApplication_.getInstance();
        myErrorHandler = MyErrorHandler_.getInstance_(this);
        fotoHelper = PrimePhotoChooserHelper_.getInstance_(this);
        restApi = new RestApi_(this);
        afterInject();
    }

    /**
     * Each setContentView overload notifies after setting the layout, so calling any of them again
     * rebinds every view and runs init again.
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
     * Builders that start this activity from a context or from either kind of fragment.
     */
    public static HelpLuzActivity_.IntentBuilder_ intent(Context context) {
        return (new HelpLuzActivity_.IntentBuilder_(context));
    }

    public static HelpLuzActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return (new HelpLuzActivity_.IntentBuilder_(fragment));
    }

    public static HelpLuzActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return (new HelpLuzActivity_.IntentBuilder_(supportFragment));
    }

    /**
     * A view missing from the layout leaves its field null, and the click listener is attached
     * only if the send button exists. init is called last, after every field has been assigned.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        nome = ((EditText) hasViews.internalFindViewById(R.id.nome));
        numeroPostes = ((EditText) hasViews.internalFindViewById(R.id.numeroPostes));
        telefone = ((EditText) hasViews.internalFindViewById(R.id.telefone));
        email = ((EditText) hasViews.internalFindViewById(R.id.email));
        endereco = ((EditText) hasViews.internalFindViewById(R.id.endereco));
        pontoReferencia = ((EditText) hasViews.internalFindViewById(R.id.pontoReferencia));
        infoAdicionais = ((EditText) hasViews.internalFindViewById(R.id.infoAdicionais));
        lampadaApagadaDeNoite = ((CheckBox) hasViews.internalFindViewById(R.id.lampadaApagadaDeNoite));
        lampadaAcesaDeDia = ((CheckBox) hasViews.internalFindViewById(R.id.lampadaAcesaDeDia));
        posteOuLuminariaQuebrada = ((CheckBox) hasViews.internalFindViewById(R.id.posteOuLuminariaQuebrada));
        lampadaAcendendoOuApagando = ((CheckBox) hasViews.internalFindViewById(R.id.lampadaAcendendoOuApagando));
        furtoOuVandalismo = ((CheckBox) hasViews.internalFindViewById(R.id.furtoOuVandalismo));
        View view_send_button = hasViews.internalFindViewById(R.id.send_button);
        if (view_send_button!= null) {
            view_send_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HelpLuzActivity_.this.sendButtonClicked();
                }

            });
        }
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // android.R.id.home is the up button, routed to homeSelected as declared by @OptionsItem.
        if (item.getItemId() == android.R.id.home) {
            homeSelected();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * super runs first so the base activity still handles the result; then the request code picks
     * the handler, and unknown codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PrimePhotoChooserHelper.CAMERA_REQUEST:
                onCameraResult(resultCode);
                break;
            case PrimePhotoChooserHelper.GALERIA_REQUEST:
                onGalleryResult(resultCode, data);
                break;
            case LOGIN_CODE:
                onLoginResult(resultCode);
                break;
            default:
                break;
        }
    }

    /**
     * Fluent builder for the launch Intent; it remembers which fragment, if any, created it so the
     * result returns to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<HelpLuzActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HelpLuzActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), HelpLuzActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), HelpLuzActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Launch order: support fragment, then platform fragment (with options from API 16), then
         * an Activity context via ActivityCompat. A plain Context cannot receive results, so it
         * just starts the activity and requestCode goes unused.
         */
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

    /**
     * On the main thread the parent body runs directly; from any other thread the call is posted
     * with zero delay. The next four methods follow the same pattern.
     */
    @Override
    void setEndereco(final String address) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setEndereco(address);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    HelpLuzActivity_.super.setEndereco(address);
                }

            }, 0);
        }
    }

    @Override
    void setupFieldsWithLogin() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setupFieldsWithLogin();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    HelpLuzActivity_.super.setupFieldsWithLogin();
                }

            }, 0);
        }
    }

    @Override
    void showToast(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToast(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    HelpLuzActivity_.super.showToast(message);
                }

            }, 0);
        }
    }

    @Override
    void sendMailSuccess() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.sendMailSuccess();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    HelpLuzActivity_.super.sendMailSuccess();
                }

            }, 0);
        }
    }

    @Override
    void sendMailError() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.sendMailError();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    HelpLuzActivity_.super.sendMailError();
                }

            }, 0);
        }
    }

    /**
     * Always queued on BackgroundExecutor, even when called from a background thread, so the
     * caller returns at once and the result arrives later through setEndereco.
     */
    @Override
    void getAddressFromLocation(final double lat, final double lng) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    HelpLuzActivity_.super.getAddressFromLocation(lat, lng);
                } catch (Throwable e) {
                    // Anything the parent body lets escape goes to the default uncaught-exception
                    // handler rather than being dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Queued like getAddressFromLocation; the outcome reaches the UI only through sendMailSuccess
     * or sendMailError, or through the uncaught handler if something escapes the parent's try.
     */
    @Override
    void sendMail(final String assunto, final String msg, final String userMail, final String imagePath) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    HelpLuzActivity_.super.sendMail(assunto, msg, userMail, imagePath);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
