/*
 * Immutable pair of lists, plain lifetools and rich lifetools, both required non-null by the
 * constructor. The lists are stored by reference, not copied, so a caller that later changes a
 * list it passed in also changes what the getters, equals and hashCode see.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.util.List;

import jp.co.weltalin.android.yjtop.domain.model.tool.Lifetool;

final class AutoValue_LifetoolContents extends LifetoolContents {

    private static final long serialVersionUID = 4170916114081390478L;
    private final List<Lifetool> lifetools;
    private final List<RichLifetool> richLifetools;

    AutoValue_LifetoolContents(
            List<Lifetool> lifetools,
            List<RichLifetool> richLifetools) {
        if (lifetools == null) {
            throw new NullPointerException("Null lifetools");
        }
        this.lifetools = lifetools;
        if (richLifetools == null) {
            throw new NullPointerException("Null richLifetools");
        }
        this.richLifetools = richLifetools;
    }

    @Override
    public List<Lifetool> getLifetools() {
        return lifetools;
    }

    @Override
    public List<RichLifetool> getRichLifetools() {
        return richLifetools;
    }

    @Override
    public String toString() {
        return "LifetoolContents{"
                + "lifetools=" + lifetools + ", "
                + "richLifetools=" + richLifetools
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LifetoolContents) {
            LifetoolContents that = (LifetoolContents) o;
            // List.equals needs the same size and equal elements in the same order, so the same
            // lifetools in a different order make the contents unequal.
            return (this.lifetools.equals(that.getLifetools()))
                    && (this.richLifetools.equals(that.getRichLifetools()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // List.hashCode also follows element order, which keeps it consistent with the
        // order-sensitive equals above.
        h ^= this.lifetools.hashCode();
        h *= 1000003;
        h ^= this.richLifetools.hashCode();
        return h;
    }

}
