/*
 * Serializable holder for a paged response: a list of entries, each with a name, a picture and
 * sized images, plus a paging object whose next field points to the following page. The nested
 * classes are inner, not static, so each one needs an enclosing FacebookGraph.
 */
package br.com.ixnorio.primespotcity.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class FacebookGraph implements Serializable {

    public ArrayList<FacebookData> data;
    public FacebookPage paging;

    public class FacebookData implements Serializable {
        public String name;
        public String picture;

        public ArrayList<FacebookImage> images;
    }

    public class FacebookImage implements Serializable {
        public String source;
        public Integer width;
        public Integer height;
    }

    public class FacebookPage implements Serializable {
        public String next;
    }

}
