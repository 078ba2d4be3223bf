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
import jp.co.weltalin.android.yjtop.trainscheduletimer.compose.MyTrainScheduleTimerScreen

class MyTrainScheduleTimerFragment : Fragment() {
    private val viewModelFactory: MyTrainScheduleTimerViewModel.Factory = MyTrainScheduleDataSource()

    /**
     * Lazy, so the factory first runs during composition, once the fragment is attached and
     * createViewModel can read the activity's intent.
     */
    private val viewModel: MyTrainScheduleTimerViewModel by lazy {
        createViewModel(viewModelFactory = viewModelFactory)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // When the host is not a TrainScheduleTimerActivity, a new AssistLogger stands in, so the
        // screen still gets a controller.
        val controller = (requireContext() as? TrainScheduleTimerActivity)?.controller
            ?: AssistLogger(FeedbackListenerStore())

        controller.start()

        return ComposeView(requireContext()).apply {
            setContent {
                AppSurface {
                    // Everything composed below, including the screen, reads this controller
                    // through AssistTab2.provider().
                    CompositionLocalProvider(
                        AssistTab2.provider() provides controller
                    ) {
                        MyTrainScheduleTimerScreen(
                            viewModel = viewModel,
                            onBackClick = {
                                (activity as? TrainScheduleTimerNavigator)?.onBackRequested()
                            },
                            onOpenSearchStation = {
                                (activity as? TrainScheduleTimerNavigator)?.openSearchStation()
                            },
                            onLoginRequired = {
                                (activity as? TrainScheduleTimerNavigator)?.onLoginRequired()
                            }
                        )
                        val lifecycleOwner = LocalLifecycleOwner.current
                        // Keyed on the owner: a new owner re-registers, and leaving composition
                        // removes the observer.
                        DisposableEffect(lifecycleOwner) {
                            lifecycleOwner.lifecycle.addObserver(controller.observer())
                            onDispose {
                                lifecycleOwner.lifecycle.removeObserver(controller.observer())
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val controller = (requireContext() as? TrainScheduleTimerActivity)?.controller
            ?: AssistLogger(FeedbackListenerStore())
        controller.resume()
    }

    private fun createViewModel(viewModelFactory: MyTrainScheduleTimerViewModel.Factory): MyTrainScheduleTimerViewModel {
        return viewModelFactory.create(
            this,
            from = this.activity?.intent?.getStringExtra("TrainScheduleTimerActivityFrom").orEmpty(),
        )
    }
}
