/*
 * Holds one selectable content entry for the edit screen, which can be duplicated through clone.
 */
package jp.co.weltalin.android.yjtop2.model;

/**
 * 編集画面用コンテンツモデルクラス
 *
 */
public class EditContentItem implements Cloneable {

    public String service;
    public String title;
    public int sectionId;
    public boolean selected;

    @Override
    public EditContentItem clone() {

        EditContentItem clone = null;

        try {
            // Object.clone copies every field as is, so the String fields are shared. Because the
            // class implements Cloneable, this call does not throw.
            clone = (EditContentItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return clone;
    }


}
