/*
 * Immutable log parameter pair of an slk string and a RichLifetool.CustomKey, both required
 * non-null. The custom key takes part through its own equals and hashCode, so those two must agree
 * for LogParam to work as a key in hash-based collections.
 */
package jp.co.weltalin.android.yjtop.domain.model;

final class AutoValue_RichLifetool_LogParam extends RichLifetool.LogParam {

    private static final long serialVersionUID = -6789250720788814027L;
    private final String slk;
    private final RichLifetool.CustomKey customKey;

    AutoValue_RichLifetool_LogParam(
            String slk,
            RichLifetool.CustomKey customKey) {
        // The slk check runs first, so with both arguments null the exception message is "Null
        // slk".
        if (slk == null) {
            throw new NullPointerException("Null slk");
        }
        this.slk = slk;
        if (customKey == null) {
            throw new NullPointerException("Null customKey");
        }
        this.customKey = customKey;
    }

    @Override
    public String getSlk() {
        return slk;
    }

    @Override
    public RichLifetool.CustomKey getCustomKey() {
        return customKey;
    }

    @Override
    public String toString() {
        return "LogParam{"
                + "slk=" + slk + ", "
                + "customKey=" + customKey
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof RichLifetool.LogParam) {
            RichLifetool.LogParam that = (RichLifetool.LogParam) o;
            return (this.slk.equals(that.getSlk()))
                    && (this.customKey.equals(that.getCustomKey()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The result is (1000003 ^ slk.hashCode()) * 1000003 ^ customKey.hashCode(), with int
        // overflow allowed at each multiply.
        int h = 1;
        h *= 1000003;
        h ^= this.slk.hashCode();
        h *= 1000003;
        h ^= this.customKey.hashCode();
        return h;
    }

}
