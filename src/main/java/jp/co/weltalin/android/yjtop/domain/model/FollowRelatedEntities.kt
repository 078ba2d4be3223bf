/*
 * Serializable entity list with fsbucket and fspinfo strings. validModule is true only when the
 * list is non-empty.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

// 記事に関連付いたEntityのModel
data class FollowRelatedEntities(val fsbucket: String,
                                 val fspinfo: String,
                                 val entity: List<FollowRelatedEntity>) : Serializable {

  fun validModule(): Boolean {
    return entity.isNotEmpty()
  }

  companion object {
    private const val serialVersionUID = -6080798047364297800L

    /**
     * Returns empty strings and an empty list, so validModule on the result is false.
     */
    fun createEmpty(): FollowRelatedEntities {
      return FollowRelatedEntities("", "", listOf())
    }
  }

}
