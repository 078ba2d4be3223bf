/*
 * Shows a settings screen with a widget item and three shortcut items (search, voice, camera),
 * where each item shows either an add button or an "already added" card. onViewCreated sets the
 * host's title, binds the inflated layout, hides the shortcut group when the helper reports
 * shortcuts unsupported, wires each add button to a pin request plus a click log, and logs view
 * events. onResume runs after onViewCreated, reads the binding it set, and checks pinned state
 * again on every resume. This means a pin completed while the fragment was paused shows up when it
 * returns.
 */
package jp.co.weltalin.android.yjtop.setting.shortcutwidget

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.databinding.FragmentSettingShortcutWidgetBinding
import jp.co.weltalin.android.yjtop.search.SearchWidgetAndPinPromotionHelper
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.ShortcutWidgetSettingScreen
import jp.co.weltalin.android.yjtop.setting.ActionBarHost
import jp.co.weltalin.android.yjtop2.widget.SearchWidgetProvider

class ShortcutWidgetSettingFragment : Fragment(R.layout.fragment_setting_shortcut_widget) {

    private val bindingDelegate = BindingDelegates.of<FragmentSettingShortcutWidgetBinding>(this)
    /**
     * Built lazily on first use: in onAttach when the host is a ScreenProvider, otherwise at the
     * first view or click log.
     */
    private val logger: ServiceLogger2<ShortcutWidgetSettingScreen> by lazy { ServiceLoggerImpl(ShortcutWidgetSettingScreen()) }

    /**
     * Assigned in onViewCreated; onResume reads it and relies on the lifecycle calling
     * onViewCreated first.
     */
    var binding: FragmentSettingShortcutWidgetBinding by bindingDelegate

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only hosts implementing ScreenProvider are bound; with any other host the logger is used
        // without a bind call.
        if (context is ScreenProvider<*>) {
            logger.bind(context)
        }
    }

    override fun onResume() {
        super.onResume()

        // Keeps exactly one view of each pair visible: true shows the "already added" card and
        // hides the add button, and false does the reverse.
        fun updateCardVisibility(showAlreadyAdded: Boolean, viewAlreadyAdded: View, viewAdd: View) {
            viewAlreadyAdded.isVisible = showAlreadyAdded
            viewAdd.isVisible = showAlreadyAdded.not()
        }

        // Queried on each resume, not cached, so the cards follow pins made outside this screen.
        val showWidgetAlreadyAdded = SearchWidgetAndPinPromotionHelper.isWidgetPinned(
            requireContext(),
            SearchWidgetProvider::class.java
        )

        val alreadyAddedWidgetCard = binding.widgetItem.alreadyAdded
        val addWidgetCard = binding.widgetItem.addButton
        updateCardVisibility(showWidgetAlreadyAdded, alreadyAddedWidgetCard, addWidgetCard)

        // The same check-then-toggle pattern repeats for each shortcut type, and each type maps to
        // its own item in the binding.
        val showSearchShortcutAlreadyAdded = SearchWidgetAndPinPromotionHelper.isShortcutPinned(
            requireContext(),
            SearchWidgetAndPinPromotionHelper.ShortcutType.SEARCH
        )

        val alreadyAddedSearchShortcutCard = binding.searchShortcutItem.alreadyAdded
        val addSearchShortcutCard = binding.searchShortcutItem.addButton
        updateCardVisibility(showSearchShortcutAlreadyAdded, alreadyAddedSearchShortcutCard, addSearchShortcutCard)

        val showVoiceShortcutAlreadyAdded = SearchWidgetAndPinPromotionHelper.isShortcutPinned(
            requireContext(),
            SearchWidgetAndPinPromotionHelper.ShortcutType.SEARCH_BY_VOICE
        )

        val alreadyAddedVoiceShortcutCard = binding.voiceShortcutItem.alreadyAdded
        val addVoiceShortcutCard = binding.voiceShortcutItem.addButton
        updateCardVisibility(showVoiceShortcutAlreadyAdded, alreadyAddedVoiceShortcutCard, addVoiceShortcutCard)

        val showCameraShortcutAlreadyAdded = SearchWidgetAndPinPromotionHelper.isShortcutPinned(
            requireContext(),
            SearchWidgetAndPinPromotionHelper.ShortcutType.SEARCH_BY_CAMERA
        )

        val alreadyAddedCameraShortcutCard = binding.cameraShortcutItem.alreadyAdded
        val addCameraShortcutCard = binding.cameraShortcutItem.addButton
        updateCardVisibility(showCameraShortcutAlreadyAdded, alreadyAddedCameraShortcutCard, addCameraShortcutCard)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Copied into a local val so the smart cast to ActionBarHost works; the Fragment's context
        // getter cannot be smart-cast.
        val context = context
        if (context is ActionBarHost) {
            context.setTitle(getString(R.string.settings_headline_shortcut_widget))
        }

        // Binds to the view already inflated from the layout id passed to the Fragment
        // constructor; apply lets the handlers and listeners below reach the binding's children
        // directly.
        binding = FragmentSettingShortcutWidgetBinding.bind(view).apply {

            // Each handler first requests the pin, then logs the click; the unused view parameter
            // lets the function reference match the click-listener signature.
            fun onAddWidgetClick(view: View) {
                SearchWidgetAndPinPromotionHelper.requestPinWidget(requireContext(), SearchWidgetProvider::class.java)
                logger.logClick(logger.screen.clickLinks().widgetAdd())
            }

            fun onSearchShortcutClick(view: View) {
                SearchWidgetAndPinPromotionHelper.requestPinShortcut(SearchWidgetAndPinPromotionHelper.ShortcutType.SEARCH, requireContext())
                logger.logClick(logger.screen.clickLinks().searchShortcut())
            }

            fun onVoiceShortcutClick(view: View) {
                SearchWidgetAndPinPromotionHelper.requestPinShortcut(SearchWidgetAndPinPromotionHelper.ShortcutType.SEARCH_BY_VOICE, requireContext())
                logger.logClick(logger.screen.clickLinks().voiceShortcut())
            }

            fun onCameraShortcutClick(view: View) {
                SearchWidgetAndPinPromotionHelper.requestPinShortcut(SearchWidgetAndPinPromotionHelper.ShortcutType.SEARCH_BY_CAMERA, requireContext())
                logger.logClick(logger.screen.clickLinks().cameraShortcut())
            }

            // Hides only the shortcut group; the widget item stays visible whatever this returns.
            shortcutGroup.isVisible = SearchWidgetAndPinPromotionHelper.isShortcutSupported(requireContext())

            widgetItem.addButton.setOnClickListener(::onAddWidgetClick)
            searchShortcutItem.addButton.setOnClickListener(::onSearchShortcutClick)
            voiceShortcutItem.addButton.setOnClickListener(::onVoiceShortcutClick)
            cameraShortcutItem.addButton.setOnClickListener(::onCameraShortcutClick)
        }

        // Logged once per view creation and unconditionally, including the three shortcut links
        // when shortcutGroup is hidden.
        logger.logView(logger.screen.viewLinks().searchShortcut())
        logger.logView(logger.screen.viewLinks().voiceShortcut())
        logger.logView(logger.screen.viewLinks().cameraShortcut())
        logger.logView(logger.screen.viewLinks().widgetAdd())
    }
}
