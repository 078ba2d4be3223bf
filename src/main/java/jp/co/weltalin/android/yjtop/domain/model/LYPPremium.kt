package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class LYPPremium(val title: String, val iconImageUrl: String): Serializable {
    companion object {
        /**
         * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
         * compatible.
         */
        private const val serialVersionUID = -3551L
    }
}
