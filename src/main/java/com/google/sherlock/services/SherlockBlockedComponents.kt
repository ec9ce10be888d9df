/*
 * Lists the IDs of platform actions, tool windows and project view panes that Sherlock suppresses;
 * each list becomes a map keyed by ID, so callers test membership by ID or iterate the values.
 */
package com.google.sherlock.services

/**
 * Catalog of platform components blocked in Sherlock, keyed by their IDs.
 *
 * Centralizing action IDs, tool window IDs and project view pane IDs here.
 */
object SherlockBlockedComponents {

  data class BlockedItem(
    val id: String,
    val removedInBaseline: Int? = null
  )

  /**
   * associateBy keeps the last item for a repeated ID; the action customizer replaces each of
   * these actions that exists with an empty one.
   */
  val BLOCKED_ACTIONS = listOf(
    BlockedItem("ActivateMeetNewUIToolWindow", 262),
    BlockedItem("BuildMenu"),
    BlockedItem("CodeMenu"),
    BlockedItem("GoToMenu"),
    BlockedItem("MeetNewUIAction", 262),
    BlockedItem("NewUiRunWidget"),
    BlockedItem("ProjectView.ShowExcludedFiles"),
    BlockedItem("RefactoringMenu"),
    BlockedItem("RunAnything"),
    BlockedItem("RunMenu"),
    BlockedItem("Stop"),
    BlockedItem("ToolsMenu"),
    BlockedItem("ToolsMenu.Services"),
    BlockedItem("Vcs.VcsClone"),
    BlockedItem("VcsGroups"),
    BlockedItem("VcsNavBarToolbarActions"),
    BlockedItem("VcsToolbarActions")
  ).associateBy { it.id }

  val BLOCKED_TOOL_WINDOWS = listOf(
    BlockedItem("TODO"),
    BlockedItem("Services"),
    BlockedItem("Problems View"),
    BlockedItem("Structure"),
    BlockedItem("Bookmarks"),
    BlockedItem("Favorites"),
    BlockedItem("Version Control"),
    BlockedItem("Commit"),
    BlockedItem("Ant"),
    BlockedItem("Commander"),
    BlockedItem("Meet New UI", 262)
  ).associateBy { it.id }

  /**
   * The project view checks this map before it adds a pane.
   */
  val BLOCKED_PROJECT_VIEW_PANES = listOf(
    BlockedItem("PackagesPane")
  ).associateBy { it.id }
}
