/*
 * Lets a user pick a document type, type a document and list the appointments the service returns
 * for it, then cancel one, add it to the calendar or save a receipt image. Document types load in
 * the background as soon as views are bound, and the query fields appear only if that list is
 * non-empty. Picking a type sets tipoDocumentoId, which the query button requires. The query runs
 * in an AsyncTask whose result replaces the shared agendamentos list; the adapter reads that list
 * directly and a cancellation removes items from it. Methods marked @Background run off the main
 * thread and reach views only through the @UiThread helpers showView, hideView and showToast.
 */
package br.com.ixnorio.primespotcity.Fragments.Agendamento;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ixnorio.primelanlib.Utils.InvalidFormDataException;
import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Api.AgendamentoApi;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Models.Vitoria.Agendamento;
import br.com.ixnorio.primespotcity.Models.Vitoria.Cancelamento;
import br.com.ixnorio.primespotcity.Models.Vitoria.TipoDocumento;
import br.com.ixnorio.primespotcity.R;
import br.com.ixnorio.primespotcity.Utils.LayoutToImage;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

@EFragment(R.layout.fragment_consultar_servicos)
public class ConsultarServicosFragment extends Fragment {

    /**
     * Used by init and storeImage; the query task and the cancel code log under the same literal
     * instead of this field.
     */
    String TAG = "SERVICOS";



    /**
     * Its error handler and root URL are set in afterInject; every call through it in this class
     * treats a null result as failure.
     */
    @RestService
    AgendamentoApi agendamentoApi;

    @Bean
    MyErrorHandler errorHandler;

    @ViewById
    LinearLayout camposConsultar;

    @ViewById
    TextView textFail;

    @ViewById
    ProgressBar progressTipos;

    @ViewById
    ProgressBar progressAgendamentos;

    @ViewById
    TextView semAgendamentos;

    @ViewById
    EditText documento;

    @ViewById
    EditText tipoDocumento;

    @ViewById
    RecyclerView recyclerAgendamentos;

    /**
     * Filled by getTiposDocumentos; the type dialog lists the names in this list's order, so a
     * dialog index maps straight back to an entry here.
     */
    ArrayList<TipoDocumento> tiposDocumentos;
    /**
     * The current query result, shared three ways: set in onPostExecute, read by the adapter on
     * every bind and count, and shrunk by cancelaAgendamento.
     */
    ArrayList<Agendamento> agendamentos;

    /**
     * Id of the chosen document type; the field default 0 stands for no choice yet and blocks the
     * query.
     */
    int tipoDocumentoId;

    AlertDialog tiposDialog;
    /**
     * Holds the last details dialog so the receipt path can dismiss it once saving ends, whether
     * it succeeded or not.
     */
    AlertDialog agendamentoDialog;

    LayoutToImage layoutToImage;

    @AfterViews
    void init(){
        Log.d(TAG, "init: consultar");
        // Called only after views are bound, because the load touches progressTipos,
        // camposConsultar and textFail.
        getTiposDocumentos();
    }

    @AfterInject
    void afterInject(){
        // @AfterInject runs before @AfterViews, so both settings are in place before init issues
        // the first request.
        agendamentoApi.setRestErrorHandler(errorHandler);
        agendamentoApi.setRootUrl(getString(R.string.ws_agendamento_url));
    }

    @Background
    void getTiposDocumentos(){

        // Runs off the main thread; showView and hideView post to the UI thread, which lets the
        // spinner updates and the blocking request share one method.
        showView(progressTipos);

        tiposDocumentos = agendamentoApi.getTiposDocumentos();

        hideView(progressTipos);

        // A null reply and an empty list both end in textFail, and the query fields stay hidden.
        if(tiposDocumentos != null && !tiposDocumentos.isEmpty()){
            showView(camposConsultar);
            initTipoDoc();
        } else{
            showView(textFail);
        }
    }

