package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

/** Which recommender filled an STB recommendation module; its name picks the [StbXrecoType]. */
data class StbXrecoDsp(val name: String) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
