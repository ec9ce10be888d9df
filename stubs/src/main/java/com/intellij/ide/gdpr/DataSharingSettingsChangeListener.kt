// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.ide.gdpr

/** An application listener told when the user's data-sharing consents change. */
interface DataSharingSettingsChangeListener {
  fun consentWritten() {}

  fun consentsUpdated() {}
}
