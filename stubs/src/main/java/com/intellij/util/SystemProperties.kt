// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.util

object SystemProperties {
  @JvmStatic fun getUserHome(): String = System.getProperty("user.home")
}
