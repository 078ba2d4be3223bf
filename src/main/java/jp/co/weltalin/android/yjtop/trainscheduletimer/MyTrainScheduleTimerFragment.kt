/*
 * Shows the train schedule timer screen inside a fragment by hosting a Compose tree. It wires in a
 * lazily created view model, navigation callbacks that go to the host activity, and an assist
 * logger. The logger is the host activity's controller when the context is a
 * TrainScheduleTimerActivity, otherwise a new AssistLogger. It is provided through
 * LocalAssistLogger, and its lifecycle observer follows the composition's lifecycle owner.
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
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.trainscheduletimer.compose.MyTrainScheduleTimerScreen

class MyTrainScheduleTimerFragment : Fragment() {
    /**
     * Built on first use, which happens during composition, once the fragment has an activity
     * whose intent createViewModel reads.
     */
    private val viewModel: MyTrainScheduleTimerViewModel by lazy {
        createViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The safe cast means any other host gets a fresh AssistLogger, so a logger always exists
        // for the composition local and observer below.
        val controller = (requireContext() as? TrainScheduleTimerActivity)?.controller
            ?: AssistLogger(AssistLogScreen())

        return ComposeView(requireContext()).apply {
            setContent {
                AppSurface {
                    CompositionLocalProvider(
                        LocalAssistLogger provides controller
                    ) {
                        // Each navigation lambda does nothing if the activity is absent or does
                        // not implement TrainScheduleTimerNavigator.
                        MyTrainScheduleTimerScreen(
                            viewModel = viewModel,
                            navigateToBack = {
                                (activity as? TrainScheduleTimerNavigator)?.onBackRequested()
                            },
                            navigateToSearchStation = {
                                (activity as? TrainScheduleTimerNavigator)?.openSearchStation()
                            },
                            navigateLogin = {
                                (activity as? TrainScheduleTimerNavigator)?.onLoginRequired()
                            }
                        )
                        val lifecycleOwner = LocalLifecycleOwner.current
                        // Keyed on lifecycleOwner: if the owner changes, the observer is removed
                        // from the old lifecycle before being added to the new one.
                        DisposableEffect(lifecycleOwner) {
                            lifecycleOwner.lifecycle.addObserver(controller.lifecycleObserver)
                            onDispose {
                                lifecycleOwner.lifecycle.removeObserver(controller.lifecycleObserver)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun createViewModel(): MyTrainScheduleTimerViewModel {
        // A missing activity or extra gives an empty from value via orEmpty. The fragment-scoped
        // provider reuses an existing view model, so the factory only matters on first creation.
        val viewModelFactory = MyTrainScheduleTimerViewModel.Factory(
            DomainRegistry.ensureInstance().loginService,
            from = this.activity?.intent?.getStringExtra("TrainScheduleTimerActivityFrom").orEmpty(),
        )
        return ViewModelProvider(this, viewModelFactory)[MyTrainScheduleTimerViewModel::class.java]
    }
}
