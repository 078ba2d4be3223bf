/*
 * Turns a TrendRanking model into a list of fixed-size UI sections and exposes them, with one-off
 * navigation events, to the view. setData sends each result to a builder chosen by its kind. Each
 * builder converts source articles into Article models that carry visited flags, screen links and
 * the shared click lambdas, and returns null when there are too few articles, which drops the
 * section. Clicks come back through those lambdas and are emitted on events. updateVisitedIfNeed
 * later refreshes the visited flags from the visited list, and getLinksBySection reads the current
 * state to collect logging links.
 */
package jp.co.weltalin.android.yjtop.stream2.all.trendranking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.TrendRanking
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.all.AllScreen
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog as ScreenLink

class TrendRankingViewModel(private val domainRegistry: DomainRegistry) : ViewModel() {

    /**
     * Starts as an empty state with no sections and no page snapping, so collectors see a valid
     * value before setData runs. Writes go through emit inside viewModelScope.
     */
    val mutableUiState = MutableStateFlow(TrendRankingUiState.empty())
    val uiState: StateFlow<TrendRankingUiState> = mutableUiState.asStateFlow()

    /**
     * Created with no replay and no buffer, so an event emitted while nothing is collecting is not
     * kept for a later collector.
     */
    val mutableEvents = MutableSharedFlow<Event>()
    val events: SharedFlow<Event> = mutableEvents.asSharedFlow()

    /**
     * One instance is shared by every section built here. The click is passed on to
     * onReadMoreClickEvent inside viewModelScope.
     */
    private val onReadMoreClick: (Section) -> Unit = { section ->
        viewModelScope.launch {
            onReadMoreClickEvent(section)
        }
    }

    /**
     * One instance is shared by every article. Only a News article whose isOptimizedContent is
     * true leads to NavigateShannonPacificEvent, which carries its serviceId and contentId. Every
     * other article, including a News article with the flag false, leads to NavigateBrowserEvent.
     */
    private val onArticleClick: (Article) -> Unit = { article ->
        viewModelScope.launch {
            val event = if (article is Article.News && article.isOptimizedContent) {
                Event.NavigateShannonPacificEvent(article.linkUrl, article.serviceId, article.contentId, article.link)
            } else {
                Event.NavigateBrowserEvent(article.linkUrl, article.link)
            }
            mutableEvents.emit(event)
        }
    }

    /**
     * Every source article is converted and gets its own index as articlePos for logging, but only
     * the first five fill the section's slots.
     */
    private fun createSearchSection(sectionPos: Int, section: TrendRanking.Section.Search): Section.Search? {
        val articles = section.articles
            .mapIndexed { articlePos, article ->
                Article.Search(
                    article.text,
                    article.linkUrl,
                    isVisited = isUrlVisited(article.linkUrl),
                    link = AllScreen.createArticleLink(sectionPos, articlePos, article.logParams),
                    onArticleClick
                )
            }

        // Five is the number of article slots in Section.Search. For example, 7 articles give
        // articles 0 to 4 and the rest are dropped, while 4 articles return null and setData
        // leaves the section out.
        return if (articles.size >= 5) {
            Section.Search(
                section.title,
                section.updatedText,
                section.readMoreUrl,
                createDisplayState(),
                link = AllScreen.createSectionLink(sectionPos, section.logCustom),
                articles[0],
                articles[1],
                articles[2],
                articles[3],
                articles[4],
                onReadMoreClick
            )
        } else {
            null
        }
    }

    /**
     * Builds a News section from the first three converted articles. Each article's visited flag
     * is read from the visited list at build time.
     */
    private fun createNewsSection(sectionPos: Int, section: TrendRanking.Section.News): Section.News? {
        val articles = section.articles
            .mapIndexed { articlePos, article ->
                Article.News(
                    article.text,
                    article.linkUrl,
                    article.imageUrl,
                    article.cp,
                    article.serviceId,
                    article.contentId,
                    article.isOptimizedContent,
                    isVisited = isUrlVisited(article.linkUrl),
                    link = AllScreen.createArticleLink(sectionPos, articlePos, article.logParams),
                    onArticleClick
                )
            }

        // With fewer than three articles the section is dropped entirely, not shown partly filled.
        return if (articles.size >= 3) {
            Section.News(
                section.title,
                section.updatedText,
                section.readMoreUrl,
                createDisplayState(),
                link = AllScreen.createSectionLink(sectionPos, section.logCustom),
                articles[0],
                articles[1],
                articles[2],
                onReadMoreClick
            )
        } else {
            null
        }
    }

