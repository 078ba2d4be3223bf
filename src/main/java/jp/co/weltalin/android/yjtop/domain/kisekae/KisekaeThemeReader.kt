/*
 * Reads a theme folder's theme.json into KisekaeThemeJson anew on each subscription, completing
 * empty when there is no such file.
 */
package jp.co.weltalin.android.yjtop.domain.kisekae

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import io.reactivex.Maybe
import java.io.File
import jp.co.weltalin.android.yjtop.network.api.json.KisekaeThemeJson

/** Reads the unpacked theme's description ([FILE_NAME]) from its folder: empty when there is none. */
object KisekaeThemeReader {
    const val FILE_NAME = "theme.json"

    /**
     * Properties the JSON has but the model lacks are ignored rather than failing the read.
     */
    private val objectMapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    fun read(dir: File): Maybe<KisekaeThemeJson> = Maybe.defer {
        val file = File(dir, FILE_NAME)
        // A file that is there but does not parse makes the Maybe fail with Jackson's exception.
        if (!file.isFile) Maybe.empty() else Maybe.just(objectMapper.readValue(file, KisekaeThemeJson::class.java))
    }
}
