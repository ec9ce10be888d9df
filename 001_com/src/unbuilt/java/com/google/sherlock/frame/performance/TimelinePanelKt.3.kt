package com.google.sherlock.frame.performance

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.InputMode
import org.jetbrains.jewel.ui.component.MenuScope
import org.jetbrains.jewel.ui.component.Text

// Closes the task overflow popup and consumes the dismiss request.
private fun taskOverflowDismiss(expanded: MutableState<Boolean>, inputMode: InputMode): Boolean {
  expanded.value = false
  return true
}

private fun taskOverflowShowDetailsClick(onShowDetails: () -> Unit, expanded: MutableState<Boolean>) {
  // The menu is collapsed before the callback runs, so it stays closed even if onShowDetails
  // throws.
  expanded.value = false
  onShowDetails()
}

private fun taskOverflowEndAllClick(onEndAllTasks: () -> Unit, expanded: MutableState<Boolean>) {
  // Same order as the details item: close the menu first, then end the tasks.
  expanded.value = false
  onEndAllTasks()
}

private fun MenuScope.taskOverflowMenu(isCollecting: Boolean, onShowDetails: () -> Unit, expanded: MutableState<Boolean>, onEndAllTasks: () -> Unit) {
  // Both items pass selected = false, so neither ever shows as checked.
  selectableItem(
    selected = false,
    content = { Text("Show details") },
    onClick = { taskOverflowShowDetailsClick(onShowDetails, expanded) },
  )
  // Ending tasks is only offered while collection is running.
  selectableItem(
    selected = false,
    content = { Text("End all tasks") },
    onClick = { taskOverflowEndAllClick(onEndAllTasks, expanded) },
    enabled = isCollecting,
  )
}
