package br.com.ixnorio.primespotcity.Models.ListItem;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;

import java.util.List;

/**
 * A video of the online cabinet (GET /gabineteOnline and /gabineteOnline/{id}): id, titulo,
 * videoId (the YouTube id) and thumb (the row's picture).
 */
public class ItemGabinete extends ListItem {
    Integer id;
    String titulo;
    String videoId;
    String thumb;

    public String getVideoId() {
        return videoId;
    }

    @Override
    public String getTitle() {
        return titulo;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getImage() {
        return IxnorioUtils.blankIfNull(thumb);
    }

    @Override
    public String getImageThumbnail() {
        return IxnorioUtils.blankIfNull(thumb);
    }

    @Override
    public List<String> getImages() {
        return null;
    }
}
