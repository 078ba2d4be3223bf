/*
 * Maps each color resource name to the integer ID that Android resource lookups such as
 * Resources.getColor take, so code can fetch the color value without naming it as a string.
 */
package jp.co.weltalin.android.ycommonwidget;

public final class R$color {
    /**
     * Every value carries the 0x7f0d prefix, so all of them are the same resource type. No two
     * fields share a value, and declaration order carries no meaning.
     */
    public static final int list_text=0x7f0d0088;
    public static final int white=0x7f0d0110;
    public static final int amairo=0x7f0d0000;
    public static final int blue=0x7f0d0004;
    public static final int weathermax_text=0x7f0d00ea;
    public static final int transparent=0x7f0d00da;
    public static final int topics_loading_text=0x7f0d009e;
    public static final int list_light_text=0x7f0d0087;
    public static final int weathermin_text=0x7f0d00eb;
    public static final int red=0x7f0d0097;
    public static final int gray=0x7f0d001b;
    public static final int clock_time_text=0x7f0d0005;
    public static final int black=0x7f0d0002;
    public static final int topics_reload_p_text=0x7f0d009f;
    public static final int title_shadow=0x7f0d009c;
    public static final int darkgray=0x7f0d0012;
    public static final int title_text=0x7f0d009d;
    public static final int topics_reload_text=0x7f0d00a0;
}
