/*
 * Keeps one name/value string pair as an immutable value. The constructor rejects null in either
 * field, which is what lets toString, equals and hashCode use both fields without null checks.
 * Equality is by content against any RichLifetool.CustomKey.
 */
package jp.co.weltalin.android.yjtop.domain.model;

/**
 * AutoValue's value class for {@link RichLifetool.CustomKey} (written by hand in its generated form):
 * name and value are required.
 */
final class AutoValue_RichLifetool_CustomKey extends RichLifetool.CustomKey {

    private static final long serialVersionUID = -4626566596688586117L;
    private final String name;
    private final String value;

    AutoValue_RichLifetool_CustomKey(
            String name,
            String value) {
        if (name == null) {
            throw new NullPointerException("Null name");
        }
        this.name = name;
        if (value == null) {
            throw new NullPointerException("Null value");
        }
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "CustomKey{"
                + "name=" + name + ", "
                + "value=" + value
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares through the getters of any CustomKey, so another subclass holding equal strings
        // counts as equal to this one.
        if (o instanceof RichLifetool.CustomKey) {
            RichLifetool.CustomKey that = (RichLifetool.CustomKey) o;
            return (this.name.equals(that.getName()))
                    && (this.value.equals(that.getValue()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field's hash is mixed in after a multiply by 1000003, so order matters: swapping
        // name and value usually changes the hash.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= name.hashCode();
        h$ *= 1000003;
        h$ ^= value.hashCode();
        return h$;
    }
}
