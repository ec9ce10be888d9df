/*
 * Starts an application from the plugin descriptor and inspects the host's action manager
 * afterwards, once the registered customizer has replaced blocked actions. The refactoring menu
 * must be an empty group. The project view popup must still hold placeholder actions, none of
 * which stays visible after update. The update check action must not be one of the placeholders.
 */
package com.google.sherlock.services

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.EmptyActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import org.junit.Test

/** The host's actions after the registered customizer ran: blocked ones are emptied or hidden. */
class SherlockPlatformActionCustomizerTest {
  @Test
  fun blockedActionsDoNotShow() {
    val plugin = PluginXml.load()
    ApplicationManager.setApplication(Application(plugin.services("applicationService"), plugin))
    val manager = ActionManager.getInstance()

    assertIs<EmptyActionGroup>(manager.getAction("RefactoringMenu"))
    val popup = (manager.getAction("ProjectViewPopupMenu") as ActionGroup).getChildren(null)
    // Each action gets a fresh presentation and an event with no project and no data, and counts
    // as shown only if update leaves it visible.
    val shown = popup.filter { action -> Presentation("").also { action.update(AnActionEvent(null, it, emptyMap())) }.isVisible }
    assertTrue(popup.any { it is SherlockPlatformActionCustomizer.DumbAwareEmptyAction })
    assertFalse(shown.any { it is SherlockPlatformActionCustomizer.DumbAwareEmptyAction })
    assertTrue(manager.getAction("CheckForUpdate") !is SherlockPlatformActionCustomizer.DumbAwareEmptyAction)
  }
}
