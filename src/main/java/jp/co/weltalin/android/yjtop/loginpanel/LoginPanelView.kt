package jp.co.weltalin.android.yjtop.loginpanel

/** The login panel as its presenter drives it. */
interface LoginPanelView {
    fun show()
    fun hide()
}
