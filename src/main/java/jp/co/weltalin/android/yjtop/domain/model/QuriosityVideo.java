package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;

public class QuriosityVideo implements Serializable {

    private final static long serialVersionUID = -977224324005244660L;

    private final String mContentsId;
    private final VideoPlayerType mPlayerType;
    private final String mCopyright;
    private final String mTime;
    private final String mLpUrl;
    private final boolean mIsAutoPlay;
    private final Quriosity.SelectionImage mImage;

    /**
     * This is the only mutable state, and nothing resets it once set, so starting over needs a new
     * instance.
     */
    private boolean mIsPlayed;

    public QuriosityVideo(String contentsId,
                          VideoPlayerType playerType,
                          String copyright,
                          String time,
                          String lpUrl,
                          boolean isAutoPlay,
                          Quriosity.SelectionImage image) {
        mContentsId = contentsId;
        mPlayerType = playerType;
        mCopyright = copyright;
        mTime = time;
        mLpUrl = lpUrl;
        mIsAutoPlay = isAutoPlay;
        mImage = image;
    }

    public String getContentsId() {
        return mContentsId;
    }

    public String getCopyright() {
        return mCopyright;
    }

    public Quriosity.SelectionImage getImage() {
        return mImage;
    }

    public String getLpUrl() {
        return mLpUrl;
    }

    public VideoPlayerType getPlayerType() {
        return mPlayerType;
    }

    public String getTime() {
        return mTime;
    }

    public boolean isAutoPlay() {
        return mIsAutoPlay;
    }

    public boolean isPlayed() {
        return mIsPlayed;
    }

    public void setPlayed() {
        mIsPlayed = true;
    }

    /**
     * Answers from the autoplay flag, so it always returns the same value as isAutoPlay.
     */
    public boolean skipPreroll() {
        return mIsAutoPlay;
    }

}
