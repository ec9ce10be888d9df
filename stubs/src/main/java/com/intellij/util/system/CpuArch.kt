// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the CPU architecture.
package com.intellij.util.system

object CpuArch {
  private val arch = System.getProperty("os.arch").lowercase()

  @JvmStatic fun isArm64(): Boolean = arch == "aarch64" || arch == "arm64"
}
