package br.com.ixnorio.primelanlib.Tutorial;

/**
 * One page of a TutorialActivity: a title, a text, an image and, optionally, a second image
 * drawn over the first one.
 */
public class TutorialPage {

    String title;
    String text;
    int image;
    Integer detailImage;

    /**
     * @param image drawable resource of the page's picture
     * @param detailImage drawable resource drawn over the picture, or null for none
     */
    public TutorialPage(String title, String text, int image, Integer detailImage) {
        this.title = title;
        this.text = text;
        this.image = image;
        this.detailImage = detailImage;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getImage() {
        return image;
    }

    public Integer getDetailImage() {
        return detailImage;
    }
}
