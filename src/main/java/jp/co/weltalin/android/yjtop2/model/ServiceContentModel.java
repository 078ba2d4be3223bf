/*
 * Holds one service's id, name, image and link as strings.
 */
package jp.co.weltalin.android.yjtop2.model;

public class ServiceContentModel {
    public String guid;
    public String name;
    public String imageUrl;
    public String url;
}
