/*
 * Shows the name and description of the Servico passed as an extra, or a failure message with the
 * schedule button hidden when none was passed. After the views are bound, init sets up the
 * toolbar, whose up arrow closes the screen, and fills in the text. The schedule button opens
 * AgendamentoActivity_ and passes the same Servico along.
 */
package br.com.ixnorio.primespotcity.Activities.Servicos;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.Models.Vitoria.Servico;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_detalhes_servico)
public class DetalhesServicoActivity extends AppCompatActivity {

    @Extra
    Servico servico;

    @ViewById
    Toolbar toolbar;

    @ViewById
    TextView msgFail, titulo, descricao;

    @ViewById
    Button btnAgendar;


    /**
     * Runs once the views are bound, so toolbar and text fields are non-null here.
     */
    @AfterViews
    void init() {
        initToolbar();
        setInfo();
    }

    @UiThread
    void setInfo() {
        // With no Servico there is nothing to schedule, which is why the button is removed from
        // the layout entirely.
        if (servico != null) {
            titulo.setText(servico.getNome());
            descricao.setText(servico.getDescricao());
        } else {
            msgFail.setVisibility(View.VISIBLE);
            btnAgendar.setVisibility(View.GONE);
        }
    }

    @UiThread
    void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getString(R.string.agendamento));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Click
    void btnAgendarClicked() {
        // Forwards the current Servico, which is non-null whenever the button is visible.
        AgendamentoActivity_.intent(this).servico(servico).start();
    }

}
