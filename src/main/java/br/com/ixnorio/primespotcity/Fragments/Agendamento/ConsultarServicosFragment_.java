/*
 * Adds the wiring that ConsultarServicosFragment's annotations ask for. During onCreate it
 * registers itself as the view listener, sets errorHandler and agendamentoApi, and calls
 * afterInject. Once the layout exists it looks up each widget, hooks the consult button to
 * btnConsultarClicked, and calls init. UI methods run their superclass body through
 * UiThreadExecutor. getTiposDocumentos, cancelaAgendamento and getDadosComprovante run theirs
 * through BackgroundExecutor, so callers may invoke either kind from any thread. onDestroyView
 * drops every view reference, and builder() returns a FragmentBuilder_ that creates this subclass
 * with its arguments.
 */
package br.com.ixnorio.primespotcity.Fragments.Agendamento;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.Api.AgendamentoApi_;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler_;
import br.com.ixnorio.primespotcity.Models.Vitoria.Agendamento;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConsultarServicosFragment_
    extends ConsultarServicosFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects this fragment's view listeners; it is installed as the current notifier only during
     * onCreate, so the registration done in init_ lands here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView; it is null before that and after onDestroyView, and while null
     * internalFindViewById returns null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so registerOnViewChangedListener in init_ attaches to
        // it, then restores the previous one afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so errorHandler and agendamentoApi are already set
        // when afterInject and the superclass onCreate run.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of throwing when no view exists, so onViewChanged assigns null
        // rather than failing.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass wins; otherwise the layout is inflated without attaching it,
        // since the fragment manager adds the returned view to container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_consultar_servicos, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing each view field after super.onDestroyView lets the old hierarchy be collected
        // while the fragment instance may live on; onViewChanged fills the fields again for the
        // next view.
        contentView_ = null;
        semAgendamentos = null;
        recyclerAgendamentos = null;
        progressAgendamentos = null;
        progressTipos = null;
        documento = null;
        tipoDocumento = null;
        camposConsultar = null;
        textFail = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // afterInject is called last, so it can rely on both errorHandler and agendamentoApi being
        // set.
        errorHandler = MyErrorHandler_.getInstance_(getActivity());
        agendamentoApi = new AgendamentoApi_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Dispatches to onViewChanged only now, because its lookups need contentView_ to be set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ConsultarServicosFragment_.FragmentBuilder_ builder() {
        return new ConsultarServicosFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the layout lacks that id, and the casts assume the layout's
        // widget types.
        semAgendamentos = ((TextView) hasViews.internalFindViewById(R.id.sem_agendamentos));
        recyclerAgendamentos = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_agendamentos));
        progressAgendamentos = ((ProgressBar) hasViews.internalFindViewById(R.id.progress_agendamentos));
        progressTipos = ((ProgressBar) hasViews.internalFindViewById(R.id.progress_tipos));
        documento = ((EditText) hasViews.internalFindViewById(R.id.documento));
        tipoDocumento = ((EditText) hasViews.internalFindViewById(R.id.tipo_documento));
        camposConsultar = ((LinearLayout) hasViews.internalFindViewById(R.id.campos_consultar));
        textFail = ((TextView) hasViews.internalFindViewById(R.id.text_fail));
        View view_btn_consultar = hasViews.internalFindViewById(R.id.btn_consultar);
        // The click handler is attached only when the button exists in the layout.
        if (view_btn_consultar!= null) {
            view_btn_consultar.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConsultarServicosFragment_.this.btnConsultarClicked();
                }

            }
            );
        }
        // init runs after every view field above is assigned, so it can use them.
        init();
    }

    @Override
    void initTipoDoc() {
        // Runs the superclass body on the main thread through UiThreadExecutor with zero delay, so
        // background code may call initTipoDoc directly.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConsultarServicosFragment_.super.initTipoDoc();
            }

        }
        , 0);
    }

    @Override
    void setAdapterAgendamentos() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConsultarServicosFragment_.super.setAdapterAgendamentos();
            }

        }
        , 0);
    }

    @Override
    void atualizaAgendamentos() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConsultarServicosFragment_.super.atualizaAgendamentos();
            }

        }
        , 0);
    }

    @Override
    void showDialogConfirmaCancelamento(final Agendamento agendamento) {
        // agendamento is final so the Runnable can capture it and pass the same object to the
        // superclass on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConsultarServicosFragment_.super.showDialogConfirmaCancelamento(agendamento);
            }

        }
        , 0);
    }

    @Override
    void agendamentoClick(final Agendamento agendamento) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConsultarServicosFragment_.super.agendamentoClick(agendamento);
            }

        }
        , 0);
    }

    @Override
    void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConsultarServicosFragment_.super.showToast(msg);
            }

        }
        , 0);
    }

    @Override
    void showView(final View view) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConsultarServicosFragment_.super.showView(view);
            }

        }
        , 0);
    }

    @Override
    void hideView(final View view) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConsultarServicosFragment_.super.hideView(view);
            }

        }
        , 0);
    }

    @Override
    void getTiposDocumentos() {
        // Runs the superclass body as a BackgroundExecutor task with an empty id and serial and no
        // delay, so it is neither named for cancelling nor queued behind other tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ConsultarServicosFragment_.super.getTiposDocumentos();
                } catch (Throwable e) {
                    // Any Throwable goes to the default uncaught-exception handler instead of
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void cancelaAgendamento(final Agendamento agendamento) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ConsultarServicosFragment_.super.cancelaAgendamento(agendamento);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getDadosComprovante(final Agendamento agendamento, final ProgressBar progress) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // progress is handed to the worker thread as-is; views may only be changed on
                    // the main thread, which the showView and hideView overrides provide.
                    ConsultarServicosFragment_.super.getDadosComprovante(agendamento, progress);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * build always creates ConsultarServicosFragment_, never the plain superclass, so the wiring
     * above is present.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ConsultarServicosFragment_.FragmentBuilder_, ConsultarServicosFragment>
    {


        @Override
        public ConsultarServicosFragment build() {
            ConsultarServicosFragment_ fragment_ = new ConsultarServicosFragment_();
            // Arguments collected in the inherited args bundle are attached before the fragment is
            // returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
