/*
 * Loads the local emergency set for the user's region and prefers a copy kept on disk. getLocalEmg
 * reads the login flag and the region code. Logged-in users go through fetchEmgSet, which loads
 * the cached entry alongside a last-known location (looked up only when refresh is true).
 * Logged-out users go through fetchFromCache, which uses no location. Both paths read the single
 * LOCAL_EMG key and reuse an entry only if it exists, has not expired, and was stored for the same
 * region code and login status. Otherwise they call the API, and CacheSaver writes the result back
 * under that key and still emits it if the write fails.
 */
package jp.co.weltalin.android.yjtop.application.localemg;

import jp.co.weltalin.android.yjtop.application.location.LocationService;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

import kotlin.Pair;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Objects;

import jp.co.weltalin.android.yjtop.application.cache.CachePolicy;
import jp.co.weltalin.android.yjtop.domain.auth.LoginService;
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2;
import jp.co.weltalin.android.yjtop.domain.model.Response;
import jp.co.weltalin.android.yjtop.domain.model.RestrictedLocation;
import jp.co.weltalin.android.yjtop.domain.model.localemg.LocalEmgSet;
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository;
import jp.co.weltalin.android.yjtop.domain.repository.LocationRepository;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

public class LocalEmgService {

    private final LoginService loginService;
    private final LocationRepository locationRepository;
    private final LocationService locationService;

    private final DiskCache2 diskCache;
    private final ApiRepository apiRepository;

    /**
     * LocationService is built fresh from the same registry instead of being taken from it.
     */
    public LocalEmgService(DomainRegistry container) {

        diskCache = container.getDiskCache();
        apiRepository = container.getApiRepository();
        locationService = new LocationService(container);
        loginService = container.getLoginService();
        locationRepository = container.getLocationRepository();

    }

    /**
     * Stored inside each cache entry so a later read can tell whose data it is. NO_LOGIN, with
     * false and a null id, is what the logged-out path both writes and compares against.
     */
    static class LoginStatus implements Serializable{

        static final LoginStatus NO_LOGIN = new LoginStatus(false, null);

        private static final long serialVersionUID = -3848995216526871070L;

        private final boolean mIsLogin;
        private final String mEncryptedYid;

        LoginStatus(boolean isLogin, String encryptedYid) {
            this.mIsLogin = isLogin;
            this.mEncryptedYid = encryptedYid;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }

            if (other == null || getClass() != other.getClass()) {
                return false;
            }

            LoginStatus otherLoginStatus = (LoginStatus) other;

            // Objects.equals lets two null ids match, so any new LoginStatus(false, null) equals
            // NO_LOGIN.
            return mIsLogin == otherLoginStatus.mIsLogin && Objects.equals(mEncryptedYid, otherLoginStatus.mEncryptedYid);
        }

