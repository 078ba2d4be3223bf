/*
 * Holds one saved article with its link, title, thumbnail, id and read flag.
 */
package jp.co.weltalin.android.yjtop2.model;

public class ReadItLaterArticle {

    public String url;
    public String title;
    public String thumbnail;
    /**
     * Set to the creation time in milliseconds unless it is overwritten.
     */
    public long time = System.currentTimeMillis();
    public int id;
    public boolean isAlreadyRead;

}
