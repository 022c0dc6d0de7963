/*
 * Books an appointment for the service passed in as an extra. It loads the service's attendance
 * units, then the chosen unit's agenda (selectable days, document types, required fields), then,
 * when the agenda does not assign times itself, the free time slots for a picked date. Network
 * calls run in @Background methods, which store results in fields and hand most view updates to
 * @UiThread methods. Dialog choices are kept in fields with -1 meaning none, and btnAgendarClicked
 * checks them before booking directly or, for automatic times, asking the server for a slot and
 * confirming it first. After a booking the user can add it to a calendar or save a receipt image,
 * and either choice closes the screen.
 */
package br.com.ixnorio.primespotcity.Activities.Servicos;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ixnorio.primelanlib.Utils.InvalidFormDataException;
import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Api.AgendamentoApi;
import br.com.ixnorio.primespotcity.Api.AgendamentoRequest;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Models.Vitoria.AgendaUnidade;
import br.com.ixnorio.primespotcity.Models.Vitoria.Agendamento;
import br.com.ixnorio.primespotcity.Models.Vitoria.Horario;
import br.com.ixnorio.primespotcity.Models.Vitoria.Servico;
import br.com.ixnorio.primespotcity.Models.Vitoria.TipoDocumento;
import br.com.ixnorio.primespotcity.Models.Vitoria.UnidadeAtendimento;
import br.com.ixnorio.primespotcity.MySharedPreferences_;
import br.com.ixnorio.primespotcity.R;
import br.com.ixnorio.primespotcity.Utils.LayoutToImage;
import br.com.ixnorio.primespotcity.Utils.Mask;

import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.rest.spring.annotations.RestService;

@EActivity(R.layout.activity_agendamento)
public class AgendamentoActivity extends AppCompatActivity {

    String TAG = "SERVICOS_AGEND";
    /**
     * Service being booked. When it is null, init shows the failure message and no unit is ever
     * requested.
     */
    @Extra
    Servico servico;

    /**
     * Labels of the time dialog, rebuilt on each slot fetch; the dialog index equals the index
     * here. disableHorario sets it to null, which makes taps on the time field do nothing.
     */
    String[] horariosDisponiveis;
    @ViewById
    TextView titulo;
    @ViewById
    EditText local;
    /**
     * unidadeEscolhida and tipoDocumentoEscolhido hold server ids taken from getId, not list
     * positions; -1 means nothing chosen and is what btnAgendarClicked rejects. horarioEscolhido
     * holds the time dialog's index.
     */
    int unidadeEscolhida = -1;
    int tipoDocumentoEscolhido = -1;
    int horarioEscolhido = -1;
    @ViewById
    EditText tipoDocumento;
    @ViewById
    EditText nome;
    @ViewById
    EditText documento;
    @ViewById
    EditText data;
    @ViewById
    EditText hora;
    @ViewById
    EditText telefone;
    @ViewById
    EditText email;
    @ViewById
    Toolbar toolbar;
    @ViewById
    LinearLayout layoutInfo;
    @ViewById
    TextView sobreUnidade;
    @ViewById
    ProgressBar progress;
    @ViewById
    TextView msgFail;
    @ViewById
    LinearLayout maisCampos;

    /**
     * Built once in initData and reused; getDiasDisponiveis replaces its selectable days for each
     * unit.
     */
    DatePickerDialog datePickerDialog;
    AlertDialog horarioDialog;
    AlertDialog dialogAgendarSucesso;
    LayoutToImage layoutToImage;
    /**
     * Filled by getUnidades; the unit dialog's item index is the index into this list.
     */
    ArrayList<UnidadeAtendimento> unidades;

    @RestService
    AgendamentoApi agendamentoApi;

    @Pref
    MySharedPreferences_ preferences;

    @Bean
    MyErrorHandler errorHandler;

