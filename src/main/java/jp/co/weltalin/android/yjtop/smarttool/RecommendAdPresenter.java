/*
 * Fetches and parses the smart tool's ad JSON into InterstitialAdContents and keeps the latest
 * response for later reads. A caller subscribes to fetchInterstitialAd() and hands the result to
 * setInterstitialAd(). getInterstitialAd() and loadRecommendApps() then read that stored response.
 * Images load on a background scheduler and are delivered on the main thread.
 */
package jp.co.weltalin.android.yjtop.smarttool;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.model.InterstitialAd;
import jp.co.weltalin.android.yjtop.domain.model.InterstitialAdContents;
import jp.co.weltalin.android.yjtop.domain.model.Response;
import jp.co.weltalin.android.yjtop.domain.model.SmartToolRecommendAppAd;
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi;

/**
 * The smart tool's served ads (`v1/smarttool/ads` of `yjtop.apiUrl`): the interstitial shown from
 * the battery saving button, and the recommended apps (the optimise section's and the footer's, the
 * first by priority whose app is not installed) with their images.
 */
public class RecommendAdPresenter {

    public interface AdListener {
        void onOptimizeAdLoaded(SmartToolRecommendAppAd recommendApp, Bitmap image);

        void onFooterAdLoaded(SmartToolRecommendAppAd recommendApp, Bitmap image);
    }

    private final PackageManager packageManager;
    /**
     * Starts empty, so reads before setInterstitialAd() find no body and give no ad.
     */
    private Response<InterstitialAdContents> contents = Response.empty();

    public RecommendAdPresenter(SmartToolHost host, DomainRegistry registry) {
        this.packageManager = registry.getAppContext().getPackageManager();
    }

    /** The served ads; a failed request gives a response with its error. */
    public Observable<Response<InterstitialAdContents>> fetchInterstitialAd() {
        return Observable.fromCallable(new Callable<Response<InterstitialAdContents>>() {
            @Override
            public Response<InterstitialAdContents> call() throws Exception {
                // The base address comes from a system property and is joined to the path
                // directly, so it has to end with "/".
                String base = System.getProperty(RemoteApi.API_URL_PROPERTY);
                if (base == null) {
                    // Thrown inside the callable, so it becomes an error Response through
                    // onErrorReturn, not a stream error.
                    throw new IllegalStateException("no API address");
                }
                return new Response<>(parse(new JSONObject(read(base + "v1/smarttool/ads"))));
            }
        }).onErrorReturn(new Function<Throwable, Response<InterstitialAdContents>>() {
            @Override
            public Response<InterstitialAdContents> apply(Throwable e) {
                // Any failure here (a missing property, network, or JSON) is turned into a
                // Response holding the throwable, so subscribers never see onError.
                return new Response<>(e);
            }
        });
    }

    public void setInterstitialAd(Response<InterstitialAdContents> response) {
        contents = response;
    }

    public boolean hasInterstitialAd() {
        return getInterstitialAd() != null;
    }

    /** The first served interstitial, or null. */
    public InterstitialAd getInterstitialAd() {
        InterstitialAdContents body = contents.body();
        // The first served ad, or null when there is no body or the ads list is empty.
        return body == null || body.getAds().isEmpty() ? null : body.getAds().get(0);
    }

    public void loadRecommendApps(final AdListener listener) {
        InterstitialAdContents body = contents.body();
        // Without a body neither callback fires.
        if (body == null) {
            return;
        }
        // The optimize section and the footer are picked and loaded separately, so either may
        // arrive without the other.
        load(pick(body.getOptimizeAppAds()), true, listener);
        load(pick(body.getRecommendAppAds()), false, listener);
    }

    private SmartToolRecommendAppAd pick(
            List<SmartToolRecommendAppAd> ads) {
        // Copies before sorting, so the served list keeps its order; the sort uses the ads'
        // natural ordering.
        List<SmartToolRecommendAppAd> sorted = new ArrayList<>(ads);
        Collections.sort(sorted);
        for (SmartToolRecommendAppAd ad : sorted) {
            // A package with no launch intent counts as not installed, so the first such ad in
            // sorted order wins; null when every package launches or the list is empty.
            if (packageManager.getLaunchIntentForPackage(ad.getPackageName()) == null) {
                return ad;
            }
        }
        return null;
    }

    private void load(final SmartToolRecommendAppAd ad,
                      final boolean optimize, final AdListener listener) {
        // No candidate means no callback for this slot.
        if (ad == null) {
            return;
        }
        image(ad.getImage()).subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap image) {
                        if (optimize) {
                            listener.onOptimizeAdLoaded(ad, image);
                        } else {
                            listener.onFooterAdLoaded(ad, image);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                    }
                });
    }

    /** The image at url, decoded off the main thread and handed on on it. */
    static Single<Bitmap> image(final String url) {
        return Single.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // A stream that does not decode makes decodeStream return null, which RxJava 2
                // treats as an error, so consumers only ever get a bitmap.
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            }
        }).subscribeOn(AppSchedulers.background()).observeOn(AppSchedulers.mainThread());
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads the whole body into memory in 8192-byte chunks; read returns -1 at the end,
            // which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8, whatever the server declares.
            return out.toString("UTF-8");
        }
    }

    static InterstitialAdContents parse(JSONObject json) {
        List<InterstitialAd> ads = new ArrayList<>();
        JSONArray array = json.optJSONArray("ads");
        // A missing "ads" array gives an empty list, not an error.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // Missing keys come back as "" from optString and 0 from optInt, so an ad with no url
            // still parses.
            ads.add(new InterstitialAd(o.optString("title"), o.optString("url"), o.optString("category"),
                    o.optString("image"), o.optString("slk"), o.optString("packageName"), o.optInt("prob")));
        }
        return new InterstitialAdContents(ads, apps(json.optJSONArray("recommendApps")), apps(json.optJSONArray("optimizeApps")));
    }

    /**
     * Builds one ad per array element in served order; a null array gives an empty list.
     */
    private static List<SmartToolRecommendAppAd> apps(JSONArray array) {
        List<SmartToolRecommendAppAd> apps = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            apps.add(new SmartToolRecommendAppAd(o.optString("title"),
                    o.optString("message"), o.optString("buttonMessage"), o.optString("image"), o.optString("url"),
                    o.optString("slk"), o.optString("packageName"), o.optInt("priority")));
        }
        return apps;
    }
}
