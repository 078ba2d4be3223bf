/*
 * Holds one notice: its id, type, title and two links, plus the URL, width and height of a small
 * image and of a big image.
 */
package jp.co.weltalin.android.yjtop2.model;

public class NoticeArticle {

    public int id;

    public int type;

    public String title;

    public String url;

    public String rdUrl;

    public String smallImageUrl;

    public int smallImageWidth;

    public int smallImageHeight;

    public String bigImageUrl;

    public int bigImageWidth;

    public int bigImageHeight;

}
