/*
 * Models a JSON contents payload with Moshi field names: a header title, a list of main content
 * blocks that each carry typed items, and an action with a submit string and an optional skip
 * string. Every class is Parcelable through @Parcelize, so the whole tree can go into a Bundle or
 * Intent.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.vo

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Suppress("unused")
@Parcelize
internal data class ContentsResponse(
    @Json(name = "header")
    val header: Header,

    @Json(name = "main")
    val main: List<MainContent>,

    @Json(name = "action")
    val action: Action,
) : Parcelable {

    @Parcelize
    internal data class Header(
        @Json(name = "title")
        val title: String,
    ) : Parcelable

    /**
     * Each block has its own type and value plus a nested item list, whose items are typed by
     * ContentItemType.
     */
    @Parcelize
    internal data class MainContent(
        @Json(name = "type")
        val type: ContentType,

        @Json(name = "value")
        val value: String,

        @Json(name = "items")
        val items: List<Item>,
    ) : Parcelable {

        @Parcelize
        internal data class Item(
            @Json(name = "type")
            val type: ContentItemType,

            @Json(name = "value")
            val value: String,
        ) : Parcelable
    }

    /**
     * skip is the only nullable field in this tree.
     */
    @Parcelize
    internal data class Action(
        @Json(name = "submit")
        val submit: String,
        @Json(name = "skip")
        val skip: String?,
    ) : Parcelable
}
