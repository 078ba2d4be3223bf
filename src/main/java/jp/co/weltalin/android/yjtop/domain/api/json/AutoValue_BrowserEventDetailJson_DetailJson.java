/*
 * Value pairing an optional area with a login status string, exposed to Jackson as "area" and
 * "loginStatus". Unlike the area type, it accepts null for both fields, so equals and hashCode
 * guard each one.
 */
package jp.co.weltalin.android.yjtop.domain.api.json;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_BrowserEventDetailJson_DetailJson extends BrowserEventDetailJson.DetailJson {

    private final BrowserEventDetailJson.AreaJson area;
    private final String loginStatus;

    AutoValue_BrowserEventDetailJson_DetailJson(
            BrowserEventDetailJson.AreaJson area,
            String loginStatus) {
        this.area = area;
        this.loginStatus = loginStatus;
    }

    @JsonProperty(value = "area")
    @Override
    public BrowserEventDetailJson.AreaJson area() {
        return area;
    }

    @JsonProperty(value = "loginStatus")
    @Override
    public String loginStatus() {
        return loginStatus;
    }

    @Override
    public String toString() {
        return "DetailJson{"
                + "area=" + area + ", "
                + "loginStatus=" + loginStatus
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof BrowserEventDetailJson.DetailJson) {
            BrowserEventDetailJson.DetailJson that = (BrowserEventDetailJson.DetailJson) o;
            // Null-safe comparison: two nulls match, a null never matches a non-null, and
            // otherwise the values' own equals decides, so the area comparison uses the area's
            // three-string equality.
            return ((this.area == null) ? (that.area() == null) : this.area.equals(that.area()))
                    && ((this.loginStatus == null) ? (that.loginStatus() == null) : this.loginStatus.equals(that.loginStatus()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // A null field contributes 0, so an instance with both fields null hashes to 1000003 *
        // 1000003, which overflows int to -721379959.
        h ^= (area == null) ? 0 : this.area.hashCode();
        h *= 1000003;
        h ^= (loginStatus == null) ? 0 : this.loginStatus.hashCode();
        return h;
    }

}
