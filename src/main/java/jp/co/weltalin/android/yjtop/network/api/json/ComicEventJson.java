/*
 * Maps a comic event block from a JSON reply into immutable AutoValue objects. The root holds one
 * ComicEvent, which holds a position, a title, a list of Contents and one More. Each type has its
 * own static creator. Jackson calls that creator with the named keys, and it hands the values to
 * the generated class, so equals and hashCode compare by value. Unknown keys are skipped at every
 * level.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class ComicEventJson {

    @JsonCreator
    public static ComicEventJson create(
            @JsonProperty(value = "ComicEvent", required = true) ComicEvent comicEvent) {
        return new AutoValue_ComicEventJson(comicEvent);
    }

    public abstract ComicEvent getComicEvent();

    @JsonIgnoreProperties(ignoreUnknown = true)
    @AutoValue
    public static abstract class ComicEvent {
        /**
         * All four keys are required, and AutoValue rejects null for properties that are not
         * marked nullable. An explicit JSON null in any key therefore fails here at construction
         * instead of reaching callers. Position is boxed as Integer, so it gets no primitive
         * default.
         */
        @JsonCreator
        public static ComicEvent create(
                @JsonProperty(value = "Position", required = true) Integer position,
                @JsonProperty(value = "Title", required = true) String title,
                @JsonProperty(value = "Contents", required = true) List<Contents> contents,
                @JsonProperty(value = "More", required = true) More more) {
            return new AutoValue_ComicEventJson_ComicEvent(position, title, contents, more);
        }

        public abstract Integer getPosition();

        public abstract String getTitle();

        public abstract List<Contents> getContents();

        public abstract More getMore();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @AutoValue
    public static abstract class Contents {
        @JsonCreator
        public static Contents create(
                @JsonProperty(value = "Title", required = true) String title,
                @JsonProperty(value = "Subtitle") String subtitle,
                @JsonProperty(value = "Url", required = true) String url,
                @JsonProperty(value = "ImageUrl", required = true) String imageUrl,
                @JsonProperty(value = "Slk", required = true) String slk) {
            // Subtitle is the only optional key in this file. Putting an empty string in place of
            // null satisfies the generated class's null check, so getSubtitle returns "" when the
            // key is absent instead of failing.
            return new AutoValue_ComicEventJson_Contents(title, subtitle != null ? subtitle : "", url,
                    imageUrl, slk);
        }

        public abstract String getTitle();

        public abstract String getSubtitle();

        public abstract String getUrl();

        public abstract String getImageUrl();

        public abstract String getSlk();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @AutoValue
    public static abstract class More {
        /**
         * All three keys are required and none gets a default, so a More object is complete or
         * parsing fails.
         */
        @JsonCreator
        public static More create(
                @JsonProperty(value = "Title", required = true) String title,
                @JsonProperty(value = "Url", required = true) String url,
                @JsonProperty(value = "Slk", required = true) String slk) {
            return new AutoValue_ComicEventJson_More(title, url, slk);
        }

        public abstract String getTitle();

        public abstract String getUrl();

        public abstract String getSlk();
    }
}
