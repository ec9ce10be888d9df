/*
 * Builds the two labels shown for a command tree node. createDisplayText gives a title, mostly a
 * fixed Vulkan call name for each node kind. createSubText gives the API event index or range the
 * node covers. Both are `when` expressions with no else branch, so they must cover every
 * CommandTreeNode subtype, and a new subtype needs a branch in each. The functions are extensions
 * declared inside an object, so callers need CommandTreeNodeStrings in scope to use them.
 */
package com.google.sherlock.frame.navigation

import com.google.sherlock.frame.data.commandtree.CommandTreeNode

/** A class for extension function that creates subText and displayText for a command tree node. */
object CommandTreeNodeStrings {
  /**
   * Range kinds show their begin and end events. QueueSubmitBatch and Test nodes get an empty sub
   * text.
   */
  fun CommandTreeNode.createSubText(): String =
    when (this) {
      is CommandTreeNode.BasicCommand -> apiEventString(apiEvent)
      is CommandTreeNode.CommandBuffer -> apiEventRangeString(vkBeginCommandBuffer, vkEndCommandBuffer)
      is CommandTreeNode.Frame -> apiEventString(apiEvent)
      is CommandTreeNode.MissingRenderPass -> apiEventString(apiEvent)
      is CommandTreeNode.MissingCommand -> apiEventString(apiEvent)
      is CommandTreeNode.QueueSubmit -> apiEventString(apiEvent)
      is CommandTreeNode.QueueSubmitBatch -> ""
      is CommandTreeNode.RenderPass -> apiEventRangeString(vkCmdBeginRenderPass, vkCmdEndRenderPass)
      is CommandTreeNode.SecondaryCommandBuffer ->
        apiEventRangeString(vkBeginCommandBuffer, vkEndCommandBuffer)
      is CommandTreeNode.Test -> ""
    }

  /**
   * MissingCommand adds " (missing)" after its functionName; BasicCommand uses functionName
   * unchanged.
   */
  fun CommandTreeNode.createDisplayText(): String =
    when (this) {
      is CommandTreeNode.BasicCommand -> functionName
      is CommandTreeNode.CommandBuffer -> "vkBeginCommandBuffer"
      is CommandTreeNode.Frame -> "vkQueuePresent"
      is CommandTreeNode.MissingRenderPass -> "Missing VkRenderPass"
      is CommandTreeNode.MissingCommand -> "$functionName (missing)"
      is CommandTreeNode.QueueSubmit -> "vkQueueSubmit"
      is CommandTreeNode.QueueSubmitBatch -> "VkSubmitInfo"
      is CommandTreeNode.RenderPass -> "vkCmdBeginRenderPass"
      is CommandTreeNode.SecondaryCommandBuffer -> "vkCmdExecuteCommands"
      is CommandTreeNode.Test -> "Test-only"
    }

  private fun apiEventString(apiEvent: Int) = "Api Event: $apiEvent"

  /**
   * A null end gives an open range: begin 12 with end null gives "Api Event: 12 -", and with end
   * 30 gives "Api Event: 12 - 30".
   */
  private fun apiEventRangeString(begin: Int, end: Int?): String =
    if (end == null) "Api Event: $begin -" else "Api Event: $begin - $end"
}
