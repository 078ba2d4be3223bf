/*
 * Serializable description of a playable video for a detail screen, with a private constructor so
 * that only two factories create it. One factory builds it from a QuriosityItem plus a
 * VideoInfoSource; the other from a PacificArticle with a given service id and article id. Both
 * return null instead of an object when the video is absent or not playable for the service and
 * theme mode. They also return null when the service's video space id is empty or its ad unit id
 * is null. All fields are final, so an instance never changes after it is built.
 */
package jp.co.weltalin.android.yjtop.shannon;

import android.text.TextUtils;

import java.io.Serializable;

import jp.co.weltalin.android.yjtop.domain.model.PacificArticle;
import jp.co.weltalin.android.yjtop.domain.model.QuriosityItem;
import jp.co.weltalin.android.yjtop.domain.model.QuriosityVideo;
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType;
import jp.co.weltalin.android.yjtop.domain.model.VideoPlayerType;
import jp.co.weltalin.android.yjtop.video.VideoInfoSource;

public class DetailVideo implements Serializable {

    /**
     * A fixed serial id keeps serialized instances, such as the detail_video intent extra,
     * readable as long as field changes stay compatible.
     */
    private static final long serialVersionUID = 899894140305678221L;

    public final String articleId;
    public final String shannonContentId;
    public final ShannonContentType contentType;
    public final String videoContentsId;
    public final String videoSpaceId;
    public final String videoAdUnitId;
    public final VideoPlayerType videoPlayerType;
    public final String videoImageUrl;
    public final String videoTime;
    public final boolean skipPreroll;

    /**
     * fromQuriosityItem fills these from the VideoInfoSource; fromPacificArticle leaves all three
     * null.
     */
    public final String slk;
    public final String mpos;
    public final String rpos;

    private DetailVideo(
            String articleId,
            String shannonContentId,
            ShannonContentType contentType,
            String videoContentsId,
            String videoSpaceId,
            String videoAdUnitId,
            VideoPlayerType videoPlayerType,
            String videoImageUrl,
            String videoTime,
            boolean skipPreroll,
            String slk,
            String mpos,
            String rpos) {
        this.articleId = articleId;
        this.shannonContentId = shannonContentId;
        this.videoContentsId = videoContentsId;
        this.contentType = contentType;
        this.videoSpaceId = videoSpaceId;
        this.videoAdUnitId = videoAdUnitId;
        this.videoPlayerType = videoPlayerType;
        this.videoImageUrl = videoImageUrl;
        this.videoTime = videoTime;
        this.skipPreroll = skipPreroll;
        this.slk = slk;
        this.mpos = mpos;
        this.rpos = rpos;
    }

    /**
     * Returns null when the item has no video, the contents id is empty, or the player type is not
     * playable for the item's service id and theme mode. It also returns null when the video space
     * id is empty or the ad unit id is null; an empty ad unit id is accepted. The image URL is
     * null when the video has no image.
     */
    public static DetailVideo fromQuriosityItem(QuriosityItem item, VideoInfoSource src, boolean isThemeModeOn) {
        QuriosityVideo qVideo = item.getVideo();
        if (qVideo == null) return null;

        String contentsId = qVideo.getContentsId();
        if (TextUtils.isEmpty(contentsId)) return null;

        VideoPlayerType videoPlayerType = qVideo.getPlayerType();
        if (!ShannonVideoHelper.isPlayable(item.getServiceId(), videoPlayerType, isThemeModeOn))
            return null;

        String videoSpaceId = ShannonVideoHelper.getVideoSpaceId(item.getServiceId(), isThemeModeOn);
        String videoAdUnitId = ShannonVideoHelper.getVideoAdUnitId(item.getServiceId(), isThemeModeOn);
        if (TextUtils.isEmpty(videoSpaceId) || videoAdUnitId == null) return null;

        return new DetailVideo(
                item.getArticleId(),
                item.getContentId(),
                item.getContentType(),
                contentsId,
                videoSpaceId,
                videoAdUnitId,
                videoPlayerType,
                qVideo.getImage() != null ? qVideo.getImage().getUrl() : null,
                qVideo.getTime(),
                qVideo.skipPreroll(),
                src.getSlk(),
                src.getMpos(),
                src.getRpos()
        );
    }

    /**
     * Unlike fromQuriosityItem, this factory does not check the contents id for emptiness, and it
     * takes the article id from the caller. skipPreroll is the inverse of isRequiredPreroll, so a
     * video that requires a preroll gets false.
     */
    public static DetailVideo fromPacificArticle(
            PacificArticle article,
            String serviceId,
            String articleId,
            boolean isThemeModeOn) {
        PacificArticle.Video pacificVideo = article.getVideo();
        if (pacificVideo == null) return null;

        if (!ShannonVideoHelper.isPlayable(serviceId, pacificVideo.getPlayerType(), isThemeModeOn))
            return null;
        String videoSpaceId = ShannonVideoHelper.getVideoSpaceId(serviceId, isThemeModeOn);
        String videoAdUnitId = ShannonVideoHelper.getVideoAdUnitId(serviceId, isThemeModeOn);

        if (TextUtils.isEmpty(videoSpaceId) || videoAdUnitId == null) return null;

        return new DetailVideo(
                articleId,
                article.getContentId(),
                article.getContentType(),
                pacificVideo.getContentsId(),
                videoSpaceId,
                videoAdUnitId,
                pacificVideo.getPlayerType(),
                pacificVideo.getThumbnailUrl(),
                pacificVideo.getDuration(),
                !pacificVideo.isRequiredPreroll(),
                null,
                null,
                null
        );
    }
}
