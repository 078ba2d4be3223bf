/*
 * Turns the NO_WRAP Base64 text that Serializer writes back into its object through Java
 * deserialization.
 */
package jp.co.weltalin.android.yjtop.domain.cache;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import jp.co.weltalin.android.yjtop.domain.cache.exception.ObjectDeserializationException;

/**
 * Reads back an object written by {@link Serializer}.
 */
public class Deserializer<T> {

    @SuppressWarnings("unchecked")
    public T apply(String text) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            // The cast is unchecked because of erasure, so a cached object of the wrong type fails
            // only where the caller uses it.
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException | ClassCastException e) {
            // Each listed failure is rethrown as one exception type with its cause kept.
            throw new ObjectDeserializationException("cannot deserialize the cached object", e);
        }
    }
}
