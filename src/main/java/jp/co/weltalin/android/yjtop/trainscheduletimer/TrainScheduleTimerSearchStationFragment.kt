/*
 * Hosts the station-search screen in Compose inside a fragment. The screen's back and
 * station-selection callbacks are forwarded to the hosting activity when it implements
 * TrainScheduleTimerNavigator. An assist logger is provided to the composition: the activity's
 * controller when the context is a TrainScheduleTimerActivity, otherwise a fresh AssistLogger.
 * That logger's lifecycle observer stays attached to the composition's lifecycle owner while the
 * content is composed.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.android.yjtop.assist.AssistLogScreen
import jp.co.weltalin.android.yjtop.assist.AssistLogger
import jp.co.weltalin.android.yjtop.assist.LocalAssistLogger
import jp.co.weltalin.android.yjtop.common.ui.compose.AppSurface
import jp.co.weltalin.android.yjtop.trainscheduletimer.compose.TrainScheduleTimerSearchStationScreen

class TrainScheduleTimerSearchStationFragment : Fragment() {

    /**
     * Lazy, so the provider is first queried when the composition reads it; the ViewModel is
     * scoped to this fragment and its Factory supplies the repository.
     */
    private val viewModel: TrainScheduleTimerSearchStationViewModel by lazy {
        ViewModelProvider(this, TrainScheduleTimerSearchStationViewModel.Factory())[TrainScheduleTimerSearchStationViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Falls back to a standalone logger when not hosted by TrainScheduleTimerActivity
        val logger = (requireContext() as? TrainScheduleTimerActivity)?.controller
            ?: AssistLogger(AssistLogScreen())

        return ComposeView(requireContext()).apply {
            setContent {
                AppSurface {
                    CompositionLocalProvider(
                        LocalAssistLogger provides logger
                    ) {
                        // Method references keep the screen free of fragment and activity types;
                        // both forward to the activity.
                        val onBackRequested = ::closeHost
                        val onStationSelected = ::selectStation
                        TrainScheduleTimerSearchStationScreen(viewModel, onBackRequested, onStationSelected)
                        val lifecycleOwner = LocalLifecycleOwner.current
                        // Keyed on the lifecycle owner: a new owner drops the old observer and
                        // registers on the new one.
                        DisposableEffect(lifecycleOwner) {
                            lifecycleOwner.lifecycle.addObserver(logger.lifecycleObserver)
                            onDispose {
                                lifecycleOwner.lifecycle.removeObserver(logger.lifecycleObserver)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the fragment has no activity or the activity is not a
     * TrainScheduleTimerNavigator.
     */
    private fun closeHost() {
        (activity as? TrainScheduleTimerNavigator)?.onBackRequested()
    }

    /**
     * The station code and name are passed through unchanged.
     */
    private fun selectStation(code: String, name: String) {
        (activity as? TrainScheduleTimerNavigator)?.onStationSelected(code, name)
    }
}
