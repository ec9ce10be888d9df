// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the product's build and
// version. The host's build is `IC-252.1.1` unless the system property `apa.build` names another;
// `apa.eap=true` marks it an EAP build.
package com.intellij.openapi.application

import com.intellij.openapi.application.ex.ApplicationInfoEx
import com.intellij.openapi.util.BuildNumber

abstract class ApplicationInfo {
  abstract val build: BuildNumber

  /** major.minor.micro.patch. */
  abstract val strictVersion: String

  companion object {
    @JvmStatic fun getInstance(): ApplicationInfo = ApplicationInfoEx.getInstanceEx()
  }
}
