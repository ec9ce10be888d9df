// Stand-in for Guava (com.google.common), the maker's package: the called members only.
package com.google.common.collect

object Maps {
  /** The values by the key [keyFunction] gives each, in their order; two values with one key throw IllegalArgumentException. */
  @JvmStatic
  fun <K, V> uniqueIndex(values: Iterable<V>, keyFunction: (V) -> K): Map<K, V> {
    // Null keys and values are kept here, while Guava's ImmutableMap throws NullPointerException.
    val index = LinkedHashMap<K, V>()
    for (value in values) {
      val key = keyFunction(value)
      require(key !in index) { "Multiple entries with same key: $key=$value and $key=${index[key]}" }
      index[key] = value
    }
    return index
  }
}
