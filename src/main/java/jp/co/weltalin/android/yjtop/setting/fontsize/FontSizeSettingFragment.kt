/*
 * Lets the user choose the in-app article text size, either default, large or extra large, and
 * previews the choice on a sample article card. Which of the two layouts is shown depends on the
 * system font scale. At exactly 1.0 the radio buttons and the preview are shown. At any other
 * value only a caption and a link to the system display settings are shown. The check runs on
 * every resume, so coming back from the system settings switches the layout. The repository and
 * the card theme come from the provider. The chosen type is persisted on each click and read back
 * to size the preview title.
 */
package jp.co.weltalin.android.yjtop.setting.fontsize

import jp.co.weltalin.android.yjtop.domain.repository.preference2.SettingPreferenceRepository
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.setting.ActionBarHost
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.databinding.FragmentFontSizeBinding
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.SettingScreenEvents
import jp.co.weltalin.android.yjtop.setting.SettingConsts

class FontSizeSettingFragment : Fragment() {

    /**
     * Supplies both the preference repository and the card-theme settings used by the preview.
     */
    private var provider: ExtraContentsContract = DefaultExtraContentsProvider()
    private var host: ActionBarHost? = null

    /**
     * Resolved on first use, which is the first showNormalLayout call, so the provider is not
     * touched while only the OS layout is shown.
     */
    private val fontSizeSettings by lazy { createFontSizeSettings() }

    private var binding: FragmentFontSizeBinding by BindingDelegates.of(this)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The title is set only when the hosting activity implements ActionBarHost. Otherwise the
        // title call in onViewCreated is skipped.
        if (context is ActionBarHost) {
            host = context
        }

