/*
 * Holds one close-up article's title, image, link and read flag.
 */
package jp.co.weltalin.android.yjtop2.model;

public class CloseupArticle {

    public String title;
    public String imageUrl;
    public String link;
    public boolean isAlreadyRead = false;

}
