package jp.co.weltalin.android.yjtop.common;

/**
 * A screen whose view follows the login state: its pages tell it which view to show.
 */
public interface LoginStateListener {

    void showLoggedOutView();

    void showLoggedInView();
}
