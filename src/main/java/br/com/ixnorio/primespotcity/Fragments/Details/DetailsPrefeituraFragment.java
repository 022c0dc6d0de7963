/*
 * Shows details for a prefeitura item: name, role, description, header image, and contact rows for
 * site, phone, email, Twitter and Facebook. The contact section is revealed when any contact field
 * is present. Each row is paired with a target value, and the click handlers read that value from
 * the clicked view's tag to open a browser, email or dialer intent.
 */
package br.com.ixnorio.primespotcity.Fragments.Details;

import android.view.View;
import android.widget.TextView;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemPrefeitura;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EFragment(R.layout.fragment_details_prefeitura)
public class DetailsPrefeituraFragment extends DetailsMediaFragment {
    @ViewById
    TextView text, nome, cargo, site, telefone, email, twitter, facebook;
    @ViewById
    View contato;
    @FragmentArg
    ItemPrefeitura prefeitura;
    @StringRes
    String twitterUserUrl, facebookUserUrl;

    public DetailsPrefeituraFragment() {
        contentType = ContentType.PREFEITURA;
    }

    @Override
    void init(){
        setTitle("Prefeitura");
        setupPrefeitura();
    }

    void setupPrefeitura(){
        IxnorioUtils.setTextView(prefeitura.getNome(), nome);
        IxnorioUtils.setTextView(prefeitura.getCargo(), cargo);
        IxnorioUtils.setTextView(prefeitura.getDescricao(), text);

        // The contato section is made visible when at least one of the five contact fields is
        // non-null; otherwise it keeps its layout visibility.
        if(prefeitura.getSite() != null
                || prefeitura.getTelefone() != null
                || prefeitura.getEmail() != null
                || prefeitura.getTwitter() != null
                || prefeitura.getFacebook() != null) {
            contato.setVisibility(View.VISIBLE);
        }

        // The third argument pairs each row with its target. Site and email are passed as they
        // are. The phone becomes a tel: URI after trimming, so " 27 1234 " becomes "tel:27 1234",
        // and a null phone gives null. The Twitter and Facebook handles are formatted into the
        // twitterUserUrl and facebookUserUrl resources.
        setTextViewParentVisible(prefeitura.getSite(), site, prefeitura.getSite());
        setTextViewParentVisible(prefeitura.getTelefone(), telefone,
                prefeitura.getTelefone() == null ? null : "tel:" + prefeitura.getTelefone().trim());
        setTextViewParentVisible(prefeitura.getEmail(), email, prefeitura.getEmail());
        setTextViewParentVisible(prefeitura.getTwitter(), twitter, String.format(twitterUserUrl, prefeitura.getTwitter()));
        setTextViewParentVisible(prefeitura.getFacebook(), facebook, String.format(facebookUserUrl, prefeitura.getFacebook()));

        // A non-empty image URL is loaded progressively; an empty one falls back to imageIsNull.
        if(!prefeitura.getImage().isEmpty()){
            IxnorioUtils.setImageWithProgressiveJpeg(image, prefeitura.getImage());
        } else {
            imageIsNull();
        }
    }

    /**
     * One handler serves the site, Twitter and Facebook rows, opening the String held in the
     * clicked view's tag as a web address.
     */
    @Click(resName={"site", "twitter", "facebook"})
    public void linkClicked(View view) {
        IxnorioUtils.webIntent(getActivity(), (String) view.getTag());
    }

    @Click
    public void emailClicked(View view) {
        IxnorioUtils.emailIntent(getActivity(), (String) view.getTag());
    }

    @Click
    public void telefoneClicked(View view) {
        IxnorioUtils.phoneIntent(getActivity(), (String) view.getTag());
    }
}
