/*
 * Parses a news video from a JSON object into an immutable value: id, title, a thumbnail image
 * read from three flat keys, the encoded files listed under "video", and the in-stream ad read
 * from "AdSet". Nested VideoFile entries carry a URL and bitrate, and the rate helpers pick one
 * file's URL by comparing those bitrates.
 */
package jp.co.weltalin.gyao.foundation.value;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import java.util.function.BinaryOperator;

import jp.co.weltalin.gyao.foundation.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@AllArgsConstructor
@EqualsAndHashCode
@ToString
public final class NewsVideo {
    @Getter private final String id;

    @Getter private final String title;

    @Getter private final Image image;

    /**
     * Holds the files in the same order as the JSON array, which decides the winner when bitrates
     * tie.
     */
    @Getter private final List<VideoFile> videoFileList;
    @AllArgsConstructor
    @EqualsAndHashCode
    @ToString
    public static final class VideoFile {
        @Getter private final String url;
        @Getter private final int bps;

        public static VideoFile from(final JSONObject jsonObject) {
            final String url = JsonUtil.getString(jsonObject, "url");
            final int bps = JsonUtil.getInt(jsonObject, "bps");
            return new VideoFile(url, bps);
        }

        /**
         * Converts each array element in index order; an empty array gives an empty list.
         */
        public static List<VideoFile> from(final JSONArray jsonArray) {
            final List<VideoFile> videoFiles = new ArrayList<>();
            final int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                final JSONObject jsonObject = JsonUtil.getJSONObject(jsonArray, i);
                final VideoFile file = VideoFile.from(jsonObject);
                videoFiles.add(file);
            }
            return videoFiles;
        }
    }

    @Getter private final InStreamAd inStreamAd;

    /**
     * The thumbnail fields sit directly on the video object rather than in a nested object, hence
     * the separate helper.
     */
    public static NewsVideo from(final JSONObject jsonObject) {
        final String id = JsonUtil.getString(jsonObject, "id");
        final String title = JsonUtil.getString(jsonObject, "title");
        final Image image = getImageFrom(jsonObject);
        final List<VideoFile> videoFileList = VideoFile.from(JsonUtil.getJSONArray(jsonObject,"video"));
        final InStreamAd inStreamAd = InStreamAd.fromYvp(JsonUtil.getJSONObject(jsonObject, "AdSet"));
        return new NewsVideo(id, title, image, videoFileList, inStreamAd);
    }

    private static Image getImageFrom(final JSONObject jsonObject) {
        final int width = JsonUtil.getInt(jsonObject, "thumbnailWidth");
        final int height = JsonUtil.getInt(jsonObject, "thumbnailHeight");
        final String url = JsonUtil.getString(jsonObject, "thumbnailUrl");
        return new Image(width, height, url);
    }

    /**
     * Ties keep the earlier file because the comparison is strict; for bitrates 300, 800 and 800
     * the first 800 file's URL is returned.
     */
    public String maxRateVideoUrl() {
        return adaptiveVideoFile((file1, file2) -> file2.getBps() > file1.getBps() ? file2 : file1);
    }

    /**
     * Same tie rule, so for bitrates 500, 200 and 200 the first 200 file wins.
     */
    public String minRateVideoUrl() {
        return adaptiveVideoFile((file1, file2) -> file2.getBps() < file1.getBps() ? file2 : file1);
    }

    // Reduces the video files with the given reducer and returns the chosen file's URL
    private String adaptiveVideoFile(final BinaryOperator<VideoFile> reducer) {
        // An empty file list, or a chosen file whose URL is null, ends as an empty Optional and so
        // returns "" rather than null.
        return videoFileList.stream()
                .reduce(reducer)
                .map(file -> file.getUrl())
                .orElse("");
    }
}
