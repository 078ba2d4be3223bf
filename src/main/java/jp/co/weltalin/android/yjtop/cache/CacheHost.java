package jp.co.weltalin.android.yjtop.cache;

/**
 * What {@link CacheFragment} asks of the screen that hosts it: the screen's article logs, closing
 * the screen and the voice search (after the microphone permission).
 */
public interface CacheHost {

    CacheArticleLogger getArticles();

    void finishSelf();

    void checkAudioPermission();
}
