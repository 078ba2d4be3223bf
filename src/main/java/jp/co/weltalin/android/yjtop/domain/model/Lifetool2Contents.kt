/*
 * Builds a reduced copy of life tool content for use as an expired cache. Every tool has its badge
 * cleared, the rich tools are dropped and the source value is kept.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

import jp.co.weltalin.android.yjtop.domain.model.tool.Lifetool

data class Lifetool2Contents(
        val lifetools: List<Lifetool>,
        val richLifetools: List<RichLifetool>,
        val lifetoolFrom: String?
) : Serializable {

    companion object {

        // 期限切れキャッシュ用に、バッジを消したツールだけを持つコンテンツを作る
        fun createExpiredCacheLifetool(lifetool: Lifetool2Contents): Lifetool2Contents {
            // The cleared tools go into a new list, so the incoming content's list is not added
            // to.
            val list = ArrayList<Lifetool>()
            lifetool.lifetools.forEach {
                list.add(it.clearBadge())
            }
            // Rich tools are replaced by an empty list and lifetoolFrom is carried over unchanged.
            return Lifetool2Contents(list, emptyList(), lifetool.lifetoolFrom)
        }
    }
}
