/*
 * Parses a response into a Bff by reading only its modules array. Each module's moduleName selects
 * an entity class, and the entity is decoded by Moshi's adapter for that class. Modules with no
 * name, an unregistered name or a null entity are dropped. Modules whose entity tree fails
 * areAllValid are then filtered out. Writing produces no output.
 */
package jp.co.weltalin.android.yjtop.network.api.parser

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.Type
import jp.co.weltalin.android.yjtop.network.api.model.Bff
import jp.co.weltalin.android.yjtop.network.api.model.BffModule
import jp.co.weltalin.android.yjtop.network.api.model.BffModuleEntity
import jp.co.weltalin.android.yjtop.network.api.model.Buzz
import jp.co.weltalin.android.yjtop.network.api.model.TopLink2nd

class BffJsonAdapter(private val moshi: Moshi, private val entityClasses: Map<String, Class<*>>) : JsonAdapter<Bff>() {

    companion object {
        /**
         * Keys are matched against each module's moduleName, and names absent from the map make
         * the module skipped.
         */
        private val defaultEntityClasses = mapOf("buzzModule" to Buzz::class.java, "topLink2ndModule" to TopLink2nd::class.java)

        /**
         *  [Buzz] and [TopLink2nd] are built in.
         */
        @JvmStatic
        fun createDefaultMoshi(): Moshi = createMoshi(defaultEntityClasses)

        fun createMoshi(entityClasses: Map<String, Class <*>>): Moshi {
            // BffAdapterFactory is added before KotlinJsonAdapterFactory so it answers for Bff,
            // while every other type falls through to reflection.
            return Moshi.Builder().add(BffAdapterFactory(entityClasses)).add(KotlinJsonAdapterFactory()).build()
        }
    }

    private class BffAdapterFactory(private val entityClasses: Map<String, Class<*>>) : JsonAdapter.Factory {

        /**
         * Returning null lets Moshi try the next factory.
         */
        override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? = when (type) {
            Bff::class.java -> BffJsonAdapter(moshi, entityClasses)
            else -> null
        }
    }

    override fun fromJson(reader: JsonReader): Bff {
        // Stays empty if the object has no modules key, and a repeated key keeps the last array.
        var modules = emptyList<BffModule>()
        reader.readObject {
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "modules" -> modules = parseModules(reader)
                    else -> reader.skipValue()
                }
            }
        }
        return Bff(modules = modules)
    }

    override fun toJson(writer: JsonWriter, bff: Bff?) {
        // Serialization is not supported.
    }

    private fun parseModules(reader: JsonReader): List<BffModule> {
        val modules = mutableListOf<BffModule>()
        reader.readArray {
            while (reader.hasNext()) {
                parseModule(reader)?.run(modules::add)
            }
        }
        // For example, three parsed modules with one failing areAllValid yield two.
        return modules.filter { it.entity.areAllValid() }
    }

    private fun parseModule(reader: JsonReader): BffModule? {
        var bffModule: BffModule? = null
        reader.readObject {
            // peekJson reads ahead without moving the main reader, so moduleName is found wherever
            // it sits among the keys and the loop below still sees every key.
            val peekerModuleName = reader.peekJson()
            val moduleName = peekerModuleName.readModuleName()
            if (moduleName == null) {
                // The object must still be consumed so that endObject in readObject succeeds.
                skipObject(reader)
                return@readObject
            }

            while (reader.hasNext()) {
                // moduleName is skipped here like any other key, since it was already read through
                // the peek.
                when (reader.nextName()) {
                    "entity" -> {
                        val entity = parseEntity(moduleName, reader)
                        if (entity != null) {
                            bffModule = BffModule(moduleName, entity)
                        }
                    }
                    else -> reader.skipValue()
                }
            }
        }
        return bffModule
    }

    private fun skipObject(reader: JsonReader) {
        while (reader.hasNext()) {
            reader.skipName()
            reader.skipValue()
        }
    }

    private fun parseEntity(moduleName: String, reader: JsonReader): BffModuleEntity? {
        val adapter = moduleName.adapterFor()
        if (adapter == null) {
            // Skipping keeps the reader in step with the enclosing object.
            reader.skipValue()
            return null
        }

        val entity = adapter.fromJson(reader)

        // A JSON null yields null and drops the module, while a decoded value that is not a
        // BffModuleEntity throws and aborts the whole parse.
        return if (entity != null) entity as? BffModuleEntity ?: throw JsonDataException("Not a BffModuleEntity") else null
    }

    private inline fun JsonReader.readObject(block: JsonReader.() -> Unit) {
        beginObject()
        block()
        endObject()
    }

    private inline fun JsonReader.readArray(block: JsonReader.() -> Unit) {
        beginArray()
        block()
        endArray()
    }

    /**
     * Runs on the peeked reader, so skipping values and returning early leave the real reader
     * where it was; a non-string moduleName throws from nextString.
     */
    private fun JsonReader.readModuleName(): String? {
        while (hasNext()) {
            when (nextName()) {
                "moduleName" -> {
                    return nextString()
                }
                else -> {
                    skipValue()
                }
            }
        }
        return null
    }

    private fun String.adapterFor(): JsonAdapter<*>? {
        val clazz = entityClasses[this]
        // Uses the Moshi that created this adapter, so entity classes resolve through the same
        // factories.
        return if (clazz != null) moshi.adapter(clazz) else null
    }
}
