/*
 * Shows one Ocorrencia (id, description, date and an optional image) together with its follow-up
 * messages in a list, and lets the user post a new message with an optional photo. afterInject
 * configures the REST client and the photo helper. init, which runs after the views, fills in the
 * header, builds the progress dialog and calls getData. getData takes the follow-ups already
 * carried by the ocorrencia argument and fills the adapter on the UI thread. Sending validates the
 * text, shows the dialog and disables the button. createOcorrencia posts in the background, and
 * finishCreate then either returns to the previous screen and deletes the photo, or re-enables the
 * button.
 */
package br.com.ixnorio.primespotcity.Fragments.eSic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primelanlib.Utils.Views.ExpandableHeightListView;
import br.com.ixnorio.primespotcity.Activities.ContentActivity;
import br.com.ixnorio.primespotcity.Adapters.MyBaseAdapterHelper;
import br.com.ixnorio.primespotcity.Adapters.MyQuickAdapter;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.PostParams;
import br.com.ixnorio.primespotcity.Api.RestApi;
import br.com.ixnorio.primespotcity.Models.Esic.MensagemEsic;
import br.com.ixnorio.primespotcity.Models.Esic.Ocorrencia;
import br.com.ixnorio.primespotcity.PrimeApplication;
import br.com.ixnorio.primespotcity.R;
import br.com.ixnorio.primespotcity.Utils.PrimePhotoChooserHelper;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

@EFragment(R.layout.fragment_esic_details)
public class DetailsTicketFragment extends Fragment {
    @Bean
    MyErrorHandler myErrorHandler;
    @RestService
    RestApi restApi;
    @App
    PrimeApplication application;
    @ViewById
    TextView solicitacaoIdText;
    @ViewById
    TextView solicitacaoDescription;
    @ViewById
    TextView solicitacaoDate;
    @ViewById
    Toolbar toolbar;
    @ViewById
    ExpandableHeightListView listView;
    @ViewById
    TextView emptyElement;
    @ViewById
    ImageView image;
    @ViewById
    EditText texto;
    @ViewById
    Button sendButton;

    /**
     * Created in init and shown by showDialog. It is only closed by dismissDialog from
     * finishCreate.
     */
    ProgressDialog dialog;

    @Bean
    PrimePhotoChooserHelper fotoHelper;

    @FragmentArg
    Ocorrencia ocorrencia;

    /**
     * ArrayList to store the list items.
     */
    ArrayList<MensagemEsic> itemsList = new ArrayList<>();
    /**
     * Created lazily by setupAdapter and dropped in onDetach.
     */
    MyQuickAdapter<MensagemEsic> adapter;

    @AfterInject
    void afterInject() {
        // Runs before the views exist, so the root URL and error handler are set before any
        // getData or createOcorrencia call.
        restApi.setRootUrl(getString(R.string.ws_url));
        restApi.setRestErrorHandler(myErrorHandler);

        // Binds the helper to this fragment so that camera and gallery results come back through
        // the @OnActivityResult methods below.
        fotoHelper.initWithFragment(this);
    }

