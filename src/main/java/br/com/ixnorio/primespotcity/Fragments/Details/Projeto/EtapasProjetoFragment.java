/*
 * Shows a project's stages in a list that is fully expanded inside its layout. Each row shows the
 * stage title, its progress as a percentage, and a bar split between two views by weight.
 */
package br.com.ixnorio.primespotcity.Fragments.Details.Projeto;

import android.support.v4.app.Fragment;

import br.com.ixnorio.primelanlib.Utils.Views.ExpandableHeightListView;
import br.com.ixnorio.primespotcity.Adapters.MyBaseAdapterHelper;
import br.com.ixnorio.primespotcity.Adapters.MyQuickAdapter;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemProjeto;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.projeto_etapas)
public class EtapasProjetoFragment extends Fragment {


    @FragmentArg
    ItemProjeto projeto;

    @ViewById
    ExpandableHeightListView listView;

    @AfterViews
    void init() {
        listView.setExpanded(true);

        MyQuickAdapter<ItemProjeto.Etapa> adapter = new MyQuickAdapter<ItemProjeto.Etapa>(getActivity(), R.layout.projeto_etapas_row) {
            @Override
            protected void convert(MyBaseAdapterHelper helper, ItemProjeto.Etapa item) {
                helper.setText(R.id.etapa, item.getTitulo());
                helper.setText(R.id.progresso, item.getProgresso()+"%");
                helper.setLayoutWeight(R.id.background, 100 - item.getProgresso().intValue());
                helper.setLayoutWeight(R.id.background2, item.getProgresso().intValue());
            }
        };

        // The adapter is attached only when the project has at least one stage, so an empty or
        // missing list leaves listView with no adapter.
        if (projeto != null && projeto.getEtapas() != null && !projeto.getEtapas().isEmpty()) {
            adapter.addAll(projeto.getEtapas());
            listView.setAdapter(adapter);
        }
    }

}
