/*
 * Ordered list of XML tags at one depth, each with a name, a text value and an XmlNode of its
 * children; lookups go by index or by first matching name.
 */
package jp.co.weltalin.android.ycommonwidget.common;

import java.util.ArrayList;

/**
 * XMLのタグの内容１つを表していて、
 * 同じ深さに対してもうひとつのXmlNodeを内包する構造
 *
 */
public final class XmlNode {
    /**
     * The three lists are parallel: add appends to all of them, so index i in each describes the
     * same tag.
     */
    private ArrayList names;    // タグの名前
    private ArrayList values;   // タグの値
    private ArrayList children; // 子供のタグを表すXmlNode
    
    public XmlNode() {
        names = new ArrayList();
        values = new ArrayList();
        children = new ArrayList();
    }

    /**
     * タグの数を取得
     */
    public final int count() {
        return names.size();
    }
    
    /**
     * タグの名前
     */
    public final String nameAt(int index) {
        if (index >= 0 && names.size() > index) {
            return (String)names.get(index);
        }
        return null;
        
    }
    public final String getValue(String name) {
        String ret_val = null;
        
        int count = names.size();
        int index = 0;
        // Linear scan that stops at the first match, so with duplicate names the earliest wins.
        for (; index < count; index++) {
            if (((String)names.get(index)).equals(name) == true) {
                break;
            }
        }
        
        // With no match index equals count, so [A, B] queried for C gives null.
        if (count > index) {
            ret_val = (String)values.get(index);
        }
        
        return ret_val;
    }
    
    public final void add(String name, String value, XmlNode node) {
        names.add(name);
        values.add(value);
        children.add(node);
    }
    
    public final XmlNode childAt(int index) {
        // Out-of-range indexes give null instead of throwing.
        if (index >= 0 && names.size() > index) {
            return (XmlNode)children.get(index);
        }
        return null;
    }
    public final XmlNode getChild(String name) {
        XmlNode ret_val = null;
        
        int count = names.size();
        int index = 0;
        for (; index < count; index++) {
            if (((String)names.get(index)).equals(name) == true) {
                break;
            }
        }
        
        if (count > index) {
            ret_val = (XmlNode)children.get(index);
        }
        return ret_val;
    }
}
