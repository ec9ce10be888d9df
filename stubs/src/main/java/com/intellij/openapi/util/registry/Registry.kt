// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: registry keys. A key
// is the system property of the same name; unset keys are off (as `ide.hide.excluded.files` is by default).
package com.intellij.openapi.util.registry

object Registry {
  /**
   * This stub accepts any key, while the platform throws for a key that it does not define.
   */
  @JvmStatic fun `is`(key: String): Boolean = System.getProperty(key).toBoolean()
}
