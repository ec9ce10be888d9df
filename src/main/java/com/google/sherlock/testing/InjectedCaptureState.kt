package com.google.sherlock.testing

/** The injected capture state. */
data class InjectedCaptureState(
  val deviceId: String,
  val appPackageName: String? = null,
  val activity: String? = null,
)