    private fun createPortraitVideoSection(
        sectionPos: Int,
        section: TrendRanking.Section.PortraitVideo
    ): Section.PortraitVideo? {
        // Unlike the other builders, this one sets isVisited to false without a lookup.
        // updateVisitedIfNeed leaves PortraitVideo sections unchanged, so the flag stays false.
        val articles = section.articles
            .mapIndexed { articlePos, article ->
                Article.Video(
                    article.text,
                    article.linkUrl,
                    article.imageUrl,
                    article.rt,
                    article.like,
                    isVisited = false,
                    link = AllScreen.createArticleLink(sectionPos, articlePos, article.logParams),
                    onArticleClick
                )
            }

        return if (articles.size >= 3) {
            Section.PortraitVideo(
                section.title,
                section.updatedText,
                section.readMoreUrl,
                createDisplayState(),
                link = AllScreen.createSectionLink(sectionPos, section.logCustom),
                articles[0],
                articles[1],
                articles[2],
                onReadMoreClick
            )
        } else {
            null
        }
    }

    /**
     * Uses the same Video article model as the portrait builder, but here the visited flag is
     * looked up per URL.
     */
    private fun createVideoSection(sectionPos: Int, section: TrendRanking.Section.Video): Section.Video? {
        val articles = section.articles
            .mapIndexed { articlePos, article ->
                Article.Video(
                    article.text,
                    article.linkUrl,
                    article.imageUrl,
                    article.rt,
                    article.like,
                    isVisited = isUrlVisited(article.linkUrl),
                    link = AllScreen.createArticleLink(sectionPos, articlePos, article.logParams),
                    onArticleClick
                )
            }

        return if (articles.size >= 3) {
            Section.Video(
                section.title,
                section.updatedText,
                section.readMoreUrl,
                createDisplayState(),
                link = AllScreen.createSectionLink(sectionPos, section.logCustom),
                articles[0],
                articles[1],
                articles[2],
                onReadMoreClick
            )
        } else {
            null
        }
    }

    /**
     * hideImage is derived from the data: an article whose imageUrl is empty is built with
     * hideImage true.
     */
    private fun createTrendSection(sectionPos: Int, section: TrendRanking.Section.Trend): Section.Trend? {
        val articles = section.articles
            .mapIndexed { articlePos, article ->
                Article.Trend(
                    article.text,
                    article.linkUrl,
                    article.imageUrl,
                    article.isAscending,
                    article.tweetText,
                    article.imageUrl.isEmpty(),
                    isVisited = isUrlVisited(article.linkUrl),
                    link = AllScreen.createArticleLink(sectionPos, articlePos, article.logParams),
                    onArticleClick
                )
            }

        return if (articles.size >= 3) {
            Section.Trend(
                section.title,
                section.updatedText,
                section.readMoreUrl,
                createDisplayState(),
                link = AllScreen.createSectionLink(sectionPos, section.logCustom),
                articles[0],
                articles[1],
                articles[2],
                onReadMoreClick
            )
        } else {
            null
        }
    }

