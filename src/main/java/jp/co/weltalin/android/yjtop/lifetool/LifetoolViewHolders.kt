/*
 * Holds the row views of the home's tool strip. BasicViewHolder binds a tool's icon, title, badge
 * and balloon, and its bindCommon does the balloon, title size and click for all of its
 * subclasses. MailViewHolder and LineFortuneViewHolder reuse the same layout and overwrite parts
 * of it. AddViewHolder, with its own layout, only takes the theme colour, the text size and the
 * click.
 */
package jp.co.weltalin.android.yjtop.lifetool

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.domain.model.Discovery
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.tool.Lifetool
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings

/**
 * A tool of the strip (layout lifetool_tool): its icon and title, its badge, and the balloon message the
 * cross-use service gives it; the title follows the font size setting.
 */
open class BasicViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    protected val icon: ImageView = view.findViewById(R.id.lifetool_tool_icon)
    protected val title: TextView = view.findViewById(R.id.lifetool_tool_title)
    protected val badge: TextView = view.findViewById(R.id.lifetool_tool_badge)
    private val balloon: TextView = view.findViewById(R.id.lifetool_tool_balloon)
    /**
     * Read once from the layout when the holder is made. Each bind scales from this value, so
     * repeated binds of a recycled holder don't stack the scale.
     */
    private val baseTextSize = title.textSize

    fun bind(tool: Lifetool, balloonMessage: String, fontSizeType: FontSizeType, isTablet: Boolean, onClick: () -> Unit) {
        // An empty image URL is passed as null.
        DefaultPicassoModule().loadImage(tool.imageUrl.ifEmpty { null }, icon)
        title.text = tool.title
        // The badge gets no text, so for any badge type other than NONE only the empty badge
        // shows.
        badge.text = ""
        badge.isVisible = tool.badgeType != Lifetool.BadgeType.NONE
        bindCommon(balloonMessage, fontSizeType, isTablet, onClick)
    }

    /**
     * Has to run after the subclass has set the icon and title, because it resizes the title and
     * replaces the click listener.
     */
    protected fun bindCommon(balloonMessage: String, fontSizeType: FontSizeType, isTablet: Boolean, onClick: () -> Unit) {
        balloon.text = balloonMessage
        // An empty message hides the balloon, so a recycled row never keeps another tool's
        // message.
        balloon.isVisible = balloonMessage.isNotEmpty()
        // The size is in pixels from the layout's own size. For example, a 30px base with a scale
        // of 1.2 gives 36px.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * fontSizeType.getScale(isTablet))
        itemView.setOnClickListener { onClick() }
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup): BasicViewHolder =
            BasicViewHolder(inflater.inflate(R.layout.lifetool_tool, parent, false))
    }
}

/** The mail tool: the count of new mails on its badge. */
class MailViewHolder(view: View) : BasicViewHolder(view) {

    fun bind(count: Int, balloonMessage: String, fontSizeType: FontSizeType, isTablet: Boolean, onClick: () -> Unit) {
        icon.setImageResource(R.drawable.lifetool_tool_mail)
        title.setText(R.string.lifetool_mail)
        // Counts over 99 are capped, so 150 shows "99+" and 7 shows "7".
        badge.text = if (count > 99) "99+" else count.toString()
        // A count of zero or less hides the badge.
        badge.isVisible = count > 0
        bindCommon(balloonMessage, fontSizeType, isTablet, onClick)
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup): MailViewHolder =
            MailViewHolder(inflater.inflate(R.layout.lifetool_tool, parent, false))
    }
}

/** The fortune tool: the score of the set sign under its title, once the horoscopes are read. */
class LineFortuneViewHolder(view: View) : BasicViewHolder(view) {

    fun bind(
        tool: Lifetool,
        balloonMessage: String,
        horoscopes: List<Discovery.Horoscope>?,
        fontSizeType: FontSizeType,
        isTablet: Boolean,
        onClick: () -> Unit
    ) {
        // The base bind runs first and sets the plain title. The line after it may then replace
        // that title.
        bind(tool, balloonMessage, fontSizeType, isTablet, onClick)
        // Only the first horoscope is used. With null or an empty list the plain title stays.
        horoscopes?.firstOrNull()?.let { title.text = itemView.context.getString(R.string.lifetool_fortune_score, tool.title, it.score) }
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup): LineFortuneViewHolder =
            LineFortuneViewHolder(inflater.inflate(R.layout.lifetool_tool, parent, false))
    }
}

/** The transit tool. */
class TransitViewHolder(view: View) : BasicViewHolder(view) {

    /**
     * Has no binding of its own and uses BasicViewHolder.bind on the same layout.
     */
    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup): TransitViewHolder =
            TransitViewHolder(inflater.inflate(R.layout.lifetool_tool, parent, false))
    }
}

/** The add button at the end of the strip, in the theme's colour. */
class AddViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val title: TextView = view.findViewById(R.id.lifetool_tool_title)
    private val baseTextSize = title.textSize

    fun bind(kisekaeSettings: KisekaeSettings, fontSizeType: FontSizeType, isTablet: Boolean, onClick: () -> Unit) {
        // Sets the theme's background only when a theme other than the basic one is applied.
        // Otherwise the view is left as it is.
        kisekaeSettings.applyTo(itemView)
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * fontSizeType.getScale(isTablet))
        itemView.setOnClickListener { onClick() }
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup): AddViewHolder =
            AddViewHolder(inflater.inflate(R.layout.lifetool_add, parent, false))
    }
}
