package jp.co.weltalin.android.yjtop2.model;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds one pick-up entry with its partner, id, type, title and an ordered list of images.
 */
public class PicupArticle {

    public String partner;

    public int id;

    public int type;

    public String title;

    public LinkedList<PicupImage> imageList = new LinkedList<PicupImage>();

    /**
     * Appends the given images in order after any already held; the list is not cleared first.
     */
    public void addImageList(List<PicupImage> list) {
        imageList.addAll(list);
    }
}
