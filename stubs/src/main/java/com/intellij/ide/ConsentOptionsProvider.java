// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the user's data-sharing consent.
package com.intellij.ide;

/** The user's consent to send usage statistics; the host's one is {@link ConsentOptionsProviderImpl}. */
public interface ConsentOptionsProvider {
  boolean isSendingUsageStatsAllowed();

  void setSendingUsageStatsAllowed(boolean allowed);
}