    private fun createDigestSection(sectionPos: Int, section: TrendRanking.Section.Digest): Section.Digest? {
        // mapIndexedNotNull passes each article's index in the source list, so when an article of
        // another kind is skipped, the logging positions of the ones after it are not shifted
        // down.
        val articles = section.articles
            .mapIndexedNotNull { articlePos, article ->
                when (article) {
                    is TrendRanking.Article.News -> {
                        Article.News(
                            article.text,
                            article.linkUrl,
                            article.imageUrl,
                            article.cp,
                            article.serviceId,
                            article.contentId,
                            article.isOptimizedContent,
                            isVisited = isUrlVisited(article.linkUrl),
                            link = AllScreen.createArticleLink(sectionPos, articlePos, article.logParams),
                            onArticleClick
                        )
                    }
                    is TrendRanking.Article.Trend -> {
                        Article.Trend(
                            article.text,
                            article.linkUrl,
                            article.imageUrl,
                            article.isAscending,
                            article.tweetText,
                            article.imageUrl.isEmpty(),
                            isVisited = isUrlVisited(article.linkUrl),
                            link = AllScreen.createArticleLink(sectionPos, articlePos, article.logParams),
                            onArticleClick
                        )
                    }
                    is TrendRanking.Article.Video -> {
                        Article.Video(
                            article.text,
                            article.linkUrl,
                            article.imageUrl,
                            article.rt,
                            article.like,
                            isVisited = isUrlVisited(article.linkUrl),
                            link = AllScreen.createArticleLink(sectionPos, articlePos, article.logParams),
                            onArticleClick
                        )
                    }
                    else -> {
                        null
                    }
                }
            }

        // This check runs after the skip, so only articles of the three supported kinds count
        // toward the minimum of three.
        if (articles.size < 3) {
            return null
        }

        // A digest needs a news, a trend and a video article, in this order
        val articleModel1 = articles[0] as? Article.News ?: return null
        // Only the first three kept articles are checked. For example, News, Trend, Video, News
        // builds a section from the first three, while Trend, News, Video returns null at the
        // first cast.
        val articleModel2 = articles[1] as? Article.Trend ?: return null
        val articleModel3 = articles[2] as? Article.Video ?: return null

        return Section.Digest(
            section.title,
            section.updatedText,
            section.readMoreUrl,
            createDisplayState(),
            link = AllScreen.createSectionLink(sectionPos, section.logCustom),
            articleModel1,
            articleModel2,
            articleModel3,
            onReadMoreClick
        )
    }

    /**
     * Lookups use the key from VisitedList.toKey, not the raw URL string.
     */
    private fun isUrlVisited(url: String): Boolean {
        // Reads the process-wide VisitedList instance at each call, so the result reflects visits
        // recorded up to that moment.
        return VisitedList.getInstance().isVisited(VisitedList.toKey(url))
    }

    // Pages snap only on non-tablet devices
    private fun shouldSnapPage() = !domainRegistry.screenSizeService.isTablet()

    /**
     * Called once for each section built, so each section holds the font scale and tablet flag
     * from the time setData ran. updateVisitedIfNeed copies sections and does not recompute this.
     */
    fun createDisplayState(): DisplayState {
        val fontSizeType: FontSizeType =
            domainRegistry.preferenceRepositories.setting().getFontSizeType()
        val isTablet = domainRegistry.screenSizeService.isTablet()
        return DisplayState(fontSizeType.getScale(isTablet), isTablet)
    }

    /**
     * Returns, for each current section, its section link followed by its article links in slot
     * order: five article links for Search and three for every other kind. Sections are data
     * classes used as map keys, so two sections with equal contents collapse into one entry.
     */
    fun getLinksBySection(): Map<Section, List<ScreenLink>> {
        val template = mutableUiState.value
        return template.sections.map {
            when (it) {
                is Section.News -> it to listOf(
                    it.link,
                    it.article1.link,
                    it.article2.link,
                    it.article3.link
                )
                is Section.Digest -> it to listOf(
                    it.link,
                    it.article1.link,
                    it.article2.link,
                    it.article3.link
                )
                is Section.PortraitVideo -> it to listOf(
                    it.link,
                    it.article1.link,
                    it.article2.link,
                    it.article3.link
                )
                is Section.Search -> it to listOf(
                    it.link,
                    it.article1.link,
                    it.article2.link,
                    it.article3.link,
                    it.article4.link,
                    it.article5.link
                )
                is Section.Trend -> it to listOf(
                    it.link,
                    it.article1.link,
                    it.article2.link,
                    it.article3.link
                )
                is Section.Video -> it to listOf(
                    it.link,
                    it.article1.link,
                    it.article2.link,
                    it.article3.link
                )
            }
        }
            .toMap()
    }