        // Falls back to the UNKNOWN ordinal when there are no arguments or no "kick_from" key.
        // UNKNOWN and any unmatched ordinal log nothing.
        val kickFromSetting = arguments?.getInt("kick_from", SettingConsts.From.UNKNOWN.ordinal)
            ?: SettingConsts.From.UNKNOWN.ordinal
        when (kickFromSetting) {
            SettingConsts.From.SETTING.ordinal -> ServiceLogger2.log(SettingScreenEvents.kickFromSetting())
            SettingConsts.From.PACIFIC.ordinal -> ServiceLogger2.log(SettingScreenEvents.kickFromPacific())
            SettingConsts.From.PROMOTION.ordinal -> ServiceLogger2.log(SettingScreenEvents.kickFromPromotion())
            else -> { }
        }
    }

    private fun createFontSizeSettings(): SettingPreferenceRepository {
        return provider.preferenceRepository()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 端末側構成変更対策
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentFontSizeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDetach() {
        host = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        host?.setTitle(getString(R.string.SETTING_FONT_SIZE_NAME))
    }

    override fun onResume() {
        super.onResume()

        // An exact float comparison. A scale of 1.15, for example, takes the OS-setting branch.
        if (resources.configuration.fontScale == 1.0f) {
            showNormalLayout()
        } else {
            showOsSettingLayout()
        }
    }

    private fun applyDefaultColors() {
        // Returns without touching any view when the fragment is not attached to a context.
        val context = this@FontSizeSettingFragment.context ?: return
        binding.topicsArticle.topicsArticleTitle.setTextColor(ContextCompat.getColor(context, R.color.yjt_common_forest_green))
        binding.topicsArticle.topicsArticleCaption.setTextColor(ContextCompat.getColor(context, R.color.text_color))
        binding.topicsArticle.topicsArticleLayout.setBackgroundResource(R.color.csc_bg_list_top_normal)
    }

    private fun applyAppearance() {
        val kisekae = provider.kisekaeSettings()
        // The card theme replaces the default colours entirely, and the defaults are applied only
        // when it does not apply.
        if (kisekae.shouldApply()) {
            kisekae.applyTo(binding.topicsArticle.topicsArticleLayout)
        } else {
            applyDefaultColors()
        }
    }

    private fun showNormalLayout() {

        // ラジオボタンのデフォルトを設定
        val defaultButton = binding.settingFontSizeDefault
        val largeButton = binding.settingFontSizeLarge
        val extraLargeButton = binding.settingFontSizeExtraLarge

        // Reflects the stored type in the radio group. This runs on every resume, so a change
        // saved elsewhere is picked up.
        when (fontSizeSettings.getFontSizeType()) {
            FontSizeType.DEFAULT -> defaultButton.isChecked = true
            FontSizeType.LARGE -> largeButton.isChecked = true
            FontSizeType.EXTRA_LARGE -> extraLargeButton.isChecked = true
        }

        binding.linearNormal.visibility = View.VISIBLE
        binding.linearLargeFont.visibility = View.GONE

        val topView = binding.topicsArticle
        // Turns the shared article card into a static sample. It cannot be clicked, and the label,
        // icon, badge, mark and divider are hidden so that only the title, image, subtitle and
        // caption remain.
        topView.topicsArticleTitle.text = resources.getText(R.string.FULL_IMG_TITLE)
        topView.topicsArticleLayout.isClickable = false
        topView.topicsArticleLayout.isLongClickable = false
        topView.topicsArticleImage.setImageResource(R.drawable.img_setting_font_phone)
        topView.topicsArticleImageFrame.visibility = View.VISIBLE
        topView.topicsArticleSubtitle.text = resources.getText(R.string.FULL_IMG_SUBTITLE)
        topView.topicsArticleSubtitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        topView.topicsArticleSubtitle.visibility = View.VISIBLE
        topView.topicsArticleCaption.text = resources.getText(R.string.FULL_IMG_CAPTION)
        topView.topicsArticleLabel.visibility = View.GONE
        topView.topicsArticleIcon.visibility = View.GONE
        topView.topicsArticleBadge.visibility = View.GONE
        topView.topicsArticleMark.visibility = View.GONE
        topView.topicsArticleDivider.visibility = View.GONE

        // テキストのリンク部分の設定
        val primeStr = getString(R.string.FULL_CAPTION_PRE)
        val htmlLinkStr = getString(R.string.FULL_CAPTION_LINK)
        val lastStr = getString(R.string.FULL_CAPTION_LAST)

        // A transparent highlight stops the pressed link from showing a coloured highlight box.
        binding.settingFontSizeCaption.highlightColor = ContextCompat.getColor(requireContext(), android.R.color.transparent)
        binding.settingFontSizeCaption.text = SpannableStringBuilder().apply {
            append(primeStr)
            append(htmlLinkStr)
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity(
                        BrowserIntents.createIntent(
                            requireContext(),
                            getString(R.string.FULL_CAPTION_LINK_URL)
                        )
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(requireContext(), R.color.yellow_light)
                    ds.isUnderlineText = false
                }
            }, primeStr.length, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            append(lastStr)
        }
        // Without a link movement method the ClickableSpan never receives taps.
        binding.settingFontSizeCaption.movementMethod = LinkMovementMethod.getInstance()

        // The size is applied before the theme, and only the title's text size is changed here.
        applyTextSize()
        applyAppearance()

        // Listeners are set again on each resume and replace the previous ones, so no handler is
        // doubled.
        defaultButton.setOnClickListener { onDefaultClicked(it) }
        largeButton.setOnClickListener { onLargeClicked(it) }
        extraLargeButton.setOnClickListener { onExtraLargeClicked(it) }
    }

    /**
     * Each radio handler logs first, persists the type, and then re-reads it through
     * applyTextSize, so the preview always reflects the stored value.
     */
    private fun onDefaultClicked(view: View) {
        ServiceLogger2.log(SettingScreenEvents.fontSizeDefault())
        fontSizeSettings.setFontSizeType(FontSizeType.DEFAULT)
        applyTextSize()
    }

    private fun onLargeClicked(view: View) {
        ServiceLogger2.log(SettingScreenEvents.fontSizeLarge())
        fontSizeSettings.setFontSizeType(FontSizeType.LARGE)
        applyTextSize()
    }

    private fun onExtraLargeClicked(view: View) {
        ServiceLogger2.log(SettingScreenEvents.fontSizeExtraLarge())
        fontSizeSettings.setFontSizeType(FontSizeType.EXTRA_LARGE)
        applyTextSize()
    }

    private fun showOsSettingLayout() {

        val osSettingLink = binding.settingFontSizeOsSettingLink

        binding.linearNormal.visibility = View.GONE
        binding.linearLargeFont.visibility = View.VISIBLE

        // テキストのリンク部分の設定
        val primeStr = getString(R.string.OS_SETTING_CAPTION_PRE)
        // Uses the same link and tail strings as the normal layout and only a different prefix, so
        // the link opens the same page.
        val htmlLinkStr = getString(R.string.FULL_CAPTION_LINK)
        val lastStr = getString(R.string.FULL_CAPTION_LAST)
        binding.settingFontSizeOsSettingCaption.highlightColor = ContextCompat.getColor(requireContext(), android.R.color.transparent)
        binding.settingFontSizeOsSettingCaption.text = SpannableStringBuilder().apply {
            append(primeStr)
            append(htmlLinkStr)
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity(
                        BrowserIntents.createIntent(
                            requireContext(),
                            getString(R.string.FULL_CAPTION_LINK_URL)
                        )
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(requireContext(), R.color.yellow_light)
                    ds.isUnderlineText = false
                }
            }, primeStr.length, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            append(lastStr)
        }
        binding.settingFontSizeOsSettingCaption.movementMethod = LinkMovementMethod.getInstance()

        osSettingLink.setOnClickListener { openDisplaySettings(it) }
    }

    private fun openDisplaySettings(v: View) {
        val intent = Intent()
        // Opens the system display settings, where the font scale that chooses the layout in
        // onResume can be changed.
        intent.action = Settings.ACTION_DISPLAY_SETTINGS
        startActivity(intent)
    }

    private fun applyTextSize() {
        val textView = binding.topicsArticle.topicsArticleTitle

        // The sizes come from dimension resources as pixels, so the unit must be COMPLEX_UNIT_PX
        // to avoid scaling them a second time.
        when (fontSizeSettings.getFontSizeType()) {
            FontSizeType.DEFAULT -> textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.font_size_kuchikomi_body))
            FontSizeType.LARGE -> textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.font_size_kuchikomi_body_extra_large))
            FontSizeType.EXTRA_LARGE -> textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.font_size_kuchikomi_body_extra_extra_large))
        }
    }
}
