/*
 * Builds a VastAd from a Vast.Ad whose title is overwritten with a fixed label, and keeps
 * nonceManager.
 */
package jp.co.weltalin.gyao.foundation.player.model

import android.content.Context

import com.google.ads.interactivemedia.pal.c_2

import jp.co.weltalin.gyao.foundation.value.Vast

class PalVastAd(
        context: Context,
        val nonceManager: c_2,
        vastAd: Vast.Ad,
        currentBitrate: Int,
        maxBitrate: Int
) : VastAd(context, replaceAdTitle(vastAd), currentBitrate, maxBitrate) {
    companion object {
        /**
         * Lives in the companion because it runs in the superclass argument list, before the
         * instance exists.
         */
        fun replaceAdTitle(vastAd: Vast.Ad): Vast.Ad = vastAd.copy(adTitle = "広告：")
    }
}
