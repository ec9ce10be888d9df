// Stand-in for protobuf-java (com.google.protobuf), the maker's package: the base of the message classes
// the stand-in protos declare, holding their fields by name, with builders and the text format. Only what
// the callers use: no wire format here (the stand-in protos that need it write their own).
package com.google.protobuf

/** A field of a message: its text-format name, its number and its kind. */
class FieldSpec(
  val name: String,
  val number: Int,
  val kind: Kind,
  val repeated: Boolean = false,
  /** The enum class of an [Kind.ENUM] field. */
  val enumClass: Class<out Enum<*>>? = null,
  /** A new builder of the message type of a [Kind.MESSAGE] field. */
  val newBuilder: (() -> GeneratedMessage.Builder<*>)? = null,
) {
  enum class Kind { INT32, INT64, BOOL, STRING, ENUM, MESSAGE }
}

/** A message: an immutable map from field name to value (a list for repeated fields), in [specs] order. */
abstract class GeneratedMessage protected constructor(internal val specs: List<FieldSpec>, internal val values: Map<String, Any>) {
  @Suppress("UNCHECKED_CAST")
  protected fun <T> get(name: String, default: T): T = (values[name] as T?) ?: default

  @Suppress("UNCHECKED_CAST")
  protected fun <T> getList(name: String): List<T> = (values[name] as List<T>?) ?: emptyList()

  protected fun has(name: String) = name in values

  /** The message in text format, as protobuf prints it. */
  override fun toString(): String = TextFormat.printer().printToString(this)

  override fun equals(other: Any?) = other is GeneratedMessage && other.javaClass == javaClass && other.values == values

  override fun hashCode() = values.hashCode()

  /** Builds a message: holds values, nested builders and lists of either, by field name. */
  abstract class Builder<M : GeneratedMessage> protected constructor(internal val specs: List<FieldSpec>) {
    private val values = LinkedHashMap<String, Any>()

    internal fun spec(name: String) = specs.firstOrNull { it.name == name }

    protected fun set(name: String, value: Any) {
      values[name] = value
    }

    @Suppress("UNCHECKED_CAST")
    protected fun <T> get(name: String, default: T): T = (values[name] as T?) ?: default

    @Suppress("UNCHECKED_CAST")
    protected fun add(name: String, value: Any) {
      (values.getOrPut(name) { mutableListOf<Any>() } as MutableList<Any>).add(value)
    }

    /** The builder of the message field [name], made on first use (from its current message, if set). */
    @Suppress("UNCHECKED_CAST")
    protected fun <B : Builder<*>> builder(name: String): B {
      val current = values[name]
      if (current is Builder<*>) return current as B
      val builder = spec(name)!!.newBuilder!!()
      if (current is GeneratedMessage) builder.mergeFrom(current)
      values[name] = builder
      return builder as B
    }

    /** A new builder added to the repeated message field [name]. */
    @Suppress("UNCHECKED_CAST")
    protected fun <B : Builder<*>> addBuilder(name: String): B = (spec(name)!!.newBuilder!!() as B).also { add(name, it) }

    internal fun setField(name: String, value: Any) {
      if (spec(name)!!.repeated) add(name, value) else set(name, value)
    }

    internal fun mergeFrom(message: GeneratedMessage) {
      for ((name, value) in message.values) {
        // A singular message field is replaced whole here, while protobuf's mergeFrom merges it
        // field by field.
        if (value is List<*>) value.forEach { add(name, it!!) } else set(name, value)
      }
    }

    /** The values with every nested builder built. */
    protected fun builtValues(): Map<String, Any> {
      fun built(value: Any): Any = if (value is Builder<*>) value.build() else value
      return values.mapValues { (_, value) -> if (value is List<*>) value.map { built(it!!) } else built(value) }
    }

    abstract fun build(): M
  }
}
