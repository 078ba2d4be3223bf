/*
 * Two-dimensional point geometry with final x and y coordinates that renders itself as WKT text
 * and compares by exact coordinate values.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.geometry;

public final class SvPoint extends SvGeometry {
    private final double x;
    private final double y;
    private double area;

    @Override
    public double getArea() {
        return this.area;
    }

    public SvPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public final double getX() {
        return this.x;
    }

    public final double getY() {
        return this.y;
    }

    @Override
    public String toWKT() {
        StringBuilder s = new StringBuilder();
        // The WKT form keeps x before y, separated by one space, as in "POINT (" + formatted x + "
        // " + formatted y + ")".
        s.append("POINT (");
        s.append(getWkt(this.x));
        s.append(" ");
        s.append(getWkt(this.y));
        s.append(")");
        return s.toString();
    }

    public boolean equals(Object object) {
        // A null argument or any other geometry type fails this instanceof test and returns false.
        if (!(object instanceof SvPoint)) {
            return false;
        }
        if (this.x != ((SvPoint) object).x || this.y != ((SvPoint) object).y) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // The 31 multiplier weights x differently from y, so a point and its swapped-coordinate
        // twin usually hash apart.
        return (31 * Double.hashCode(this.x)) + Double.hashCode(this.y);
    }
}
