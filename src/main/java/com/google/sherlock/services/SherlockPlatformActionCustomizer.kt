package com.google.sherlock.services

import com.android.tools.sherlock.common.system.utils.FeatureFlags
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.EmptyActionGroup
import com.intellij.openapi.actionSystem.ex.ActionRuntimeRegistrar
import com.intellij.openapi.actionSystem.impl.ActionConfigurationCustomizer

/**
 * Customizes the IDE's action system to suppress or hide specific actions and toolbars
 * not relevant to the Sherlock experience.
 *
 * ### Behavior
 * Replaces: Specific actions (e.g. Build, Run, Git menus) with dummy/empty versions.
 *
 * @see ActionConfigurationCustomizer
 */
internal class SherlockPlatformActionCustomizer : ActionConfigurationCustomizer,
  ActionConfigurationCustomizer.LightCustomizeStrategy {
  /**
   * Returning itself as a light strategy makes the suspend customize below run.
   */
  override fun customize(): ActionConfigurationCustomizer.CustomizeStrategy = this

  override suspend fun customize(actionRegistrar: ActionRuntimeRegistrar) {
    // Replace specific actions with invisible/no-op versions
    SherlockBlockedComponents.BLOCKED_ACTIONS.values.forEach { blocked ->
      actionRegistrar.getActionOrStub(blocked.id)?.let { originalAction ->
        val replacement = when (originalAction) {
          is ActionGroup -> EmptyActionGroup()
          else -> DumbAwareEmptyAction()
        }
        // Groups become empty groups and other actions become empty actions, so each keeps its
        // kind; IDs missing from the registrar are skipped.
        actionRegistrar.replaceAction(blocked.id, replacement)
      }
    }

    actionRegistrar.getActionOrStub("NewModuleInGroup")?.let {
      // Replaced only when the action is registered.
      actionRegistrar.replaceAction("NewModuleInGroup", DumbAwareEmptyAction())
    }

    if (!FeatureFlags.googleLoginEnabled.get()) {
      actionRegistrar.replaceAction("GoogleLoginV2.LoginService", DumbAwareEmptyAction())
    }

    if (!FeatureFlags.geminiEnabled.get()) {
      // This ID is a group, so it gets an EmptyActionGroup.
      actionRegistrar.replaceAction("sml.studiobot.ask.core.group", EmptyActionGroup())
    }
  }

  /**
   * A simple, invisible, and disabled [AnAction] used as a placeholder for suppressed actions.
   */
  class DumbAwareEmptyAction : AnAction() {
    /**
     * Dumb aware, so update still runs during indexing and keeps it hidden.
     */
    override fun isDumbAware(): Boolean = true

    override fun update(e: AnActionEvent) {
      // Hidden and disabled on every update, so it never shows in menus or toolbars.
      e.presentation.setEnabledAndVisible(false)
    }

    override fun actionPerformed(e: AnActionEvent) {
      // Intentionally no-op
    }

    /**
     * update only sets the presentation, so it can run on a background thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  }
}
