package jp.co.weltalin.android.yjtop.toollist.adapter

import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import databinding.ToollistLoginBinding
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import jp.co.weltalin.android.yjtop.R.dimen
import jp.co.weltalin.android.yjtop.R.drawable
import jp.co.weltalin.android.yjtop.R.string
import jp.co.weltalin.android.yjtop.application.lyp.LYPPremiumResult
import jp.co.weltalin.android.yjtop.common.ui.CircleTransform
import jp.co.weltalin.android.yjtop.domain.model.YConnectIdToken
import jp.co.weltalin.android.yjtop.domain.model.YConnectUserInfo

class UserModuleViewHolder private constructor(private val binding: ToollistLoginBinding) : RecyclerView.ViewHolder(binding.root) {

    private val premiumIconSize: Int by lazy { binding.root.resources.getDimensionPixelSize(dimen.toollist_module_panel_premium_size) }
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target. A local object
     * could be collected before the image arrives.
     */
    private val lypPremiumTarget: Target by lazy {
        object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                // A null bitmap leaves the current drawable in place.
                bitmap ?: return
                premiumView.setCompoundDrawablesRelativeWithIntrinsicBounds(BitmapDrawable(premiumView.resources, bitmap), null, null, null)
            }

            /**
             * On failure, whatever placeholder is showing stays.
             */
            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) = Unit

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                placeHolderDrawable ?: return
                // The placeholder is drawn with setCompoundDrawablesRelative, which uses the
                // drawable's own bounds, so they are set here to match the resized icon.
                placeHolderDrawable.setBounds(0, 0, premiumIconSize, premiumIconSize)
                premiumView.setCompoundDrawablesRelative(placeHolderDrawable, null, null, null)
            }
        }
    }

    private val loginMainView: TextView get() = binding.toollistLoginMain
    val premiumView: TextView get() = binding.toollistLoginPremium
    private val profileImageView: ImageView get() = binding.toollistLoginProfileImage

    fun bind(
        lypPremiumResult: LYPPremiumResult,
        callback: UserModuleCallback
    ) {
        val (idToken, userInfo) = callback.getUserInfoPair()
        Picasso.get()
            .load(userInfo.profileImageUrl.takeUnless { it.isEmpty() })
            .transform(CircleTransform())
            .placeholder(drawable.ic_toollist_panel_account_default_pic)
            .into(profileImageView)

        when {
            // An empty yid is treated as logged out.
            idToken.yid.isEmpty() -> {
                loginMainView.text = itemView.resources.getString(string.collection_login_button)
                callback.onLoggedOut()
            }

            else -> {
                callback.onLoggedIn()

                loginMainView.typeface = Typeface.DEFAULT_BOLD
                loginMainView.text = userInfo.getDisplayName(itemView.context)

                if (userInfo.isPremium) {
                    val premium = lypPremiumResult.premium
                    // The premium row is shown only when the result carries data; Unavailable and
                    // Error hide it.
                    if (premium != null) {
                        callback.onPremiumAvailable()
                        premiumView.visibility = View.VISIBLE
                        premiumView.setOnClickListener { callback.onPremiumClick() }
                        premiumView.text = premium.title
                        Picasso.get()
                            .load(premium.iconImageUrl)
                            .placeholder(drawable.ico_lyp_premium)
                            .resize(premiumIconSize, premiumIconSize)
                            .into(lypPremiumTarget)
                    } else {
                        premiumView.visibility = View.GONE
                    }
                }
            }
        }

        itemView.setOnClickListener { callback.onProfileClick() }
    }

    interface UserModuleCallback {

        fun getUserInfoPair(): Pair<YConnectIdToken, YConnectUserInfo>
        fun onLoggedIn()
        fun onLoggedOut()
        fun onPremiumAvailable()
        fun onPremiumClick()
        fun onProfileClick()
    }

    companion object {

        fun create(inflater: LayoutInflater, parent: ViewGroup): UserModuleViewHolder {
            val binding = ToollistLoginBinding.inflate(inflater, parent, false)
            return UserModuleViewHolder(binding = binding)
        }
    }
}
