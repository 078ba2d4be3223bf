package jp.co.weltalin.android.yjtop.domain.cache;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;

/**
 * A key-value cache on disk whose entries carry their own expiration time. Expired entries are
 * still handed out: callers decide what to do with them through {@link CacheEntry#isExpired()}.
 */
public interface DiskCache2 {

    Single<Boolean> remove(String key);

    <T extends Serializable> Single<CacheEntry<T>> put(String key, T entry, long expires, TimeUnit unit);

    <T extends Serializable> Single<CacheEntry<T>> get(String key);

    /**
     * A cached value and the time (epoch milliseconds) after which it is expired. The empty entry
     * has no value and is always expired.
     */
    final class CacheEntry<T> {

        private static final CacheEntry<?> EMPTY = new CacheEntry<>(null, 0L);

        @Nullable
        private final T value;
        private final long expirationTime;

        public CacheEntry(@Nullable T value, long expirationTime) {
            this.value = value;
            this.expirationTime = expirationTime;
        }

        @SuppressWarnings("unchecked")
        public static <T> CacheEntry<T> empty() {
            return (CacheEntry<T>) EMPTY;
        }

        /** An entry that expires {@code expires} {@code unit}s from now. */
        public static <T> CacheEntry<T> create(T value, long expires, TimeUnit unit) {
            return new CacheEntry<>(value, System.currentTimeMillis() + unit.toMillis(expires));
        }

        @Nullable
        public T getValue() {
            return value;
        }

        public long getExpirationTime() {
            return expirationTime;
        }

        public boolean isEmpty() {
            return value == null;
        }

        public boolean isExpired() {
            return System.currentTimeMillis() > expirationTime;
        }
    }
}
