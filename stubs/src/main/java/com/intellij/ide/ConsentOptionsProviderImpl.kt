// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the host's consent to send
// usage statistics. It is off unless the user turns it on with the system property `apa.usage.stats=true`
// (`APA_JAVA_OPTS="-Dapa.usage.stats=true" ./apa`); the host has no consent dialog.
package com.intellij.ide

import com.intellij.ide.gdpr.DataSharingSettingsChangeListener
import com.intellij.openapi.application.ApplicationManager

class ConsentOptionsProviderImpl : ConsentOptionsProvider {
  @Volatile private var allowed = System.getProperty("apa.usage.stats").toBoolean()

  override fun isSendingUsageStatsAllowed(): Boolean = allowed

  /** Changes the consent for this run and tells the registered [DataSharingSettingsChangeListener]s. */
  override fun setSendingUsageStatsAllowed(allowed: Boolean) {
    this.allowed = allowed
    ApplicationManager.getApplication().listeners(DataSharingSettingsChangeListener::class.java).forEach { it.consentsUpdated() }
  }
}
