package jp.co.weltalin.android.yjtop.infrastructure.datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import jp.co.weltalin.android.yjtop.infrastructure.datastore.proto.ProtoMessage
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/** The DataStore serializer of one message type; a file that cannot be read is a [CorruptionException]. */
class ProtoSerializer<T : ProtoMessage<T>>(override val defaultValue: T) : Serializer<T> {

    override suspend fun readFrom(input: InputStream): T = try {
        defaultValue.parseFrom(input)
    } catch (e: IOException) {
        throw CorruptionException("Cannot read proto.", e)
    }

    override suspend fun writeTo(t: T, output: OutputStream) = t.writeTo(output)
}
