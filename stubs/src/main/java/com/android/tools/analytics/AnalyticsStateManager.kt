// Stand-in for the analytics library (com.android.tools.analytics), the maker's package: the called members only.
package com.android.tools.analytics

/** Whether the user shares usage data; the publisher sends journals only while it is on. */
object AnalyticsStateManager {
  @Volatile
  var isDataSharingEnabled: Boolean = false
    private set

  @JvmStatic
  fun setDataSharing(enabled: Boolean) {
    isDataSharingEnabled = enabled
  }
}
