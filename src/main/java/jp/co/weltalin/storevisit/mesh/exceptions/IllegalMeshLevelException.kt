/*
 * Unchecked exception for an illegal mesh level, since it extends IllegalStateException.
 */
package jp.co.weltalin.storevisit.mesh.exceptions

class IllegalMeshLevelException(message: String) : IllegalStateException(message)
