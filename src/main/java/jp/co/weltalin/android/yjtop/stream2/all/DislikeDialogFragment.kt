/*
 * Shows a two-button confirmation dialog for one content item and records service logs for it.
 * onAttach must run first, since it fills the lateinit logger holder and, when the parent fragment
 * is a ScreenProvider, hands the holder the parent's screen. onCreate then records the clicked
 * item from the arguments, and onResume logs a view. Later, onActivityCreated sizes the window and
 * text by the tablet check. The positive button logs its click, posts an empty fragment result to
 * the parent fragment manager and dismisses; the negative button only logs and dismisses.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import java.io.Serializable
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.databinding.LayoutDislikeDialogBinding
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.QuriosityItem
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.all.AllScreen
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger

/**
 * All constructor parameters have defaults, so a no-argument constructor exists; a
 * framework-recreated instance uses DomainRegistry.getInstance().
 */
class DislikeDialogFragment(
    private val domainRegistry: DomainRegistry = DomainRegistry.getInstance(),
) : DialogFragment() {

    companion object {
        fun newInstance(
            linkPos: Int,
            item: QuriosityItem,
            domainRegistry: DomainRegistry = DomainRegistry.getInstance(),
        ): DislikeDialogFragment {
            val dialog = DislikeDialogFragment(domainRegistry)
            // Arguments are set only for Serializable items; otherwise onCreate finds none and
            // records no clicked item.
            if (item is Serializable) {
                dialog.arguments = Bundle().apply {
                    putInt("key_link_pos", linkPos)
                    putSerializable("quriosity_item", item)
                }
            }
            return dialog
        }
    }

    private var moduleProvider: ServiceLoggerModuleProvider = DefaultServiceLoggerModuleProvider()
    /**
     * Assigned in onAttach; any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var serviceLoggerModule: ServiceLogger<ServiceLoggerModule>


    /**
     * Set in onCreateView and read in onViewCreated and applyFontSizes, so those must run after
     * the view is inflated.
     */
    private var binding by BindingDelegates.of<LayoutDislikeDialogBinding>(this)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        serviceLoggerModule = moduleProvider.provide()
        // With no parent fragment, the logger is still provided but has no parent screen.
        val parentFragment: Fragment = parentFragment ?: return
        if (parentFragment is ScreenProvider<*>) {
            serviceLoggerModule.setParentScreen(parentFragment.getScreen())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val quriosityItem = arguments?.getSerializable("quriosity_item") as? QuriosityItem ?: return
        val linkPos = arguments?.getInt("key_link_pos") ?: return

        // The clicked item is recorded only when the logger's screen is an AllScreen.
        val allScreen = serviceLoggerModule.getModule().getScreen() as? AllScreen ?: return
        val links = allScreen.linkBuilder.getLinks()
        // linkPos must be below the link count; with 3 links, linkPos 3 returns here.
        if (links.size <= linkPos) {
            // index out of bounds
            return
        }
        // Video is checked before digest, so a video digest is logged as "st_all_video".
        val linkType = when {
            quriosityItem.isVideo -> "st_all_video"
            quriosityItem is QuriosityDigest -> "st_all_digest"
            else -> "st_all_article"
        }
        serviceLoggerModule.getModule().getLogs().setClickedItem(
            pubid = quriosityItem.contentId,
            isDigest = quriosityItem is QuriosityDigest,
            isVideo = quriosityItem.isVideo,
            link = links.get(linkPos).select(linkType).build(),
        )
    }

    /**
     * Reads through the lateinit holder, so it throws if read before onAttach.
     */
    val serviceLoggerModuleTest: ServiceLoggerModule get() = serviceLoggerModule.getModule()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the returned root is attached by the dialog, not here.
        val dslBinding = LayoutDislikeDialogBinding.inflate(inflater, container, false)
        binding = dslBinding
        return dslBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.positive.setOnClickListener(::onPositiveClick)
        binding.negative.setOnClickListener(::onNegativeClick)

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to the dialog logs another view.
        val log = serviceLoggerModule.getModule().getLogs().createViewLog()
        serviceLoggerModule.logView(log)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val isLarge = domainRegistry.screenSizeService.isTablet()
        configureWindow(isLarge)
        applyFontSizes(isLarge)
    }

    private fun applyFontSizes(isLarge: Boolean) {
        val fontSizeType: FontSizeType = domainRegistry.preferenceRepositories.setting().getFontSizeType()
        applyTextSize(binding.positive, R.dimen.text_large, fontSizeType, isLarge)
        applyTextSize(binding.negative, R.dimen.text_large, fontSizeType, isLarge)
    }

    private fun applyTextSize(
        textView: TextView,
        @DimenRes dimenRes: Int,
        fontSizeType: FontSizeType,
        isLarge: Boolean,
    ) {
        // getDimension already returns pixels, so the unit is PX to avoid scaling twice; a 48px
        // dimen with scale 1.2 gives 57.6px.
        textView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textView.resources.getDimension(dimenRes) * fontSizeType.getScale(isLarge)
        )
    }


    private fun onPositiveClick(view: View) {
        serviceLoggerModule.logClick(serviceLoggerModule.getModule().getClickLinks().getPositive())
        // Listeners registered under this key on the parent fragment manager get an empty bundle.
        parentFragmentManager.setFragmentResult("DislikeDialogFragment_request_code", bundleOf())
        // Allows dismissal even after the host's state is saved.
        dismissAllowingStateLoss()
    }

    private fun onNegativeClick(view: View) {
        serviceLoggerModule.logClick(serviceLoggerModule.getModule().getClickLinks().getNegative())
        dismissAllowingStateLoss()
    }

    private fun configureWindow(isLarge: Boolean) {
        // With no dialog or window nothing is configured.
        dialog?.window?.let { window ->
            if (isLarge) {
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (isLarge) {
                window.setGravity(Gravity.CENTER)
            } else {
                window.setGravity(Gravity.BOTTOM)
            }

            val layoutParams = window.attributes
            if (!isLarge) {
                // Replaces the MATCH_PARENT width set above; a 1080px screen gives 1026px.
                layoutParams.width = (resources.displayMetrics.widthPixels * 0.95).toInt()
            }
            // A raw pixel offset, not scaled by density, applied for both gravities.
            layoutParams.y = MARGIN_BOTTOM

            window.attributes = layoutParams
        }
    }
}

private const val MARGIN_BOTTOM = 60
