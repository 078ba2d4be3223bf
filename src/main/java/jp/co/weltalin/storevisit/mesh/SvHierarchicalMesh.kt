package jp.co.weltalin.storevisit.mesh

/**
 * A mesh that belongs to a hierarchy of levels: it can be split into children and has a parent at
 * every coarser level.
 */
abstract class SvHierarchicalMesh : SvMesh() {
    /** The meshes of the next finer level inside this one. */
    abstract fun getChildren(): List<SvMesh>

    /** The mesh of the given coarser level that contains this one. */
    abstract fun getParent(targetLevel: Int): SvMesh
}
