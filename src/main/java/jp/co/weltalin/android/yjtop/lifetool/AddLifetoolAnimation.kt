/*
 * Adds a registered tool to the adapter after a 300 ms pause. When the edit balloon should not
 * show, it clears pending logs and stops. Otherwise it waits another 300 ms, fades the promo
 * balloon in at the last item's view, and then stores and sends the balloon's view logs.
 */
package jp.co.weltalin.android.yjtop.lifetool

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.domain.model.Discovery
import jp.co.weltalin.android.yjtop.domain.model.LifetoolCustomizeBalloon
import jp.co.weltalin.android.yjtop.domain.model.tool.Lifetool
import kotlinx.coroutines.CoroutineScope

private suspend fun LifetoolFragment.addLifetoolAnimation(
    scope: CoroutineScope,
    recyclerView: RecyclerView,
    adapter: LifetoolAdapter,
    delay: suspend CoroutineScope.(Long) -> Unit,
    registeredTool: Triple<Lifetool, Int, List<Discovery.Horoscope>>,
    shouldShowToolEditBalloon: Boolean,
    balloonView: LifetoolCustomizePromoBalloonView,
    balloon: LifetoolCustomizeBalloon
) {
    // This runs before addTool, so the index is the last item before the new tool; on an empty
    // adapter it is -1.
    recyclerView.ToolSettingViewModelProvider(adapter.itemCount - 1)
    scope.delay(300L)
    adapter.addTool(registeredTool)
    // itemCount is read again after addTool, so this index counts the added tool.
    recyclerView.x1(adapter.itemCount - 1)

    if (!shouldShowToolEditBalloon) {
        clearPendingLogsFrom()
        return
    }

    scope.delay(300L)

    val lastPosition: Int = adapter.itemCount - 1
    // If the layout manager is missing or S returns null, anchorCenterX stays null and
    // showToolEdit receives null.
    val anchorView: View? = recyclerView.layoutManager?.S(lastPosition)
    // Example: x = 100 and width = 51 give 125.5F, because dividing by 2F keeps the half pixel.
    val anchorCenterX: Float? = anchorView?.run {
        x + width / 2F
    }

    balloonView.apply {
        visibility = View.VISIBLE
        // Setting alpha to 0 first makes the 300 ms animation start from fully transparent.
        alpha = 0f
        showToolEdit(anchorCenterX)
        animate().alpha(1f).setDuration(300L).start()
    }

    clearPendingLogsFrom()
    getScreen7().logs()
        .balloonLogs(balloon)
        .also {
            setToolEditLogListOf(it)
        }
    // The logs are read back after being stored, and logView runs only when the stored list is
    // non-null.
    getToolEditLogList()
        ?.let {
            getServiceLoggerOf().logView(it)
        }
}
