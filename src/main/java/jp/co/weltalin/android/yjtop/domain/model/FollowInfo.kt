/*
 * Serializable description of a followed item. empty() returns a placeholder in which every field,
 * including the nullable url and imageUrl, is an empty string.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

import kotlin.jvm.JvmStatic

data class FollowInfo(val id: String, val name: String, val url: String?, val imageUrl: String?, val searchThemeDetailUrl: String) : Serializable{

  companion object {
    private const val serialVersionUID = 346380143085547612L

    @JvmStatic
    fun empty(): FollowInfo {
      return FollowInfo("", "", "", "", "")
    }
  }
}
