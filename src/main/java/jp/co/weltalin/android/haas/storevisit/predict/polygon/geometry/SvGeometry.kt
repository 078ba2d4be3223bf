package jp.co.weltalin.android.haas.storevisit.predict.polygon.geometry

import kotlin.math.abs

/**
 * A planar shape read from WKT (x = longitude, y = latitude). [intersection] clips by a convex
 * region (the accuracy circle of a fix), which is how the polygon prediction uses it.
 */
abstract class SvGeometry {

    abstract val area: Double

    abstract fun toWKT(): String

    /** The part of this shape inside [other]; a point or line has no area and gives an empty polygon. */
    open fun intersection(other: SvGeometry): SvGeometry = SvPolygon()

    fun getWkt(value: Double): String = value.toString()

    override fun toString(): String = toWKT()

    internal companion object {
        /** Shoelace area of a ring (closed or not). */
        fun ringArea(points: List<SvPoint>): Double {
            var sum = 0.0
            for (i in points.indices) {
                val a = points[i]
                val b = points[(i + 1) % points.size]
                sum += a.x * b.y - b.x * a.y
            }
            return abs(sum) / 2.0
        }

        /** Sutherland–Hodgman: the part of [subject] inside the convex ring [clip]. */
        fun clip(subject: List<SvPoint>, clip: List<SvPoint>): List<SvPoint> {
            val ring = if (clip.size > 1 && clip.first() == clip.last()) clip.dropLast(1) else clip
            if (ring.size < 3) return emptyList()
            // Orientation of the clip ring decides which side of each edge is inside.
            var signed = 0.0
            for (i in ring.indices) {
                val a = ring[i]
                val b = ring[(i + 1) % ring.size]
                signed += a.x * b.y - b.x * a.y
            }
            val ccw = signed > 0
            fun inside(p: SvPoint, a: SvPoint, b: SvPoint): Boolean {
                val cross = (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x)
                return if (ccw) cross >= 0 else cross <= 0
            }
            fun cut(p: SvPoint, q: SvPoint, a: SvPoint, b: SvPoint): SvPoint {
                val a1 = q.y - p.y
                val b1 = p.x - q.x
                val c1 = a1 * p.x + b1 * p.y
                val a2 = b.y - a.y
                val b2 = a.x - b.x
                val c2 = a2 * a.x + b2 * a.y
                val det = a1 * b2 - a2 * b1
                return SvPoint((b2 * c1 - b1 * c2) / det, (a1 * c2 - a2 * c1) / det)
            }
            var output = if (subject.size > 1 && subject.first() == subject.last()) subject.dropLast(1) else subject
            for (i in ring.indices) {
                if (output.isEmpty()) break
                val a = ring[i]
                val b = ring[(i + 1) % ring.size]
                val input = output
                output = mutableListOf<SvPoint>().apply {
                    for (j in input.indices) {
                        val current = input[j]
                        val previous = input[(j + input.size - 1) % input.size]
                        val curIn = inside(current, a, b)
                        val prevIn = inside(previous, a, b)
                        if (curIn) {
                            if (!prevIn) add(cut(previous, current, a, b))
                            add(current)
                        } else if (prevIn) {
                            add(cut(previous, current, a, b))
                        }
                    }
                }
            }
            return output
        }
    }
}

/** A ring or path of points. */
class SvLineString(val points: List<SvPoint> = emptyList()) : SvGeometry() {
    override val area: Double get() = 0.0
    override fun toWKT(): String =
        if (points.isEmpty()) "LINESTRING EMPTY"
        else points.joinToString(", ", "LINESTRING (", ")") { "${getWkt(it.x)} ${getWkt(it.y)}" }
}

/** A polygon: an outer ring less its holes. */
class SvPolygon(
    val shell: SvLineString = SvLineString(),
    val holes: List<SvLineString> = emptyList()
) : SvGeometry() {

    override val area: Double
        get() = if (shell.points.size < 3) 0.0
        else maxOf(ringArea(shell.points) - holes.sumOf { ringArea(it.points) }, 0.0)

    override fun intersection(other: SvGeometry): SvGeometry {
        val clipRing = (other as? SvPolygon)?.shell?.points ?: return SvPolygon()
        val clippedShell = clip(shell.points, clipRing)
        if (clippedShell.size < 3) return SvPolygon()
        val clippedHoles = holes.map { clip(it.points, clipRing) }.filter { it.size >= 3 }
        return SvPolygon(SvLineString(clippedShell), clippedHoles.map { SvLineString(it) })
    }

    override fun toWKT(): String {
        if (shell.points.isEmpty()) return "POLYGON EMPTY"
        return (listOf(shell) + holes).joinToString(", ", "POLYGON (", ")") { ring ->
            ring.points.joinToString(", ", "(", ")") { "${getWkt(it.x)} ${getWkt(it.y)}" }
        }
    }
}

/** Several polygons; the area is their sum. */
class SvMultiPolygon(val polygons: List<SvPolygon> = emptyList()) : SvGeometry() {

    override val area: Double get() = polygons.sumOf { it.area }

    override fun intersection(other: SvGeometry): SvGeometry =
        SvMultiPolygon(polygons.mapNotNull { it.intersection(other) as? SvPolygon })

    override fun toWKT(): String =
        if (polygons.isEmpty()) "MULTIPOLYGON EMPTY"
        else polygons.joinToString(", ", "MULTIPOLYGON (", ")") { it.toWKT().removePrefix("POLYGON ") }
}
