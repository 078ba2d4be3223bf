/*
 * Models a push-type catalogue nested as ResultSet → Result → PushTypes, where each push type may
 * hold a Supplement with a Link. Jackson builds the objects from the innermost out through the
 * annotated constructors. Any IllegalArgumentException from a check stops the whole parse, so one
 * push type without an Id fails the entire response. The outer constructors guarantee that
 * resultSet and resultSet.result are non-null.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonalPushTypesJson {

    public final ResultSetJson resultSet;

    @JsonCreator
    public PersonalPushTypesJson(@JsonProperty(required = true, value = "ResultSet") ResultSetJson resultSet) {
        if (resultSet == null) throw new IllegalArgumentException("missing ResultSet");
        this.resultSet = resultSet;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultSetJson {
        public final ResultJson result;

        @JsonCreator
        public ResultSetJson(@JsonProperty(required = true, value = "Result") ResultJson result) {
            if (result == null) throw new IllegalArgumentException("missing Result");
            this.result = result;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultJson {
        public final List<PushTypeJson> pushTypes;

        @JsonCreator
        public ResultJson(
            @JsonProperty(required = true, value = "Valid") int valid,
            @JsonProperty(value = "PushTypes") List<PushTypeJson> pushTypes
        ) {
            // Any non-zero Valid value, for example 1, is accepted, and 0 rejects the response.
            // Because it is a primitive int, the value cannot arrive as null.
            if (valid == 0) throw new IllegalArgumentException("{\"Valud\": 0} means invalid response.");
            // Copied into a new ArrayList so it is separate from Jackson's list; null is kept, so
            // an absent key stays distinct from an empty array.
            if (pushTypes != null) {
                this.pushTypes = new ArrayList<>(pushTypes);
            } else {
                this.pushTypes = null;
            }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PushTypeJson {
        public final String id;
        public final String title;
        public final String description;
        public final String imageUrl;
        /**
         * Boxed Integer, so an absent "Default" key stays null instead of becoming 0.
         */
        public final Integer defaultOptin;
        public final String ultId;
        public final SupplementJson supplement;

        @JsonCreator
        public PushTypeJson(
                @JsonProperty(required = true, value = "Id") String id,
                @JsonProperty(required = true, value = "Title") String title,
                @JsonProperty(value = "Description") String description,
                @JsonProperty(value = "ImageUrl") String imageUrl,
                @JsonProperty(value = "Default") Integer defaultOptin,
                @JsonProperty(value = "UltId") String ultId,
                @JsonProperty(value = "Supplement") SupplementJson supplement
        ) {
            // Id and Title must be non-empty; the other five fields are optional and stored as
            // given.
            if (TextUtils.isEmpty(id)) throw new IllegalArgumentException("missing Id");
            if (TextUtils.isEmpty(title)) throw new IllegalArgumentException("missing Title");

            this.id = id;
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
            this.defaultOptin = defaultOptin;
            this.ultId = ultId;
            this.supplement = supplement;
        }
    }

    /**
     * Unlike the other types here, its fields are public and non-final, so they can be reassigned
     * after parsing. Type and Description are checked as non-empty, and linkJson is stored as
     * given.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SupplementJson {
        public String type;
        public String description;
        public LinkJson linkJson;

        @JsonCreator
        public SupplementJson(
            @JsonProperty(required = true, value = "Type") String type,
            @JsonProperty(required = true, value = "Description") String description,
            @JsonProperty(required = true, value = "Link") LinkJson linkJson
        ) {
            if (TextUtils.isEmpty(type)) throw new IllegalArgumentException("missing Type");
            if (TextUtils.isEmpty(description)) throw new IllegalArgumentException("missing Description");

            this.type = type;
            this.description = description;
            this.linkJson = linkJson;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LinkJson {
        public String url;
        public String text;

        @JsonCreator
        public LinkJson(
            @JsonProperty(required = true, value = "Url") String url,
            @JsonProperty(required = true, value = "Text") String text
        ) {
            // Both Url and Text must be non-empty; a whitespace-only value still passes
            // TextUtils.isEmpty.
            if (TextUtils.isEmpty(url)) throw new IllegalArgumentException("missing Url");
            if (TextUtils.isEmpty(text)) throw new IllegalArgumentException("missing Text");

            this.url = url;
            this.text = text;
        }
    }
}
