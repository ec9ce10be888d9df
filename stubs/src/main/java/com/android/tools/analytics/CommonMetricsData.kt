// Stand-in for the analytics library (com.android.tools.analytics), the maker's package: the called members only.
package com.android.tools.analytics

import com.google.wireless.android.sdk.stats.JavaProcessStats
import com.google.wireless.android.sdk.stats.JvmDetails
import com.google.wireless.android.sdk.stats.ProductDetails
import java.lang.management.ManagementFactory

/** The metrics that every product reports: the CPU architecture and the JVM's details and usage. */
object CommonMetricsData {
  @JvmStatic
  val osArchitecture: ProductDetails.CpuArchitecture
    get() =
      when (System.getProperty("os.arch")) {
        "amd64", "x86_64" -> ProductDetails.CpuArchitecture.X86_64
        "x86", "i386", "i486", "i586", "i686" -> ProductDetails.CpuArchitecture.X86
        "aarch64", "arm64" -> ProductDetails.CpuArchitecture.ARM
        else -> ProductDetails.CpuArchitecture.UNKNOWN_CPU_ARCHITECTURE
      }

  @JvmStatic
  val jvmDetails: JvmDetails
    get() {
      val runtime = ManagementFactory.getRuntimeMXBean()
      return JvmDetails.newBuilder()
        .setName(runtime.vmName)
        .setVendor(runtime.vmVendor)
        .setVersion(runtime.vmVersion)
        .setMaximumHeapSize(Runtime.getRuntime().maxMemory())
        .build()
    }

  @JvmStatic
  val javaProcessStats: JavaProcessStats
    get() {
      val memory = ManagementFactory.getMemoryMXBean()
      val classes = ManagementFactory.getClassLoadingMXBean()
      val gcs = ManagementFactory.getGarbageCollectorMXBeans()
      return JavaProcessStats.newBuilder()
        .setHeapMemoryUsage(memory.heapMemoryUsage.used)
        .setNonHeapMemoryUsage(memory.nonHeapMemoryUsage.used)
        .setLoadedClassCount(classes.loadedClassCount)
        .setThreadCount(ManagementFactory.getThreadMXBean().threadCount)
        .setGarbageCollections(gcs.sumOf { it.collectionCount.coerceAtLeast(0) })
        .setGarbageCollectionTimeMs(gcs.sumOf { it.collectionTime.coerceAtLeast(0) })
        .build()
    }
}
