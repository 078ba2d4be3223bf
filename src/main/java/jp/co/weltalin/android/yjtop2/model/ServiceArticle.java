/*
 * Holds one service entry: its ids, title, package, link, icon, count, update time, list position
 * kind and content kind.
 */
package jp.co.weltalin.android.yjtop2.model;

public class ServiceArticle {

    /**
     * These are the values for type; a new instance defaults to TYPE_ITEM.
     */
    public static final int TYPE_ITEM       = 0;
    public static final int TYPE_LAST_ITEM  = 1;

    /**
     * These are the values for contentType; a new instance defaults to CONTENT_TYPE_SERVICE.
     */
    public static final int CONTENT_TYPE_SERVICE        = 0;
    public static final int CONTENT_TYPE_LOOK_HARD_AT   = 1;
    public static final int CONTENT_TYPE_APPLI          = 2;

    public String guid;

    public String title;

    public String packageName;

    public String url;

    /**
     * Raw icon bytes, kept alongside iconUrl; either one may be unset.
     */
    public byte[] favicon;

    public String iconUrl;

    public float count;

    public int id;

    public int type = TYPE_ITEM;

    public long lastUpdateTime;

    public int contentType = CONTENT_TYPE_SERVICE;

}
