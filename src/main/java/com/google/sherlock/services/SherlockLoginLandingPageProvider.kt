/*
 * Gives the login flow the pages to show after a successful or failed sign-in, plus a help page;
 * the two landing pages differ only in their success query parameter.
 */
package com.google.sherlock.services

import com.google.gct.login2.LoginLandingPageProvider

internal class SherlockLoginLandingPageProvider : LoginLandingPageProvider {
  override val successLandingPage: String =
    "https://developer.android.com/android-performance-analyzer/login.html?utm_source=apa-app&utm_medium=app&success=true"

  override val failureLandingPage: String =
    "https://developer.android.com/android-performance-analyzer/login.html?utm_source=apa-app&utm_medium=app&success=false"

  override val helpUrl: String = "https://developer.android.com/r/apa-ui/menu-help.html"
}