    /**
     * sectionPos is the index in trendRanking.results, counted before unknown or too-short
     * sections are dropped, so logged positions match the source order and not the on-screen
     * order.
     */
    fun setData(trendRanking: TrendRanking) {
        val sections = trendRanking.results
            .mapIndexedNotNull { sectionPos, section ->
                when (section) {
                    is TrendRanking.Section.News -> {
                        createNewsSection(sectionPos, section)
                    }
                    is TrendRanking.Section.Video -> {
                        createVideoSection(sectionPos, section)
                    }
                    is TrendRanking.Section.PortraitVideo -> {
                        createPortraitVideoSection(sectionPos, section)
                    }
                    is TrendRanking.Section.Search -> {
                        createSearchSection(sectionPos, section)
                    }
                    is TrendRanking.Section.Trend -> {
                        createTrendSection(sectionPos, section)
                    }
                    is TrendRanking.Section.Digest -> {
                        createDigestSection(sectionPos, section)
                    }
                    else -> {
                        null
                    }
                }
            }
        // The snap flag is captured once here from the tablet check and is not recalculated later.
        val newState = TrendRankingUiState(sections, shouldSnapPage())
        viewModelScope.launch {
            mutableUiState.emit(newState)
        }
    }

    /**
     * Rebuilds each section with visited flags read again from the visited list; every other field
     * is kept through copy.
     */
    fun updateVisitedIfNeed() {
        viewModelScope.launch {
            // Both reads of uiState.value happen with no suspension between them, so they see the
            // same state.
            val template = uiState.value
            val updatedSections = uiState.value.sections.map {
                when (it) {
                    is Section.News -> it.copy(
                        article1 = it.article1.copy(isVisited = isUrlVisited(it.article1.linkUrl)),
                        article2 = it.article2.copy(isVisited = isUrlVisited(it.article2.linkUrl)),
                        article3 = it.article3.copy(isVisited = isUrlVisited(it.article3.linkUrl)),
                    )
                    is Section.Digest -> it.copy(
                        article1 = it.article1.copy(isVisited = isUrlVisited(it.article1.linkUrl)),
                        article2 = it.article2.copy(isVisited = isUrlVisited(it.article2.linkUrl)),
                        article3 = it.article3.copy(isVisited = isUrlVisited(it.article3.linkUrl)),
                    )
                    is Section.PortraitVideo -> it
                    is Section.Search -> it.copy(
                        article1 = it.article1.copy(isVisited = isUrlVisited(it.article1.linkUrl)),
                        article2 = it.article2.copy(isVisited = isUrlVisited(it.article2.linkUrl)),
                        article3 = it.article3.copy(isVisited = isUrlVisited(it.article3.linkUrl)),
                        article4 = it.article4.copy(isVisited = isUrlVisited(it.article4.linkUrl)),
                        article5 = it.article5.copy(isVisited = isUrlVisited(it.article5.linkUrl)),
                    )
                    is Section.Trend -> it.copy(
                        article1 = it.article1.copy(isVisited = isUrlVisited(it.article1.linkUrl)),
                        article2 = it.article2.copy(isVisited = isUrlVisited(it.article2.linkUrl)),
                        article3 = it.article3.copy(isVisited = isUrlVisited(it.article3.linkUrl)),
                    )
                    is Section.Video -> it.copy(
                        article1 = it.article1.copy(isVisited = isUrlVisited(it.article1.linkUrl)),
                        article2 = it.article2.copy(isVisited = isUrlVisited(it.article2.linkUrl)),
                        article3 = it.article3.copy(isVisited = isUrlVisited(it.article3.linkUrl)),
                    )
                }
            }

            // StateFlow skips a value equal to the current one, so collectors receive nothing when
            // no visited flag changed.
            mutableUiState.emit(template.copy(sections = updatedSections))
        }
    }

    data class TrendRankingUiState(
        val sections: List<Section>,
        val shouldSnapPage: Boolean
    ) {
        companion object {
            /**
             * This is the initial value of mutableUiState.
             */
            fun empty() = TrendRankingUiState(emptyList(), false)
        }
    }

    /**
     * Each subtype has a fixed number of typed article slots rather than a list. setData,
     * getLinksBySection and updateVisitedIfNeed each branch over every subtype, so a new subtype
     * has to be handled in all three.
     */
    sealed class Section {
        abstract val title: String
        abstract val updatedText: String
        abstract val readMoreUrl: String
        abstract val onReadMoreClick: (Section) -> Unit
        abstract val link: ScreenLink

        data class News(
            override val title: String,
            override val updatedText: String,
            override val readMoreUrl: String,
            val displayState: DisplayState,
            override val link: ScreenLink,
            val article1: Article.News,
            val article2: Article.News,
            val article3: Article.News,
            override val onReadMoreClick: (Section) -> Unit
        ) : Section()

