/*
 * Holds the section list and redraws every page whenever setSections replaces it. Each bind
 * rebuilds the article lines as TextViews made in code, with their numbering, size and colour set
 * there. The three callbacks are fixed at construction. The contents method pulls the display
 * state and article list for each section kind, and the row method pulls the text, visited flag
 * and handler for each article kind.
 */
package jp.co.weltalin.android.yjtop.stream2.all.trendranking

import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.stream2.all.InnerItemViewHolder
import jp.co.weltalin.android.yjtop.stream2.all.trendranking.TrendRankingViewModel.Article
import jp.co.weltalin.android.yjtop.stream2.all.trendranking.TrendRankingViewModel.Section

/**
 * The trend ranking row's pages, one a section: its title and update time, its ranked articles (a read one greyed) and
 * its "read more". A tap reports its link ([onSectionClick]) before the article's or section's own handler runs, then
 * asks for the read marks again; a bound page reports its section as shown. Texts follow the font size setting.
 */
class TrendRankingAdapter(
    private val onSectionVisible: (Section) -> Unit,
    private val onSectionClick: (View, LinkLog) -> Unit,
    private val onVisitedRequested: () -> Unit,
) : RecyclerView.Adapter<TrendRankingAdapter.PageHolder>() {

    /**
     * Starts empty, so the page count is 0 until setSections is called.
     */
    private var sections: List<Section> = emptyList()

    /** A section's page, view-logged under the row's entry by its place ("1" the first page). */
    class PageHolder(view: View) : RecyclerView.ViewHolder(view), InnerItemViewHolder {
        // bindingAdapterPosition is zero-based, so the first page's key is "1"; an unbound
        // holder's NO_POSITION (-1) would give "0".
        override fun getItemKey(): String = (bindingAdapterPosition + 1).toString()
        override fun getLogView(): View = itemView
        val title: TextView = view.findViewById(R.id.trend_ranking_title)
        val updated: TextView = view.findViewById(R.id.trend_ranking_updated)
        val articles: LinearLayout = view.findViewById(R.id.trend_ranking_articles)
        val readMore: TextView = view.findViewById(R.id.trend_ranking_read_more)
    }

    fun setSections(sections: List<Section>) {
        this.sections = sections
        // The list is replaced whole with no diffing, so every page rebinds and reports its
        // section as visible again.
        notifyDataSetChanged()
    }

    /**
     * Empties the pages, leaving a count of 0.
     */
    fun release() = setSections(emptyList())

    override fun getItemCount(): Int = sections.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PageHolder(LayoutInflater.from(parent.context).inflate(R.layout.trend_ranking_section, parent, false))

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        val section = sections[position]
        val (display, articles) = contents(section)
        holder.title.text = section.title
        holder.updated.text = section.updatedText
        // Clears the previous lines first; otherwise a recycled page would show the old section's
        // articles as well as the new ones.
        holder.articles.removeAllViews()
        articles.forEachIndexed { index, article ->
            val (text, isVisited, onClick) = row(article)
            holder.articles.addView(TextView(holder.itemView.context).apply {
                // The number comes from the list index, so the second article reads "2. text".
                this.text = "${index + 1}. $text"
                // The display's font scale multiplies the base size; for example, a scale of 1.2
                // gives 18sp.
                setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE * display.fontScale)
                setTextColor(if (isVisited) Color.GRAY else Color.BLACK)
                setPadding(0, PADDING, 0, PADDING)
                // The tap is logged first, then the article's handler runs, then the read marks
                // are requested again, so the marks are refreshed after the handler.
                setOnClickListener {
                    onSectionClick(it, article.link)
                    onClick(article)
                    onVisitedRequested()
                }
            })
        }
        // An empty readMoreUrl hides the link; its listener is still set either way.
        holder.readMore.visibility = if (section.readMoreUrl.isEmpty()) View.GONE else View.VISIBLE
        holder.readMore.setOnClickListener {
            onSectionClick(it, section.link)
            section.onReadMoreClick(section)
        }
        // Runs on every bind, so a section that is bound again reports itself as shown again.
        onSectionVisible(section)
    }

    /**
     * Search sections yield five articles, and every other kind yields three.
     */
    private fun contents(section: Section): Pair<TrendRankingViewModel.DisplayState, List<Article>> = when (section) {
        is Section.News -> section.displayState to listOf(section.article1, section.article2, section.article3)
        is Section.Trend -> section.displayState to listOf(section.article1, section.article2, section.article3)
        is Section.PortraitVideo -> section.displayState to listOf(section.article1, section.article2, section.article3)
        is Section.Video -> section.displayState to listOf(section.article1, section.article2, section.article3)
        is Section.Digest -> section.displayState to listOf(section.article1, section.article2, section.article3)
        is Section.Search -> section.displayState to
            listOf(section.article1, section.article2, section.article3, section.article4, section.article5)
    }

    private fun row(article: Article): Triple<CharSequence, Boolean, (Article) -> Unit> = when (article) {
        is Article.News -> Triple(article.text, article.isVisited, article.onArticleClick)
        is Article.Trend -> Triple(article.text, article.isVisited, article.onArticleClick)
        is Article.Video -> Triple(article.text, article.isVisited, article.onArticleClick)
        is Article.Search -> Triple(article.text, article.isVisited, article.onArticleClick)
    }

    private companion object {
        const val TEXT_SIZE = 15f
        const val PADDING = 8
    }
}
