/*
 * Strips blocked tool window registrations from the application's extension point. It acts only on
 * the tool windows registered at the time of the call.
 */
package com.google.sherlock.services

import com.intellij.openapi.application.Application
import com.intellij.openapi.wm.ToolWindowEP

/** Turns off the platform parts Sherlock blocks, for the whole application. */
object SherlockPluginServicesDisabler {
  /**
   * Removes the registrations of the tool windows in [SherlockBlockedComponents.BLOCKED_TOOL_WINDOWS]
   * from [app], so no project creates them.
   */
  fun initApplicationServices(app: Application) {
    val toolWindows = app.extensionArea.getExtensionPoint(ToolWindowEP.EP_NAME)
    // filter first copies the matching entries into a new list, so unregistering them does not
    // change the list being iterated.
    toolWindows.extensionList
      .filter { it.id in SherlockBlockedComponents.BLOCKED_TOOL_WINDOWS }
      .forEach { toolWindows.unregisterExtension(it) }
  }
}
