/*
 * Concrete AndroidAnnotations subclass that makes CadastroActivity's annotations work at runtime.
 * Before super.onCreate, init_ fills the preferences, application, error handler, extras and REST
 * client, then calls afterInject. Setting the layout fires the instance's OnViewChangedNotifier,
 * whose onViewChanged binds the views, attaches the click listeners and runs init. The UI-thread
 * methods run inline on the main thread or post there. The background methods run on
 * BackgroundExecutor and pass any throwable to the default uncaught handler. IntentBuilder_ builds
 * the launch intent with the emailUser extra and starts it from a context, a framework fragment or
 * a support fragment.
 */
package br.com.ixnorio.primespotcity.Activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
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

import br.com.ixnorio.primelanlib.Utils.Views.ExpandableHeightGridView;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler_;
import br.com.ixnorio.primespotcity.Api.PrimespotApi.ResponseCpf;
import br.com.ixnorio.primespotcity.Api.RestApi_;
import br.com.ixnorio.primespotcity.MySharedPreferences_;
import br.com.ixnorio.primespotcity.PrimeApplication_;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CadastroActivity_ extends CadastroActivity implements HasViews, OnViewChangedListener {

    /**
     * The builder writes and injectExtras_ reads the extra under this key, so both sides must
     * agree on it.
     */
    public static final String EMAIL_USER_EXTRA = "emailUser";
    /**
     * Owned by this instance; it collects the listener that init_ registers and is fired by every
     * setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one so the registration inside init_ attaches
        // to it; the previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so injected fields and the REST setup exist before any view
        // does.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so init always runs with the fields already
        // bound.
        setContentView(R.layout.activity_cadastro);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; asking for a view under the wrong type fails with
        // ClassCastException where the result is assigned.
        return ((T) (findViewById(id)));
    }

    /**
     * afterInject comes last because it needs restApi and myErrorHandler already assigned.
     */
    private void init_(Bundle savedInstanceState) {
        preferences = new MySharedPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = PrimeApplication_.getInstance();
        myErrorHandler = MyErrorHandler_.getInstance_(this);
        injectExtras_();
        restApi = new RestApi_(this);
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after the layout is set, so the views are rebound
        // however the content is supplied.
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
     * Returns a builder; nothing starts until start or startForResult is called on it.
     */
    public static CadastroActivity_.IntentBuilder_ intent(Context context) {
        return new CadastroActivity_.IntentBuilder_(context);
    }

    public static CadastroActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CadastroActivity_.IntentBuilder_(fragment);
    }

    public static CadastroActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new CadastroActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by its resource id, for example senha_confirm for senhaConfirm;
        // an id missing from the layout leaves the field null.
        gridView = ((ExpandableHeightGridView) hasViews.internalFindViewById(R.id.gridView));
        email = ((EditText) hasViews.internalFindViewById(R.id.email));
        senha = ((EditText) hasViews.internalFindViewById(R.id.senha));
        senhaConfirm = ((EditText) hasViews.internalFindViewById(R.id.senha_confirm));
        nome = ((EditText) hasViews.internalFindViewById(R.id.nome));
        telefone = ((EditText) hasViews.internalFindViewById(R.id.telefone));
        cpf = ((EditText) hasViews.internalFindViewById(R.id.cpf));
        maisDados = ((LinearLayout) hasViews.internalFindViewById(R.id.mais_dados));
        verificarCpf = ((Button) hasViews.internalFindViewById(R.id.verificar_cpf));
        View view_cadastrar = hasViews.internalFindViewById(R.id.cadastrar);
        View view_backToLogin = hasViews.internalFindViewById(R.id.backToLogin);
        // Listeners are attached only to views found in the layout; the cadastrar and backToLogin
        // views are used only here and are not kept.
        if (view_cadastrar != null) {
            view_cadastrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cadastrarClicked();
                }
            });
        }
        // The verificarCpf field doubles as its own click target, so its listener exists even
        // while init hides the button.
        if (verificarCpf != null) {
            verificarCpf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    verificarCpfClicked();
                }
            });
        }
        if (view_backToLogin != null) {
            view_backToLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backToLoginClicked();
                }
            });
        }
        // Called last so init sees every bound field and the attached listeners.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here; any other item is passed to super, and its result is
        // returned.
        boolean _handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                homeSelected();
                break;
            default:
                _handled = super.onOptionsItemSelected(item);
                break;
        }
        return _handled;
    }

    private void injectExtras_() {
        // An intent without extras leaves emailUser null, which init treats as no prefill.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(EMAIL_USER_EXTRA)) {
                emailUser = extras_.getString(EMAIL_USER_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent updates emailUser, but init is not run again, so the email field keeps its
        // earlier text.
        injectExtras_();
    }

    @Override
    void showToast(final String message) {
        // This check applies REUSE: the call runs inline on the main thread and is posted with no
        // delay from any other thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToast(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    CadastroActivity_.super.showToast(message);
                }
            }, 0);
        }
    }

    @Override
    void cadastroSuccess() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.cadastroSuccess();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    CadastroActivity_.super.cadastroSuccess();
                }
            }, 0);
        }
    }

    @Override
    void cadastroHotspotSuccess() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.cadastroHotspotSuccess();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    CadastroActivity_.super.cadastroHotspotSuccess();
                }
            }, 0);
        }
    }

    @Override
    void cadastroError(final String error) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.cadastroError(error);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    CadastroActivity_.super.cadastroError(error);
                }
            }, 0);
        }
    }

    @Override
    void resultadoCpf(final ResponseCpf response) {
        // Always posted, so the body runs after the current main-thread task even when called from
        // the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CadastroActivity_.super.resultadoCpf(response);
            }
        }, 0);
    }

    @Override
    void tryCadastro(final String nome, final String email, final String senha, final String telefone, final String cpf) {
        // The task has an empty id, zero delay and an empty serial; the override returns at once
        // while the request runs on the executor's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CadastroActivity_.super.tryCadastro(nome, email, senha, telefone, cpf);
                } catch (Throwable e) {
                    // Any throwable is handed to the thread's default uncaught handler, so a
                    // failed request surfaces as an uncaught error rather than being swallowed by
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void tryCadastroHotspot(final String nome, final String email, final String senha, final String telefone, final String cpf) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CadastroActivity_.super.tryCadastroHotspot(nome, email, senha, telefone, cpf);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void verificaCpf(final String cpf) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CadastroActivity_.super.verificaCpf(cpf);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the launch intent and carries the caller's fragment, if any, so a result can return
     * to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<CadastroActivity_.IntentBuilder_> {

        /**
         * At most one of these two fields is set, depending on which constructor was used.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CadastroActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context is taken from the fragment's activity, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), CadastroActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CadastroActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is: support fragment, then framework fragment, then an activity context,
            // then any other context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The options bundle is passed only on Jelly Bean and later; older versions
                    // start without it.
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
                        // A context that is not an activity cannot receive a result, so the
                        // request code is dropped and a plain start is used.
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

        public CadastroActivity_.IntentBuilder_ emailUser(String emailUser) {
            // Stores the value under EMAIL_USER_EXTRA, which injectExtras_ reads on launch.
            return super.extra(EMAIL_USER_EXTRA, emailUser);
        }

    }

}