    /**
     * Agenda of the last unit loaded successfully; read by the date listener, the form checks,
     * agendar and the receipt. The date field stays disabled until an agenda with days arrives, so
     * the date listener never sees it null.
     */
    AgendaUnidade agenda;
    ArrayList<String> diasDisponiveis;
    AlertDialog localDialog;
    AlertDialog tipoDialog;
    /**
     * Snapshot of the form taken in btnAgendarClicked; background methods read these instead of
     * the views. dataString is rewritten to yyyy-MM-dd before any request and to dd/MM/yyyy in
     * agendarSuccess.
     */
    String nomeString;
    String dataString;
    String documentoString;
    String localString;
    String telefoneString;
    String emailString;
    String horarioString;

    /**
     * Runs once the views are bound: toolbar, date picker (which disables the date field), phone
     * mask, then the unit request. Without a service the progress bar is hidden and the failure
     * message shown.
     */
    @AfterViews
    void init() {
        initToolbar();
        initData();
        setTelefoneMask();

        if (servico != null) {
            Log.d(TAG, "init: servico!=null");
            titulo.setText(servico.getNome());
            getUnidades();
        } else {
            Log.d(TAG, "init: servico null");
            doneProgress();

            showMsgFail();
        }
    }

    /**
     * Runs before the views are bound and before init, so the REST client has its root URL and
     * error handler before getUnidades makes the first call.
     */
    @AfterInject
    void afterInject() {
        agendamentoApi.setRestErrorHandler(errorHandler);
        agendamentoApi.setRootUrl(getString(R.string.ws_agendamento_url));
    }

    @UiThread
    void initToolbar() {
        // The title is set only when a service is present; the navigation button just closes the
        // screen.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (servico != null) {
            toolbar.setTitle(servico.getNome());
        }
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Only called from init after servico was checked non-null. A null or empty list leaves the
     * info area hidden and shows the failure message.
     */
    @Background
    void getUnidades() {
        Log.d(TAG, "getUnidades: ");

        unidades = agendamentoApi.getUnidades(servico.getId());
        doneProgress();
        if (unidades != null && !unidades.isEmpty()) {
            Log.d(TAG, "getUnidades: unidades != null " + unidades.size());

            showMoreInfo();
            // Builds the unit dialog on the UI thread after the list has been stored, so the
            // dialog's indexes match unidades.
            initLocais();
        } else {
            Log.d(TAG, "getUnidades: unidades null ou empty");
            showMsgFail();
        }
    }