    @AfterViews
    void init() {
        // Keeps this instance, and with it itemsList and ocorrencia, when the activity is
        // recreated.
        setRetainInstance(true);
        listView.setExpanded(true);
        ((ContentActivity) getActivity()).setToolbar(toolbar);
        // ocorrencia must be provided as a fragment argument; it is dereferenced here without a
        // null check.
        if (!TextUtils.isEmpty(ocorrencia.getImagem())) {
            Glide.with(this).load(ocorrencia.getImagem())
                    .centerCrop()
                    .placeholder(R.drawable.noticias_placeholder)
                    .into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage("Por favor, aguarde...");
        // Because the dialog cannot be cancelled, the user stays blocked until finishCreate
        // dismisses it.
        dialog.setCancelable(false);

        solicitacaoIdText.setText("Solicitação #" + ocorrencia.getId());
        solicitacaoDescription.setText(ocorrencia.getDescricao());
        solicitacaoDate.setText(IxnorioUtils.getDateTimeAsString(ocorrencia.getData()));
        // The empty view stays visible while the adapter has no rows, and its text switches
        // between loading, no content and blank.
        listView.setEmptyView(emptyElement);
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Fala Cidadão");
        // setupAdapter creates the adapter once per activity, so the same adapter is set again on
        // each resume.
        setupAdapter();
        // On the first resume the adapter may still be empty; rows appear once populateAdapter
        // fills it.
        listView.setAdapter(adapter);
    }


    /**
     * Carrega os acompanhamentos da ocorrencia na lista.
     */
    @Background
    void getData() {
        // No request is made here, because the follow-ups come from the ocorrencia passed in. When
        // they are null, setEmptyText runs after its 100 ms delay and so lands after the text that
        // stopRefresh cleared.
        showProgress();
        stopRefresh();
        if (ocorrencia.getAcompanhamentos() != null) { // processa o conteudo
            populateAdapter(ocorrencia.getAcompanhamentos());
        } else {
            setEmptyText();
        }
    }

    /**
     * The 100 ms delay places this text after the immediate clearEmptyText posted by stopRefresh.
     */
    @UiThread(delay = 100L)
    void setEmptyText() {
        emptyElement.setText(R.string.no_content_to_show);
    }

    @UiThread
    void setLoadingText() {
        emptyElement.setText(R.string.refreshing_content);
    }

    @UiThread
    void clearEmptyText() {
        emptyElement.setText("");
    }

    @Override
    public void onStop() {
        stopRefresh();
        super.onStop();
    }

    @Override
    public void onDetach() {
        // The adapter inflates its rows with the activity it was made with, which is going.
        adapter = null;
        super.onDetach();
    }

    /**
     * Empties the list and reloads it from the same ocorrencia, not from the server.
     */
    public void onRefresh() {
        clearAdapter();
        getData();
    }

    /**
     * Metodos para informar ao usuario de troca de conteudo
     */
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread
    void showProgress() {
        setLoadingText();
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread
    void stopRefresh() {
        clearEmptyText();
    }

    /**
     * With no adapter yet, itemsList is left as it is; populateAdapter clears it anyway before
     * refilling.
     */
    void clearAdapter() {
        if (adapter != null) {
            itemsList.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread
    void populateAdapter(ArrayList<MensagemEsic> list) {
        itemsList.clear();
        // For an empty list the empty text is set, and the adapter is still reset below so that
        // old rows are removed.
        if (list.isEmpty()) {
            setEmptyText();
        }

        itemsList.addAll(list);
        // This can run before onResume has created the adapter, so it is ensured here.
        setupAdapter();
        adapter.clear();
        adapter.addAll(itemsList);
        listView.setAdapter(adapter);
    }

    void setupAdapter() {
        if (adapter == null) {
            adapter = new MyQuickAdapter<MensagemEsic>(getActivity(), R.layout.esic_message_row) {
                @Override
                protected void convert(MyBaseAdapterHelper helper, MensagemEsic item) {
                    // A null name gives only the date string; otherwise the header reads as the
                    // name, " - ", then the date.
                    helper.setText(R.id.header_text, (item.getNome() == null ? "" : item.getNome() + " - ") + IxnorioUtils.getDateTimeAsString(item.getData()));
                    // Appending "" makes a null description appear as the text null instead of
                    // throwing.
                    helper.setText(R.id.message, item.getDescricao() + "");
                    // Visibility depends on getImagem, but the thumbnail URL is what gets loaded.
                    if (!TextUtils.isEmpty(item.getImagem())) {
                        helper.setImageUrl(R.id.image, item.getImagemThumb());
                        helper.setVisible(R.id.image, true);
                    } else {
                        helper.setVisible(R.id.image, false);
                    }

                    if (item.getFk_usuario() != null) {
                        helper.setVisible(R.id.brasao, true);
                    } else {
                        helper.setVisible(R.id.brasao, false);
                    }
                }
            };
        }
    }

    @ItemClick
    public void listViewItemClicked(MensagemEsic mensagem) {
    }

    public void replaceFragmentWithSublist(Fragment fragment) {
        ((ContentActivity)getActivity()).replaceFragment(fragment);
    }

    @Click
    public void sendButtonClicked() {
        String mensagem = texto.getText().toString();

        // Only the text is required; the photo is optional.
        if (mensagem.isEmpty()) {
            Toast.makeText(getActivity(), "Preencha todos os campos!", Toast.LENGTH_SHORT).show();
        } else {
            showDialog();
            // Disabling the button prevents duplicate posts; finishCreate re-enables it only on
            // failure.
            sendButton.setEnabled(false);
            createOcorrencia();
        }
    }

    @UiThread
    void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Background
    public void createOcorrencia() {
        String status = "";

        File foto = fotoHelper.getPhotoFile();
        // Reads texto from the background thread and requires application.getUsuario() to be
        // non-null.
        HashMap<String, Integer> result = restApi.createAcompanhamento(PostParams.createAcompanhamentoParams(application.getUsuario().getId(), String.valueOf(ocorrencia.getId()), texto.getText().toString(), status, foto));

        finishCreate(result, foto);
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void dismissDialog(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread
    public void finishCreate(HashMap<String, Integer> result, File fileToDelete) {
        dismissDialog();

        // Success requires a non-null map whose "status" value is 1. A reply without that entry
        // counts as a failure.
        if (result != null && Integer.valueOf(1).equals(result.get("status"))) {
            // Leaves this screen first and then deletes the sent photo file, if there was one.
            getActivity().onBackPressed();
            if (fileToDelete != null) {
                fileToDelete.delete();
            }
        } else {
            Toast.makeText(getActivity(), "Ocorreu um erro ao enviar seu ticket.", Toast.LENGTH_SHORT).show();
            // The typed text is kept, so the user can retry with the re-enabled button.
            sendButton.setEnabled(true);
        }
    }

    /**
     * Chamado na volta da execucao
     *
     * @param res
     */
    @OnActivityResult(PrimePhotoChooserHelper.CAMERA_REQUEST)
    void onCameraResult(int res) {
        fotoHelper.onCameraResult(res);
    }

    @OnActivityResult(PrimePhotoChooserHelper.GALERIA_REQUEST)
    void onGalleryResult(int res, Intent data) {
        fotoHelper.onGalleryResult(res, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Other request codes are ignored, and super is not called.
        switch (requestCode) {
            case PrimePhotoChooserHelper.PERMISSIONS_REQUEST:
                fotoHelper.onRequestPermissionsResult(permissions, grantResults);
                break;
        }
    }
}
