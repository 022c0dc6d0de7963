/*
 * Builds the ordered list of tutorial pages that the TutorialActivity base class displays, and
 * supplies its background drawable and the page-indicator colours. The home, menu, city and
 * registration pages are always added. The other pages are added only when their boolean resource
 * flags are true, so the number and order of screens depend on the resource configuration. Titles
 * and texts come from the injected string fields, except for one page that reads its strings
 * directly.
 */
package br.com.ixnorio.primespotcity.Activities;

import br.com.ixnorio.primelanlib.Tutorial.TutorialActivity;
import br.com.ixnorio.primelanlib.Tutorial.TutorialPage;
import br.com.ixnorio.primespotcity.R;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.res.StringRes;

@EActivity
public class MyTutorialActivity extends TutorialActivity {

    /**
     * Each field is injected from the string resource with the same name, for example page1Title
     * from R.string.page1Title.
     */
    @StringRes
    String page1Title, page1Text, page2Title, page2Text, page3Title, page3Text, page4Title, page4Text, page5Title,
        page5Text, page6Title, page6Text, page7Title, page7Text, page8Title, page8Text;
    @Override
    protected int getLayoutResourceId() {
        return 0;
    }

    /**
     * Drawable shown behind every tutorial page.
     */
    @Override
    protected int getBackgroundResourceId() {
        return R.drawable.tutorial_background;
    }

    /**
     * The active and inactive indicator methods return colour resource ids, not colour values.
     */
    @Override
    protected int getActiveIndicatorResourceId() {
        return R.color.skipIntroTextColor;
    }
    @Override
    protected int getInactiveIndicatorResourceId() {
        return R.color.primaryColor;
    }

    @Override
    protected ArrayList<TutorialPage> getPagesInformation(){
        ArrayList<TutorialPage> telasList = new ArrayList<TutorialPage>();

        // Worked example: with every flag false the list holds 4 pages (home, menu, city,
        // registration). With every flag true it holds 9 pages, and registration is eighth.
        telasList.add(new TutorialPage(page1Title, page1Text, R.drawable.tela_home, null));
        telasList.add(new TutorialPage(page2Title, page2Text, R.drawable.tela_menu, null));
        telasList.add(new TutorialPage(page3Title, page3Text, R.drawable.tela_cidade, null));
        if (getResources().getBoolean(R.bool.show_projetos))
        telasList.add(new TutorialPage(page4Title, page4Text, R.drawable.tela_projetos, null));
        if (getResources().getBoolean(R.bool.show_fala_cidadao))
        telasList.add(new TutorialPage(page5Title, page5Text, R.drawable.tela_falacidadao, null));
        // This page reads its title and text with getString instead of injected fields.
        if (getResources().getBoolean(R.bool.ponto_vitoria))
            telasList.add(new TutorialPage(getString(R.string.page_ponto_vix_title), getString(R.string.page_ponto_vix_text), R.drawable.tela_pontos, null));
        // This is the only page given a second, detail drawable. Every other page passes null.
        if (getResources().getBoolean(R.bool.internet_publica))
            telasList.add(new TutorialPage(page6Title, page6Text, R.drawable.tela_internetpublica, R.drawable.tela_internetpublica_detail));
        telasList.add(new TutorialPage(page7Title, page7Text, R.drawable.tela_cadastro, null));
        // Both flags must be true. Either one false omits the last page.
        if (getResources().getBoolean(R.bool.beacon) && getResources().getBoolean(R.bool.show_locais))
        telasList.add(new TutorialPage(page8Title, page8Text, R.drawable.tela_ibeacon, null));

        return telasList;
    }
}
