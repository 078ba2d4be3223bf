/*
 * Shows and hides a typhoon panel inside the radar screen's action sheet as the radar mode enters
 * or leaves TYPHOON. On entry it builds the sheet view if needed, adds it to the action sheet and
 * starts four collectors: layer set, typhoon detail, sheet motion and toolbar fade. Their jobs are
 * kept in a list that exit cancels before dropping the binding. Detail updates fill the pager,
 * tabs, title and time, and report the allowed sheet heights through heightRequest. Sheet motion
 * crossfades the collapsed title against the expanded pager, and settling, page changes and detail
 * updates each recompute the view model's layerId from the current page.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet


import jp.co.weltalin.android.weather.feature.common.ui.LifecycleCollector
import jp.co.weltalin.android.weather.feature.radar.databinding.TyphoonSheetBinding
import jp.co.weltalin.android.weather.feature.radar.impl.model.TyphoonInfo
import jp.co.weltalin.android.weather.feature.radar.databinding.ActivityRadarBinding


import android.text.format.DateFormat
import android.widget.FrameLayout

import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.log.radar.RadarLogger
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.TyphoonViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.typhoon.TyphoonPagerAdapter

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * heightRequest receives the height to use now plus the full list of heights the sheet may snap
 * to.
 */
internal class TyphoonSheetController(
  private val activity: FragmentActivity,
  activityBinding: ActivityRadarBinding,
  private val motionDataStream: Flow<ActionSheetManager.MotionData>,
  private val toolbarFadeStream: Flow<Float>,
  private val heightRequest: (ActionSheetManager.SheetHeight, List<ActionSheetManager.SheetHeight>) -> Unit,
) {
  /**
   * These view models are scoped to the activity, so this controller shares their instances with
   * the rest of the radar screen.
   */
  private val radarViewModel by activity.viewModels<RadarViewModel>()
  private val typhoonViewModel by activity.viewModels<TyphoonViewModel>()
  private val radarLogger by activity.viewModels<RadarLogger>()

  private val actionSheet = activityBinding.actionSheet

  /**
   * One params object is reused for every attach, filling the action sheet.
   */
  private val layoutParams = FrameLayout.LayoutParams(
    FrameLayout.LayoutParams.MATCH_PARENT,
    FrameLayout.LayoutParams.MATCH_PARENT,
  )

  /**
   * Non-null only while typhoon mode is attached; every callback uses it as a guard, so late
   * emissions after removal do nothing.
   */
  private var sheetBinding: TyphoonSheetBinding? = null
  /**
   * Stays at the value from the last detail update; attachSheet reads it before any new detail
   * arrives.
   */
  private var isEmpty = true
  private var hasMultipleItems = false

  private val jobs = mutableListOf<Job>()

  fun start() {
    LifecycleCollector.collect(radarViewModel.modeTransitions(), activity) { transition ->
      val from = transition.previous
      val to = transition.next
      // Removal runs before attach, so a TYPHOON to TYPHOON transition tears down the old view and
      // jobs and then attaches a fresh binding.
      if (from == RadarMode.TYPHOON) {
        // 台風から別モードに切り替わるので表示を消す
        removeSheetView()
      }

      if (to == RadarMode.TYPHOON) {
        // 台風モードに切り替わるので表示をつける
        attachSheet()
      }
    }
  }

  /**
   * Takes one snapshot of the motion stream. When the sheet is collapsed it returns "". Otherwise
   * it returns the id of the detail at the current pager page, but only when that detail's number
   * parses as an Int: number "12" yields its id, a non-numeric number or a missing detail yields
   * "".
   */
  private suspend fun TyphoonSheetBinding.selectedTyphoonNumber(): String =
    motionDataStream.first().let {
      if (it.position == 0) {
        // collapsedの時には取得しない
        return@let ""
      }

      typhoonViewModel.getLatestDetail()?.details?.getOrNull(
        viewPager.currentItem,
      )?.takeIf { detail -> detail.number.toIntOrNull() != null }?.id ?: ""
    }

  /**
   * Both branches start at SMALL; an empty result locks the sheet to SMALL, while data also allows
   * LARGE and FULL.
   */
  private fun updateSheetHeight() {
    if (isEmpty) {
      val sheetHeight = ActionSheetManager.SheetHeight.SMALL
      heightRequest(
        sheetHeight,
        listOf(sheetHeight),
      )
    } else {
      val sheetHeight = ActionSheetManager.SheetHeight.SMALL
      heightRequest(
        sheetHeight,
        listOf(
          sheetHeight,
          ActionSheetManager.SheetHeight.LARGE,
          ActionSheetManager.SheetHeight.FULL,
        ),
      )
    }
  }

  private fun requestTyphoonReload() {
    typhoonViewModel.fetchDetail()
  }

  private fun onMotionDataChanged(motionData: ActionSheetManager.MotionData) {
    sheetBinding?.let {
      // Counts as an expand only once the sheet has settled at position 2.
      if (motionData.isIdle && motionData.position == 2) {
        radarViewModel.experiencedExpandTyphoon()
      }

      // Worked values: at position 0 offset 0.4, the pager, tab and shadow get alpha 0.4, the
      // title and time get 0.6, and the background gets 0.4. At position 1 offset 0.4, the
      // background gets 0.6 and the pager 1.
      val isCollapsed = motionData.position == 0 && motionData.offset == 0F
      it.typhoonTab.isVisible = hasMultipleItems && !isCollapsed
      it.typhoonShadow.isVisible = hasMultipleItems && !isCollapsed

      val alpha = if (motionData.position == 0) {
        motionData.offset
      } else {
        1F
      }
      it.typhoonTime.alpha = 1F - alpha
      it.typhoonText.alpha = 1F - alpha
      it.typhoonTab.alpha = alpha
      it.typhoonShadow.alpha = alpha
      it.viewPager.alpha = alpha

      // 0-1での背景の透過度を計算
      it.background.alpha = when (motionData.position) {
        0 -> motionData.offset
        1 -> 1 - motionData.offset
        else -> 0F
      }

      // scrollable
      typhoonViewModel.setScrollable(motionData.position + motionData.offset > 1)

      // layerId is recomputed only when motion stops; a coroutine is needed because the lookup
      // suspends on the motion stream.
      if (motionData.isIdle) {
        activity.lifecycleScope.launch {
          typhoonViewModel.layerId = it.selectedTyphoonNumber()
        }
      }
    }
  }

  private fun onToolbarFadeChanged(alpha: Float) {
    sheetBinding?.let {
      it.actionSheetThumb.alpha = 1F - alpha
    }
  }

  private fun onTyphoonDetailChanged(result: TyphoonInfo?) {
    sheetBinding?.let {
      val adapter = it.viewPager.adapter as TyphoonPagerAdapter
      // A null result resets both flags, so the sheet returns to SMALL only, and the message is
      // pinned to the parent top.
      if (result == null) {
        isEmpty = true
        hasMultipleItems = false
        it.typhoonText.setText(R.string.typhoon_no_info)

        val params = it.typhoonText.layoutParams as ConstraintLayout.LayoutParams
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        it.typhoonText.layoutParams = params

        adapter.submitItems(emptyList())
        it.actionSheetThumb.isInvisible = true // 0件のときは見せない
        it.typhoonTime.text = ""
      } else {
        isEmpty = result.details.isEmpty()
        hasMultipleItems = result.details.size > 1

        val title = result.title
        it.typhoonText.text = title

        // The selection index is read before and after submitting. The pager is moved only when
        // the index changed, is valid, and there are at least two pages.
        val oldSelectedIndex = adapter.selectedIndex.also {
          adapter.submitItems(result.details)
        }
        val newSelectedIndex = adapter.selectedIndex
        if (oldSelectedIndex != newSelectedIndex && newSelectedIndex >= 0) {
          if (result.details.size >= 2) {
            it.viewPager.currentItem = newSelectedIndex
          }
        }

        // タブモードを更新
        it.typhoonTab.tabMode = if (result.details.size > 3) {
          TabLayout.MODE_AUTO
        } else {
          TabLayout.MODE_FIXED
        }

        // ハンドルの表示・非表示を更新
        it.actionSheetThumb.isInvisible = isEmpty

        val condition = result.details.firstOrNull()

        // 時間の設定
        condition?.forecasts?.firstOrNull()?.time?.let { time ->
          it.typhoonTime.isVisible = true
          it.typhoonTime.text = DateFormat
            .format(activity.getString(R.string.typhoon_time_format), time)

          (
            it.typhoonText
              .layoutParams as ConstraintLayout.LayoutParams
            )
            .let { params ->
              params.topToTop = ConstraintLayout.LayoutParams.UNSET
              it.typhoonText.layoutParams = params
            }
        } ?: run {
          it.typhoonTime.isGone = true
          it.typhoonTime.text = ""

          (
            it.typhoonText
              .layoutParams as ConstraintLayout.LayoutParams
            )
            .let { params ->
              params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
              it.typhoonText.layoutParams = params
            }
        }

        // ログ送信
        val selectedId = result.details.getOrNull(newSelectedIndex)?.id ?: ""
        radarLogger.tabLogger.logTyphoonSelected(selectedId, result.details.size)
      }

      // Runs for both the null and non-null branches so the allowed heights always follow isEmpty.
      updateSheetHeight()

      activity.lifecycleScope.launch {
        typhoonViewModel.layerId = it.selectedTyphoonNumber()
      }
    }
  }

  /**
   * Does nothing when no sheet is attached. The adapter is cleared before the view is removed, and
   * all collectors are cancelled so none write to a dropped binding.
   */
  private fun removeSheetView() {
    sheetBinding?.let {
      it.viewPager.adapter = null

      actionSheet.removeView(it.root)

      // 購読していたJobもキャンセル
      jobs.forEach { job -> job.cancel() }
      jobs.clear()

      sheetBinding = null
    }
  }

  /**
   * Heights are requested before the view is added, using whatever isEmpty the last detail left.
   */
  private fun attachSheet() {
    updateSheetHeight()

    actionSheet.addView(inflateSheetBinding().root, layoutParams)

    // 購読開始
    LifecycleCollector.collect(typhoonViewModel.observeLayerSet(), activity) {
      requestTyphoonReload()
    }.let(jobs::add)
    LifecycleCollector.collect(typhoonViewModel.observeDetail(), activity) {
      onTyphoonDetailChanged(it)
    }.let(jobs::add)
    LifecycleCollector.collect(motionDataStream, activity) {
      onMotionDataChanged(it)
    }.let(jobs::add)
    LifecycleCollector.collect(toolbarFadeStream, activity) {
      onToolbarFadeChanged(it)
    }.let(jobs::add)
  }

  /**
   * Returns the existing binding if there is one. Otherwise it inflates with attachToRoot false,
   * because attachSheet adds the root itself, and configures the pager once.
   */
  private fun inflateSheetBinding(): TyphoonSheetBinding = requireNotNull(
    sheetBinding ?: run {
      sheetBinding = TyphoonSheetBinding
        .inflate(
          activity.layoutInflater,
          actionSheet,
          false,
        ).apply {
          setUpSheetView(this)
        }
      sheetBinding
    },
  )

  private fun setUpSheetView(binding: TyphoonSheetBinding) {
    // ViewPagerの設定
    val adapter = TyphoonPagerAdapter(activity)
    binding.viewPager.adapter = adapter
    // The mediator creates one tab per adapter page and keeps tab and page selection in sync.
    TabLayoutMediator(binding.typhoonTab, binding.viewPager) { tab, position ->
      bindTab(adapter, tab, position)
    }.attach()
    binding.viewPager.registerOnPageChangeCallback(
      object : ViewPager2.OnPageChangeCallback() {
        // Each page change recomputes layerId for the newly shown typhoon.
        override fun onPageSelected(position: Int) {
          activity.lifecycleScope.launch {
            typhoonViewModel.layerId = binding.selectedTyphoonNumber()
          }
        }
      },
    )
  }

  /**
   * Number "12" becomes "12号"; a number that does not parse, such as "T-A", is shown unchanged.
   */
  private fun bindTab(
    adapter: TyphoonPagerAdapter,
    tab: TabLayout.Tab,
    position: Int,
  ) {
    // 台風番号がInt型に変換できない場合はそのままテキストに表示、
    // できる場合は番号としてフォーマットして表示
    val text = adapter.detailAt(position).number.let { id ->
      id.toIntOrNull()?.let { "${id}号" } ?: id
    }
    tab.text = text
    // Tab taps are logged by position.
    tab.view.setOnClickListener {
      radarLogger.tabLogger.logTabSelected(position)
    }
    // A long press is forwarded as a click, so it selects the tab and is logged the same way.
    tab.view.setOnLongClickListener { view ->
      view.performClick()
    }
  }
}
