/*
 * Describes a municipal official or office with a name, role, description, website, contacts and
 * image. It is shown as a list entry titled by the name, with the role as subtitle. Most getters
 * map null to blank, while the site is turned into a URL with a scheme, or null.
 */
package br.com.ixnorio.primespotcity.Models.ListItem;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class ItemPrefeitura extends ListItem {
    Integer id;
    String nome;
    String cargo;
    String descricao;

    String site;

    String email;
    String telefone;
    String twitter;
    String facebook;

    String imagem;
    String thumb;

    public String getDescricao() {
        return IxnorioUtils.blankIfNull(descricao);
    }

    public String getCargo() {
        return IxnorioUtils.blankIfNull(cargo);
    }

    private String getUrlWithHttp(String url) {
        if (url != null && !url.isEmpty()) {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
        } else {
            url = null;
        }
        return url;
    }

    public String getSite() {
        return getUrlWithHttp(site);
    }

    public String getTelefone() {
        return IxnorioUtils.blankIfNull(telefone);
    }

    public String getEmail() {
        return IxnorioUtils.blankIfNull(email);
    }

    public String getTwitter() {
        return IxnorioUtils.blankIfNull(twitter);
    }

    public String getFacebook() {
        return IxnorioUtils.blankIfNull(facebook);
    }

    public String getNome() {
        return IxnorioUtils.blankIfNull(nome);
    }

    @Override
    public String getTitle() {
        return getNome();
    }

    @Override
    public String getSubtitle() {
        return getCargo();
    }

    @Override
    public String getImage() {
        return IxnorioUtils.blankIfNull(imagem);
    }

    /**
     * Prefers a non-empty thumb and otherwise falls back to the full image.
     */
    @Override
    public String getImageThumbnail() {
        return thumb != null && !thumb.isEmpty() ? thumb : getImage();
    }

    /**
     * Returns a single entry with the image file name, minus folders and extension.
     */
    @Override
    public List<String> getImages() {
        ArrayList<String> l = new ArrayList<>();
        l.add(FilenameUtils.getBaseName(getImage()));
        return l;
    }

}
