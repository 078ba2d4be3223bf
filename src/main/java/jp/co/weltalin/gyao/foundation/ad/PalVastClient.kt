/*
 * Fetches a VAST document after loading a PAL nonce manager. The base URL, the device's
 * advertising info and the nonce manager are combined. The URL is extended with the advertising
 * ID, tracking flag and nonce, and the response is parsed as VAST. Follow-up URLs handled through
 * resolveWrapper are fetched with the same info and nonce, and the result is returned with the
 * nonce manager as VastResult.Pal. Fetch and parse errors go to vastSubject and yield an empty
 * Vast instead of failing.
 */
package jp.co.weltalin.gyao.foundation.ad

import android.annotation.SuppressLint
import android.content.Context
import com.google.ads.interactivemedia.pal.ConsentSettings
import com.google.ads.interactivemedia.pal.NonceLoader
import com.google.ads.interactivemedia.pal.NonceManager
import com.google.ads.interactivemedia.pal.NonceRequest
import io.reactivex.rxjava3.subjects.PublishSubject
import jp.co.weltalin.gyao.foundation.player.model.Session
import jp.co.weltalin.gyao.foundation.value.Vast
import tb.e_2
import tb.q_2
import xml.DocumentParser
import yb.d_2

class PalVastClient(
    private val context: Context,
    private val url: String,
    private val session: Session?,
    private val httpClient: AdHttpClient<Vast>
) : VastClient() {

    /**
     * Receives the wrapped exceptions that httpClient reports for this instance's requests.
     */
    private val vastSubject = PublishSubject.create<AdHttpClient.Exception>()

    private fun getPalRequest(): q_2<NonceManager> {
        // The loader is created once and kept in the companion object, so all instances share it.
        // It is built from the application context, not the passed context.
        if (palManager == null) {
            val settings = ConsentSettings.builder().build()
            palManager = NonceLoader(context.applicationContext, settings)
        }

        val request = NonceRequest.builder()
            .d(true)
            .i("GYAO")
            .j("1.0.0")
            .o(1920)
            .n(1080)
            .b(true)
            .p(true)
            .q(false).also { request ->
                session?.let { request.l(it.id) }
            }.build()

        // Forwards the loader's success and failure listeners, so a failed nonce load reaches the
        // subscriber as an error rather than a fallback.
        return q_2.d<NonceManager> { emitter ->
            palManager!!.loadNonceManager(request)
                .addOnSuccessListener { response -> emitter.onSuccess(response) }
                .addOnFailureListener { error -> emitter.onError(error) }
        }
    }

    /**
     * The URL steps run in this order: advertising ID, limit-ad-tracking flag, nonce, encoding,
     * finishing. Vast.empty() is the fallback for a failed fetch or parse.
     */
    private fun getVastByUrl(vastUrl: String, info: AdvertisingInfoClient.Info, nonce: String): q_2<Vast> {
        return q_2.i(vastUrl)
            .j { url ->
                AdUrl.appendAdvertisingId(url, info.deviceId, info.limitAdTracking)
            }
            .j { url ->
                AdUrl.appendLimitAdTracking(url, info.limitAdTracking)
            }
            .j { url ->
                AdUrl.appendNonce(url, nonce)
            }
            .j { url ->
                AdUrl.encodeUrl(url)
            }
            .j { url ->
                AdUrl.finishUrl(url)
            }
            .h { url ->
                httpClient.fetch(
                    url, Vast.empty(),
                    { response -> Vast.from(DocumentParser.parse(response), false) },
                    { vastSubject.b(it) }
                )
            }
    }

    override fun getVast(): e_2<VastResult> {
        val safe = AdvertisingInfoClient(context).fetch()

        return d_2.b(q_2.i(url), safe, getPalRequest())
            .h { triple ->
                val (vastUrl, info, palResponse) = triple
                // The same nonce is reused for this request and for every follow-up URL below.
                getVastByUrl(vastUrl, info, palResponse.nonce)
                    .j { vast ->
                        Triple(vast, info, palResponse)
                    }
            }.h { triple ->
                val (vast, info, palResponse) = triple

                resolveWrapper(vast) { nextUrl ->
                    getVastByUrl(nextUrl, info, palResponse.nonce)
                }.j { v ->
                    VastResult.Pal(v, palResponse)
                }
            }.p()
    }

    companion object {
        /**
         * The suppression is needed because a static field holds a context-bound NonceLoader.
         */
        @SuppressLint("StaticFieldLeak")
        private var palManager: NonceLoader? = null
    }
}
