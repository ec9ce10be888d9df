// Stand-in for Guava (com.google.common), the maker's package: the called members only. A loading cache
// that keeps at most its maximum size of entries, dropping the least recently used.
package com.google.common.cache

abstract class CacheLoader<K, V> {
  abstract fun load(key: K): V
}

/**
 * Loader exceptions leave get unwrapped here, while Guava wraps them in ExecutionException,
 * UncheckedExecutionException or ExecutionError.
 */
class LoadingCache<K, V> internal constructor(private val maximumSize: Long, private val loader: CacheLoader<K, V>) {
  private val entries = object : LinkedHashMap<K, V>(16, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>) = size > maximumSize
  }

  /** The value of [key], loaded on first request (or again after it was dropped). */
  @Synchronized
  operator fun get(key: K): V = entries[key] ?: loader.load(key).also { entries[key] = it }
}

class CacheBuilder<K, V> private constructor() {
  private var maximumSize = Long.MAX_VALUE

  fun maximumSize(size: Long) = apply { maximumSize = size }

  fun <K1 : K, V1 : V> build(loader: CacheLoader<K1, V1>): LoadingCache<K1, V1> = LoadingCache(maximumSize, loader)

  companion object {
    @JvmStatic fun newBuilder(): CacheBuilder<Any?, Any?> = CacheBuilder()
  }
}
