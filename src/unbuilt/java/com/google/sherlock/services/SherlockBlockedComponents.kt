/*
 * Holds the ids of actions and tool windows to block as two maps keyed by id, and each entry can
 * carry an optional removedInBaseline number.
 */
package com.google.sherlock.services

/** Centralized source of truth for blocked actions and tool windows. */
object SherlockBlockedComponents {
  /**
   * removedInBaseline stays null unless it is given; only three entries across both maps set it.
   */
  data class BlockedItem(val id: String, val removedInBaseline: Int? = null)

  /**
   * associateBy keeps the last item for a repeated id, so a duplicate entry silently replaces an
   * earlier one; a lookup by id returns the BlockedItem, or null if the id is absent.
   */
  val BLOCKED_ACTIONS =
    listOf(
        BlockedItem("ActivateMeetNewUIToolWindow", 262),
        BlockedItem("BuildMenu"),
        BlockedItem("CodeMenu"),
        BlockedItem("GoToMenu"),
        BlockedItem(
          "MeetNewUIAction",
          262,
        ),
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
        BlockedItem("VcsToolbarActions"),
      )
      .associateBy { it.id }

  val BLOCKED_TOOL_WINDOWS =
    listOf(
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
        BlockedItem(
          "Meet New UI",
          262,
        ),
      )
      .associateBy { it.id }
}
