// Stand-in for the analytics protos (com.google.wireless.android.sdk.stats), the maker's package: the called members only.
package com.google.wireless.android.sdk.stats

/** The JVM the product runs on. */
data class JvmDetails(val name: String, val vendor: String, val version: String, val maximumHeapSize: Long) {
  /**
   * These stubs hold values only: protobuf's toByteArray(), parsers and the builders' getters are
   * absent.
   */
  class Builder internal constructor() {
    private var name = ""
    private var vendor = ""
    private var version = ""
    private var maximumHeapSize = 0L

    fun setName(value: String) = apply { name = value }

    fun setVendor(value: String) = apply { vendor = value }

    fun setVersion(value: String) = apply { version = value }

    fun setMaximumHeapSize(value: Long) = apply { maximumHeapSize = value }

    fun build() = JvmDetails(name, vendor, version, maximumHeapSize)
  }

  companion object {
    @JvmStatic fun newBuilder() = Builder()
  }
}

/** The JVM's usage at one moment: memory in bytes, classes, threads and garbage collections. */
data class JavaProcessStats(
  val heapMemoryUsage: Long,
  val nonHeapMemoryUsage: Long,
  val loadedClassCount: Int,
  val threadCount: Int,
  val garbageCollections: Long,
  val garbageCollectionTimeMs: Long,
) {
  class Builder internal constructor() {
    private var heapMemoryUsage = 0L
    private var nonHeapMemoryUsage = 0L
    private var loadedClassCount = 0
    private var threadCount = 0
    private var garbageCollections = 0L
    private var garbageCollectionTimeMs = 0L

    fun setHeapMemoryUsage(value: Long) = apply { heapMemoryUsage = value }

    fun setNonHeapMemoryUsage(value: Long) = apply { nonHeapMemoryUsage = value }

    fun setLoadedClassCount(value: Int) = apply { loadedClassCount = value }

    fun setThreadCount(value: Int) = apply { threadCount = value }

    fun setGarbageCollections(value: Long) = apply { garbageCollections = value }

    fun setGarbageCollectionTimeMs(value: Long) = apply { garbageCollectionTimeMs = value }

    fun build() = JavaProcessStats(heapMemoryUsage, nonHeapMemoryUsage, loadedClassCount, threadCount, garbageCollections, garbageCollectionTimeMs)
  }

  companion object {
    @JvmStatic fun newBuilder() = Builder()
  }
}
