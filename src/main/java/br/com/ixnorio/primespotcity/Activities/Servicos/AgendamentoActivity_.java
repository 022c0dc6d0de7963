/*
 * Extends AgendamentoActivity and sets up its dependencies, views and threads through
 * AndroidAnnotations library classes. onCreate installs its own OnViewChangedNotifier and runs
 * init_ to fill preferences, error handler, extras and API before calling super.onCreate. It then
 * sets the layout, and each setContentView override fires the notifier, which calls onViewChanged
 * to bind the view fields, hook up the schedule button and call init(). Overridden UI methods are
 * queued onto the main thread with UiThreadExecutor, and network methods run through
 * BackgroundExecutor. IntentBuilder_ launches the screen with a Servico extra.
 */
package br.com.ixnorio.primespotcity.Activities.Servicos;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.Api.AgendamentoApi_;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler_;
import br.com.ixnorio.primespotcity.Models.Vitoria.Agendamento;
import br.com.ixnorio.primespotcity.Models.Vitoria.Horario;
import br.com.ixnorio.primespotcity.Models.Vitoria.Servico;
import br.com.ixnorio.primespotcity.MySharedPreferences_;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AgendamentoActivity_
  extends AgendamentoActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Key that injectExtras_ reads the Servico from; IntentBuilder_.servico writes the same
   * "servico" literal, so the two must be changed together.
   */
  public static final String SERVICO_EXTRA = "servico";
  /**
   * Holds this activity as its listener; the registration happens in init_ while this notifier is
   * the current one.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Making this notifier current means registerOnViewChangedListener in init_ attaches to it;
    // the previous notifier is restored afterwards so later registrations do not land here.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate so injected fields, including servico, are already set when the
    // base onCreate executes.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Goes through the overridden setContentView, which fires onViewChanged and so binds views and
    // calls init().
    setContentView(R.layout.activity_agendamento);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: the caller's target type decides T, so a view of the wrong class fails with
    // ClassCastException at the assignment, not here.
    return ((T) findViewById(id));
  }

  /**
   * afterInject is called last, so it can rely on preferences, errorHandler, servico and
   * agendamentoApi all being assigned.
   */
  private void init_(Bundle savedInstanceState) {
    preferences = new MySharedPreferences_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    errorHandler = MyErrorHandler_.getInstance_(this);
    injectExtras_();
    agendamentoApi = new AgendamentoApi_(this);
    afterInject();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifying after super.setContentView ensures the new views exist when onViewChanged looks
    // them up.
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
   * Each factory feeds IntentBuilder_, which decides how the launch is dispatched from the source
   * it was built from.
   */
  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A lookup returns null if the layout lacks the id; only the schedule button below is
    // null-checked before use.
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    data = ((EditText) hasViews.internalFindViewById(R.id.data));
    nome = ((EditText) hasViews.internalFindViewById(R.id.nome));
    tipoDocumento = ((EditText) hasViews.internalFindViewById(R.id.tipo_documento));
    documento = ((EditText) hasViews.internalFindViewById(R.id.documento));
    local = ((EditText) hasViews.internalFindViewById(R.id.local));
    telefone = ((EditText) hasViews.internalFindViewById(R.id.telefone));
    email = ((EditText) hasViews.internalFindViewById(R.id.email));
    hora = ((EditText) hasViews.internalFindViewById(R.id.hora));
    progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
    layoutInfo = ((LinearLayout) hasViews.internalFindViewById(R.id.layout_info));
    maisCampos = ((LinearLayout) hasViews.internalFindViewById(R.id.mais_campos));
    msgFail = ((TextView) hasViews.internalFindViewById(R.id.msg_fail));
    sobreUnidade = ((TextView) hasViews.internalFindViewById(R.id.sobre_unidade));
    titulo = ((TextView) hasViews.internalFindViewById(R.id.titulo));
    // The button is not kept in a field; its only role is to forward clicks to btnAgendarClicked.
    View view_btn_agendar = hasViews.internalFindViewById(R.id.btn_agendar);
    if (view_btn_agendar!= null) {
      view_btn_agendar.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AgendamentoActivity_.this.btnAgendarClicked();
        }

      }
      );
    }
    // init() runs after every field is bound, and runs again on each later setContentView call.
    init();
  }

  /**
   * If there are no extras or no "servico" key, servico is left unchanged instead of being
   * cleared.
   */
  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(SERVICO_EXTRA)) {
        servico = ((Servico) extras_.getSerializable(SERVICO_EXTRA));
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reading extras keeps servico in step with the intent that replaced the original one.
    injectExtras_();
  }

  @Override
  void initToolbar() {
    // Queues the base method on the main thread with no delay and returns at once, so the caller
    // cannot assume the effect is visible on return; every UI method below follows this pattern.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AgendamentoActivity_.super.initToolbar();
      }

    }
    , 0);
  }

  @Override
  void cleanLocal() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AgendamentoActivity_.super.cleanLocal();
      }

    }
    , 0);
  }

  @Override
  void showMsgDialog(final String msg) {
    // msg is final so the queued Runnable can capture it.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AgendamentoActivity_.super.showMsgDialog(msg);
      }

    }
    , 0);
  }

  @Override
  void initHora() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AgendamentoActivity_.super.initHora();
      }

    }
    , 0);
  }

  @Override
  void initTipoDocumento() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AgendamentoActivity_.super.initTipoDocumento();
      }

    }
    , 0);
  }

  @Override
  void initLocais() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AgendamentoActivity_.super.initLocais();
      }

    }
    , 0);
  }

  @Override
  void checarError(final String error) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AgendamentoActivity_.super.checarError(error);
      }

    }
    , 0);
  }

  @Override
  void checarSuccess(final Horario horarioDisponivel) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AgendamentoActivity_.super.checarSuccess(horarioDisponivel);
      }

    }
    , 0);
  }

  @Override
  void agendarSuccess(final Agendamento agendamento) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AgendamentoActivity_.super.agendarSuccess(agendamento);
      }

    }
    , 0);
  }

  @Override
  void showToast(final String msg) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AgendamentoActivity_.super.showToast(msg);
      }

    }
    , 0);
  }

  @Override
  void showProgress() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AgendamentoActivity_.super.showProgress();
      }

    }
    , 0);
  }

  @Override
  void doneProgress() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AgendamentoActivity_.super.doneProgress();
      }

    }
    , 0);
  }

  @Override
  void showMoreInfo() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AgendamentoActivity_.super.showMoreInfo();
      }

    }
    , 0);
  }

  @Override
  void showMaisCampos() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AgendamentoActivity_.super.showMaisCampos();
      }

    }
    , 0);
  }

  @Override
  void hideMaisCampos() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AgendamentoActivity_.super.hideMaisCampos();
      }

    }
    , 0);
  }

  @Override
  void showMsgFail() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AgendamentoActivity_.super.showMsgFail();
      }

    }
    , 0);
  }

  @Override
  void disableData() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AgendamentoActivity_.super.disableData();
      }

    }
    , 0);
  }

  @Override
  void enableData() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AgendamentoActivity_.super.enableData();
      }

    }
    , 0);
  }

  @Override
  void disableHorario() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AgendamentoActivity_.super.disableHorario();
      }

    }
    , 0);
  }

  @Override
  void enableHorario() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AgendamentoActivity_.super.enableHorario();
      }

    }
    , 0);
  }

  @Override
  void getUnidades() {
    // Runs the base method off the main thread and returns immediately; any Throwable goes to the
    // thread's default uncaught-exception handler rather than being dropped by the executor. The
    // other network methods below follow this pattern.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          AgendamentoActivity_.super.getUnidades();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  void getDiasDisponiveis(final int unidadeId) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          AgendamentoActivity_.super.getDiasDisponiveis(unidadeId);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  void getHorariosDisponiveis(final String data) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          AgendamentoActivity_.super.getHorariosDisponiveis(data);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  void checarHorarios() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          AgendamentoActivity_.super.checarHorarios();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  void agendar() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          AgendamentoActivity_.super.agendar();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Builds the launch intent for this activity and chooses how to start it according to its
   * source.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_> {

    /**
     * At most one of the two fragment fields is set, depending on which constructor was used; both
     * are null when built from a Context.
     */
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, AgendamentoActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's host activity serves as the context for building the intent.
      super(fragment.getActivity(), AgendamentoActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), AgendamentoActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Dispatch order: support fragment first, then platform fragment (options are passed only on
      // API 16 and up), then an Activity context via ActivityCompat; any other context uses plain
      // startActivity with no request code, so no result comes back.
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
      // Wraps the builder's context for any follow-up steps after the start.
      return new PostActivityStarter(context);
    }

    /**
     * Stores the Servico under "servico", the key injectExtras_ reads back.
     */
    public IntentBuilder_ servico(Servico servico) {
      return super.extra("servico", servico);
    }

  }

}
