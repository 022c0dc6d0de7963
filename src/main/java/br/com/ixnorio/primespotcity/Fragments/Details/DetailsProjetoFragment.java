/*
 * Shows a project's details. init sets the cover image and builds a tab bar over a ViewPager whose
 * pages show the summary, optionally the stages, and the photos of the same ItemProjeto.
 * showEtapasObras controls both the page count and whether the stages tab stays in the layout, so
 * tab indexes and page positions line up in either setup. Tab clicks move the pager, and page
 * changes repaint the tabs through limpaSelecao and setaSelecao.
 */
package br.com.ixnorio.primespotcity.Fragments.Details;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Fragments.Details.Projeto.EtapasProjetoFragment_;
import br.com.ixnorio.primespotcity.Fragments.Details.Projeto.FotosProjetoFragment_;
import br.com.ixnorio.primespotcity.Fragments.Details.Projeto.ResumoProjetoFragment_;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemProjeto;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.BooleanRes;

@EFragment(R.layout.fragment_details_projeto)
public class DetailsProjetoFragment extends DetailsMediaFragment {
    /**
     * Comes from the fragment arguments. init calls projeto.getImage() without a null check, so
     * the argument must be set.
     */
    @FragmentArg ItemProjeto projeto;
    @ViewById ViewPager viewPager;
    @ViewById LinearLayout abas;
    @ViewById LinearLayout abaResumo;
    @ViewById LinearLayout abaEtapas;
    @ViewById LinearLayout abaFotos;
    /**
     * When false, both the stages tab and the stages page are dropped.
     */
    @BooleanRes boolean showEtapasObras;


    public DetailsProjetoFragment() {
        contentType = ContentType.CIDADE;
    }

    @Override
    void init() {
        setTitle("");
        // An empty image string skips loading and leaves the image view as laid out.
        if(!projeto.getImage().isEmpty())
            IxnorioUtils.setImageWithProgressiveJpeg(image, projeto.getImage());

        // Removing the tab shifts the photos tab from child 2 to child 1, which matches the
        // adapter's page 1 when the flag is off.
        if(!showEtapasObras)
            abas.removeView(abaEtapas);

        // A limit of 3 covers every page, since there are at most three, so switching tabs keeps
        // the child fragments alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("page", "" + position);
                limpaSelecao();
                // Clears every tab, then highlights the child whose index equals the page
                // position. For example, with the flag off, page 1 highlights child 1, the photos
                // tab.
                setaSelecao(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Highlights the first tab by hand, because no page-selected callback runs for the initial
        // page.
        limpaSelecao();
        setaSelecao(0, true);
    }

    @Click
    void abaResumoClicked() {
        viewPager.setCurrentItem(0);
    }

    @Click
    void abaEtapasClicked() {
        viewPager.setCurrentItem(1);
    }

    @Click
    void abaFotosClicked() {
        // With the stages page hidden, photos moves from position 2 to position 1.
        if(showEtapasObras)
            viewPager.setCurrentItem(2);
        else
            viewPager.setCurrentItem(1);
    }

    void limpaSelecao() {
        for (int i = 0; i < abas.getChildCount(); i++) {
            setaSelecao(i, false);
        }
    }

    /**
     * Each tab must be a LinearLayout whose child 0 is an ImageView and child 1 a TextView. pos
     * indexes the tabs currently in abas.
     */
    void setaSelecao(int pos, boolean selected) {
        LinearLayout aba = (LinearLayout) abas.getChildAt(pos);
        aba.setBackgroundResource(selected ? R.color.details_bg_color : R.color.black_low_alpha);

        ImageView image = (ImageView) aba.getChildAt(0);
        TextView text = (TextView) aba.getChildAt(1);

        int color = selected ? getResources().getColor(R.color.projetosTabFilling) : getResources().getColor(R.color.white);
        image.setColorFilter(color);
        text.setTextColor(color);

        // Asks the pager to be measured and laid out again for the newly selected page.
        if(selected)
            viewPager.requestLayout();
    }


    public class MyPagerAdapter extends FragmentPagerAdapter {


        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return showEtapasObras?3:2;
        }

        @Override
        public Fragment getItem(int position) {
            // With the flag off, position 1 gives photos, and getCount of 2 keeps position 2 from
            // being asked for. Any other position falls through to the summary page.
            switch (position) {
                case 1:
                    return showEtapasObras?
                            EtapasProjetoFragment_.builder().projeto(projeto).build():
                            FotosProjetoFragment_.builder().projeto(projeto).build();

                case 2:
                    return FotosProjetoFragment_.builder().projeto(projeto).build();

                default:
                    return ResumoProjetoFragment_.builder().projeto(projeto).build();
            }
        }
    }

}
