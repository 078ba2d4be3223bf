/*
 * Builds a RioVideo from one JSON object. The companion's from reads the title, a composite id,
 * the video URL and nested objects through JsonUtil. It then hands the image array to imageList
 * and the ad array to instreamAd, and each helper walks its array by index.
 */
package jp.co.weltalin.gyao.foundation.value

import jp.co.weltalin.gyao.foundation.JsonUtil
import org.json.JSONArray
import org.json.JSONObject

data class RioVideo(
        val name: String = "",
        val id: String = "",
        val serviceId: String = "",
        val imageList: List<Image> = listOf(),
        val videoUrl: String = "",
        val inStreamAd: InStreamAd = InStreamAd("", listOf())
) {
    companion object {
        @JvmStatic
        fun from(json: JSONObject): RioVideo {
            val name = JsonUtil.getString(json, "Name")
            val attributes = JsonUtil.getJSONObject(json, "attributes")
            val cpId = JsonUtil.getString(attributes, "cpId")
            val programId = JsonUtil.getString(attributes, "programId")
            val videoId = JsonUtil.getString(attributes, "videoId")
            // The id is kept only when all three parts are non-empty, so "a", "b", "c" gives
            // "a:b:c", while any empty part gives "".
            val id = if (cpId.isEmpty() || programId.isEmpty() || videoId.isEmpty()) {
                ""
            } else {
                "$cpId:$programId:$videoId"
            }
            val imageList = imageList(JsonUtil.getJSONArray(JsonUtil.getJSONObject(json, "ImageFileSet"), "ImageFile"))
            val videoFileSet = JsonUtil.getJSONObject(json, "VideoFileSet")
            // The video URL and the ad array below both come from the same VideoFile object under
            // VideoFileSet.
            val videoUrl = JsonUtil.getString(JsonUtil.getJSONObject(videoFileSet, "VideoFile"), "GwUrl")
            val serviceId = JsonUtil.getString(JsonUtil.getJSONObject(json, "Program"), "SpaceId")
            val adArray = JsonUtil.getJSONArray(JsonUtil.getJSONObject(JsonUtil.getJSONObject(videoFileSet, "VideoFile"), "AdSet"), "Ad")
            // The serviceId field is passed the literal "gy", while the JSON's Program.SpaceId
            // goes into InStreamAd as its spaceId.
            return RioVideo(
                    name,
                    id,
                    "gy",
                    imageList,
                    videoUrl,
                    instreamAd(serviceId, adArray)
            )
        }

        /**
         * The range 0..length-1 is empty for an empty array (0..-1), so the result is then an
         * empty list.
         */
        private fun imageList(imageFiles: JSONArray): List<Image> {
            val list = listOf<Image>().toMutableList()
            (0..(imageFiles.length() -1)).forEach { i ->
                val imageFile = JsonUtil.getJSONObject(imageFiles, i)
                val attributes = JsonUtil.getJSONObject(imageFile, "attributes")
                list.add(Image(
                        JsonUtil.getInt(attributes, "width"),
                        JsonUtil.getInt(attributes, "height"),
                        JsonUtil.getString(imageFile, "Url")
                ))
            }
            return list
        }

        /**
         * Builds one VideoAd per array entry, in array order, all sharing the given spaceId.
         */
        private fun instreamAd(spaceId: String, adArray: JSONArray): InStreamAd {
            val videoAds = listOf<InStreamAd.VideoAd>().toMutableList()
            (0..(adArray.length() - 1)).forEach { i ->
                val adItem = JsonUtil.getJSONObject(adArray, i)
                val position = InStreamAd.VideoAd.convertLocation(JsonUtil.getString(adItem, "Location"))
                // Splitting is not trimmed, so "10, 20" yields "10" and " 20", and an empty
                // Position yields a single empty string.
                val timings = JsonUtil.getString(adItem, "Position").split(",")
                val insertion = InStreamAd.VideoAd.convertTimeToMilliSeconds(JsonUtil.getString(adItem, "Insertion"))
                // Only the value 1 gives true, and every other value gives false.
                val skip = JsonUtil.getInt(adItem, "ForcePlayback") == 1
                videoAds.add(InStreamAd.VideoAd(
                        position,
                        timings,
                        insertion,
                        skip
                ))
            }
            return InStreamAd(spaceId, videoAds)
        }
    }
}
