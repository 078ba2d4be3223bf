package jp.co.weltalin.android.yjtop.cache;

/**
 * Told the page of a link tapped in the saved article (its title, action button, image and related
 * links).
 */
public interface ActionHandler {

    void onAction(String url);
}
