/*
 * An immutable event that pairs one View constant with a shown or hidden state. The constructor is
 * private, so the only ways to build one are hidden and shown. Callers read the target through
 * matches or getView and the state through isShown. equals and hashCode use both fields, so events
 * for the same view with opposite states are unequal.
 */
package jp.co.weltalin.android.yjtop.home.event;

import java.util.Objects;

public class ViewVisibilityEvent {

    public enum View {
        PICKUP_RANKING,
        LOGIN_PANEL,
        PERSONAL_TOP_LINK_1ST,
        EMG,
        LOCAL_EMG,
        TOP_LINK_1ST,
        PREMIUM_AD,

        KISEKAE_BALLOON, //きせかえバルーン
        FAVORITES_BALLOON, //お気に入りバルーン
        TAB_PROMO_BALLOON, //タブ拡張バナー
        LIFETOOL_CUSTOMIZE_BALLOON,
        BRAND_PANEL_AD,
        ;
    }

    /**
     * Private, so callers never handle this enum directly; isShown is the only way to read it.
     */
    private enum Visibility {
        SHOW,
        HIDE,
        ;
    }

    private final View view;
    private final Visibility visibility;

    private ViewVisibilityEvent(View view, Visibility visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    public static ViewVisibilityEvent hidden(View view) {
        return new ViewVisibilityEvent(view, Visibility.HIDE);
    }

    public static ViewVisibilityEvent shown(View view) {
        return new ViewVisibilityEvent(view, Visibility.SHOW);
    }

    /**
     * Identity comparison works because enum constants are singletons; no equals call is needed.
     */
    public boolean matches(View view) {
        return this.view == view;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ViewVisibilityEvent that = (ViewVisibilityEvent) o;
        return (view == that.view) && (visibility == that.visibility);
    }

    @Override
    public int hashCode() {
        return Objects.hash(view, visibility);
    }

    public View getView() {
        return view;
    }

    public boolean isShown() {
        return visibility == Visibility.SHOW;
    }
}
