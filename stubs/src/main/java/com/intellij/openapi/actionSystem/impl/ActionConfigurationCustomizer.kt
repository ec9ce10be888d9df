// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.ex.ActionRuntimeRegistrar

/** An `actionConfigurationCustomizer` extension: changes the registered actions once the action system is set up. */
interface ActionConfigurationCustomizer {
  fun customize(): CustomizeStrategy

  interface CustomizeStrategy

  interface LightCustomizeStrategy : CustomizeStrategy {
    suspend fun customize(actionRegistrar: ActionRuntimeRegistrar)
  }
}
