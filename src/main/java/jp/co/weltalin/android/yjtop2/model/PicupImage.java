/*
 * Holds one image of a pick-up entry: its link, image URL, caption and read flag.
 */
package jp.co.weltalin.android.yjtop2.model;

public class PicupImage {

    public String link;

    public String imageUrl;

    public String imageTitle;

    public boolean isAlreadyRead = false;


}
