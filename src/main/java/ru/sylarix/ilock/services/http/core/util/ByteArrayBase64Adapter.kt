package ru.sylarix.ilock.services.http.core.util

import android.util.Base64
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Writes a ByteArray or an Array<Byte> as one Base64 string (no line breaks) and reads it back as the
 * type asked for.
 */
class ByteArrayBase64Adapter : JsonSerializer<Any>, JsonDeserializer<Any> {

    override fun serialize(src: Any, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val bytes = if (src is ByteArray) src else (src as Array<*>).map { it as Byte }.toByteArray()
        return JsonPrimitive(Base64.encodeToString(bytes, Base64.NO_WRAP))
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Any {
        val bytes = Base64.decode(json.asString, Base64.NO_WRAP)
        // Gson hands array types over as GenericArrayType, so the class is taken from the type
        return if (TypeToken.get(typeOfT).rawType == ByteArray::class.java) bytes else bytes.toTypedArray()
    }
}
