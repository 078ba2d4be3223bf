/*
 * Generated integer IDs for views declared in the package's layout resources. Code looks views up
 * by passing these values to findViewById. An ID only finds a view inside a layout that declares
 * it, and a lookup against any other inflated layout returns null. Entries are sorted by name, not
 * by value. The values come from the resource build, so a value changed here without rebuilding
 * resources would no longer match the view it names.
 */
package jp.co.weltalin.android.smartsensor;

public final class R$id {
    /**
     * Differently styled names such as ButtonCancel and btn_cancel are separate IDs with different
     * values, and each matches only the view that declares it.
     */
    public static final int ButtonCancel=0x7f0e00a1;
    public static final int CommonButtonGetYID=0x7f0e009f;
    public static final int CommonButtonLogin=0x7f0e009d;
    public static final int CommonButtonLogout=0x7f0e00a3;
    public static final int CommonButtonLogoutCancel=0x7f0e00a5;
    public static final int CommonButtonOtherLogin=0x7f0e00a4;
    public static final int CommonCheckBoxAutoLogin=0x7f0e009c;
    public static final int CommonEditTextPasswd=0x7f0e009b;
    public static final int CommonEditTextYID=0x7f0e009a;
    public static final int CommonLoginExtraMessage=0x7f0e009e;
    public static final int CommonTextViewYID=0x7f0e00a2;
    public static final int TitleOnTitlebar=0x7f0e00a0;
    public static final int WebViewLogin=0x7f0e00aa;
    public static final int YVersionCheckDialogButton1=0x7f0e0096;
    public static final int YVersionCheckDialogButton2=0x7f0e0097;
    public static final int YVersionCheckDialogButton3=0x7f0e0098;
    public static final int adView=0x7f0e00ab;
    public static final int btn_cancel=0x7f0e0093;
    public static final int btn_header=0x7f0e008e;
    public static final int btn_ok=0x7f0e0092;
    public static final int date_picker=0x7f0e0094;
    public static final int day_of_month_roller=0x7f0e0088;
    public static final int dialog_footer_boder=0x7f0e0091;
    public static final int diaolg_header_boder=0x7f0e008f;
    public static final int edt_text=0x7f0e0099;
    public static final int frame_root=0x7f0e0089;
    public static final int hour_roller=0x7f0e00a7;
    public static final int hour_text=0x7f0e00a8;
    public static final int icon=0x7f0e00a6;
    public static final int img_icon=0x7f0e008a;
    public static final int layout_frame=0x7f0e0090;
    public static final int minute_roller=0x7f0e00a9;
    public static final int month_roller=0x7f0e0086;
    public static final int month_text=0x7f0e0087;
    public static final int text_subtitle=0x7f0e008d;
    public static final int text_title=0x7f0e008c;
    public static final int text_title2=0x7f0e008b;
    public static final int time_picker=0x7f0e0095;
    public static final int ybrowserClearButton=0x7f0e00b1;
    public static final int ybrowserCloseButton=0x7f0e00b2;
    public static final int ybrowserOptionTitleLayout=0x7f0e00ac;
    public static final int ybrowserProgressBar=0x7f0e00af;
    public static final int ybrowserTitleLayout=0x7f0e00ae;
    public static final int ybrowserTitleTextView=0x7f0e00b0;
    public static final int ybrowserWebView=0x7f0e00ad;
    public static final int year_roller=0x7f0e0084;
    public static final int year_text=0x7f0e0085;
}