        data class Trend(
            override val title: String,
            override val updatedText: String,
            override val readMoreUrl: String,
            val displayState: DisplayState,
            override val link: ScreenLink,
            val article1: Article.Trend,
            val article2: Article.Trend,
            val article3: Article.Trend,
            override val onReadMoreClick: (Section) -> Unit
        ) : Section()

        data class PortraitVideo(
            override val title: String,
            override val updatedText: String,
            override val readMoreUrl: String,
            val displayState: DisplayState,
            override val link: ScreenLink,
            val article1: Article.Video,
            val article2: Article.Video,
            val article3: Article.Video,
            override val onReadMoreClick: (Section) -> Unit
        ) : Section()

        data class Video(
            override val title: String,
            override val updatedText: String,
            override val readMoreUrl: String,
            val displayState: DisplayState,
            override val link: ScreenLink,
            val article1: Article.Video,
            val article2: Article.Video,
            val article3: Article.Video,
            override val onReadMoreClick: (Section) -> Unit
        ) : Section()

        data class Search(
            override val title: String,
            override val updatedText: String,
            override val readMoreUrl: String,
            val displayState: DisplayState,
            override val link: ScreenLink,
            val article1: Article.Search,
            val article2: Article.Search,
            val article3: Article.Search,
            val article4: Article.Search,
            val article5: Article.Search,
            override val onReadMoreClick: (Section) -> Unit
        ) : Section()

        data class Digest(
            override val title: String,
            override val updatedText: String,
            override val readMoreUrl: String,
            val displayState: DisplayState,
            override val link: ScreenLink,
            val article1: Article.News,
            val article2: Article.Trend,
            val article3: Article.Video,
            override val onReadMoreClick: (Section) -> Unit
        ) : Section()
    }

    /**
     * Every subtype holds the same onArticleClick lambda, which receives the clicked article
     * itself.
     */
    sealed class Article {
        abstract val linkUrl: String
        abstract val link: ScreenLink

        data class News(
            val text: String,
            override val linkUrl: String,
            val imageUrl: String,
            val cp: String,
            val serviceId: String,
            val contentId: String,
            val isOptimizedContent: Boolean,
            val isVisited: Boolean,
            override val link: ScreenLink,
            val onArticleClick: (Article) -> Unit
        ) : Article()

        /**
         * text is a CharSequence here and in Video, while News and Search use String.
         */
        data class Trend(
            val text: CharSequence,
            override val linkUrl: String,
            val imageUrl: String,
            val isAscending: Boolean,
            val tweetText: String,
            val hideImage: Boolean,
            val isVisited: Boolean,
            override val link: ScreenLink,
            val onArticleClick: (Article) -> Unit
        ) : Article()

        data class Video(
            val text: CharSequence,
            override val linkUrl: String,
            val imageUrl: String,
            val rt: String,
            val like: String,
            val isVisited: Boolean,
            override val link: ScreenLink,
            val onArticleClick: (Article) -> Unit
        ) : Article()

        data class Search(
            val text: String,
            override val linkUrl: String,
            val isVisited: Boolean,
            override val link: ScreenLink,
            val onArticleClick: (Article) -> Unit
        ) : Article()
    }

    /**
     * A one-off navigation request sent through events, carrying the ScreenLink of the item that
     * triggered it.
     */
    sealed class Event {
        data class NavigateBrowserEvent(val url: String, val link: ScreenLink) : Event()
        data class NavigateShannonPacificEvent(
            val url: String,
            val serviceId: String,
            val contentId: String,
            val link: ScreenLink
        ) : Event()

        data class NavigateTabEvent(val tabId: String, val link: ScreenLink) : Event()
    }

    /**
     * fontScale comes from the user's FontSizeType, scaled for tablet or phone.
     */
    data class DisplayState(val fontScale: Float, val isTablet: Boolean)

    class ViewModelFactory(private val domainRegistry: DomainRegistry) :
        ViewModelProvider.Factory {
        /**
         * Returns a new TrendRankingViewModel for whatever class is requested, cast to T without
         * checking modelClass.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return TrendRankingViewModel(domainRegistry) as T
        }
    }
}
