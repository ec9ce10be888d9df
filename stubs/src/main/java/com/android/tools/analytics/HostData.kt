// Stand-in for the analytics library (com.android.tools.analytics), the maker's package: the called members only.
package com.android.tools.analytics

import com.sun.management.OperatingSystemMXBean
import java.awt.GraphicsEnvironment
import java.lang.management.ManagementFactory

/** Facts about the host machine. */
object HostData {
  /** The JVM's operating-system bean, if it is the com.sun one (with memory sizes). */
  @JvmStatic
  val osBean: OperatingSystemMXBean?
    get() = ManagementFactory.getOperatingSystemMXBean() as? OperatingSystemMXBean

  @JvmStatic
  val graphicsEnvironment: GraphicsEnvironment?
    get() = GraphicsEnvironment.getLocalGraphicsEnvironment()
}