    @UiThread
    void initTipoDoc(){

        String [] tipos = new String[tiposDocumentos.size()];

        // Names are copied in list order, so the index which passed by the dialog picks the same
        // entry in tiposDocumentos.
        for(int i = 0; i < tiposDocumentos.size(); i++){
            tipos[i] = tiposDocumentos.get(i).getNome();
        }

        tiposDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.servicos_hint_tipo_documento))
                .setItems(tipos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Only a change of type clears the document text; choosing the same type
                        // again keeps what the user typed.
                        if(tipoDocumentoId != tiposDocumentos.get(which).getId()){
                            tipoDocumentoId = tiposDocumentos.get(which).getId();
                            documento.setText("");
                        }

                        tipoDocumento.setText(tipos[which]);
                    }
                })
                .create();

        tipoDocumento.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Acting on ACTION_UP alone opens the dialog once per tap rather than also on the
                // down and move events.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    tiposDialog.show();
                }

                // Returning true consumes every touch, so the EditText never runs its own touch
                // handling, such as taking focus; its text changes only through the dialog.
                return true;
            }
        });
    }

    @Click
    void btnConsultarClicked(){

        String documentoString = documento.getText().toString();
        String urlGetAgendamentos;

        try {

            // The checks run in order, so a missing type is reported before a missing document;
            // the thrown message becomes the toast.
            if(tipoDocumentoId == 0){
                throw  new InvalidFormDataException("Escolha um tipo de documento");
            }

            if(documentoString.isEmpty()){
                throw new InvalidFormDataException("Informe seu documento");
            }

            showView(progressAgendamentos);

            // Clearing the adapter empties the list while the request runs; an empty or failed
            // result leaves it empty.
            recyclerAgendamentos.setAdapter(null);

            // Example: document "12 34" with type id 2 gives
            // "<root>agendamentos?documento=12%2034&tipoDocumento=2"; only the document text is
            // encoded, the id is appended as is.
            urlGetAgendamentos = getString(R.string.ws_agendamento_url) + "agendamentos?documento=" + Uri.encode(documentoString) + "&tipoDocumento=" + tipoDocumentoId;

            // An AsyncTask instance can execute only once, so each click builds a new one.
            AgendamentosCpfAsyncTask task = new AgendamentosCpfAsyncTask();
            task.execute(urlGetAgendamentos);

        } catch (InvalidFormDataException e) {

            e.printStackTrace();
            showToast(e.getMessage());

        }

    }

    /**
     * Fetches the list with OkHttp and parses it with Jackson instead of going through
     * agendamentoApi; doInBackground runs off the main thread and onPostExecute back on it.
     */
    public class AgendamentosCpfAsyncTask extends AsyncTask<String, Void, ArrayList<Agendamento>> {

        @Override
        protected ArrayList<Agendamento> doInBackground(String... params) {

            // random parameter avoids cached responses
            String url = params[0] + "&unused=" + new Random().nextInt(10000);
            // This local shadows the fragment field of the same name; the field is replaced only
            // in onPostExecute.
            ArrayList<Agendamento> agendamentos = null;

            Log.d("SERVICOS", "url getAgendamentos " + url);

            try {

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                // A blocking call, which is why it sits in doInBackground.
                Response response = client.newCall(request).execute();

                String data = response.body().string();

                Log.d("SERVICOS", "Resposta 1: " + data);

                ObjectMapper mapper = new ObjectMapper();
                // Jackson's parse errors are IOExceptions, so a malformed body or one that isn't
                // an array also ends in a null result.
                agendamentos = mapper.readValue(data, new TypeReference<ArrayList<Agendamento>>(){});
            } catch (IOException e) {
                e.printStackTrace();
                agendamentos = null;
            }

            return agendamentos;
        }

        @Override
        protected void onPostExecute(ArrayList<Agendamento> response) {

            Log.d("SERVICOS", "onPostExecute getAgendamentos");

            hideView(progressAgendamentos);

            // No local list exists here, so this assigns the fragment field that the adapter
            // reads.
            agendamentos = response;

            Log.d("SERVICOS", "Resposta: " + new Gson().toJson(agendamentos));

            // Three outcomes: null shows the failure toast, an empty list shows semAgendamentos,
            // and anything else fills the RecyclerView.
            if(agendamentos != null){

                if(agendamentos.size() > 0){
                    hideView(semAgendamentos);
                    setAdapterAgendamentos();
                } else{
                    showView(semAgendamentos);
                }

            } else{
                showToast(getString(R.string.servicos_agendamentos_fail));
            }

        }
    }

    @UiThread
    void setAdapterAgendamentos(){
        // Every successful query installs a fresh layout manager and adapter; the adapter keeps no
        // copy and reads the fragment's agendamentos each time.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerAgendamentos.setLayoutManager(manager);

        AgendamentosAdapter adapter = new AgendamentosAdapter();
        recyclerAgendamentos.setAdapter(adapter);
    }

    public class AgendamentosAdapter extends RecyclerView.Adapter<AgendamentosViewHolder>{

        @Override
        public AgendamentosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new AgendamentosViewHolder(getActivity().getLayoutInflater().inflate(R.layout.item_agendamento, null));
        }

        @Override
        public void onBindViewHolder(AgendamentosViewHolder holder, int position) {

            // Final so the click listeners capture this exact object, which is what
            // cancelaAgendamento later removes from the list.
            final Agendamento agendamento = agendamentos.get(position);

            String horaString;

            SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm:ss");

            holder.titulo.setText(agendamento.getServico().getNome());

            try {
                // Hours arrive as HH:mm:ss, so "14:30:00" shows as "14:30"; if parsing fails, for
                // example on "14:30" without seconds, the raw string is shown.
                Date horaDate = sdfHora.parse(agendamento.getHoraInicio());
                SimpleDateFormat sdfHora1 =  new SimpleDateFormat("HH:mm", new Locale("pt", "BR"));
                horaString = sdfHora1.format(horaDate);
            } catch (ParseException e) {
                e.printStackTrace();
                horaString = agendamento.getHoraInicio();
            }

            holder.hora.setText(horaString);

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

            holder.data.setText(sdf.format(agendamento.getDataAgendamento()));

            // Listeners are set again on every bind so a recycled holder acts on the item it now
            // shows.
            holder.cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogConfirmaCancelamento(agendamento);
                }
            });

            holder.unidade.setText(agendamento.getUnidade().getNome());

            holder.viewToClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agendamentoClick(agendamento);
                }
            });

        }

        @Override
        public int getItemCount() {
            return agendamentos.size();
        }
    }

    public class AgendamentosViewHolder extends RecyclerView.ViewHolder{

        private TextView titulo;
        private TextView data;
        private TextView hora;
        private ImageView cancelar;
        private TextView unidade;
        private View viewToClick;

        /**
         * Child views are looked up once per holder; binding only sets their values.
         */
        public AgendamentosViewHolder(View itemView) {
            super(itemView);
            titulo = (TextView) itemView.findViewById(R.id.titulo);
            data = (TextView) itemView.findViewById(R.id.data);
            hora = (TextView) itemView.findViewById(R.id.hora);
            cancelar = (ImageView) itemView.findViewById(R.id.cancelar);
            unidade = (TextView) itemView.findViewById(R.id.unidade);
            viewToClick = itemView.findViewById(R.id.click);
        }
    }

    @UiThread
    void showDialogConfirmaCancelamento(final Agendamento agendamento){

        // The dialog is created first so the button listeners can capture it and dismiss it.
        final AlertDialog dialogCancelamento = new AlertDialog.Builder(getActivity()).create();

        View viewDialogCancelamento = getActivity().getLayoutInflater().inflate(R.layout.dialog_cancelar_agendamento, null);


        ((TextView) viewDialogCancelamento.findViewById(R.id.descricao))
                .setText(String.format(getString(R.string.servicos_agendamento_cancelar), agendamento.getServico().getNome()));



        viewDialogCancelamento.findViewById(R.id.btn_voltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCancelamento.dismiss();
            }
        });

        viewDialogCancelamento.findViewById(R.id.btn_confirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the request starts; the cancel itself runs on a background
                // thread.
                dialogCancelamento.dismiss();

                cancelaAgendamento(agendamento);
            }
        });

        dialogCancelamento.setView(viewDialogCancelamento);
        dialogCancelamento.show();
    }

    @Background
    void cancelaAgendamento(Agendamento agendamento){

        Log.d("SERVICOS", "Cancela agendamento");

        showView(progressAgendamentos);

        Cancelamento cancelamento = agendamentoApi.cancelarAgendamento(agendamento.getId());

        hideView(progressAgendamentos);

        // Success needs a non-null reply whose error is null; any other case shows the toast and
        // leaves the list as it was.
        if(cancelamento != null && cancelamento.getError() == null){
            // This removes the same instance that was bound in onBindViewHolder, so the match
            // holds even without a custom equals. The list is the adapter's: it changes on the UI
            // thread together with the notice, since a layout in between would find a row gone.
            getActivity().runOnUiThread(() -> {
                agendamentos.remove(agendamento);
                recyclerAgendamentos.getAdapter().notifyDataSetChanged();
            });
        } else{
            showToast("Não foi possível cancelar seu agendamento no momento. Tente novamento mais tarde.");
        }

    }

    @UiThread
    void atualizaAgendamentos(){
        recyclerAgendamentos.getAdapter().notifyDataSetChanged();
    }

    @UiThread
    void agendamentoClick(final Agendamento agendamento){

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date data = null;

            // Date and hour are joined and parsed as "yyyy-MM-dd HH:mm"; parse stops after the
            // minutes, so an hour with seconds such as "14:30:00" still parses. On ParseException
            // no dialog opens and the tap only logs.
            data = sdf.parse(agendamento.getDataString() + " " + agendamento.getHoraInicio());

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
            String dataString = sdf1.format(data);

            // The date is reformatted to dd/MM/yyyy, but the hour is shown as received, with
            // seconds if it has them.
            final String mensagemSucesso = "Seu atendimento para " + agendamento.getServico().getNome() +
                    " está agendado para dia " + dataString +
                    " às " + agendamento.getHoraInicio() +
                    ". Gostaria de marcar esse horário na sua agenda?";


            // getActivity returns null once the fragment is detached, and then the tap does
            // nothing.
            if(getActivity() != null) {
                agendamentoDialog = new AlertDialog.Builder(getActivity()).create();

                final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_agendar_success, null);

                ((TextView) dialogView.findViewById(R.id.label_sucesso)).setText("Serviço Agendado");
                ((TextView) dialogView.findViewById(R.id.descricao)).setText(mensagemSucesso);

                dialogView.findViewById(R.id.btn_nao).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        agendamentoDialog.dismiss();
                    }
                });

                // Copied into a final local so the anonymous listener can capture the parsed date.
                final Date dataFinal = data;

                dialogView.findViewById(R.id.btn_sim).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Start and end are formatted from the same instant, so the calendar entry
                        // has no duration; Locale.US keeps the digits the same on any device
                        // locale.
                        SimpleDateFormat sdfAgenda = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        IxnorioUtils.calendarIntent(getActivity(),
                                agendamento.getServico().getNome(),
                                agendamento.getUnidade().getNome(),
                                sdfAgenda.format(dataFinal),
                                sdfAgenda.format(dataFinal)
                        );

                        agendamentoDialog.dismiss();
                    }
                });

                dialogView.findViewById(R.id.btn_salvar_comprovante).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the dialog's own progress bar, so the spinner shows inside the
                        // dialog and not on the fragment.
                        getDadosComprovante(agendamento, (ProgressBar) dialogView.findViewById(R.id.progress));
                    }
                });

                agendamentoDialog.setView(dialogView);
                agendamentoDialog.show();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Background
    void getDadosComprovante(Agendamento agendamento, ProgressBar progress){

        showView(progress);

        // Only getInformacaoImpressao is taken from this reply; every other receipt field comes
        // from the list item.
        Agendamento dadosAgendamento = agendamentoApi.getDadosAgendamento(agendamento.getId());

        hideView(progress);

        if(dadosAgendamento != null){
            // The receipt is built and written on this same background thread.
            salvarComprovanteComoImagem(agendamento, dadosAgendamento.getInformacaoImpressao());
        } else{
            showToast("Não foi possível salvar seu comprovante de agendamento no momento.");
            agendamentoDialog.dismiss();
        }
    }

    private void salvarComprovanteComoImagem(Agendamento agendamento, String infoPrefeitura){

        Bitmap bitmap;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dataString = "";

        // If parsing fails, dataString stays empty and the receipt shows a blank date.
        try {
            Date data = sdf.parse(agendamento.getDataString() + " " + agendamento.getHoraInicio());
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
            dataString = sdf1.format(data);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Inflated without a parent and never added to the screen; LayoutToImage turns it into the
        // bitmap.
        LinearLayout layoutComprovante = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_comprovante, null);

        ((TextView) layoutComprovante.findViewById(R.id.nome)).setText(agendamento.getNome());
        ((TextView) layoutComprovante.findViewById(R.id.documento)).setText(agendamento.getDocumento());
        ((TextView) layoutComprovante.findViewById(R.id.servico)).setText(agendamento.getServico().getNome());
        ((TextView) layoutComprovante.findViewById(R.id.local)).setText(agendamento.getUnidade().getNome());
        ((TextView) layoutComprovante.findViewById(R.id.data)).setText(dataString);
        ((TextView) layoutComprovante.findViewById(R.id.hora)).setText(agendamento.getHoraInicio());
        ((TextView) layoutComprovante.findViewById(R.id.endereco)).setText(agendamento.getUnidade().getEndereco());
        ((TextView) layoutComprovante.findViewById(R.id.info)).setText(infoPrefeitura);

        layoutToImage = new LayoutToImage(getActivity(), layoutComprovante);

        try {

            bitmap = layoutToImage.convertLayout();

            // The name joins the raw date and hour strings, so for an hour of "14:30" it becomes
            // "agendamento-<date>-14:30.jpg".
            if(storeImage(bitmap, "agendamento-" + agendamento.getDataString() + "-" + agendamento.getHoraInicio() + ".jpg")){
                showToast("Seu comprovante de agendamento foi salvo em imagens");
                agendamentoDialog.dismiss();
            } else{
                showToast("Não foi possível salvar seu comprovante de agendamento no momento.");
                agendamentoDialog.dismiss();
            }
        } catch (Exception e){
            e.printStackTrace();
            showToast("Não foi possível salvar seu comprovante de agendamento no momento.");
            agendamentoDialog.dismiss();
        }
    }

    private boolean storeImage(Bitmap imageData, String filename) {
        // Stays false unless every step up to the media broadcast completes.
        boolean saved = false;

        //get path to external storage (SD card)
        String storagePath = Environment.getExternalStorageDirectory() + File.separator + "Aracruz" + File.separator;
        // A folder named Aracruz at the external storage root.
        File storageDir = new File(storagePath);

        //create storage directories, if they don't exist
        storageDir.mkdirs();

        try {
            // Used only in the log; the file is opened from storagePath and filename, which name
            // the same location.
            String filePath = storageDir.toString() + File.separator + filename;
            Log.d(TAG, "storeImage: filepath " + filePath);
            File outputFile = new File(storagePath, filename);
            // If the directory could not be created, this throws FileNotFoundException, which the
            // first catch handles.
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);

            // Quality 100 is the highest JPEG setting.
            imageData.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

            fileOutputStream.flush();
            fileOutputStream.close();

            // From KitKat on, only the new file is sent to the media scanner; older versions
            // instead broadcast MEDIA_MOUNTED for the whole storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(outputFile);
                scanIntent.setData(contentUri);
                getActivity().sendBroadcast(scanIntent);
            } else {
                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                getActivity().sendBroadcast(intent);
            }
            saved = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.w(TAG, "Error saving image file: " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "Error saving image file: " + e.getMessage());
        }

        return saved;
    }

    @UiThread
    void showToast(String msg){
        // @UiThread posts to the main thread, so background methods can call this directly.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    void showView(View view){
        view.setVisibility(View.VISIBLE);
    }

    @UiThread
    void hideView(View view){
        // GONE also frees the view's layout space, unlike INVISIBLE.
        view.setVisibility(View.GONE);
    }

}
