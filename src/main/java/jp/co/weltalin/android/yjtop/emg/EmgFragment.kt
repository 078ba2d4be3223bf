package jp.co.weltalin.android.yjtop.emg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.appnativeemg.appnativeemg.EmgViews
import jp.co.weltalin.android.appnativeemg.appnativeemg.EmgWebViewActivity
import jp.co.weltalin.android.appnativeemg.appnativeemg.EmgsLoader
import jp.co.weltalin.android.appnativeemg.listener.EmgsViewListener
import jp.co.weltalin.android.appnativeemg.model.Emg
import jp.co.weltalin.android.appnativeemg.model.EmgCloseEvent
import jp.co.weltalin.android.appnativeemg.model.EmgsData
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.home.event.LoadEventMessage
import jp.co.weltalin.android.yjtop.home.event.LoadEventResult
import jp.co.weltalin.android.yjtop.home.event.RefreshEvent
import jp.co.weltalin.android.yjtop.home.event.ViewVisibilityEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The emergency notices above the home's feed (the library's [EmgViews]: up to three levels), read from the
 * emergency server ([EmgsLoader]) on each return to Home and on pull to refresh. Like the home's other parts it
 * posts [LoadEventMessage] when a load starts and [LoadEventResult] of [LoadEvent.Type.EMG] with whether a notice
 * shows when it ends (the home's promotions wait for it), and [ViewVisibilityEvent] of [ViewVisibilityEvent.View.EMG].
 * A notice's tap opens its page, its close button hides it.
 */
class EmgFragment : Fragment(), EmgsViewListener {

    private var emgViews: EmgViews? = null
    private var disposable: Disposable = Disposables.disposed()
    private val eventBus: EventBus get() = EventBus.getDefault()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        EmgViews(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            setEmgsViewListener(this@EmgFragment)
        }.also { emgViews = it }

    override fun onResume() {
        super.onResume()
        eventBus.register(this)
        load()
    }

    override fun onPause() {
        eventBus.unregister(this)
        disposable.dispose()
        super.onPause()
    }

    override fun onDestroyView() {
        emgViews = null
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) = load()

    /** Without an emergency server nothing is asked for: no notice, and the load is reported all the same. */
    private fun load() {
        eventBus.post(LoadEventMessage(LoadEvent.Type.EMG))
        disposable.dispose()
        val url = EmgsLoader.configuredUrl()
        val emgs = if (url == null) Single.just(EmgsData(null, null, null)) else Single.fromCallable { EmgsLoader().load(url) }
        disposable = emgs.subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
            .subscribe({
                show(it)
                eventBus.post(LoadEventResult.success(LoadEvent.Type.EMG, emgViews?.hasVisibleEmg() == true))
            }, {
                show(null)
                eventBus.post(LoadEventResult.failure(LoadEvent.Type.EMG, it))
            })
    }

    private fun show(emgs: EmgsData?) {
        val views = emgViews ?: return
        views.bindEmgs(emgs)
        postVisibility(views.hasVisibleEmg())
    }

    private fun postVisibility(shown: Boolean) = eventBus.post(
        if (shown) ViewVisibilityEvent.shown(ViewVisibilityEvent.View.EMG) else ViewVisibilityEvent.hidden(ViewVisibilityEvent.View.EMG)
    )

    override fun onClickEmg(level: Int, emg: Emg) {
        emg.url?.takeIf { it.isNotEmpty() }?.let { EmgWebViewActivity.start(requireContext(), it) }
    }

    /** The notice has hidden itself; the others learn when none is left. */
    override fun onClickClose(event: EmgCloseEvent) {
        if (emgViews?.hasVisibleEmg() == false) postVisibility(false)
    }
}
