/*
 * Builds a flat view of a command tree: on construction it walks every frame, its queue submits,
 * their batches and command buffers, and records each basic command together with the secondary
 * command buffer, render pass and command buffer that enclose it and the apiEvent of its submit.
 * The resulting list keeps the order in which nodes appear in the tree, and a map indexes it by
 * each command's apiEvent. Any node found where the walk does not accept it throws
 * IllegalStateException, so a malformed tree cannot be constructed. A separate pre-order walk lets
 * callers choose which nodes are expanded.
 */
package com.google.sherlock.frame.data.commandtree

data class CommandTree(val roots: List<CommandTreeNode.Frame>) {
  /**
   * secondaryCommandBuffer and renderPass are null when the command is not nested inside one;
   * queueSubmit holds the submit's apiEvent, not the node itself.
   */
  data class FlattenedCommand(
    val command: CommandTreeNode.BasicCommand,
    val secondaryCommandBuffer: CommandTreeNode.SecondaryCommandBuffer?,
    val renderPass: CommandTreeNode.RenderPass?,
    val commandBuffer: CommandTreeNode.CommandBuffer,
    val queueSubmit: Int,
  )

  /**
   * Computed once, eagerly, when the tree is constructed.
   */
  val flattenedCommands: List<FlattenedCommand> = flatten(roots)

  /**
   * If two commands share an apiEvent, associateBy keeps the later one in the list.
   */
  val flattenedCommandLookUp: Map<Int, FlattenedCommand> =
    flattenedCommands.associateBy { it.command.apiEvent }

  /**
   * Every node reached is included, but its children are visited only when includeChildren returns
   * true for that node; a predicate that is always false yields just the roots.
   */
  fun preOrderTraversalConditional(
    includeChildren: (CommandTreeNode) -> Boolean
  ): List<CommandTreeNode> {
    return roots.flatMap { root -> preOrderTraversalConditional(root, includeChildren) }
  }

  private fun preOrderTraversalConditional(
    node: CommandTreeNode,
    includeChildren: (CommandTreeNode) -> Boolean,
  ): List<CommandTreeNode> {
    return buildList {
      add(node)
      // The predicate runs after the node is added, so a collapsed node still appears without its
      // subtree.
      if (includeChildren(node)) {
        node.children.forEach { child ->
          addAll(preOrderTraversalConditional(child, includeChildren))
        }
      }
    }
  }

  companion object {
    private fun flatten(roots: List<CommandTreeNode.Frame>): List<FlattenedCommand> {
      return buildList {
        roots.forEach { frame ->
          frame.submissions.forEach { queueSubmit -> addAll(flattenQueueSubmit(queueSubmit)) }
        }
      }
    }

    /**
     * Every command produced here carries this submit's apiEvent, whichever batch or buffer it
     * came from.
     */
    private fun flattenQueueSubmit(
      queueSubmit: CommandTreeNode.QueueSubmit
    ): List<FlattenedCommand> {
      return buildList {
        queueSubmit.batches.forEach { batch ->
          batch.commandBuffers.forEach { buffer ->
            addAll(flattenCommandBuffer(buffer, queueSubmit))
          }
        }
      }
    }

    private fun flattenCommandBuffer(
      commandBuffer: CommandTreeNode.CommandBuffer,
      queueSubmit: CommandTreeNode.QueueSubmit,
    ): List<FlattenedCommand> {
      return buildList {
        // Only basic commands, render passes and secondary command buffers may sit directly in a
        // primary buffer.
        commandBuffer.children.forEach { child ->
          when (child) {
            is CommandTreeNode.BasicCommand ->
              add(
                FlattenedCommand(child, null, null, commandBuffer, queueSubmit.apiEvent)
              )
            is CommandTreeNode.RenderPass ->
              addAll(
                flattenRenderPass(child, commandBuffer, queueSubmit)
              )
            is CommandTreeNode.SecondaryCommandBuffer ->
              addAll(
                flattenSecondaryCommandBuffer(child, null, commandBuffer, queueSubmit)
              )
            else ->
              throw IllegalStateException(
                "Unsupported command tree node ${child::class.java.simpleName}"
              )
          }
        }
      }
    }

    private fun flattenRenderPass(
      renderPass: CommandTreeNode.RenderPass,
      commandBuffer: CommandTreeNode.CommandBuffer,
      queueSubmit: CommandTreeNode.QueueSubmit,
    ): List<FlattenedCommand> {
      return buildList {
        // A render pass nested in a render pass falls into the else branch and throws.
        renderPass.children.forEach { child ->
          when (child) {
            is CommandTreeNode.BasicCommand ->
              add(
                FlattenedCommand(child, null, renderPass, commandBuffer, queueSubmit.apiEvent)
              )
            is CommandTreeNode.SecondaryCommandBuffer ->
              addAll(
                flattenSecondaryCommandBuffer(child, renderPass, commandBuffer, queueSubmit)
              )
            else ->
              throw IllegalStateException(
                "Unsupported command tree node ${child::class.java.simpleName}"
              )
          }
        }
      }
    }

    /**
     * renderPass is null when the secondary buffer sits directly in the primary buffer.
     */
    private fun flattenSecondaryCommandBuffer(
      secondaryCommandBuffer: CommandTreeNode.SecondaryCommandBuffer,
      renderPass: CommandTreeNode.RenderPass?,
      commandBuffer: CommandTreeNode.CommandBuffer,
      queueSubmit: CommandTreeNode.QueueSubmit,
    ): List<FlattenedCommand> {
      return buildList {
        secondaryCommandBuffer.children.forEach { child ->
          check(child is CommandTreeNode.BasicCommand)
          add(
            FlattenedCommand(
              child,
              secondaryCommandBuffer,
              renderPass,
              commandBuffer,
              queueSubmit.apiEvent,
            )
          )
        }
      }
    }
  }
}
