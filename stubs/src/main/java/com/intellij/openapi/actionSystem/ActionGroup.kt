// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: groups of actions
// (menus of the host's menu bar and popup menus).
package com.intellij.openapi.actionSystem

/** A group of actions; a menu shows its children. */
abstract class ActionGroup : AnAction() {
  abstract fun getChildren(e: AnActionEvent?): Array<AnAction>

  override fun actionPerformed(e: AnActionEvent) {}
}

open class DefaultActionGroup(vararg actions: AnAction) : ActionGroup() {
  private val children = actions.toMutableList()

  fun add(action: AnAction) {
    children += action
  }

  fun addSeparator() {
    children += Separator()
  }

  override fun getChildren(e: AnActionEvent?): Array<AnAction> = children.toTypedArray()
}

/** A group without children: a menu that never shows. */
class EmptyActionGroup : DefaultActionGroup()

/** A line between actions of a menu. */
class Separator : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {}
}
