/*
 * Shows the search direction screen in Compose for the station code and name passed as fragment
 * arguments. The view model is built once per fragment instance from the activity's origin extra
 * and is refreshed with the station each time the view is created. Taps on the screen reach the
 * host through the navigator interface, and a logger is supplied to the composition through a
 * composition local.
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
import jp.co.weltalin.android.yjtop.trainscheduletimer.compose.TrainScheduleTimerSearchDirectionScreen

class TrainScheduleTimerSearchDirectionFragment : Fragment() {

    private val viewModel by lazy { createViewModel() }

    private fun createViewModel(): TrainScheduleTimerSearchDirectionViewModel {
        // A missing intent or extra yields an empty origin instead of null.
        val from = activity?.intent?.getStringExtra("TrainScheduleTimerActivityFrom") ?: ""
        return ViewModelProvider(this, TrainScheduleTimerSearchDirectionViewModel.Factory(from))[TrainScheduleTimerSearchDirectionViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Missing arguments become empty strings, so refresh always receives non-null values.
        val stationCode = arguments?.getString("station_code").orEmpty()
        val stationName = arguments?.getString("station_name").orEmpty()
        viewModel.refresh(stationCode, stationName)

        // Outside TrainScheduleTimerActivity a new logger is built.
        val activityController = (requireContext() as? TrainScheduleTimerActivity)?.controller
            ?: AssistLogger(AssistLogScreen())

        return ComposeView(requireContext()).apply {
            setContent {
                AppSurface {
                    CompositionLocalProvider(
                        LocalAssistLogger provides activityController,
                    ) {
                        // The safe casts make both navigation callbacks do nothing when the host
                        // activity is not a navigator.
                        TrainScheduleTimerSearchDirectionScreen(
                            viewModel = viewModel,
                            navigateToMyTrainScheduleTimer = {
                                (activity as? TrainScheduleTimerNavigator)?.openMyTrainScheduleTimer()
                            },
                            navigateToBack = { (activity as? TrainScheduleTimerNavigator)?.onBackRequested() },
                        )

                        val lifecycleOwner = LocalLifecycleOwner.current
                        // Because the effect is keyed on the lifecycle owner, a new owner first
                        // removes the observer from the old lifecycle and then adds it to the new
                        // one. Disposal also removes it, so the logger's observer is not left
                        // registered.
                        DisposableEffect(lifecycleOwner) {
                            lifecycleOwner.lifecycle.addObserver(activityController.lifecycleObserver)
                            onDispose {
                                lifecycleOwner.lifecycle.removeObserver(activityController.lifecycleObserver)
                            }
                        }
                    }
                }
            }
        }
    }

    companion object
}
