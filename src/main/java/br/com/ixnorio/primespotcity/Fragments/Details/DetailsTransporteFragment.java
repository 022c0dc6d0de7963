/*
 * Builds the timetable of a transport item inside horariosRoot. For each departure (saida) that
 * has operations, it adds a header cell. Then, for each operation that has times, it adds a label
 * cell followed by a FlowLayout of time cells, appended in exactly that order so that each group
 * appears under its header.
 */
package br.com.ixnorio.primespotcity.Fragments.Details;

import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemTransportes;
import br.com.ixnorio.primespotcity.R;

import com.wefika.flowlayout.FlowLayout;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_details_transporte)
public class DetailsTransporteFragment extends DetailsMediaFragment {
    /**
     * Zero-pads hours and minutes, for example "7:5" becomes "07:05"; the values are not checked
     * against any range.
     */
    private static final String FORMAT = "%02d:%02d";
    {
        contentType = ContentType.TRANSPORTES;
    }

    @FragmentArg ItemTransportes transporte;

    @ViewById LinearLayout horariosRoot;
    @ViewById TextView text;

    @Override
    void init() {
        setTitle(transporte.getTitle());
        setupTransporte();
    }

    void setupTransporte() {
        IxnorioUtils.setTextView(transporte.getDescricao(), text);

        // Needs an attached activity, since getActivity() is dereferenced.
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // With no departures, the timetable area stays empty.
        if (transporte.getSaidas() != null) {
            for (ItemTransportes.Saidas saida: transporte.getSaidas()) {

                List<ItemTransportes.Operacao> operacoesList = saida.getOperacoes();
                // A departure whose operation list is null or empty gets no header at all.
                if (operacoesList != null && !operacoesList.isEmpty()) {
                    // Inflating with the parent but without attaching gives the cell the parent's
                    // layout params; it is then added explicitly so the order is controlled.
                    View saidaCell = inflater.inflate(R.layout.transportes_saida_cell,horariosRoot, false);
                    TextView title = (TextView) saidaCell.findViewById(R.id.saidaText);
                    title.setText(saida.getNome());
                    horariosRoot.addView(saidaCell);


                    for (ItemTransportes.Operacao operacao: operacoesList) {
                        String[] horarios = operacao.getHorariosAsArray();

                        // An operation without times is skipped entirely, including its label.
                        if (horarios != null && horarios.length != 0) {

                            View operacaoCell = inflater.inflate(R.layout.transportes_operacao_cell, horariosRoot, false);
                            TextView operacaoText = (TextView) operacaoCell.findViewById(R.id.operacaoText);
                            operacaoText.setText(operacao.getNome());
                            horariosRoot.addView(operacaoCell);

                            // Each operation gets its own FlowLayout, so its times wrap onto new
                            // lines as needed, aligned top and start.
                            FlowLayout flowLayout = new FlowLayout(horariosRoot.getContext());
                            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                            flowLayout.setLayoutParams(params);
                            flowLayout.setGravity(Gravity.TOP | Gravity.START);

                            for (String s : horarios) {
                                // Each time is parsed on its own; "7h30" fails parseInt and "8"
                                // has no second part, and either exception skips only that time
                                // while the rest are still added.
                                try {
                                    String[] horaMinuto = s.trim().split(":");
                                    String horario = String.format(FORMAT, Integer.parseInt(horaMinuto[0]), Integer.parseInt(horaMinuto[1]));

                                    View cell = inflater.inflate(R.layout.transportes_horario_cell, flowLayout, false);
                                    TextView horarioText = (TextView) cell.findViewById(R.id.horarioText);
                                    horarioText.setText(horario);

                                    Log.e("horario text " + horarioText, "hora:  " + horarioText.getText());

                                    flowLayout.addView(cell);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }

                            // The FlowLayout is added after its cells are filled, below that
                            // operation's label.
                            horariosRoot.addView(flowLayout);


                        }
                    } // for
                }

            } // for
        }


    }

}
