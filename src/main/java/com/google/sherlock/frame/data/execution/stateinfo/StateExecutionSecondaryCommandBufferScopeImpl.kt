/*
 * Gathers the commands recorded into one secondary command buffer and builds a
 * SecondaryCommandBuffer with the five constructor values. Each command call configures and builds
 * its command at once and appends it in call order.
 */
package com.google.sherlock.frame.data.execution.stateinfo

internal class StateExecutionSecondaryCommandBufferScopeImpl(
  private val bufferHandle: Long,
  private val vkCmdExecuteCommands: Int,
  private val executionIndex: Int,
  private val vkBeginCommandBuffer: Int,
  private val vkEndCommandBuffer: Int,
) : StateExecutionSecondaryCommandBufferScope {

  private val commands = mutableListOf<StateExecutionTree.Command>()

  override fun command(
    apiEvent: Int,
    configure: (StateExecutionCommandScope.() -> Unit)?,
  ) {
    val scope = StateExecutionCommandScopeImpl(apiEvent)
    configure?.invoke(scope)
    commands.add(scope.build())
  }

  /**
   * createSecondaryCommandBuffer sorts the copied list by apiEvent, so commands added as 7 then 3
   * come out as 3, 7. Equal events keep call order.
   */
  fun build(): StateExecutionTree.SecondaryCommandBuffer =
    StateExecutionTree.createSecondaryCommandBuffer(
      bufferHandle,
      vkCmdExecuteCommands,
      executionIndex,
      vkBeginCommandBuffer,
      vkEndCommandBuffer,
      commands.toList(),
    )
}
