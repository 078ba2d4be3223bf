/*
 * Holds one push notification category as a serializable value object: its display text, image,
 * opt-in flags and an optional supplement. The nested Supplement may point to a nested Link, so a
 * whole category travels as one object graph. Both nested types check their required strings the
 * same way the outer constructor does.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * 発信ごとのプッシュ通知の種別を表す
 *
 */
@SuppressWarnings("unused")
public class PersonalPushType implements Serializable {

    private static final long serialVersionUID = -1628099166464911065L;

    public String id;
    public String title;
    public String description;
    public String imageUrl;
    public String ultId;
    /**
     * defaultOptin keeps the value given at construction, while optin starts equal to it and,
     * being public and mutable, can later differ.
     */
    public boolean defaultOptin;
    public boolean optin;
    public Supplement supplement;

    /**
     * This no-argument constructor runs no checks and leaves every field null or false; only the
     * full constructor enforces a non-empty id and title.
     */
    public PersonalPushType() {
    }

    /**
     *
     * @param id 種別ID
     * @param title タイトル
     * @param description 説明
     * @param imageUrl 画像URL
     * @param ultId ULT ID
     * @param defaultOptin デフォルトプッシュ通知設定
     * @param supplement 補足情報
     */
    public PersonalPushType(@NonNull String id,
                            @NonNull String title,
                            @Nullable String description,
                            @Nullable String imageUrl,
                            @Nullable String ultId,
                            boolean defaultOptin,
                            @Nullable Supplement supplement) {
        // TextUtils.isEmpty rejects both null and "", so a category built through this constructor
        // always has a usable id and title; the exception carries no message.
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException();
        }
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException();
        }

        this.id = id;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.ultId = ultId;
        this.defaultOptin = defaultOptin;
        // optin is seeded from defaultOptin so that a freshly built category starts in its default
        // state.
        this.optin = defaultOptin;
        this.supplement = supplement;
    }

    /**
     * プッシュ通知設定の補足情報を表す
     *
     */
    public static class Supplement implements Serializable {

        private static final long serialVersionUID = 5516902497540430004L;

        public String type;
        public String description;
        public Link link;

        /**
         * Like the outer no-argument constructor, this one runs no checks.
         */
        public Supplement() {
        }

        /**
         *
         * @param type 補足情報の種別
         * @param description 補足情報の文字列
         * @param link リンクの情報
         */
        public Supplement(@NonNull String type, @NonNull String description, @Nullable Link link) {
            // type and description must be non-empty, while link may stay null.
            if (TextUtils.isEmpty(type)) {
                throw new IllegalArgumentException();
            }
            if (TextUtils.isEmpty(description)) {
                throw new IllegalArgumentException();
            }

            this.type = type;
            this.description = description;
            this.link = link;
        }
    }

    /**
     * リンク
     *
     */
    public static class Link implements Serializable {

        private static final long serialVersionUID = -8086818404573477595L;

        public String url;
        public String text;

        public Link() {
        }

        /**
         *
         * @param url リンク先
         * @param text リンクの表示
         */
        public Link(@NonNull String url, @NonNull String text) {
            // Both url and text are required, and an empty string is rejected the same as null.
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException();
            }
            if (TextUtils.isEmpty(text)) {
                throw new IllegalArgumentException();
            }

            this.url = url;
            this.text = text;
        }
    }
}
