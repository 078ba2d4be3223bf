/*
 * Encodes a Serializable object as Java serialization bytes in NO_WRAP Base64, which is one line
 * with no breaks, the form Deserializer reads.
 */
package jp.co.weltalin.android.yjtop.domain.cache;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import jp.co.weltalin.android.yjtop.domain.cache.exception.ObjectSerializationException;

/**
 * Turns a Serializable object into the text DiskCache stores: Java serialization, Base64-encoded.
 */
public class Serializer {

    public String apply(Serializable object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new ObjectSerializationException("cannot serialize " + object, e);
        }
        // Encoding waits until the try block has closed the object stream, which flushes its
        // buffered bytes into the array; encoding earlier could lose them.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }
}
