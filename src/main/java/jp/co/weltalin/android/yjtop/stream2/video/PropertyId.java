/*
 * Maps each pairing of video player type and screen to a fixed property id string, and findId
 * looks up the id for a given pair.
 */
package jp.co.weltalin.android.yjtop.stream2.video;

import jp.co.weltalin.android.yjtop.domain.model.VideoPlayerType;

public enum  PropertyId {

    YVP_HOME(VideoPlayerType.YVP, Screen.HOME, "4122"),
    YVP_PACIFIC(VideoPlayerType.YVP, Screen.PACIFIC, "4132"),
    GYAO_HOME(VideoPlayerType.GYAO, Screen.HOME, "4124"),
    GYAO_PACIFIC(VideoPlayerType.GYAO, Screen.PACIFIC, "4134");

    public enum Screen {
        HOME,
        PACIFIC
    }

    private final VideoPlayerType mVideoPlayerType;
    private final Screen mScreen;
    private final String mId;

    PropertyId(VideoPlayerType videoPlayerType, Screen screen, String id) {
        this.mVideoPlayerType = videoPlayerType;
        this.mScreen = screen;
        this.mId = id;
    }

    public static String findId(VideoPlayerType videoPlayerType, Screen screen) {
        for (PropertyId propertyId : PropertyId.values()) {
            // The arguments are the receivers of equals, so a null player type or screen throws
            // NullPointerException.
            if (videoPlayerType.equals(propertyId.mVideoPlayerType) && screen.equals(propertyId.mScreen)) {
                return propertyId.mId;
            }
        }
        // Reached for any pair not among the four constants.
        return null;
    }
}
