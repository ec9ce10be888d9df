// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: tool window registrations.
package com.intellij.openapi.wm

import com.intellij.openapi.extensions.ExtensionPointName

/** A `toolWindow` extension: the tool window [id], made by [factoryClass]. The host registers its Project window. */
class ToolWindowEP(val id: String, val factoryClass: String?) {
  companion object {
    @JvmField val EP_NAME = ExtensionPointName("com.intellij.toolWindow") { ToolWindowEP(it.getValue("id"), it["factoryClass"]) }
  }
}
