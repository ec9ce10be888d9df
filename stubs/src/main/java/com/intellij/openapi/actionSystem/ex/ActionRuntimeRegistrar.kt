// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.AnAction

/** Registers and replaces actions while the action system is set up. */
interface ActionRuntimeRegistrar {
  fun getActionOrStub(actionId: String): AnAction?

  fun registerAction(actionId: String, action: AnAction)

  /** Puts [newAction] in place of the action [actionId], in every group that holds it. */
  fun replaceAction(actionId: String, newAction: AnAction)
}
