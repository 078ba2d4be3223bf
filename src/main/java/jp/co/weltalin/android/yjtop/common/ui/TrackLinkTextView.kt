package jp.co.weltalin.android.yjtop.common.ui

import androidx.compose.ui.Modifier
import androidx.lifecycle.LifecycleOwner
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog

/**
 * Logs the view of a link text ([linkText]: its screen and link) each time the text [key] comes
 * into view while [shouldVisible] (the panel holding it is shown).
 */
fun Modifier.trackLinkTextView(
    key: Any,
    linkText: ClickLog,
    lifecycleOwner: LifecycleOwner,
    shouldVisible: Boolean,
) = performOnVisibility(
    key = key,
    lifecycleOwner = lifecycleOwner,
    viewInAction = {
        if (shouldVisible) ServiceLogger2.logView(ViewLog.create(linkText.spaceId, linkText.pageParams, linkText.link))
    },
)
