// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.openapi.application.ex

import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.util.BuildNumber

abstract class ApplicationInfoEx : ApplicationInfo() {
  abstract val isEAP: Boolean

  private class Host : ApplicationInfoEx() {
    override val build: BuildNumber =
      System.getProperty("apa.build")?.let { BuildNumber.fromString(it) } ?: BuildNumber("IC", 252, 1, 1)

    /**
     * Fixed whatever the build, where the platform gives the product's own version.
     */
    override val strictVersion: String = "1.0.0.0"

    override val isEAP: Boolean = System.getProperty("apa.eap").toBoolean()
  }

  companion object {
    private val instance: ApplicationInfoEx by lazy { Host() }

    @JvmStatic fun getInstanceEx(): ApplicationInfoEx = instance
  }
}
