// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.ide

/** An `applicationInitializedListener` extension: the host runs [execute] once the application is created. */
interface ApplicationInitializedListener {
  suspend fun execute() {
    @Suppress("DEPRECATION") componentsInitialized()
  }

  @Deprecated("Use [execute]") fun componentsInitialized() {}
}
