package jp.co.weltalin.android.yjtop.session;

/**
 * A page of a screen as its logs name it.
 */
public class PageModel {

    public final String name;

    public PageModel(String name) {
        this.name = name;
    }
}
