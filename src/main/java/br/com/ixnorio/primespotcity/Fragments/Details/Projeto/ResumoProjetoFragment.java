/*
 * Fills a project summary screen from the projeto argument: name, a text for the numeric status,
 * and start, end and cost rows. A boolean resource shows or hides those three rows, and each is
 * also hidden when its value is missing. A donut chart shows progress as a done slice and a
 * remaining slice, with the percentage in its centre.
 */
package br.com.ixnorio.primespotcity.Fragments.Details.Projeto;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemProjeto;
import br.com.ixnorio.primespotcity.R;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.projeto_resumo)
public class ResumoProjetoFragment extends Fragment {

    @ViewById PieChart pieChart;

    @ViewById TextView nome;

    @ViewById TextView status;

    @ViewById TextView inicio;

    @ViewById TextView termino;

    @ViewById TextView custo;

    @ViewById View row_inicio_obra;

    @ViewById View row_termino_obra;

    @ViewById View row_custo;

    @ViewById View viewLine;

    @FragmentArg
    ItemProjeto projeto;

    @AfterViews
    void init() {
        // When this resource flag is false, the start, end and cost rows are always hidden and
        // their fields are never filled in.
        boolean shouldDisplay = getResources().getBoolean(R.bool.show_all_obras_information);

        row_inicio_obra.setVisibility(shouldDisplay ? View.VISIBLE : View.GONE);
        row_termino_obra.setVisibility(shouldDisplay ? View.VISIBLE : View.GONE);
        row_custo.setVisibility(shouldDisplay ? View.VISIBLE : View.GONE);

        if (shouldDisplay) {
            if (projeto.getInicio() != null && !projeto.getInicio().isEmpty()) {
                inicio.setText(IxnorioUtils.getDateOnlyAsString(projeto.getInicio()));

                // The end-date row is only considered when a start date exists; without a start
                // date, both rows are hidden.
                if (projeto.getTermino() != null && !projeto.getTermino().isEmpty())
                    termino.setText(IxnorioUtils.getDateOnlyAsString(projeto.getTermino()));
                else
                    row_termino_obra.setVisibility(View.GONE);
            } else {
                row_inicio_obra.setVisibility(View.GONE);
                row_termino_obra.setVisibility(View.GONE);
            }

            if (projeto.getValor() != null && !projeto.getValor().isEmpty())
                custo.setText(IxnorioUtils.prettyPrice(projeto.getValor()));
            else
                row_custo.setVisibility(View.GONE);
        }

        nome.setText(projeto.getTitle());

        // Only codes 1 to 4 set a text; any other value leaves status with its layout text.
        switch (projeto.getStatus()) {
            case 1: status.setText("Aguardando Início"); break;
            case 2: status.setText("Em Andamento"); break;
            case 3: status.setText("Paralizado"); break;
            case 4: status.setText("Concluído"); break;
        }

        // A negative progress hides the chart and the line beside it, but the chart is still
        // configured below.
        if (projeto.getProgresso() < 0) {
            pieChart.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        }

        pieChart.setDescription("");
        pieChart.setCenterText(projeto.getProgresso() + "%");
        pieChart.setCenterTextSize(40f);

        pieChart.setCenterTextColor(getResources().getColor(R.color.defaultTextColor));

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColorTransparent(true);
        // The hole covers 70% of the radius and the translucent ring extends to 75%, leaving a
        // thin outer band for the slices.
        pieChart.setHoleRadius(70);
        pieChart.setTransparentCircleRadius(75);

        pieChart.setRotationEnabled(false);

        pieChart.setDrawSliceText(false);

        ArrayList<Entry> yVals = new ArrayList<Entry>();

        // Two slices, done and remaining: at 40% they are 40 and 60. The colors below follow the
        // same order, doneColor then backgroundColor.
        yVals.add(new Entry(projeto.getProgresso(), 0));
        yVals.add(new Entry((100 - projeto.getProgresso()), 1));

        ArrayList<String> xVals = new ArrayList<String>();

        // One empty label per entry, since slice text is turned off.
        xVals.add("");
        xVals.add("");

        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(2f);
        // A shift of 0 keeps a tapped slice from moving outward, and 2f leaves a small gap between
        // the two slices.
        dataSet.setSelectionShift(0f);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        int backgroundColor = getResources().getColor(R.color.projetosProgress);
        int doneColor = getResources().getColor(R.color.projetosOverallProgress);

        colors.add(doneColor);
        colors.add(backgroundColor);

        dataSet.setColors(colors);
        dataSet.setDrawValues(false);

        PieData data = new PieData(xVals, dataSet);

        data.setValueFormatter(new PercentFormatter());
        pieChart.setData(data);
        // Forces a redraw so the new data appears right away.
        pieChart.invalidate();

        Legend legend = pieChart.getLegend();
        // Hidden because the slices carry empty labels and an empty dataset name.
        legend.setEnabled(false);
    }

}
