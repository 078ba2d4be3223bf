/*
 * Maps the personal contents response into immutable value types: a Lifetool section with home,
 * main, all-genre and personal tool lists, a list of lifetool messages, and a skin with an
 * optional balloon. Jackson builds each type through its @JsonCreator factory, which checks
 * required fields and throws IllegalArgumentException on bad input; Jackson reports that as a
 * mapping failure, so one invalid nested entry fails the whole response. Every list is copied into
 * a new ArrayList, and all lists except GenreTools become empty when their key is absent. Unknown
 * JSON keys are ignored on every data type, and the Skin value passes through a custom
 * deserializer that accepts an array in place of an object.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.node.JsonNodeType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class PersonalContentsJson {

    /**
     * Null when the Lifetool key is absent, because create passes it through without a check.
     */
    public abstract LifetoolJson getLifetoolJson();

    /**
     * Never null: an absent LifetoolMessage key yields an empty list.
     */
    public abstract List<LifetoolMessageJson> getLifetoolMessageJsons();

    /**
     * Null when Skin is absent; an empty SkinJson with all-null fields when Skin arrives as an
     * array.
     */
    public abstract SkinJson getSkinJson();

    /**
     * Only LifetoolMessage gets a null default here; Lifetool and Skin stay as Jackson delivers
     * them.
     */
    @JsonCreator
    public static PersonalContentsJson create(@JsonProperty("Lifetool") LifetoolJson lifetoolJson,
                                              @JsonProperty("LifetoolMessage") List<LifetoolMessageJson> lifetoolMessageJsons,
                                              @JsonProperty("Skin") @JsonDeserialize(using = SkinJsonDeserializer.class) SkinJson skinJson) {
        // Copying the list keeps later changes to the list Jackson passed in from reaching this
        // value.
        return new AutoValue_PersonalContentsJson(
                lifetoolJson,
                lifetoolMessageJsons == null ? new ArrayList<>() : new ArrayList<>(lifetoolMessageJsons),
                skinJson);
    }

    // A skin sent as a JSON array is treated as an empty skin.
    private static class SkinJsonDeserializer extends JsonDeserializer<SkinJson> {

        /**
         * The deserializer is attached only to the Skin parameter, not to the SkinJson class, so
         * the treeToValue call below reaches SkinJson.create instead of re-entering this method.
         */
        @Override
        public SkinJson deserialize(JsonParser jp, DeserializationContext ctxt)
                throws IOException {

            ObjectMapper mapper = new ObjectMapper();
            // Reading the whole value as a tree first lets its node type be inspected before
            // choosing how to bind it.
            JsonNode root = mapper.readTree(jp);

            // For example "Skin": [] returns the empty instance, while "Skin": {"Id": "a"} falls
            // through to normal binding.
            if (root.getNodeType() == JsonNodeType.ARRAY) {
                return SkinJson.emptyInstance();
            }
            // Conversion runs on the fresh mapper above, so it uses that mapper's default settings
            // rather than those of the mapper parsing the outer response.
            return mapper.treeToValue(root, SkinJson.class);
        }
    }

    /*
     * LIFETOOL
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class LifetoolJson {

        /**
         * Each of the four lists is non-null; absent keys become empty lists in create.
         */
        public abstract List<HomeToolsJson> getHomeToolsJsons();

        public abstract List<ToolsJson> getMainToolsJsons();

        public abstract List<AllToolsJson> getAllToolsJsons();

        public abstract List<PersonalToolJson> getPersonalTools();

        @JsonCreator
        public static LifetoolJson create(@JsonProperty("HomeTools") List<HomeToolsJson> homeToolsJsons,
                                          @JsonProperty("MainTools") List<ToolsJson> mainToolsJsons,
                                          @JsonProperty("AllTools") List<AllToolsJson> allToolsJsons,
                                          @JsonProperty("PersonalTools") List<PersonalToolJson> personalToolJsons) {
            // Each list is copied, with a missing key mapped to an empty ArrayList so callers can
            // iterate without null checks.
            return new AutoValue_PersonalContentsJson_LifetoolJson(
                    homeToolsJsons == null ? new ArrayList<>() : new ArrayList<>(homeToolsJsons),
                    mainToolsJsons == null ? new ArrayList<>() : new ArrayList<>(mainToolsJsons),
                    allToolsJsons == null ? new ArrayList<>() : new ArrayList<>(allToolsJsons),
                    personalToolJsons == null ? new ArrayList<>() : new ArrayList<>(personalToolJsons)
            );
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class HomeToolsJson {

        /**
         * Built from the same flat JSON fields as a main tool, so it carries ToolsJson's
         * validation.
         */
        public abstract ToolsJson getToolsJson();

        public abstract HomeBadgeJson getBadgeJson();

        /**
         * Takes the tool's fields flat at this level, not nested, plus a Badge object that must be
         * present.
         */
        @JsonCreator
        public static HomeToolsJson create(@JsonProperty("Id") String id,
                                           @JsonProperty("SelectedOrder") int selected,
                                           @JsonProperty("Title") String title,
                                           @JsonProperty("UnionScheme") String unionScheme,
                                           @JsonProperty("ApkName") String apkName,
                                           @JsonProperty("Url") String url,
                                           @JsonProperty("Icon") String icon,
                                           @JsonProperty("Slk") String slk,
                                           @JsonProperty("Badge") HomeBadgeJson badgeJson) {
            // ToolsJson.create repeats this id check; checking here as well rejects the entry
            // before the badge is looked at.
            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("id must not be null or empty");
            }

            if (badgeJson == null) {
                throw new IllegalArgumentException("badge must not be null");
            }

            // Delegating to ToolsJson.create means a null Title, UnionScheme, ApkName, Url, Icon
            // or Slk also fails a home tool.
            ToolsJson toolsJson = ToolsJson.create(id, selected,
                    title, unionScheme, apkName,
                    url, icon, slk);

            return new AutoValue_PersonalContentsJson_HomeToolsJson(toolsJson, badgeJson);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class ToolsJson {

        public abstract String getId();

        /**
         * Mapped from SelectedOrder; under Jackson's default settings an absent value arrives as
         * 0.
         */
        public abstract int getSelected();

        public abstract String getTitle();

        public abstract String getUnionScheme();

        public abstract String getApkName();

        public abstract String getUrl();

        public abstract String getIcon();

        public abstract String getSlk();

        @JsonCreator
        public static ToolsJson create(@JsonProperty("Id") String id,
                                       @JsonProperty("SelectedOrder") int selected,
                                       @JsonProperty("Title") String title,
                                       @JsonProperty("UnionScheme") String unionScheme,
                                       @JsonProperty("ApkName") String apkName,
                                       @JsonProperty("Url") String url,
                                       @JsonProperty("Icon") String icon,
                                       @JsonProperty("Slk") String slk) {
            // Both null and "" are rejected for Id.
            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("id must not be null or empty");
            }

            // The other strings must be present but may be empty, for example "Title": "" is
            // accepted while a missing Title throws.
            if (title == null || unionScheme == null || apkName == null
                    || url == null || icon == null || slk == null) {
                throw new IllegalArgumentException("other strings must not be null");
            }

            return new AutoValue_PersonalContentsJson_ToolsJson(
                    id, selected, title,
                    unionScheme, apkName, url,
                    icon, slk);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class AllToolsJson {

        public abstract String getGenre();

        public abstract List<ToolsJson> getGenredToolsJson();

        /**
         * Unlike the lists in LifetoolJson, GenreTools has no empty default: a missing key fails
         * this genre and with it the whole response.
         */
        @JsonCreator
        public static AllToolsJson create(@JsonProperty("Genre") String genre,
                                          @JsonProperty("GenreTools") List<ToolsJson> genredToolJsonList) {
            // Genre must be non-empty; a null or "" genre throws.
            if (TextUtils.isEmpty(genre)) {
                throw new IllegalArgumentException("genre must not be null or empty");
            }

            if (genredToolJsonList == null) {
                throw new IllegalArgumentException("categoryContentsJson must not be null");
            }

            // The genre's tool list is copied, so the stored list is separate from the one Jackson
            // supplied.
            return new AutoValue_PersonalContentsJson_AllToolsJson(genre, new ArrayList<>(genredToolJsonList));
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class HomeBadgeJson {

        public abstract int getType();

        public abstract int getCount();

        /**
         * May be null, since create does not require CustomTitle.
         */
        public abstract HomeCustomTitleJson getCustomTitleJson();

        @JsonCreator
        public static HomeBadgeJson create(@JsonProperty("Type") int type,
                                           @JsonProperty("Count") int count,
                                           @JsonProperty("CustomTitle") HomeCustomTitleJson customTitleJson) {
            // Type and Count are stored as given with no range checks; absent values arrive as 0
            // under Jackson's default settings.
            return new AutoValue_PersonalContentsJson_HomeBadgeJson(type, count, customTitleJson);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class HomeCustomTitleJson {

        public abstract String getName();

        public abstract String getColor();

        /**
         * The JSON key Title feeds the name field.
         */
        @JsonCreator
        public static HomeCustomTitleJson create(@JsonProperty("Title") String name,
                                                 @JsonProperty("Color") String color) {
            // A present CustomTitle must carry a non-empty Title, even though the whole
            // CustomTitle object is optional in a badge.
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("Title must not be null or empty");
            }

            return new AutoValue_PersonalContentsJson_HomeCustomTitleJson(name, color);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class PersonalToolJson {

        public abstract String getId();

        public abstract int getSelected();

        public abstract String getTitle();

        public abstract String getUnionScheme();

        public abstract String getApkName();

        public abstract String getUrl();

        public abstract String getIcon();

        public abstract String getSlk();

        /**
         * Every property is marked required, yet the body itself checks only Id, Title and Slk;
         * UnionScheme, ApkName, Url and Icon pass through unchecked.
         */
        @JsonCreator
        public static PersonalToolJson create(@JsonProperty(value = "Id", required = true)String id,
                                              @JsonProperty(value = "SelectedOrder", required = true)int selected,
                                              @JsonProperty(value = "Title", required = true)String title,
                                              @JsonProperty(value = "UnionScheme", required = true)String unionScheme,
                                              @JsonProperty(value = "ApkName", required = true)String apkName,
                                              @JsonProperty(value = "Url", required = true)String url,
                                              @JsonProperty(value = "Icon", required = true)String icon,
                                              @JsonProperty(value = "Slk", required = true)String slk) {
            // Id, Title and Slk must each be non-null and non-empty, so "" fails here although
            // ToolsJson accepts an empty title.
            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("id must not be null or empty");
            }

            if (TextUtils.isEmpty(title)) {
                throw new IllegalArgumentException("title must not be null or empty");
            }

            if (TextUtils.isEmpty(slk)) {
                throw new IllegalArgumentException("slk must not be null or empty");
            }

            // Argument order must match the getter order above, since the value class takes them
            // positionally.
            return new AutoValue_PersonalContentsJson_PersonalToolJson(id, selected, title, unionScheme, apkName, url, icon, slk);
        }
    }

    /*
     * LIFETOOL MESSAGE
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class LifetoolMessageJson {

        public abstract String getInformationId();

        public abstract boolean isHideInTap();

        public abstract boolean isStoreData();

        public abstract String getLinkUrl();

        public abstract String getImageUrl();

        public abstract TextJson getLabel();

        public abstract TextJson getMainMessage();

        public abstract TextJson getSubMessage();

        public abstract LogParamJson getLogParam();

        public abstract TimestampsJson getTimestamps();

        /**
         * May be null; create does not check OpenTarget.
         */
        public abstract String getOpenTarget();

        /**
         * May be null; create does not check Option.
         */
        public abstract OptionJson getOption();

        /**
         * HideInTap and StoreData are primitives, so absent keys become false under Jackson's
         * default settings.
         */
        @JsonCreator
        public static LifetoolMessageJson create(@JsonProperty("InformationId") String informationId,
                                                 @JsonProperty("HideInTap") boolean hidden,
                                                 @JsonProperty("StoreData") boolean store,
                                                 @JsonProperty("LinkUrl") String linkUrl,
                                                 @JsonProperty("ImageUrl") String imageUrl,
                                                 @JsonProperty("Label") TextJson label,
                                                 @JsonProperty("MainMessage") TextJson mainMessage,
                                                 @JsonProperty("SubMessage") TextJson subMessage,
                                                 @JsonProperty("LogParam") LogParamJson logParam,
                                                 @JsonProperty("Timestamps") TimestampsJson timestamps,
                                                 @JsonProperty("OpenTarget") String openTarget,
                                                 @JsonProperty("Option") OptionJson option) {
            // The message id must be non-empty; every other string is checked only for null, or
            // not at all.
            if (TextUtils.isEmpty(informationId)) {
                throw new IllegalArgumentException("informationId must not be null or empty");
            }

            // LinkUrl and ImageUrl may be empty strings but must be present.
            if (linkUrl == null || imageUrl == null) {
                throw new IllegalArgumentException("other string, must not be null");
            }

            // All five nested objects are required, and each runs its own create checks before
            // reaching here, so a bad nested field fails first.
            if (label == null || mainMessage == null || subMessage == null || logParam == null || timestamps == null) {
                throw new IllegalArgumentException("other object, must not be null");
            }

            return new AutoValue_PersonalContentsJson_LifetoolMessageJson(
                    informationId, hidden, store, linkUrl, imageUrl,
                    label, mainMessage, subMessage, logParam,
                    timestamps, openTarget, option);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class LogParamJson {

        public abstract String getSlk();

        public abstract CustomKeysJson getCustomKeysJson();

        /**
         * Slk must be non-empty and CustomKeys present.
         */
        @JsonCreator
        public static LogParamJson create(@JsonProperty("Slk") String slk,
                                          @JsonProperty("CustomKeys") CustomKeysJson customKeysJson) {
            if (TextUtils.isEmpty(slk)) {
                throw new IllegalArgumentException("slk must not be null or empty");
            }

            if (customKeysJson == null) {
                throw new IllegalArgumentException("customKeysJson must not be null");
            }

            return new AutoValue_PersonalContentsJson_LogParamJson(slk, customKeysJson);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class CustomKeysJson {

        public abstract String getName();

        public abstract String getValue();

        @JsonCreator
        public static CustomKeysJson create(@JsonProperty("Name") String name,
                                            @JsonProperty("Value") String value) {
            // Name must be non-empty, while Value may be "" but not null.
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("name must not be null or empty");
            }

            if (value == null) {
                throw new IllegalArgumentException("value must not be null");
            }

            return new AutoValue_PersonalContentsJson_CustomKeysJson(name, value);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class TimestampsJson {

        public abstract String getStartTime();

        public abstract String getEndTime();

        /**
         * Start and end times are kept as raw strings; nothing here parses them.
         */
        @JsonCreator
        public static TimestampsJson create(@JsonProperty("StartTime") String startTime,
                                            @JsonProperty("EndTime") String endTime) {
            // StartTime is required and non-empty; EndTime may be null or empty.
            if (TextUtils.isEmpty(startTime)) {
                throw new IllegalArgumentException("startTime must not be null or empty");
            }

            return new AutoValue_PersonalContentsJson_TimestampsJson(startTime, endTime);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class TextJson {

        public abstract String getText();

        @JsonCreator
        public static TextJson create(@JsonProperty("Text") String text) {
            // Only null is rejected, so "Text": "" yields a valid empty text.
            if (text == null) {
                throw new IllegalArgumentException("text must not be null");
            }

            return new AutoValue_PersonalContentsJson_TextJson(text);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class OptionJson {

        public abstract String getLat();

        public abstract String getLon();

        @JsonCreator
        public static OptionJson create(@JsonProperty("Lat") String lat,
                                        @JsonProperty("Lon") String lon) {
            // Lat and Lon are kept as strings with no checks, so either may be null.
            return new AutoValue_PersonalContentsJson_OptionJson(lat, lon);
        }
    }

    /*
     * SKIN
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class SkinJson {

        public abstract String getId();

        public abstract boolean getIsExpire();

        public abstract String getName();

        public abstract String getUrl();

        public abstract int getVersion();

        public abstract int getSelectType();

        public abstract BalloonJson getBalloon();

        /**
         * No field is validated, so a skin object with every key missing still binds, with null
         * strings, false and zeros.
         */
        @JsonCreator
        public static SkinJson create(@JsonProperty("Id") String id,
                                      @JsonProperty("IsExpire") boolean isExpire,
                                      @JsonProperty("Name") String name,
                                      @JsonProperty("Url") String url,
                                      @JsonProperty("Version") int version,
                                      @JsonProperty("SelectType") int selectType,
                                      @JsonProperty("Balloon") BalloonJson balloonJson) {
            return new AutoValue_PersonalContentsJson_SkinJson(id, isExpire, name, url, version, selectType, balloonJson);
        }

        // just for SkinJsonDeserializer
        private static SkinJson emptyInstance() {
            // Yields null id, name, url and balloon, IsExpire false, and version and select type
            // 0.
            return create(null, false, null, null, 0, 0, null);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class BalloonJson {

        public abstract String getTitle();

        public abstract String getUrl();

        public abstract int getHideCount();

        public abstract String getId();

        public abstract String getImageUrl();

        public abstract String getBackgroundColor();

        public abstract String getTextColor();

        public abstract String getType();

        /**
         * Every field is optional; strings may be null and HideCount defaults to 0 under Jackson's
         * default settings.
         */
        @JsonCreator
        public static BalloonJson create(@JsonProperty("Title") String title,
                                         @JsonProperty("Url") String url,
                                         @JsonProperty("HideCount") int hideCount,
                                         @JsonProperty("Id") String id,
                                         @JsonProperty("ImageUrl") String imageUrl,
                                         @JsonProperty("BackgroundColor") String backgroundColor,
                                         @JsonProperty("TextColor") String textColor,
                                         @JsonProperty("Type") String type) {
            return new AutoValue_PersonalContentsJson_BalloonJson(title, url, hideCount, id, imageUrl, backgroundColor, textColor, type);
        }
    }
}
