package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

/**
 * The answer of the camera (image) search: one result per object found in the picture, with the
 * box it was found in (pixels of the sent image) and the result page as HTML.
 */
data class CameraSearch(val results: List<Result>) : Serializable {

    data class Result(val sourceType: String, val label: String, val detection: Detection?, val html: String?) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    data class Detection(val xmin: Int, val xmax: Int, val ymin: Int, val ymax: Int) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
