package br.com.ixnorio.primespotcity.Models.ListItem;

import java.io.Serializable;
import java.util.List;

/**
 * Base of every row of the content lists. Serializable, because items travel as extras and
 * fragment arguments.
 */
public abstract class ListItem implements Serializable {

    public abstract String getTitle();

    public abstract String getSubtitle();

    public abstract String getImage();

    public abstract String getImageThumbnail();

    public abstract List<String> getImages();
}
