// Stand-in for Gson (com.google.gson), the maker's package: JSON from and to plain objects by their
// fields, as Gson does (reflection over the declared fields; objects are made without a constructor).
package com.google.gson

import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import sun.misc.Unsafe

class JsonSyntaxException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

class Gson {
  /** [value] as JSON: its non-static, non-transient fields by name; null fields are left out. */
  fun toJson(value: Any?): String = toElement(value).toString()

  /** An object of [type] from [json]; fields missing from it keep their JVM default. */
  fun <T> fromJson(json: String, type: Class<T>): T {
    val element =
      try {
        // Empty or blank input throws here, while Gson's fromJson returns null for it.
        Json.parseToJsonElement(json)
      } catch (e: Exception) {
        throw JsonSyntaxException(e.message ?: "Malformed JSON", e)
      }
    @Suppress("UNCHECKED_CAST")
    return fromElement(element, type) as T
  }

  private fun fields(type: Class<*>): List<Field> =
    generateSequence(type) { it.superclass }
      .takeWhile { it != Any::class.java }
      .flatMap { it.declaredFields.asSequence() }
      .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
      .onEach { it.isAccessible = true }
      .toList()

  private fun toElement(value: Any?): JsonElement =
    when (value) {
      null -> JsonNull
      is String -> JsonPrimitive(value)
      is Number -> JsonPrimitive(value)
      is Boolean -> JsonPrimitive(value)
      is Char -> JsonPrimitive(value.toString())
      is Enum<*> -> JsonPrimitive(value.name)
      is Iterable<*> -> JsonArray(value.map { toElement(it) })
      is Array<*> -> JsonArray(value.map { toElement(it) })
      is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to toElement(v) })
      else -> JsonObject(fields(value.javaClass).mapNotNull { f -> f.get(value)?.let { f.name to toElement(it) } }.toMap())
    }

  private fun fromElement(element: JsonElement, type: Type): Any? {
    if (element is JsonNull) return null
    val raw = (if (type is ParameterizedType) type.rawType else type) as Class<*>
    return when {
      element is JsonPrimitive -> primitive(element, raw)
      element is JsonArray && List::class.java.isAssignableFrom(raw) -> {
        val itemType = (type as? ParameterizedType)?.actualTypeArguments?.first() ?: Any::class.java
        element.map { fromElement(it, itemType) }
      }
      element is JsonObject && Map::class.java.isAssignableFrom(raw) -> {
        val valueType = (type as? ParameterizedType)?.actualTypeArguments?.get(1) ?: Any::class.java
        element.mapValues { fromElement(it.value, valueType) }
      }
      element is JsonObject -> {
        // Constructors and field initializers never run here. Gson calls a no-argument constructor
        // when the class has one.
        val instance = UNSAFE.allocateInstance(raw)
        for (field in fields(raw)) {
          element[field.name]?.let { field.set(instance, fromElement(it, field.genericType)) }
        }
        instance
      }
      else -> throw JsonSyntaxException("Expected ${raw.simpleName} but was $element")
    }
  }

  /**
   * An unknown enum name throws NoSuchElementException here, where Gson gives null.
   */
  private fun primitive(value: JsonPrimitive, type: Class<*>): Any? =
    when (type) {
      // Every primitive read into Any becomes its string here. Gson gives a Double for a number
      // and a Boolean for a boolean.
      String::class.java, Any::class.java -> value.content
      // A bad number throws NumberFormatException here, while Gson wraps it in
      // JsonSyntaxException.
      java.lang.Integer::class.java, Integer.TYPE -> value.content.toInt()
      java.lang.Long::class.java, java.lang.Long.TYPE -> value.content.toLong()
      java.lang.Double::class.java, java.lang.Double.TYPE -> value.content.toDouble()
      java.lang.Float::class.java, java.lang.Float.TYPE -> value.content.toFloat()
      java.lang.Boolean::class.java, java.lang.Boolean.TYPE -> value.booleanOrNull ?: throw JsonSyntaxException("Expected a boolean but was $value")
      else ->
        if (type.isEnum) type.enumConstants.first { (it as Enum<*>).name == value.content }
        else throw JsonSyntaxException("Expected ${type.simpleName} but was $value")
    }

  private companion object {
    val UNSAFE: Unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
  }
}
