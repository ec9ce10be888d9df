/*
 * An interface for the three page addresses a browser sign-in uses.
 */
package com.google.gct.login2

/** The pages the browser shows when a sign-in ends, and the sign-in help page. */
interface LoginLandingPageProvider {
  val successLandingPage: String
  val failureLandingPage: String
  val helpUrl: String
}