        @Override
        public int hashCode() {
            int result = mIsLogin ? 1 : 0;
            // Kept consistent with equals: NO_LOGIN hashes to 31*0+0 = 0, and a logged-in status
            // with a null id hashes to 31*1+0 = 31.
            result = 31 * result + (mEncryptedYid != null ? mEncryptedYid.hashCode() : 0);
            return result;
        }
    }

    /**
     * The object written to disk: the fetched set together with the region code and login status
     * used to fetch it.
     */
    static class CachedLocalEmg implements Serializable {

        private static final long serialVersionUID = 3202540200760469253L;

        private final String mRegionCode;
        private final LocalEmgSet mLocalEmgSet;
        private final LoginStatus mLoginStatus;

        CachedLocalEmg(String regionCode, LocalEmgSet localEmgSet, LoginStatus loginStatus) {
            this.mRegionCode = regionCode;
            this.mLocalEmgSet = localEmgSet;
            this.mLoginStatus = loginStatus;
        }

        boolean isSameParameters(final String regionCode, final LoginStatus loginStatus) {
            // TextUtils.equals treats two null region codes as equal. mLoginStatus is non-null for
            // entries written by CacheSaver, which always receives either a new LoginStatus or
            // NO_LOGIN.
            return TextUtils.equals(mRegionCode, regionCode) && mLoginStatus.equals(loginStatus);
        }

        LocalEmgSet localEmgSet() {
            return mLocalEmgSet;
        }
    }

    /**
     * refresh only matters on the logged-in path, where it forces a location lookup. The region
     * code is read only after the login flag has been emitted.
     */
    public Single<LocalEmgSet> getLocalEmg(boolean refresh) {
        return loginService.getLoginStatusSingle()
                .flatMap(isLoggedIn -> {

                    String regionCode = locationService.getRegionCode();

                    if (isLoggedIn) {
                        return fetchEmgSet(regionCode, refresh);
                    } else {
                        return fetchFromCache(regionCode);
                    }
                });
    }

    Single<LocalEmgSet> fetchEmgSet(String regionCode, boolean isForceFetchLocation) {
        // Built from the login service at call time rather than from the flag passed by
        // getLocalEmg; this value is both compared with the cached entry and stored with a new
        // one.
        LoginStatus currentLoginStatus = new LoginStatus(loginService.isLoggedIn(), loginService.getEncryptedYid2());

        Single<Response<RestrictedLocation>> location = fetchLocation(isForceFetchLocation);
        Single<DiskCache2.CacheEntry<CachedLocalEmg>> cache = getCachedEmg();

        // zip emits only after both sources do. Both recover from errors with empty values
        // (getCachedEmg and the forced location branch), so neither failure stops the cache check.
        return Single.zip(location, cache, Pair::new)
            .flatMap(actual ->  {

                // The location is fetched even when the cache check below succeeds and leaves it
                // unused.
                RestrictedLocation restrictedLocation = actual.getFirst().body();

                DiskCache2.CacheEntry<CachedLocalEmg> cachedEntry = actual.getSecond();

                if (!cachedEntry.isEmpty() && !cachedEntry.isExpired()) {

                    CachedLocalEmg cachedLocalEmg = cachedEntry.getValue();

                    if (cachedLocalEmg != null && cachedLocalEmg.isSameParameters(regionCode, currentLoginStatus)) {
                        return Single.just(cachedLocalEmg.localEmgSet());
                    }
                }

                // Reached on an empty, expired or mismatched entry; the fetched set is saved under
                // the status captured above.
                return apiRepository.getLocalEmgSet(regionCode, restrictedLocation)
                                .compose(new CacheSaver(regionCode, currentLoginStatus));
            });
    }

    private Single<DiskCache2.CacheEntry<CachedLocalEmg>> getCachedEmg() {
        // The type witness makes getValue typed here, whereas fetchFromCache reads the same key
        // without one and casts.
        return  diskCache.<CachedLocalEmg>get(CachePolicy.LOCAL_EMG.key())
                .onErrorReturnItem(DiskCache2.CacheEntry.empty());
    }

    private Single<Response<RestrictedLocation>> fetchLocation(boolean forced) {
        // Wrapping the flag in a Single moves the choice into flatMap, so observeLastLocation runs
        // only when the result is subscribed.
        return Single.just(forced)
            .flatMap(this::fetchLocationResponse);
    }

    private SingleSource<Response<RestrictedLocation>> fetchLocationResponse(final Boolean forced) {
        // Any error from the location lookup becomes an empty response, so the zip in fetchEmgSet
        // still proceeds.
        if (forced) {
            return locationRepository
                .observeLastLocation()
                .toSingle()
                .map(Response::new)
                .onErrorReturnItem(Response.<RestrictedLocation>empty());
        } else {
            return Single.just(Response.empty());
        }
    }

    /**
     * A stored entry is compared with NO_LOGIN, so an entry saved under a logged-in status with an
     * id does not match and leads to a new API call.
     */
    Single<LocalEmgSet> fetchFromCache(String regionCode) {

        return  diskCache.get(CachePolicy.LOCAL_EMG.key())
                .onErrorReturnItem(DiskCache2.CacheEntry.empty())
                .flatMap(newCached -> {
                    if (!newCached.isEmpty()) {

                        if (!newCached.isExpired()) {

                            // Unchecked cast, because this get call has no type witness.
                            CachedLocalEmg cachedLocalEmg = (CachedLocalEmg) newCached.getValue();

                            if (cachedLocalEmg != null && cachedLocalEmg.isSameParameters(regionCode, LoginStatus.NO_LOGIN)) {

                                return Single.just(cachedLocalEmg.localEmgSet());
                            }
                        }
                    }
                    // Logged-out fetches pass no location to the API.
                    return apiRepository.getLocalEmgSet(regionCode, null)
                            .compose(new CacheSaver(regionCode, LoginStatus.NO_LOGIN));
                });
    }

    /**
     * Composed after each API call so that every fetched set is written back with the parameters
     * used to fetch it.
     */
    private class CacheSaver implements SingleTransformer<LocalEmgSet, LocalEmgSet> {

        private final String regionCode;
        private final LoginStatus loginStatus;

        CacheSaver(String regionCode, LoginStatus loginStatus) {
            this.regionCode = regionCode;
            this.loginStatus = loginStatus;
        }

        @Override
        public SingleSource<LocalEmgSet> apply(Single<LocalEmgSet> upstream) {
            return upstream.flatMap(value -> {
                CachedLocalEmg cache = new CachedLocalEmg(regionCode, value, loginStatus);
                CachePolicy policy = CachePolicy.LOCAL_EMG;
                // The Single emits only after put finishes. A failed write turns into an empty
                // entry and is then mapped back to the fetched value, so the caller gets its data
                // whether or not the write succeeded.
                return diskCache.put(policy.key(), cache, policy.ttl, policy.timeUnit)

                        .onErrorReturnItem(DiskCache2.CacheEntry.empty())

                        .map(entry -> value);

            });
        }
    }
}
