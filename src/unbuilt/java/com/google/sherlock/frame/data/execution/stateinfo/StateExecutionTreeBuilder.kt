package com.google.sherlock.frame.data.execution.stateinfo

import com.google.sherlock.frame.data.execution.ActiveState
import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree

/**
 * A builder for creating a [StateExecutionTree] from a [CommandExecutionTree] and a list of
 * [CommandActiveState] events.
 *
 * This builder traverses the [CommandExecutionTree] structure (containing command events) and
 * enriches it with the corresponding active state information found in the [activeStates] list.
 * It groups active states by their command event IDs for efficient lookup during the tree
 * construction.
 *
 * @property commandExecutionTree The tree representing the command buffer execution structure.
 * @property activeStates The list of all active state events relevant to the commands.
 */
class StateExecutionTreeBuilder(
    private val commandExecutionTree: CommandExecutionTree,
    private val activeStates: List<CommandActiveState>,
) {
    /**
     * A map from command API event IDs to a list of active states associated with that command.
     * Essential for quickly attaching state information when building command nodes.
     */
    private val activeStatesByCommand =
        activeStates.groupBy(
            keySelector = { it.commandApiEvent },
            valueTransform = { ActiveState(it.stateApiEvent, it.stateType) },
        )

    /**
     * Builds the [StateExecutionTree] by mapping the structure of the [commandExecutionTree]
     * and populating command nodes with active state information.
     */
    fun build(): StateExecutionTree =
        StateExecutionTree(
            vkQueuePresent = commandExecutionTree.vkQueuePresent,
            submits =
                commandExecutionTree.submits.map { submit ->
                    StateExecutionTree.Submit(
                        vkQueueSubmit = submit.vkQueueSubmit,
                        primaryCommandBuffers =
                            submit.primaryCommandBuffers.map { primary ->
                                buildPrimaryCommandBuffer(primary)
                            },
                    )
                },
        )

    /** Recursively builds a [StateExecutionTree.PrimaryCommandBuffer] node. */
    private fun buildPrimaryCommandBuffer(
        primaryCommandBuffer: CommandExecutionTree.PrimaryCommandBuffer
    ): StateExecutionTree.PrimaryCommandBuffer =
        StateExecutionTree.PrimaryCommandBuffer(
            bufferHandle = primaryCommandBuffer.bufferHandle,
            batchIndex = primaryCommandBuffer.batchIndex,
            bufferIndex = primaryCommandBuffer.bufferIndex,
            vkBeginCommandBuffer = primaryCommandBuffer.vkBeginCommandBuffer,
            vkEndCommandBuffer = primaryCommandBuffer.vkEndCommandBuffer,
            children =
                primaryCommandBuffer.children.map { child ->
                    when (child) {
                        is CommandExecutionTree.Command -> buildCommand(child.apiEvent)
                        is CommandExecutionTree.SecondaryCommandBuffer ->
                            buildSecondaryCommandBuffer(child)
                    }
                },
        )

    /** Recursively builds a [StateExecutionTree.SecondaryCommandBuffer] node. */
    private fun buildSecondaryCommandBuffer(
        secondaryCommandBuffer: CommandExecutionTree.SecondaryCommandBuffer
    ): StateExecutionTree.SecondaryCommandBuffer =
        StateExecutionTree.SecondaryCommandBuffer(
            bufferHandle = secondaryCommandBuffer.bufferHandle,
            vkCmdExecuteCommands = secondaryCommandBuffer.vkCmdExecuteCommands,
            executionIndex = secondaryCommandBuffer.executionIndex,
            vkBeginCommandBuffer = secondaryCommandBuffer.vkBeginCommandBuffer,
            vkEndCommandBuffer = secondaryCommandBuffer.vkEndCommandBuffer,
            commands =
                secondaryCommandBuffer.commands.map { command -> buildCommand(command.apiEvent) },
        )

    /** Builds the leaf [StateExecutionTree.Command] node, attaching relevant active states. */
    private fun buildCommand(vkCommand: Int): StateExecutionTree.Command =
        StateExecutionTree.Command(
            apiEvent = vkCommand,
            activeStates = activeStatesByCommand[vkCommand] ?: emptyList(),
        )
}
