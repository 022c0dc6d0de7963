/*
 * Shows the upcoming bus arrival predictions for one line at one stop, both passed in as extras,
 * and refreshes them while the screen is visible. afterViews fills the header and prepares the
 * REST client and the Handler. onResume posts the update Runnable, which calls loadData and then
 * reposts itself, and onPause cancels it. loadData fetches on a background thread and hands the
 * result to updateList on the UI thread, where the adapter reads it. The resource flag
 * R.bool.transcol picks one of two services, and the header, the request and the adapter all
 * follow that same flag.
 */
package br.com.ixnorio.primespotcity.Activities.Servicos;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.OnibusApi;
import br.com.ixnorio.primespotcity.Models.Vitoria.DadosPrevisao;
import br.com.ixnorio.primespotcity.Models.Vitoria.Linha;
import br.com.ixnorio.primespotcity.Models.Vitoria.PontoOnibus;
import br.com.ixnorio.primespotcity.Models.Vitoria.Previsao;
import br.com.ixnorio.primespotcity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity(R.layout.activity_vitoria_linha)
@OptionsMenu(R.menu.menu_previsao)
public class LinhaActivity extends AppCompatActivity {

    /**
     * Stop and line come from the launching intent; afterViews reads fields of both without a null
     * check, so the screen needs both extras.
     */
    @Extra
    PontoOnibus ponto;

    @Extra
    Linha linha;

    @ViewById
    Toolbar toolbar;

    @ViewById
    RecyclerView listView;

    @RestService
    OnibusApi restApi;

    @Bean
    MyErrorHandler myErrorHandler;

    @ViewById
    TextView labelLinha, labelDescLinha, pontoLabel, endereco, bairro, referencia;

    ProgressDialog progress;

    Handler mHandler;

    /**
     * Only one of these two ever holds data: previsaoTranscol when R.bool.transcol is true,
     * previsao otherwise. Each stays null until the first non-null response, and getItemCount
     * treats null as zero rows.
     */
    ArrayList<DadosPrevisao> previsaoTranscol;

    Previsao previsao;

    // Reloads the predictions every 30 seconds
    Runnable update = new Runnable() {
        @Override
        public void run() {
            loadData();
            // loadData is dispatched to a background thread, so this repost happens about 30
            // seconds after the request starts, not after it finishes.
            mHandler.postDelayed(this,30000);
        }
    };

