/*
 * Turns ViewPager into a carousel: with more than one page, the adapter reports Integer.MAX_VALUE
 * positions, and these fold onto pageCount real pages by modulo. A Handler timer advances the
 * pager with a fake drag that is animated across one view width. Pages come from a
 * PageEventListener, which also hears page selections and settles, and an optional PageIndicator
 * is told the page count and the current page. setPageCount must be called to install the adapter.
 * Window visibility, user drags and settle events start and stop the timer, and view state is
 * saved while the window is hidden.
 */
package jp.co.weltalin.android.yjtop.common.ui.carousel

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class AutoLoopViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    /**
     * createPageView receives the real page index (0 until pageCount), not the adapter position.
     */
    interface PageEventListener {
        fun createPageView(page: Int): View?
        fun onPageSelected(page: Int)
        fun onPageSettled(page: Int)

        /**
         * Default listener so listener is never null; its null page views make the adapter fall
         * back to blank Views.
         */
        class EmptyPageEventListener : PageEventListener {
            override fun createPageView(page: Int): View? {
                return null
            }

            override fun onPageSelected(page: Int) {
            }

            override fun onPageSettled(page: Int) {
            }
        }
    }

    companion object

    /**
     * pageCount is the number of real pages, while adapterCount is the number of positions the
     * adapter reports.
     */
    @set:JvmName("storePageCount")
    private var pageCount = 0
    private var currentPosition = 0
    private var adapterCount = 0
    private var indicator: PageIndicator? = null
    private var listener: PageEventListener = PageEventListener.EmptyPageEventListener()
    /**
     * Non-null only while auto-looping is active; startAutoLoop treats null as "not running".
     */
    private var handler: Handler? = null
    val disableAutoLoop = false
    val disableScrollHorizontally = false
    private var savedState: Parcelable? = null
    /**
     * While a finger is down, animateSlide is skipped for that tick, but the timer keeps
     * rescheduling itself.
     */
    private var touching = false
    private var pageSwitchDuration = 500
    private var pageSwitchInterval = 5000
    /**
     * Pixels already dragged by the running slide animation; a nonzero value means a slide is in
     * progress.
     */
    private var scrollOffset = 0
    private val pageChangeListener: OnPageChangeListener = PageChangeListener()

    private inner class LoopPagerAdapter : PagerAdapter() {

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            return adapterCount
        }

        override fun getItemPosition(obj: Any): Int {
            // POSITION_NONE makes every page be recreated on notifyDataSetChanged.
            return POSITION_NONE
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return listener.createPageView(toRealPosition(position))?.also {
                // A view that already has a parent is not added again, since ViewGroup rejects a
                // child that already has a parent.
                if (it.parent == null) {
                    container.addView(it)
                }
            } ?: View(context)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }
    }

    /**
     * This is a getter, so each access builds a new Runnable; pending callbacks are therefore
     * cleared with removeCallbacksAndMessages(null) rather than by instance. Each run reposts
     * itself, so one post keeps the loop going until the handler is cleared.
     */
    private val runnable get() = object : Runnable {
        override fun run() {
            if (!touching) animateSlide()
            handler?.postDelayed(this, pageSwitchInterval.toLong())
        }
    }

    /**
     * Folds an adapter position onto a real page: for example, position 7 with 3 pages gives page
     * 1.
     */
    private fun toRealPosition(pos: Int): Int {
        return pos % pageCount
    }

    private fun animateSlide() {
        // Returns early if a slide is already running or the fake drag cannot begin.
        if (scrollOffset != 0 || !beginFakeDrag()) return

        ValueAnimator.ofInt(0, width).also {
            it.duration = pageSwitchDuration.toLong()
            it.interpolator = AccelerateDecelerateInterpolator()
            it.addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                    if (isFakeDragging) {
                        endFakeDrag()
                    }
                    scrollOffset = 0
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (isFakeDragging) {
                        endFakeDrag()
                    }
                    scrollOffset = 0
                }

                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
            it.addUpdateListener { animation: ValueAnimator ->
                val value = animation.animatedValue as Int
                // The animated value rises from 0 to width, so each delta is negative and drags
                // left by the newly covered pixels, moving one full page width toward the next
                // item.
                val delta = (scrollOffset - value).toFloat()
                scrollOffset = value
                try {
                    if (isFakeDragging) {
                        fakeDragBy(delta)
                    }
                } catch (e: NullPointerException) {
                    // ignore
                } catch (e: IndexOutOfBoundsException) {
                    // ignore
                }
            }
        }.start()
    }

    private fun notifyIndicator() {
        indicator?.updatePages(pageCount, currentPosition)
    }

    override fun canScrollHorizontally(direction: Int): Boolean {
        return if (disableScrollHorizontally) true else super.canScrollHorizontally(direction)
    }

    fun getIndicator(): PageIndicator? {
        return indicator
    }

    fun getListener(): PageEventListener {
        return listener
    }

    fun getPageSwitchDuration(): Int {
        return pageSwitchDuration
    }

    fun getPageSwitchInterval(): Int {
        return pageSwitchInterval
    }

    fun setPageCount(pageNum: Int) {
        removeAllViews()
        pageCount = pageNum
        // Zero pages stop the timer and detach the adapter, and adapterCount is left as it was.
        if (pageNum == 0) {
            stopAutoLoop()
            adapter = null
            return
        }
        // One page gives one position and no looping; otherwise, because disableAutoLoop is
        // declared false, the adapter claims Integer.MAX_VALUE positions.
        adapterCount = if (pageNum == 1) 1 else
            if (disableAutoLoop) pageNum
            else Integer.MAX_VALUE

        adapter = LoopPagerAdapter()
        // Removing the listener first keeps repeated calls from registering it twice.
        removeOnPageChangeListener(pageChangeListener)
        addOnPageChangeListener(pageChangeListener)
        // In the looping branch the start item is a multiple of pageNum, so it maps to real page
        // 0: with 3 pages, 2147483647 / 3 / 2 * 3 = 1073741823, and 1073741823 % 3 = 0.
        if (disableAutoLoop) {
            currentItem = 0
            notifyIndicator()
        } else {
            // start in the middle so the pager can loop in both directions
            currentItem = Integer.MAX_VALUE / pageNum / 2 * pageNum
        }
    }

    fun setIndicator(indicator: PageIndicator?): AutoLoopViewPager {
        this.indicator = indicator
        return this
    }

    fun setListener(listener: PageEventListener): AutoLoopViewPager {
        this.listener = listener
        return this
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // A touch ends any running auto slide, so the finger takes over from the fake
                // drag.
                if (isFakeDragging) {
                    endFakeDrag()
                }
                touching = true
            }
            MotionEvent.ACTION_MOVE -> {
                touching = true
            }
            MotionEvent.ACTION_UP -> {
                touching = false
            }
            MotionEvent.ACTION_CANCEL -> touching = false
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Restores the state captured when the window was hidden, then resumes the timer; hiding
        // stops the timer before saving.
        if (visibility == View.VISIBLE) {
            savedState?.let {
                onRestoreInstanceState(it)
                savedState = null
            }
            startAutoLoop()
        } else {
            stopAutoLoop()
            savedState = onSaveInstanceState()
        }
    }

    private inner class PageChangeListener : OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // Any movement clears pending ticks but leaves handler set, so startAutoLoop would not
            // repost; the IDLE branch below reposts instead.
            handler?.let {
                if (positionOffset != 0f) it.removeCallbacksAndMessages(null)
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            when (state) {
                ViewPager.SCROLL_STATE_IDLE -> {
                    listener.onPageSettled(currentPosition)
                    handler?.postDelayed(runnable, pageSwitchInterval.toLong())
                    // If the handler was cleared, for example by a drag, a new one is started.
                    handler ?: startAutoLoop()
                }
                ViewPager.SCROLL_STATE_DRAGGING -> stopAutoLoop()
                ViewPager.SCROLL_STATE_SETTLING -> startAutoLoop()
            }
        }

        override fun onPageSelected(position: Int) {
            // Adapter positions are folded to real pages before they reach the listener and the
            // indicator.
            currentPosition = toRealPosition(position)
            listener.onPageSelected(currentPosition)
            notifyIndicator()
        }
    }

    fun setPageSwitchDuration(duration: Int): AutoLoopViewPager {
        pageSwitchDuration = duration
        return this
    }

    fun setPageSwitchInterval(interval: Int): AutoLoopViewPager {
        pageSwitchInterval = interval
        return this
    }

    fun startAutoLoop() {
        // Does nothing when a timer already runs, when there are fewer than two pages, or when the
        // interval is not positive.
        if (handler == null && pageCount > 1 && pageSwitchInterval > 0) {
            Handler().let {
                it.postDelayed(runnable, pageSwitchInterval.toLong())
                handler = it
            }
        }
    }

    fun stopAutoLoop() {
        touching = false
        handler?.apply {
            removeCallbacksAndMessages(null)
            handler = null
        }
    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item)
        // Every programmatic page change also tries to start the timer, which does nothing when
        // one is already running.
        startAutoLoop()
    }
}
