/*
 * Lets the user pick a service category and then lists the services in it. After injection the API
 * client gets its error handler and root URL. Once the views exist, categories are fetched off the
 * main thread and turned into a chooser dialog, which opens when the category field is touched.
 * Picking an item fetches that category's services by the chosen position and stores them in the
 * shared servicos field. A list adapter reads that field to show the names and opens a detail
 * screen when a row is tapped.
 */
package br.com.ixnorio.primespotcity.Fragments.Agendamento;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.Activities.Servicos.DetalhesServicoActivity_;
import br.com.ixnorio.primespotcity.Api.AgendamentoApi;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Models.Vitoria.CategoriaServico;
import br.com.ixnorio.primespotcity.Models.Vitoria.Servico;
import br.com.ixnorio.primespotcity.R;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

@EFragment(R.layout.fragment_agendar_servicos)
public class AgendarServicosFragment extends Fragment {

    @RestService
    AgendamentoApi agendamentoApi;
    @ViewById
    TextView servicosFail;
    @ViewById
    RecyclerView recyclerServicos;
    @ViewById
    EditText categoria;
    @ViewById
    ProgressBar progress;
    @ViewById
    LinearLayout maisDados;

    @Bean
    MyErrorHandler errorHandler;

    /**
     * Current services for the chosen category. The adapter reads this field directly for count,
     * binding and clicks, so it is only cleared or replaced on the UI thread.
     */
    ArrayList<Servico> servicos;
    /**
     * Fetched categories in server order. Dialog positions index straight into this list, so it
     * must stay unchanged between building the dialog and a pick.
     */
    ArrayList<CategoriaServico> categorias;
    /**
     * Null until the first non-empty service list arrives; setAdapterServicos replaces it on each
     * successful load.
     */
    ServicosAdapter adapter;

    String TAG = "SERVICOS";
    AlertDialog categoriasDialog;

    @AfterViews
    void init() {
        getCategorias();
    }

    /**
     * Runs before init, so the client is configured before the first request goes out.
     */
    @AfterInject
    void afterInject() {
        agendamentoApi.setRestErrorHandler(errorHandler);
        agendamentoApi.setRootUrl(getString(R.string.ws_agendamento_url));
    }

    @Background
    void getCategorias() {
        // Progress and notices are toggled through the UI-thread helpers because this method runs
        // on a background thread.
        showView(progress);

        categorias = agendamentoApi.getCategoriasServico();


        hideView(progress);
        // A null result and an empty list both count as failure. The notice shows and the category
        // field is disabled, so no service fetch can start.
        if (categorias == null || categorias.isEmpty()) {
            showView(servicosFail);
            disableCategorias();
        } else {
            initCategorias();
            hideView(servicosFail);
        }
    }

    @UiThread
    void disableCategorias() {
        maisDados.setVisibility(View.GONE);
        categoria.setEnabled(false);
    }

    @UiThread
    void initCategorias() {
        maisDados.setVisibility(View.VISIBLE);

        // Names keep the list order, so an item's dialog position equals its index in categorias.
        // For categories [A, B], tapping B gives which = 1, and services are fetched for
        // categorias.get(1).
        String[] categoriasNomes = new String[categorias.size()];
        for (int i = 0; i < categorias.size(); i++) {
            categoriasNomes[i] = categorias.get(i).getNome();
        }
        categoriasDialog =
                new AlertDialog.Builder(getActivity())
                        .setTitle("Escolha a categoria do serviço")
                        .setItems(categoriasNomes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Empties the old list at once so stale services don't show while
                                // the new category loads. This is skipped before the first load,
                                // when there is nothing to clear.
                                if (servicos != null && adapter != null) {
                                    servicos.clear();
                                    adapter.notifyDataSetChanged();
                                }

                                categoria.setText(categoriasNomes[which]);
                                getServicos(which);
                            }
                        }).create();

        categoria.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "onTouch: " + event.getAction());
                // The dialog opens only when the finger lifts. Returning true consumes every
                // event, so the field's own touch handling does not run.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    categoriasDialog.show();
                }
                return true;
            }
        });
    }

    @Background
    void getServicos(int which) {
        showView(progress);

        // Fetches the list here and replaces it on the UI thread, together with the notice, since
        // the adapter reads this same field there.
        final ArrayList<Servico> lista = agendamentoApi.getServicos(categorias.get(which).getId());

        hideView(progress);

        getActivity().runOnUiThread(() -> {
            servicos = lista;
            if (adapter != null) adapter.notifyDataSetChanged();
            setServicos();
        });
    }

    @UiThread
    void setServicos() {
        // A null or empty result shows the notice. The adapter, already notified of the swap, then
        // shows zero rows.
        if (servicos == null || servicos.isEmpty()) {
            showView(servicosFail);
        } else {
            hideView(servicosFail);
            setAdapterServicos();
        }
    }

    @UiThread
    void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    @UiThread
    void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    @UiThread
    void setAdapterServicos() {
        // Builds a fresh layout manager and adapter on every successful load instead of reusing
        // the old ones.
        Log.d(TAG, "setAdapterServicos: " + servicos.size());
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerServicos.setLayoutManager(manager);
        adapter = new ServicosAdapter();
        recyclerServicos.setAdapter(adapter);
    }

    public class ServicosAdapter extends RecyclerView.Adapter<ServicosViewHolder> {

        @Override
        public ServicosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.d(TAG, "onCreateViewHolder: ");
            return new ServicosViewHolder(getActivity().getLayoutInflater().inflate(R.layout.item_servico, parent, false));
        }

        @Override
        public void onBindViewHolder(ServicosViewHolder holder, int position) {
            Log.d(TAG, "onBindViewHolder: servico " + position);
            holder.titulo.setText(servicos.get(position).getNome());
        }

        @Override
        public int getItemCount() {
            // A null servicos, before any load or after a failed one, counts as zero rows.
            return servicos != null ? servicos.size() : 0;
        }
    }

    public class ServicosViewHolder extends RecyclerView.ViewHolder {

        private TextView titulo;

        public ServicosViewHolder(View itemView) {
            super(itemView);
            Log.d(TAG, "ServicosViewHolder: ");

            titulo = (TextView) itemView.findViewById(R.id.titulo);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition maps the tapped row back to its index in servicos, and
                    // that service is passed to the detail screen.
                    DetalhesServicoActivity_.intent(getActivity()).servico(servicos.get(getAdapterPosition())).start();
                }
            });
        }
    }
}
