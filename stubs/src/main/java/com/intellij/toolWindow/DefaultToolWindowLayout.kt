// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the default places of
// tool windows. The host builds the (new UI, V2) layout with the registered `defaultToolWindowLayout`
// extensions when its window opens and logs it; its only tool window is the project tree.
package com.intellij.toolWindow

interface DefaultToolWindowLayoutExtension {
  fun buildV1Layout(builder: DefaultToolWindowLayoutBuilder)

  fun buildV2Layout(builder: DefaultToolWindowLayoutBuilder)
}

class ToolWindowDescriptorBuilder internal constructor(val id: String) {
  /** Share of its side. */
  var weight: Float = 0.33f

  /** Also put into layouts saved before. */
  var seeded: Boolean = false
    private set

  fun seedIntoExistingLayout() {
    seeded = true
  }

  override fun toString() = "$id (weight $weight${if (seeded) ", seeded" else ""})"
}

class ListLayoutBuilder internal constructor() {
  val entries = mutableListOf<ToolWindowDescriptorBuilder>()

  /** Adds the tool window [id], or changes it when it is there already. */
  fun addOrUpdate(id: String, builder: ToolWindowDescriptorBuilder.() -> Unit) {
    (entries.firstOrNull { it.id == id } ?: ToolWindowDescriptorBuilder(id).also { entries += it }).builder()
  }

  override fun toString() = entries.joinToString(", ", "[", "]")
}

class DefaultToolWindowLayoutBuilder {
  val left = ListLayoutBuilder()
  val right = ListLayoutBuilder()
  val bottom = ListLayoutBuilder()

  override fun toString() = "left $left, right $right, bottom $bottom"
}
