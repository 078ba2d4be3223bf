package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

/** The local Q&A ("Luigi") module of the local tab: the questions asked about the user's area. */
data class Luigi(val agendas: List<Agenda>) : Serializable {

    data class Agenda(
        val title: String,
        val isNew: Boolean,
        val updateTime: String,
        val iconUrl: String,
        val answerCount: Int,
        val url: String,
        val createTime: String,
        val iconName: String,
        val targetArea: String,
        val longTitle: String,
        val isOfficial: Boolean,
        val questionId: String,
        val categoryId: String
    ) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
