/*
 * Read-only view shared by feed items, exposing identifiers, title, URL, content type, video and
 * two content flags.
 */
package jp.co.weltalin.android.yjtop.domain.model;

public interface QuriosityItem {

    String getArticleId();

    String getContentId();

    ShannonContentType getContentType();

    String getCp();

    String getServiceId();

    String getTitle();

    String getUrl();

    QuriosityVideo getVideo();

    boolean isOptimizedContent();

    boolean isVideo();

}