    @AfterViews
    public void afterViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new MyAdapter());
        
        Log.d("LINHA",linha.linhaId+" "+linha.descricao+" Passou aqui");

        // The same flag picks the identifier shown for the line: identificadorLinha in the
        // transcol branch, id otherwise.
        if(getResources().getBoolean(R.bool.transcol)) {
            labelLinha.setText("Linha "+linha.identificadorLinha);
        }
        else {
            labelLinha.setText("Linha " + linha.id);
        }
        pontoLabel.setText("Ponto " + ponto.numeroPonto);
        endereco.setText(ponto.endereco != null ? ponto.endereco : "");
        bairro.setText(ponto.bairro != null ? ponto.bairro : "");
        referencia.setText(ponto.referencia != null ? ponto.referencia : "");
        labelDescLinha.setText(linha.descricao != null ? linha.descricao : "");

        // The base URL and error handler must be set before the first loadData, which onResume
        // triggers only after this method has run during creation.
        restApi.setRootUrl(getString(R.string.onibus_ws));
        restApi.setRestErrorHandler(myErrorHandler);
        // mHandler must exist before onResume posts update to it.
        mHandler = new Handler();
    }

    @Background
    public void loadData() {
        // A tick that runs while the activity is finishing does nothing, so it neither opens the
        // dialog nor touches the list.
        if(!isFinishing()) {
            showProgress();

            if(getResources().getBoolean(R.bool.transcol)) {
                // This service is keyed by the stop's codigo and the line's linhaId; the other
                // branch uses numeroPonto and id.
                ArrayList<DadosPrevisao> previsoesTranscol = restApi.getPrevisoesTranscol(ponto.codigo, linha.linhaId);

                // A null response leaves the previous predictions on screen; only non-null results
                // replace them.
                if(previsoesTranscol != null){
                    updateList(previsoesTranscol);
                }
            }
            else {
                Previsao previsao = restApi.getPrevisoes(ponto.numeroPonto, linha.id);

                if (previsao != null) {
                    updateList(previsao);
                }
            }
            dismissProgress();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loop starts immediately on each resume, so returning to the screen fetches fresh
        // data without waiting 30 seconds.
        mHandler.post(update);
    }

    @Override
    protected void onPause() {
        // Passing null removes every pending callback and message on this Handler, which stops the
        // refresh loop while the screen is hidden.
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A request still running when the screen closes finds its dialog already closed.
        if (progress != null) progress.dismiss();
        super.onDestroy();
    }

    @UiThread
    public void showProgress(){
        // The dialog is created once and reused for every refresh.
        if(progress == null) {
            progress = new ProgressDialog(this);
            progress.setMessage("Aguarde...");
        }
        progress.show();
    }

    @UiThread
    public void dismissProgress(){
        // progress is set by showProgress, which loadData queues on the UI thread before this
        // call.
        progress.dismiss();
    }

    @UiThread
    public void updateList(Previsao novaPrevisao) {
        previsao = novaPrevisao;
        listView.getAdapter().notifyDataSetChanged();
    }

    @UiThread
    public void updateList(ArrayList<DadosPrevisao> novaPrevisao) {
        previsaoTranscol = novaPrevisao;
        listView.getAdapter().notifyDataSetChanged();
    }

    @OptionsItem(R.id.refresh)
    public void refresh(){
        // Clearing pending posts first keeps two refresh loops from running at once; the new post
        // fetches immediately and restarts the 30-second cycle.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(update);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @OptionsItem(android.R.id.home)
    public void homeSelected(){
        onBackPressed();
    }

    /**
     * Reads the activity's prediction fields directly and branches on the same R.bool.transcol
     * flag as loadData, so rows come from the list that the flag fills.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vitoria_previsao_row, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if(getResources().getBoolean(R.bool.transcol)) {
                // Entries from this service arrive with the time and the remaining text already
                // formatted and are shown as they are.
                holder.labelHora.setText(previsaoTranscol.get(position).horarioNaOrigem);
                holder.labelRestante.setText(previsaoTranscol.get(position).previsaoNaOrigem);
            }
            else {
                // horario and horarioAtual are millisecond timestamps; diff is the gap between
                // them in seconds.
                Long horario = previsao.previsoes.get(position);

                Double diff = (horario - previsao.horarioAtual) / 1000D;

                Date date = new Date(horario);

                // Example: a gap of 4,500,000 ms gives diff 4500, horas 1 and minutos
                // floor(900/60) = 15, shown as "1h e 15m"; a gap of 600 s gives horas 0, so the
                // hour part is dropped and "10m" is shown.
                int horas = (int) Math.floor(diff / 3600);
                int minutos = (int) Math.floor((diff - horas * 3600) / 60);

                String tempoString = "";

                if (horas != 0) {
                    tempoString = tempoString + horas + "h e ";
                }

                tempoString = tempoString + minutos + "m";

                // The arrival time is shown as 24-hour HH:mm in the device's default time zone.
                SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                String dateString = format.format(date);

                holder.labelHora.setText(dateString);
                holder.labelRestante.setText(tempoString);
            }
        }

        @Override
        public int getItemCount() {
            if(getResources().getBoolean(R.bool.transcol)) {
                return previsaoTranscol != null ? previsaoTranscol.size() : 0;
            }
            else {
                return previsao != null ? previsao.previsoes.size() : 0;
            }
        }

        /**
         * Looks up the two labels once per inflated row, so binding does not search the view tree
         * again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView labelHora,labelRestante;

            public ViewHolder(View view) {
                super(view);

                labelHora = (TextView) view.findViewById(R.id.labelHora);
                labelRestante = (TextView) view.findViewById(R.id.labelRestante);

            }
        }
    }
}
