/*
 * Renders a tree as text through nested builder blocks: root writes the top line with no
 * connector, and each node or leaf writes one connector line and then runs its children block. The
 * indent string is shared state that every line call extends and then restores, so children must
 * be written inside their parent's block, and only the final sibling may pass isLast true. The
 * label helpers give Vulkan function names, and commands are looked up in the CommandNamePool.
 */
package com.google.sherlock.frame.data.execution.format

import com.google.sherlock.frame.data.execution.ActiveState
import com.google.sherlock.frame.data.execution.names.CommandNamePool

/**
 * Writes a tree as text, one line per node, with the api event(s) of the node after its label:
 * ```
 * vkQueuePresentKHR [12]
 * └── vkQueueSubmit [10]
 *     └── vkBeginCommandBuffer [1, 9]
 *         ├── vkCmdBeginRenderPass [3, 7]
 *         │   └── vkCmdDraw [5]
 *         └── vkCmdExecuteCommands [8]
 * ```
 * Children are written by the block of their parent, in call order; `isLast` picks the connector
 * that closes the parent's children.
 */
internal class AsciiTreeBuilder(private val commandNamePool: CommandNamePool) {
  private val text = StringBuilder()

  /** The connectors of the ancestors, written before every line of the current level. */
  private var indent = ""

  /**
   * Leaves indent empty, so the root's children start at the left margin with just their
   * connectors.
   */
  fun root(apiEvent: Int, label: String, children: AsciiTreeBuilder.() -> Unit) {
    text.append(label).append(" [").append(apiEvent).append("]\n")
    children()
  }

  fun node(apiEvent: Int, label: String, isLast: Boolean, children: AsciiTreeBuilder.() -> Unit) {
    line("$label [$apiEvent]", isLast, children)
  }

  /** A node spanning a begin and an end event, such as a command buffer or a render pass. */
  fun node(begin: Int, end: Int, label: String, isLast: Boolean, children: AsciiTreeBuilder.() -> Unit) {
    line("$label [$begin, $end]", isLast, children)
  }

  fun leaf(apiEvent: Int, label: String, isLast: Boolean) {
    line("$label [$apiEvent]", isLast) {}
  }

  /**
   * A last child extends the indent with spaces, since no later sibling needs a bar below it; any
   * other child extends it with '│   '. For example, a non-last node at indent '    ' writes '
   * ├── x', and its children get '    │   '.
   */
  private fun line(content: String, isLast: Boolean, children: AsciiTreeBuilder.() -> Unit) {
    text.append(indent).append(if (isLast) "└── " else "├── ").append(content).append('\n')
    val parentIndent = indent
    indent += if (isLast) "    " else "│   "
    children()
    indent = parentIndent
  }

  fun present() = "vkQueuePresentKHR"

  fun submit() = "vkQueueSubmit"

  fun primaryCommandBuffer() = "vkBeginCommandBuffer"

  fun renderPass() = "vkCmdBeginRenderPass"

  fun secondaryCommandBuffer() = "vkCmdExecuteCommands"

  /** The function name of the command, or "Command" if the pool has none. */
  fun command(apiEvent: Int) = commandNamePool.getOrDefault(apiEvent, FALLBACK_COMMAND_NAME)

  fun state(state: ActiveState) = "State: ${state.type}"

  fun build(): String = text.toString()

  private companion object {
    const val FALLBACK_COMMAND_NAME = "Command"
  }
}

/** Runs [build] on a fresh [AsciiTreeBuilder] and returns the text it wrote. */
internal fun buildAsciiTree(commandNamePool: CommandNamePool, build: AsciiTreeBuilder.() -> Unit): String =
  AsciiTreeBuilder(commandNamePool).apply(build).build()
