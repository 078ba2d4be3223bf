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
import jp.co.weltalin.android.yjtop.assist.AssistLogger
import jp.co.weltalin.android.yjtop.assist.FeedbackListenerStore
import jp.co.weltalin.android.yjtop.common.ui.compose.AppSurface
import jp.co.weltalin.android.yjtop.trainscheduletimer.compose.TrainScheduleTimerSearchStationScreen

/**
 * Station search screen; forwards back and station picks to a host activity that implements
 * TrainScheduleTimerNavigator.
 */
class TrainScheduleTimerSearchStationFragment : Fragment() {

    private val viewModelProvider: ViewModelCreator = HeaderUiState()
    /**
     * Lazy, so the view model is only created on first use, after the fragment is attached.
     */
    private val viewModel: TrainScheduleTimerSearchStationViewModel by lazy { viewModelProvider.create(this) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Falls back to a standalone logger when not hosted by TrainScheduleTimerActivity
        val logger = (requireContext() as? TrainScheduleTimerActivity)?.controller
            ?: AssistLogger(FeedbackListenerStore())
        // Prepared before composition so the logger is ready once AssistTab exposes it.
        logger.prepare()

        return ComposeView(requireContext()).apply {
            setContent {
                AppSurface {
                    CompositionLocalProvider(
                        AssistTab provides logger
                    ) {
                        val onBackRequested = ::closeHost
                        val onStationSelected = ::selectStation
                        TrainScheduleTimerSearchStationScreen(viewModel, onBackRequested, onStationSelected)
                        val lifecycleOwner = LocalLifecycleOwner.current
                        // Keyed on the lifecycle owner: a new owner drops the old observer and
                        // registers on the new one. Removal relies on lifecycleObserver()
                        // returning an equal instance.
                        DisposableEffect(lifecycleOwner) {
                            lifecycleOwner.lifecycle.addObserver(logger.lifecycleObserver())
                            onDispose {
                                lifecycleOwner.lifecycle.removeObserver(logger.lifecycleObserver())
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        ((requireContext() as? TrainScheduleTimerActivity)?.controller
            ?: AssistLogger(FeedbackListenerStore())).resume()
    }

    /**
     * No-op when the host activity is not a TrainScheduleTimerNavigator.
     */
    private fun closeHost() {
        (activity as? TrainScheduleTimerNavigator)?.onBackRequested()
    }

    private fun selectStation(code: String, name: String) {
        (activity as? TrainScheduleTimerNavigator)?.onStationSelected(code, name)
    }
}
