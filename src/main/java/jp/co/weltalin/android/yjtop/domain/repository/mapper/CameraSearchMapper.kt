/*
 * Maps the camera search answer into CameraSearch, with one Result per JSON result in the same
 * order, carrying its source type, label, detection box and html.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.CameraSearch
import jp.co.weltalin.android.yjtop.network.api.json.CameraSearchJson

class CameraSearchMapper : Function<CameraSearchJson, CameraSearch> {
    /**
     * A result without a detection gets a null Detection. Otherwise the box is copied in the order
     * xmin, xmax, ymin, ymax.
     */
    override fun apply(json: CameraSearchJson): CameraSearch = CameraSearch(
        json.results.map { result ->
            CameraSearch.Result(
                result.sourceType,
                result.label,
                result.detection?.let { CameraSearch.Detection(it.xmin, it.xmax, it.ymin, it.ymax) },
                result.html
            )
        }
    )
}
