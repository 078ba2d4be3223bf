/*
 * Provides Rx Single-based get, put and remove over a DiskLruCache directory that is opened
 * lazily. Values are wrapped in InternalEntry with their expiration time before being serialized.
 * get rebuilds a CacheEntry from that stored pair. An absent key or a busy editor yields
 * CacheEntry.empty() instead of an error. IO failures go to the subscriber and are also logged.
 */
package jp.co.weltalin.android.yjtop.domain.cache;

import com.jakewharton.disklrucache.DiskLruCache;

import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.yjtop.domain.cache.exception.ObjectDeserializationException;
import jp.co.weltalin.android.yjtop.domain.cache.exception.ObjectSerializationException;
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger;
import jp.co.weltalin.android.yjtop.domain.util.HashUtil;

/**
 * Each value is serialized to a string in slot 0 of a DiskLruCache store, under the hash of the trimmed
 * key. All work runs inside the Single.create emitter.
 */
public class DiskCache implements DiskCache2 {

    private final File directory;
    private final int appVersion;
    private final int valueCount;
    private final long maxSize;

    /**
     * Opened on first use and reopened after its directory disappears; see getDiskLruCache.
     */
    private DiskLruCache diskLruCache;

    public DiskCache(File directory, int appVersion, int valueCount, long maxSize) {
        // Each setting is checked here, so DiskLruCache.open is never called with a zero or
        // negative value.
        if (appVersion <= 0) {
            throw new IllegalArgumentException("appVersion must not be negative or zero");
        }
        if (valueCount <= 0) {
            throw new IllegalArgumentException("valueCount must not be negative or zero");
        }
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize must not be negative or zero");
        }

        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * Trimming first maps " a" and "a" to the same entry.
     */
    private static String hashKey(String key) {
        return HashUtil.hash(key.trim());
    }

    /**
     * Synchronized so concurrent subscribers share one open cache. If the directory was deleted,
     * the old instance is closed, ignoring close errors, and a new one is opened in its place.
     */
    private synchronized DiskLruCache getDiskLruCache() throws IOException {
        if (diskLruCache != null && !directory.exists()) {
            try {
                diskLruCache.close();
            } catch (IOException ignored) { }
            diskLruCache = null;
        }

        if (diskLruCache == null) {
            diskLruCache = DiskLruCache.open(directory, appVersion, valueCount, maxSize);
        }

        return diskLruCache;
    }

    @Override
    public Single<Boolean> remove(final String key) {
        return Single.create(emitter -> {
            if (emitter.isDisposed()) {
                return;
            }

            try {
                // Emits false when nothing was stored under the key.
                boolean result = getDiskLruCache().remove(hashKey(key));
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(result);
                }
            } catch (IOException e) {
                emitter.tryOnError(e);
                ErrorLogger.log(e);
            }
        });
    }

    @Override
    public <T extends Serializable> Single<CacheEntry<T>> put(final String key, final T entry, final long expires, final TimeUnit unit) {
        return Single.create(emitter -> {
            if (emitter.isDisposed()) {
                return;
            }

            try {
                DiskLruCache diskLruCache = getDiskLruCache();
                // DiskLruCache gives a null editor while another edit of the same key is open, and
                // that case is handled below.
                DiskLruCache.Editor editor = diskLruCache.edit(hashKey(key));

                if (editor == null) {
                    // No editor available: return an empty cache entry
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(CacheEntry.empty());
                    }
                    return;
                }

                // The expiration is computed once so the emitted entry and the stored one carry
                // the same time.
                CacheEntry<T> cacheEntry = CacheEntry.create(entry, expires, unit);
                InternalEntry<T> internalEntry = new InternalEntry<>(entry, cacheEntry.getExpirationTime());

                Serializer serializer = new Serializer();
                try {
                    editor.set(0, serializer.apply(internalEntry));
                    // Slot 0 is the only slot used, so a valueCount of 1 is enough.
                    editor.commit();
                } finally {
                    // If set or commit throws, this aborts the edit so the key is not left locked;
                    // after a commit it does nothing.
                    editor.abortUnlessCommitted();
                }
                // Flushes the journal so the new entry is recorded on disk before success is
                // emitted.
                diskLruCache.flush();

                if (!emitter.isDisposed()) {
                    emitter.onSuccess(cacheEntry);
                }
            } catch (ObjectSerializationException e) {
                emitter.tryOnError(e);
            } catch (IOException e) {
                emitter.tryOnError(e);
                ErrorLogger.log(e);
            }
        });
    }

    @Override
    public <T extends Serializable> Single<CacheEntry<T>> get(final String key) {
        return Single.create(emitter -> {
            if (emitter.isDisposed()) {
                return;
            }

            DiskLruCache.Snapshot snapshot = null;

            try {
                snapshot = getDiskLruCache().get(hashKey(key));
                if (snapshot != null) {
                    String payload = snapshot.getString(0);
                    @SuppressWarnings("unchecked")
                    InternalEntry<T> entry = new Deserializer<InternalEntry<T>>().apply(payload);
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(new CacheEntry<>(entry.getValue(), entry.getExpirationTime()));
                    }
                } else {
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(CacheEntry.empty());
                    }
                }
            } catch (IOException | ObjectDeserializationException e) {
                emitter.tryOnError(e);
                ErrorLogger.log(e);
            } finally {
                // The snapshot holds open file streams, so it is closed on every path, including
                // errors and disposal.
                if (snapshot != null) snapshot.close();
            }
        });
    }

    /**
     * The stored form: the value with its absolute expiration time, serialized together into slot
     * 0.
     */
    private static class InternalEntry<T extends Serializable> implements Serializable {

        private static final long serialVersionUID = -7458711669923855404L;

        private final T mValue;
        private final long mExpirationTime;

        InternalEntry(T entry, long expirationTime) {
            // A negative expiration time is rejected with IllegalArgumentException; zero is
            // allowed.
            if (expirationTime < 0) {
                throw new IllegalArgumentException("expirationTime must not be negative");
            }

            mValue = entry;
            mExpirationTime = expirationTime;
        }

        T getValue() {
            return mValue;
        }

        long getExpirationTime() {
            return mExpirationTime;
        }
    }
}
