/*
 * Subclass that carries out the annotations of AgendarServicosFragment. It creates the error
 * handler and API client, binds views by id once the layout exists, and routes the marked methods
 * onto background or main threads. The creation order runs as follows: onCreate injects
 * dependencies and calls afterInject, onCreateView inflates the layout, and onViewCreated triggers
 * onViewChanged, which binds the views and calls init. View references are cleared when the view
 * is destroyed.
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
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AgendarServicosFragment_
    extends AgendarServicosFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier while injection runs, so the registration in init_
        // lands on it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        errorHandler = MyErrorHandler_.getInstance_(getActivity());
        agendamentoApi = new AgendamentoApi_(getActivity());
        // Runs after both fields are set and before super.onCreate, so the client already has its
        // handler and root URL before any view-driven request.
        afterInject();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The parent does not override onCreateView, so the platform Fragment returns null and the
        // fragment's own layout is inflated here.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_agendar_servicos, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment, which binds the views and starts loading.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no layout, so every lookup returns
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    /**
     * Entry point for creating the fragment with arguments through FragmentBuilder_.
     */
    public static AgendarServicosFragment_ .FragmentBuilder_ builder() {
        return new AgendarServicosFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        servicosFail = ((TextView) hasViews.internalFindViewById(R.id.servicos_fail));
        recyclerServicos = ((android.support.v7.widget.RecyclerView) hasViews.internalFindViewById(R.id.recycler_servicos));
        categoria = ((EditText) hasViews.internalFindViewById(R.id.categoria));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        maisDados = ((LinearLayout) hasViews.internalFindViewById(R.id.mais_dados));
        // Called only after every field is bound, because init leads to code that touches
        // progress, servicosFail and the category views.
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the destroyed layout. If a new view is created, onViewChanged binds
        // them again.
        contentView_ = null;
        servicosFail = null;
        recyclerServicos = null;
        categoria = null;
        progress = null;
        maisDados = null;
    }

    @Override
    void disableCategorias() {
        // Posts the parent body through UiThreadExecutor with zero delay and an empty id, so the
        // parent body runs on the main thread whichever thread calls it. The overrides below
        // follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AgendarServicosFragment_.super.disableCategorias();
            }
        }
        , 0);
    }

    @Override
    void initCategorias() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AgendarServicosFragment_.super.initCategorias();
            }
        }
        , 0);
    }

    @Override
    void setServicos() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AgendarServicosFragment_.super.setServicos();
            }
        }
        , 0);
    }

    @Override
    void showView(final View view) {
        // The view parameter is final so the posted task can hand that same view to the parent.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AgendarServicosFragment_.super.showView(view);
            }
        }
        , 0);
    }

    @Override
    void hideView(final View view) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AgendarServicosFragment_.super.hideView(view);
            }
        }
        , 0);
    }

    @Override
    void setAdapterServicos() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AgendarServicosFragment_.super.setAdapterServicos();
            }
        }
        , 0);
    }

    @Override
    void getCategorias() {
        // Runs the parent fetch on the library's background executor. Any Throwable from the
        // parent body is passed to the default uncaught-exception handler instead of ending inside
        // the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    AgendarServicosFragment_.super.getCategorias();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getServicos(final int which) {
        // which is captured as final so the task passes the chosen dialog position on to the
        // parent.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    AgendarServicosFragment_.super.getServicos(which);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AgendarServicosFragment_.FragmentBuilder_, AgendarServicosFragment>
    {


        @Override
        public AgendarServicosFragment build() {
            // Returns the subclass so all the wiring above applies, with the builder's collected
            // arguments attached.
            AgendarServicosFragment_ fragment_ = new AgendarServicosFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
