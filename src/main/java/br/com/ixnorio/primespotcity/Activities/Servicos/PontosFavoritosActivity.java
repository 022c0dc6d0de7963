/*
 * Lists the favorite bus stops passed in as an extra, and each row offers to open the stop or
 * remove it. Opening hands the chosen PontoOnibus to PontoActivity. Removing deletes the stop from
 * the same list the adapter reads, gives the JSON of the remaining list to the application through
 * setPontosFavoritos, and redraws the rows. application and gson are set in afterViews before the
 * list is attached, so they exist before any row can be clicked.
 */
package br.com.ixnorio.primespotcity.Activities.Servicos;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.Models.Vitoria.PontoOnibus;
import br.com.ixnorio.primespotcity.PrimeApplication;
import br.com.ixnorio.primespotcity.R;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity(R.layout.activity_vitoria_pontos_favoritos)
public class PontosFavoritosActivity extends AppCompatActivity {
    @ViewById
    RecyclerView listView;

    @ViewById
    Toolbar toolbar;

    /**
     * Read by the adapter and changed in place by removerPonto; it must be supplied, since
     * getItemCount dereferences it.
     */
    @Extra
    ArrayList<PontoOnibus> pontos;

    PrimeApplication application;

    Gson gson;

    @AfterViews
    public void afterViews() {
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        application = (PrimeApplication) getApplication();
        gson = new Gson();

        setTitle("Pontos Favoritos");

        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new MyAdapter());
    }

    /**
     * Opens PontoActivity for the tapped stop.
     */
    public void verPonto(int position) {
        PontoActivity_.intent(PontosFavoritosActivity.this).ponto(pontos.get(position)).start();
    }

    /**
     * Removes by position, then serializes the whole remaining list; for example, removing the
     * middle of three stops stores a two-element JSON array.
     */
    public void removerPonto(int position) {
        pontos.remove(position);

        application.setPontosFavoritos(gson.toJson(pontos));
        // Redraws every row so positions match the shortened list.
        listView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Lets Calligraphy apply its fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @OptionsItem(android.R.id.home)
    public void homeSelected() {
        onBackPressed();
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        public class ViewHolder extends RecyclerView.ViewHolder {

            private final TextView pontoLabel;

            private final TextView endereco;

            private final TextView bairro;

            private final TextView referencia;

            private final View remover;

            private final View verLinhas;

            /**
             * Both buttons read the adapter position at click time, so after a removal each row
             * acts on its current index.
             */
            public ViewHolder(View view) {
                super(view);

                pontoLabel = (TextView) view.findViewById(R.id.pontoLabel);
                endereco = (TextView) view.findViewById(R.id.endereco);
                bairro = (TextView) view.findViewById(R.id.bairro);
                referencia = (TextView) view.findViewById(R.id.referencia);

                remover = view.findViewById(R.id.remover);
                verLinhas = view.findViewById(R.id.verLinhas);

                remover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removerPonto(getAdapterPosition());
                    }
                });

                verLinhas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        verPonto(getAdapterPosition());
                    }
                });
            }

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vitoria_ponto_favorito_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Null address fields show as empty text.
            PontoOnibus ponto = pontos.get(position);

            holder.pontoLabel.setText("Ponto " + ponto.numeroPonto);
            holder.endereco.setText(ponto.endereco != null ? ponto.endereco : "");
            holder.bairro.setText(ponto.bairro != null ? ponto.bairro : "");
            holder.referencia.setText(ponto.referencia != null ? ponto.referencia : "");
        }

        @Override
        public int getItemCount() {
            return pontos.size();
        }
    }
}
