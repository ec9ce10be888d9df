// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.openapi.actionSystem

/** An action with an on/off state; the host shows it as a check box item. */
abstract class ToggleAction : AnAction() {
  abstract fun isSelected(e: AnActionEvent): Boolean

  abstract fun setSelected(e: AnActionEvent, state: Boolean)

  /**
   * The platform also marks the new state as selected in the event's presentation; this stub only
   * calls setSelected.
   */
  override fun actionPerformed(e: AnActionEvent) = setSelected(e, !isSelected(e))
}
