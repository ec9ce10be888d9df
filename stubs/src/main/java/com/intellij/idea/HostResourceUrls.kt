// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the platform's own
// resource URLs when no product overrides them: none, so the host has no update check.
package com.intellij.idea

import com.intellij.platform.ide.customization.ExternalProductResourceUrls

class HostResourceUrls : ExternalProductResourceUrls
