// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the action registry.
// It holds the host's actions and groups (the menu bar `MainMenu`: `FileMenu`, `RefactoringMenu`,
// the plug-in's actions, `HelpMenu`; the project tree's `ProjectViewPopupMenu`) and the actions
// plugin.xml registers, then runs the registered `actionConfigurationCustomizer`s.
package com.intellij.openapi.actionSystem

import com.intellij.ide.plugins.PluginXml
import com.intellij.idea.HostActions
import com.intellij.idea.Main
import com.intellij.openapi.actionSystem.ex.ActionRuntimeRegistrar
import com.intellij.openapi.actionSystem.impl.ActionConfigurationCustomizer
import com.intellij.openapi.application.ApplicationManager
import kotlinx.coroutines.runBlocking

class ActionManager private constructor(plugin: PluginXml) : ActionRuntimeRegistrar {
  private val actions = LinkedHashMap<String, AnAction>()
  private val texts = HashMap<String, String>()

  /** A group of the host that holds its children by id, so a replaced action is replaced in it too. */
  private inner class HostGroup(private val ids: List<String>) : ActionGroup() {
    override fun getChildren(e: AnActionEvent?): Array<AnAction> = ids.mapNotNull { if (it == "-") Separator() else actions[it] }.toTypedArray()
  }

  init {
    HostActions.all().forEach { (id, text, action) -> register(id, text, action) }
    val pluginActions = plugin.actions.filter { it["class"] != null && it["id"] != null }
    pluginActions.forEach { register(it.getValue("id"), it["text"] ?: it.getValue("id"), Main.newInstance(it.getValue("class")) as AnAction) }
    register("FileMenu", "File", HostGroup(listOf("NewProject", "OpenFile", "ShowSettings", "-", "Exit")))
    register("RefactoringMenu", "Refactor", HostGroup(listOf("RenameElement")))
    register(PLUGIN_ACTIONS, "Tools", HostGroup(pluginActions.map { it.getValue("id") }))
    register("HelpMenu", "Help", HostGroup(listOf("CheckForUpdate")))
    register("MainMenu", "Main Menu", HostGroup(listOf("FileMenu", "RefactoringMenu", PLUGIN_ACTIONS, "HelpMenu")))
    register("ProjectViewPopupMenu", "Project View Popup", HostGroup(listOf("RenameElement", "ProjectView.ShowExcludedFiles")))
  }

  private fun register(id: String, text: String, action: AnAction) {
    registerAction(id, action)
    texts[id] = text
  }

  fun getAction(actionId: String): AnAction? = actions[actionId]

  /** The id [action] is registered under, or null. */
  fun getId(action: AnAction): String? = actions.entries.firstOrNull { it.value === action }?.key

  /** The text of the action registered under [actionId] (its menu item). */
  fun getText(actionId: String): String = texts[actionId] ?: actionId

  override fun getActionOrStub(actionId: String): AnAction? = actions[actionId]

  override fun registerAction(actionId: String, action: AnAction) {
    // A taken id is overwritten silently here; the platform reports it as an error and keeps the
    // action registered first.
    actions[actionId] = action
  }

  override fun replaceAction(actionId: String, newAction: AnAction) {
    // Only a HostGroup, which looks its children up by id, sees the new action; a
    // DefaultActionGroup keeps the old object, while the platform replaces it in every group.
    actions[actionId] = newAction
  }

  companion object {
    /** The group of the actions plugin.xml registers; the host shows it as its Tools menu. */
    const val PLUGIN_ACTIONS = "host.PluginActions"

    private val manager: ActionManager by lazy {
      ActionManager(PluginXml.load()).also { manager ->
        runBlocking {
          ApplicationManager.getApplication().extensionArea.getExtensionPoint(CUSTOMIZER_EP).extensionList.forEach {
            (it.customize() as? ActionConfigurationCustomizer.LightCustomizeStrategy)?.customize(manager)
          }
        }
      }
    }

    private val CUSTOMIZER_EP = com.intellij.openapi.extensions.ExtensionPointName<ActionConfigurationCustomizer>("com.intellij.actionConfigurationCustomizer")

    @JvmStatic fun getInstance(): ActionManager = manager
  }
}
