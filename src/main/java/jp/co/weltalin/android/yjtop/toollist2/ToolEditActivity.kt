/*
 * Hosts the tool-editing screen in one container, choosing at first creation between an
 * empty-state fragment and the edit fragment by whether the store's edit state is empty.
 * Back-press and window-focus events are forwarded to whichever fragment occupies the container,
 * if it implements the nested listener interfaces. A ToolEditFragment gets this activity as its
 * listener on attach, so it can ask for the container to be swapped. A SmartSensor built from the
 * store is attached in onCreate and follows pause and resume, and a screen log is sent on every
 * resume.
 */
package jp.co.weltalin.android.yjtop.toollist2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.databinding.ToolEditBinding
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionEventBuilder
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger
import jp.co.weltalin.android.yjtop.smartsensor.contract.ScreenProvider
import jp.co.weltalin.android.yjtop.smartsensor.core.SmartSensor
import jp.co.weltalin.android.yjtop.smartsensor.screen.toollist2.ToolEditScreen
import jp.co.weltalin.android.yjtop.toollist2.fragment.ToolEditFragment
import jp.co.weltalin.android.yjtop.toollist2.fragment.ToolEditFragment.ToolEditFragmentListener
import jp.co.weltalin.android.yjtop.toollist2.fragment.ToolEmptyFragment

class ToolEditActivity : BaseActivity(), ToolEditFragmentListener, ScreenProvider<ToolEditScreen> {

    /**
     * Read from the launching intent; stays null when the extra is missing or is not a From, and
     * then the back transition keeps its default animation.
     */
    private var from: From? = null

    /**
     * Readable from outside but replaceable only inside this class; it supplies the edit state,
     * the logger and the SmartSensor.
     */
    var toolStore: ToolEditStore = ToolEditStoreImpl()
        private set

    /**
     * Looked up on each access, so it always reflects the fragment placed by the last committed
     * transaction.
     */
    private val findContainerFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.tool_edit_container)

    /**
     * Null when the current fragment does not implement the interface, which turns the forwarding
     * in onBackPressed into a no-op.
     */
    private val findBackPressListener: BackPressListener?
        get() = findContainerFragment as? BackPressListener

    private val findWindowFocusListener: WindowFocusListener?
        get() = findContainerFragment as? WindowFocusListener

    /**
     * Created on first use, normally the attach in onCreate; reading screen earlier would create
     * it too.
     */
    private val smartSensor: SmartSensor<ToolEditScreen> by lazy { toolStore.createSmartSensor() }

    override val screen: ToolEditScreen get() = smartSensor.screen

    // ToolEditFragmentListener
    override fun showEditFragment() {
        // Called back by ToolEditFragment through the listener set in onAttachFragment; whatever
        // the container holds is replaced by a new empty-state fragment.
        supportFragmentManager.beginTransaction()
                .replace(R.id.tool_edit_container, ToolEmptyFragment.newInstance())
                .commit()
    }

    // Override Method
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        // Only the edit fragment receives the listener; an empty-state fragment is attached
        // without one.
        if (fragment is ToolEditFragment) {
            fragment.setListener(this@ToolEditActivity)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

        val backPressListener = findBackPressListener
        backPressListener?.onBackPressed()

        // Coming from the tool list, the exit animation is suppressed, matching the zero
        // transition ToolListActivity uses when it opens this screen.
        if (from == From.TOOL_LIST) {
            overridePendingTransition(0, 0)
        }
    }

    // Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = ToolEditBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Only on a fresh start; after recreation the fragment manager restores the container's
        // fragment, and replacing here would discard it.
        if (savedInstanceState == null) {
            val fragment: Fragment =
                    if (toolStore.getEditState().isEmpty()) {
                        ToolEmptyFragment.newInstance()
                    } else {
                        ToolEditFragment.newInstance()
                    }
            supportFragmentManager.beginTransaction()
                    .replace(R.id.tool_edit_container, fragment)
                    .commit()
        }

        setupToolbar(binding.toolbar, true)

        smartSensor.attach(this)

        // Read on every creation, so the origin survives recreation because the intent is kept.
        from = intent.getSerializableExtra(KEY_FROM) as? From
    }

    override fun onPause() {
        super.onPause()

        smartSensor.pause()
    }

    override fun onResume() {
        super.onResume()
        smartSensor.resume()

        // 画面ログ送信
        val userActionLogger: UserActionLogger = toolStore.getUserActionLogger()
        val domainRegistry: DomainRegistry = DomainRegistry.ensureInstance()
        val builder = UserActionEventBuilder(domainRegistry)
        builder.setSpaceName("tool")
        val params = builder.build()
        // Sent with space name "tool" and the screen's spaceId on every resume, including returns
        // from other activities.
        userActionLogger.sendScreenLog(params, screen.spaceId())
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        findWindowFocusListener?.onWindowFocusChanged(hasFocus)
    }

    // BackPressListener
    open interface BackPressListener {

        fun onBackPressed()
    }

    open interface WindowFocusListener {

        fun onWindowFocusChanged(hasFocus: Boolean)
    }

    enum class From {
        LIFETOOL, TOOL_LIST
    }

    companion object {

        /**
         * Shared by createIntent and onCreate, so both ends read and write the same extra.
         */
        private val KEY_FROM = "from"

        fun createIntent(activity: Activity, from: From): Intent {
            val intent = Intent(activity, ToolEditActivity::class.java)
            intent.putExtra(KEY_FROM, from)
            return intent
        }
    }
}
