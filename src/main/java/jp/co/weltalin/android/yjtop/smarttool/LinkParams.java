package jp.co.weltalin.android.yjtop.smarttool;

/** A link of the click beacons: its section, link name and position; key names it once. */
public class LinkParams {

    public final String sec;
    public final String slk;
    public final String pos;
    public final String key;

    private LinkParams(String sec, String slk, String pos) {
        this.sec = sec;
        this.slk = slk;
        this.pos = pos;
        this.key = sec + ":" + slk + ":" + pos;
    }

    public static LinkParams create(String sec, String slk, String pos) {
        return new LinkParams(sec, slk, pos);
    }
}
