package jp.co.weltalin.gyao.foundation.value;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import o.bqa;
import o.cnw;
import o.cow;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The generated constructor takes fields in declaration order: id, title, image, videoFileList,
 * then inStreamAd, declared after the nested class.
 */
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public final class NewsVideo {
    @Getter private final String id;

    @Getter private final String title;

    @Getter private final Image image;

    @Getter private final List<VideoFile> videoFileList;
    @AllArgsConstructor
    @EqualsAndHashCode
    @ToString
    public static final class VideoFile {
        @Getter private final String url;
        @Getter private final int bps;

        public static VideoFile from(final JSONObject jsonObject) {
            final String url = bqa.ॱ(jsonObject, "url");
            final int bps = bqa.ˏ(jsonObject, "bps");
            return new VideoFile(url, bps);
        }

        /**
         * The result keeps the array's order; an empty array gives an empty list.
         */
        public static List<VideoFile> from(final JSONArray jsonArray) {
            final List<VideoFile> videoFiles = new ArrayList<>();
            final int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                final JSONObject jsonObject = bqa.ˎ(jsonArray, i);
                final VideoFile file = VideoFile.from(jsonObject);
                videoFiles.add(file);
            }
            return videoFiles;
        }
    }

    @Getter private final InStreamAd inStreamAd;

    public static NewsVideo from(final JSONObject jsonObject) {
        final String id = bqa.ॱ(jsonObject, "id");
        final String title = bqa.ॱ(jsonObject, "title");
        final Image image = getImageFrom(jsonObject);
        final List<VideoFile> videoFileList = VideoFile.from(bqa.ˋ(jsonObject,"video"));
        final InStreamAd inStreamAd = InStreamAd.fromNews(bqa.ˎ(jsonObject, "AdSet"));
        return new NewsVideo(id, title, image, videoFileList, inStreamAd);
    }

    private static Image getImageFrom(final JSONObject jsonObject) {
        final int width = bqa.ˏ(jsonObject, "thumbnailWidth");
        final int height = bqa.ˏ(jsonObject, "thumbnailHeight");
        final String url = bqa.ॱ(jsonObject, "thumbnailUrl");
        return new Image(width, height, url);
    }

    public String maxRateVideoUrl() {
        // Ties keep the earlier file, since the reducer replaces only on a strictly higher or
        // lower rate. With files at 500 and 1000 bps, max returns the 1000 URL and min returns the
        // 500 URL.
        return adaptiveVideoFile((file1, file2) -> file2.getBps() > file1.getBps() ? file2 : file1);
    }

    public String minRateVideoUrl() {
        return adaptiveVideoFile((file1, file2) -> file2.getBps() < file1.getBps() ? file2 : file1);
    }

    // Reduces the video files with the given reducer and returns the chosen file's URL
    private String adaptiveVideoFile(final cow<VideoFile, VideoFile, VideoFile> reducer) {
        return cnw.ˋ(videoFileList)
                .ˋ(reducer)
                .ˋ(file -> file.getUrl())
                .ॱˊ()
                .ॱ();
    }
}
