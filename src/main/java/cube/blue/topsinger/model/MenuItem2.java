/*
 * Holds an image URL, title and link for one menu entry, plus a selected flag that starts false.
 * It is Serializable, and its package-private fields can be written directly from the same
 * package.
 */
package cube.blue.topsinger.model;

import java.io.Serializable;

public class MenuItem2 implements Serializable {
    String imageUrl;
    String title;
    String link;

    boolean selected = false;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

}