    /**
     * Runs after a unit is picked. Loads its agenda, turns the yyyy-MM-dd day strings into
     * Calendars for the date picker, and rebuilds the document type dialog.
     */
    @Background
    void getDiasDisponiveis(int unidadeId) {
        showProgress();
        agenda = agendamentoApi.getAgenda(servico.getId(), unidadeId);
        doneProgress();
        if (agenda != null) {

            showMaisCampos();
            diasDisponiveis = agenda.getDiasDisponiveis();
            // The server's limit notice is shown for both no-day cases; a null or empty notice
            // falls back to the fixed message below.
            String msgSemDias = agenda.getAvisoLimiteAtingido();
            if (msgSemDias == null || msgSemDias.isEmpty()) {
                msgSemDias = "Não existem dias disponíveis para este serviço nesta unidade no momento. Escolha outra unidade ou tente novamente outro dia.";
            }

            if (diasDisponiveis != null) {
                Log.d("AgendamentoActivity", "getDiasDisponiveis: " + new Gson().toJson(diasDisponiveis));
                // One Calendar per day string at the same index, each parsed as midnight local
                // time.
                Calendar[] dias = new Calendar[diasDisponiveis.size()];

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                for (int i = 0; i < diasDisponiveis.size(); i++) {

                    Calendar c = Calendar.getInstance();
                    try {
                        c.setTime(sdf.parse(diasDisponiveis.get(i)));
                        dias[i] = c;

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("AgendamentoActivity", "getDiasDisponiveis: ");
                // The array is sized to the server list, so an empty list takes this branch: the
                // date field is disabled and hideMaisCampos also clears the chosen unit, forcing a
                // new pick.
                if (dias.length > 0) {
                    datePickerDialog.setSelectableDays(dias);
                    enableData();
                } else {
                    disableData();
                    hideMaisCampos();
                    showMsgDialog(msgSemDias);
                }
            } else {
                disableData();
                hideMaisCampos();
                showMsgDialog(msgSemDias);
            }

            // Without document types no dialog is built for this unit. tipoDocumentoEscolhido, reset
            // when the unit was picked, then stays -1, and the form cannot pass the check in
            // btnAgendarClicked.
            if(agenda.getTiposDocumentos() != null)
            {
                initTipoDocumento();

            }

        } else {
            // A failed agenda request clears the unit so the user has to pick again;
            // hideMaisCampos calls cleanLocal as well.
            cleanLocal();
            hideMaisCampos();
            showMsgDialog("Não foi possível buscar informações sobre essa unidade de atendimento. Cheque sua conexão ou tente novamente em outro momento.");

        }

    }

    /**
     * Resets the unit text and id to -1 and restores the description hint, so btnAgendarClicked
     * rejects the form until a new unit is picked.
     */
    @UiThread
    void cleanLocal(){
        local.setText("");
        unidadeEscolhida = -1;
        sobreUnidade.setText(getString(R.string.agendamento_hint_sobre_local));
    }

    /**
     * The OK button only dismisses; nothing else depends on the user's answer.
     */
    @UiThread
    void showMsgDialog(String msg) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show();
    }

    /**
     * The date comes as yyyy-MM-dd and the unit is read from unidadeEscolhida at call time. On
     * success the list is copied into the array and the time dialog rebuilt; on failure enableData
     * clears the date and disableHorario drops the slots, so both must be picked again.
     */
    @Background
    void getHorariosDisponiveis(String data) {
        showProgress();
        ArrayList<String> horarios = agendamentoApi.getHorariosDisponiveis(servico.getId(), unidadeEscolhida, data);
        doneProgress();
        if (horarios != null && !horarios.isEmpty()) {

            enableHorario();
            horariosDisponiveis = new String[horarios.size()];
            for (int i = 0; i < horarios.size(); i++) {
                horariosDisponiveis[i] = horarios.get(i);
            }
            initHora();
        } else {
            enableData();
            disableHorario();
            Log.d(TAG, "getHorariosDisponiveis: ");
            showToast("Não foi possível buscas os horários disponíveis. Tente novamente.");
        }
    }

    /**
     * Builds the date picker on the UI thread. The date field starts disabled and is enabled only
     * once a unit's agenda has days.
     */
    void initData() {
        disableData();

        Calendar calendar = Calendar.getInstance();

        datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1; day 5 of month index 2 gives
                        // 05/03 followed by the year. btnAgendarClicked parses this dd/MM/yyyy
                        // text back.
                        data.setText(String.format("%02d", dayOfMonth) + "/" + String.format("%02d", (monthOfYear + 1)) + "/" + year);
                        // Closes the soft keyboard that focusing the field may have opened.
                        View viewFocus = getCurrentFocus();
                        if (viewFocus != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                        }
                        Log.d(TAG, "onDateSet: horario automatico " + agenda.isHorarioAutomatico());
                        if (!agenda.isHorarioAutomatico()) {
                            // Time slots are fetched only when the agenda lets the user pick a
                            // time. With automatic time, the slot comes back from checarHorarios
                            // instead. A time picked for another date is cleared.
                            hora.setText("");
                            // The same date in yyyy-MM-dd form, e.g. month index 2 becomes -03-,
                            // as the slot request expects.
                            getHorariosDisponiveis(year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth));
                        }
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH) + 1
        );

        // The picker opens on click and also on focus, since the field can gain focus without a
        // click.
        data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog.show(getFragmentManager(), "");
            }
        });

        data.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) datePickerDialog.show(getFragmentManager(), "");
            }
        });

    }

    /**
     * Called after each slot fetch and replaces the dialog and both listeners. Taps show the
     * dialog only while the array is non-null and non-empty.
     */
    @UiThread
    void initHora() {
        horarioDialog = new AlertDialog.Builder(this)
                .setTitle("Escolha o horário do atendimento")
                .setItems(horariosDisponiveis, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text put in hora is what btnAgendarClicked sends as the desired
                        // time.
                        horarioEscolhido = which;

                        hora.setText(horariosDisponiveis[which]);

                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                })
                .create();

        hora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (horariosDisponiveis != null && horariosDisponiveis.length > 0) {
                    horarioDialog.show();
                }
            }
        });

        hora.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (horariosDisponiveis != null && horariosDisponiveis.length > 0) {
                        horarioDialog.show();
                    }
                }
            }
        });

    }

    /**
     * Names and ids share an index in tiposDocumentos, so the picked position maps straight to the
     * type's id.
     */
    @UiThread
    void initTipoDocumento() {

        final ArrayList<TipoDocumento> tiposDocumentos = agenda.getTiposDocumentos();
        final String[] tiposNomes = new String[tiposDocumentos.size()];
        for (int i = 0; i < tiposDocumentos.size(); i++) {
            tiposNomes[i] = tiposDocumentos.get(i).getNome();
        }

        tipoDialog = new AlertDialog.Builder(this)
                .setTitle("Escolha o tipo de documento a ser fornecido")
                .setItems(tiposNomes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The server id is stored, not the position; -1 stays until a type is
                        // picked.
                        tipoDocumentoEscolhido = tiposDocumentos.get(which).getId();
                        tipoDocumento.setText(tiposNomes[which]);

                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }


                    }
                })
                .create();

        tipoDocumento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipoDialog.show();
            }
        });

        tipoDocumento.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    tipoDialog.show();
                }
            }
        });

    }

    /**
     * Item positions in the dialog equal positions in unidades, so which indexes the list
     * directly.
     */
    @UiThread
    void initLocais() {
        final String[] unidadesNomes = new String[unidades.size()];
        for (int i = 0; i < unidades.size(); i++) {
            unidadesNomes[i] = unidades.get(i).getNome();
        }

        localDialog = new AlertDialog.Builder(this)
                .setTitle("Escolha a Unidade de Atendimento")
                .setItems(unidadesNomes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        local.setText(unidades.get(which).getNome());
                        sobreUnidade.setText(unidades.get(which).getDescricao());
                        // The unit's server id is what the agenda, slot and booking requests send.
                        unidadeEscolhida = unidades.get(which).getId();
                        // A document type is chosen again from the new unit's agenda.
                        tipoDocumentoEscolhido = -1;
                        tipoDocumento.setText("");

                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }

                        // Loads the new unit's agenda, which resets the days and rebuilds the
                        // document type dialog.
                        getDiasDisponiveis(unidadeEscolhida);


                    }
                })
                .create();

        // Click and focus both open the unit dialog, as with the date field.
        local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                localDialog.show();
            }
        });

        local.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    localDialog.show();
                }
            }
        });

    }

    /**
     * Copies every field into the string fields, then checks them in order; the first failure
     * throws InvalidFormDataException and its message is shown as a toast. The phone is stored
     * unmasked, and that value is validated and sent.
     */
    @Click
    void btnAgendarClicked() {
        nomeString = nome.getText().toString();
        dataString = data.getText().toString();
        documentoString = documento.getText().toString();
        localString = local.getText().toString();
        telefoneString = Mask.unmask(telefone.getText().toString());
        emailString = email.getText().toString();
        horarioString = hora.getText().toString();

        try {

            // The unit comes first because every request below needs its id.
            if(unidadeEscolhida == -1){
                throw new InvalidFormDataException("Escolha uma Unidade de Atendimento");
            }

            IxnorioUtils.validaNome(this, nomeString);

            // tipoDocumentoEscolhido is reset on each unit pick and set only from the dialog built
            // from a loaded agenda, so passing this check means agenda is non-null for the reads
            // below.
            if(tipoDocumentoEscolhido == -1){
                throw new InvalidFormDataException("Escolha um tipo de documento a ser utilizado");
            }

            if (documentoString == null || documentoString.isEmpty()) {
                throw new InvalidFormDataException("Documento inválido");
            }

            if (dataString == null || dataString.isEmpty()) {
                throw new InvalidFormDataException("Escolha uma data");
            }

            // Email and phone are validated only when this agenda requires them; otherwise any
            // text, empty included, goes through.
            if (agenda.isEmailObrigatorio()) {
                IxnorioUtils.validaEmail(this, emailString);
            }

            if (agenda.isTelefoneObrigatorio()) {
                IxnorioUtils.validaTelefone(this, telefoneString);
            }

            // A time is required only when the server does not assign it.
            if (!agenda.isHorarioAutomatico() && horarioString.isEmpty()) {
                throw new InvalidFormDataException("Escolha um horário");
            }

            // Turns the picker's dd/MM/yyyy text into yyyy-MM-dd for the requests. A
            // ParseException is only printed and shows no message.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

            Date dataEscolhida = sdf.parse(dataString);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            dataString = sdf1.format(dataEscolhida);

            // A manual time is booked directly; an automatic one is first offered by
            // checarHorarios and booked only after the user confirms.
            if (!agenda.isHorarioAutomatico()) {
                agendar();
            } else {
                checarHorarios();
            }

        } catch (InvalidFormDataException e) {

            e.printStackTrace();
            showToast(e.getMessage());
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the request from the snapshot without a desired time; email and phone are added only
     * when non-empty. A reply carrying error text opens the error dialog, any other reply the
     * confirmation, and a null reply a generic message.
     */
    @Background
    void checarHorarios() {
        AgendamentoRequest request = new AgendamentoRequest(dataString, nomeString, documentoString, servico.getId(), unidadeEscolhida, tipoDocumentoEscolhido);
        if (emailString != null && !emailString.isEmpty()) {
            request.setEmail(emailString);
        }
        if (telefoneString != null && !telefoneString.isEmpty()) {
            request.setTelefone(telefoneString);
        }

        showProgress();
        Horario horarioDisponivel = agendamentoApi.checaHorarios(request);
        doneProgress();
        if (horarioDisponivel != null) {
            if (horarioDisponivel.getError() != null) {
                checarError(horarioDisponivel.getError());
            } else {
                checarSuccess(horarioDisponivel);
            }
        } else {
            showMsgDialog("Não foi possível verificar confirmar os dados nesse momento. Tente novamente mais tarde.");
        }
    }

    /**
     * Shows the server's error text in a custom layout; Voltar only dismisses, so the filled form
     * is kept for another try.
     */
    @UiThread
    void checarError(String error) {

        final AlertDialog dialogError = new AlertDialog.Builder(this).create();
        View viewDialogError = getLayoutInflater().inflate(R.layout.dialog_check_agendamento_fail, null);

        TextView descricao = viewDialogError.findViewById(R.id.descricao);
        descricao.setText(error);

        viewDialogError.findViewById(R.id.btn_voltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogError.dismiss();
            }
        });

        dialogError.setView(viewDialogError);

        dialogError.show();

    }

    /**
     * Shows the offered date, reformatted from yyyy-MM-dd to dd/MM/yyyy, and its start time.
     * Agendar books with the same snapshot and no desired time. If the date cannot be parsed no
     * dialog appears.
     */
    @UiThread
    void checarSuccess(final Horario horarioDisponivel) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        try {
            String dataFormatada = sdf.format(new SimpleDateFormat("yyyy-MM-dd").parse(horarioDisponivel.getData()));

            final AlertDialog dialogConfirm = new AlertDialog.Builder(this).create();
            View viewDialogConfirm = getLayoutInflater().inflate(R.layout.dialog_check_agendamento_confirmacao, null);

            TextView textView = viewDialogConfirm.findViewById(R.id.descricao);
            textView.setText(String.format(getString(R.string.agendamento_confirmacao), dataFormatada, horarioDisponivel.getHoraInicio()));

            viewDialogConfirm.findViewById(R.id.btn_agendar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("AGENDAMENTO", "OK agendar");
                    agendar();
                    dialogConfirm.dismiss();
                }
            });

            viewDialogConfirm.findViewById(R.id.btn_cancelar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogConfirm.dismiss();
                }
            });

            dialogConfirm.setView(viewDialogConfirm);
            dialogConfirm.show();

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the same fields as checarHorarios, plus the time text when the agenda is not
     * automatic. A null reply shows a failure message and the form stays as it was.
     */
    @Background
    void agendar() {

        showProgress();
        AgendamentoRequest request = new AgendamentoRequest(dataString, nomeString, documentoString, servico.getId(), unidadeEscolhida, tipoDocumentoEscolhido);
        if (emailString != null && !emailString.isEmpty()) {
            request.setEmail(emailString);
        }
        if (telefoneString != null && !telefoneString.isEmpty()) {
            request.setTelefone(telefoneString);
        }
        if (!agenda.isHorarioAutomatico()) {
            request.setHoraDesejada(horarioString);
        }

        Agendamento agendamento = agendamentoApi.agendar(request);
        doneProgress();
        if (agendamento != null) {
            agendarSuccess(agendamento);
        } else {
            showMsgDialog("Não foi possível agendar seu horário no momento. Tente novamente mais tarde.");
        }
    }

    /**
     * Joins the booked date and start time into one Date for the calendar event, and rewrites
     * dataString as dd/MM/yyyy for the message and the receipt.
     */
    @UiThread
    void agendarSuccess(final Agendamento agendamento) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            final Date data = sdf.parse(agendamento.getDataString() + " " + agendamento.getHoraInicio());
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
            // The receipt built in salvarComprovanteComoImagem shows this same dd/MM/yyyy text.
            dataString = sdf1.format(data);
            String mensagemSucesso = "Seu atendimento para " + servico.getNome() + " está agendado para dia " +
                    dataString + " às " + agendamento.getHoraInicio() +
                    ". Gostaria de marcar esse horário na sua agenda?";

            dialogAgendarSucesso = new AlertDialog.Builder(this).create();
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_agendar_success, null);

            TextView descricao = dialogView.findViewById(R.id.descricao);
            descricao.setText(mensagemSucesso);

            // Each of the three buttons ends by closing the screen; this one adds nothing to the
            // calendar.
            dialogView.findViewById(R.id.btn_nao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogAgendarSucesso.dismiss();
                    finish();
                }
            });

            dialogView.findViewById(R.id.btn_sim).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Locale.US keeps the digits ASCII; the event's start and end are the same
                    // instant.
                    SimpleDateFormat sdfAgenda = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    IxnorioUtils.calendarIntent(AgendamentoActivity.this, servico.getNome(), localString, sdfAgenda.format(data), sdfAgenda.format(data));
                    dialogAgendarSucesso.dismiss();
                    finish();
                }
            });

            // Saving the receipt also dismisses the dialog and closes the screen, whatever the
            // outcome.
            dialogView.findViewById(R.id.btn_salvar_comprovante).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    salvarComprovanteComoImagem(agendamento);
                }
            });

            dialogAgendarSucesso.setView(dialogView);
            dialogAgendarSucesso.show();

        } catch (ParseException e) {
            e.printStackTrace();
            showMsgDialog("Não foi possível agendar seu horário no momento. Tente novamente mais tarde.");
        }
    }

    /**
     * Runs on the UI thread from the button click. Inflates the receipt layout without a parent,
     * fills it from the booking, the formatted date and the current agenda's print info, renders
     * it to a bitmap and stores it. Success and failure both show a toast, dismiss the dialog and
     * finish.
     */
    private void salvarComprovanteComoImagem(Agendamento agendamento) {

        LinearLayout layoutComprovante = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_comprovante, null);
        ((TextView) layoutComprovante.findViewById(R.id.nome)).setText(agendamento.getNome());
        ((TextView) layoutComprovante.findViewById(R.id.documento)).setText(agendamento.getDocumento());
        ((TextView) layoutComprovante.findViewById(R.id.servico)).setText(agendamento.getServico().getNome());
        ((TextView) layoutComprovante.findViewById(R.id.local)).setText(agendamento.getUnidade().getNome());
        ((TextView) layoutComprovante.findViewById(R.id.data)).setText(dataString);
        ((TextView) layoutComprovante.findViewById(R.id.hora)).setText(agendamento.getHoraInicio());
        ((TextView) layoutComprovante.findViewById(R.id.endereco)).setText(agendamento.getUnidade().getEndereco());
        ((TextView) layoutComprovante.findViewById(R.id.info)).setText(agenda.getInformacaoImpressao());

        layoutToImage = new LayoutToImage(this, layoutComprovante);
        Bitmap bitmap;
        try {
            bitmap = layoutToImage.convertLayout();

            // The file name joins the server's date and start time, so saving again for the same
            // slot replaces the earlier file.
            if (storeImage(bitmap, "agendamento-" + agendamento.getDataString() + "-" + agendamento.getHoraInicio() + ".jpg")) {
                showToast("Seu comprovante de agendamento foi salvo em imagens");
                dialogAgendarSucesso.dismiss();
                finish();
            } else {
                showToast("Não foi possível salvar seu comprovante de agendamento no momento.");
                dialogAgendarSucesso.dismiss();
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
            showToast("Não foi possível salvar seu comprovante de agendamento no momento.");
            dialogAgendarSucesso.dismiss();
            finish();
        }

    }

    /**
     * Writes the bitmap as JPEG at quality 100 into a fixed folder under the external storage
     * root, then broadcasts so media apps can list it. Returns true only when writing and
     * broadcasting raised no IOException.
     */
    private boolean storeImage(Bitmap imageData, String filename) {

        boolean saved = false;

        String storagePath = Environment.getExternalStorageDirectory() + File.separator + "Aracruz" + File.separator;
        File storageDir = new File(storagePath);

        // The result is not checked; if the folder is missing, opening the stream throws
        // FileNotFoundException and the method returns false.
        storageDir.mkdirs();

        try {
            String filePath = storageDir.toString() + File.separator + filename;
            Log.d(TAG, "storeImage: filepath " + filePath);
            File outputFile = new File(storagePath, filename);
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);

            // Use the compress method on the BitMap object to write image to

            // the OutputStream

            imageData.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            // Writing the bitmap to the output stream

            fileOutputStream.flush();

            fileOutputStream.close();

            // From KitKat on a single-file scan is requested; older versions get a mount broadcast
            // for the whole storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                Uri contentUri = Uri.fromFile(outputFile);

                mediaScanIntent.setData(contentUri);

                sendBroadcast(mediaScanIntent);
            } else {
                Intent intent = new Intent(

                        Intent.ACTION_MEDIA_MOUNTED,

                        Uri.parse("file://" + Environment.getExternalStorageDirectory()));

                sendBroadcast(intent);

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
    void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Background methods call this before a request and doneProgress after it; both go through the
     * UI thread.
     */
    @UiThread
    void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @UiThread
    void doneProgress() {
        progress.setVisibility(View.GONE);
    }

    @UiThread
    void showMoreInfo() {
        layoutInfo.setVisibility(View.VISIBLE);
    }

    @UiThread
    void showMaisCampos(){
        maisCampos.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the extra fields also clears the chosen unit, so every path that hides them forces a
     * new unit pick.
     */
    @UiThread
    void hideMaisCampos(){
        maisCampos.setVisibility(View.GONE);

        cleanLocal();

    }

    @UiThread
    void showMsgFail() {
        msgFail.setVisibility(View.VISIBLE);
    }

    /**
     * The mask watcher reformats the phone text as it is typed; btnAgendarClicked unmasks it
     * before validating.
     */
    void setTelefoneMask() {
        Mask mask = new Mask("(##) #########", telefone);
        telefone.addTextChangedListener(mask);
    }

    /**
     * Clears any chosen date as well as disabling the field, so no stale date survives a unit
     * change.
     */
    @UiThread
    void disableData() {
        data.setText("");
        data.setEnabled(false);
        data.setHintTextColor(getResources().getColor(R.color.gray80));
    }

    /**
     * Also clears the text, so a failed slot fetch drops the date the user had picked.
     */
    @UiThread
    void enableData() {
        data.setText("");
        data.setEnabled(true);
        data.setHintTextColor(getResources().getColor(R.color.primaryColor));
    }

    /**
     * The field stays enabled; nulling the array is what makes its listeners ignore taps.
     */
    @UiThread
    void disableHorario() {
        hora.setText("");
        hora.setHintTextColor(getResources().getColor(R.color.gray80));
        horariosDisponiveis = null;
    }

    /**
     * Only shows the field and changes its hint color; the slots are filled by
     * getHorariosDisponiveis.
     */
    @UiThread
    void enableHorario() {
        hora.setVisibility(View.VISIBLE);
        hora.setHintTextColor(getResources().getColor(R.color.primaryColor));
    }

}
