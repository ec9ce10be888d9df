/*
 * Builds a frame-by-frame command tree from a captured trace held in SQL tables. loadTree runs
 * every query inside one suspend transaction and hands the results to a private constructor, which
 * indexes commands, render passes and secondary-buffer executions by instance id or API event.
 * build then nests the submitted command buffers as frame, queue submit, batch and command buffer.
 * Inside each buffer, commands are split into render-pass groups, and each vkCmdExecuteCommands is
 * expanded into the secondary buffer's commands. Each buffer must start and end on its recorded
 * begin and end events, or building fails with IllegalArgumentException.
 */
package com.google.sherlock.frame.data.sql.commands

import com.google.sherlock.frame.data.commandtree.CommandTree
import com.google.sherlock.frame.data.commandtree.CommandTreeNode
import com.google.sherlock.frame.data.commandtree.ListGrouper
import com.google.sherlock.frame.data.sql.tables.ApiEventsTable
import com.google.sherlock.frame.data.sql.tables.CommandBufferCommandsTable
import com.google.sherlock.frame.data.sql.tables.CommandBufferInstancesTable
import com.google.sherlock.frame.data.sql.tables.CommandBuffersTable
import com.google.sherlock.frame.data.sql.tables.DebugLabelsTable
import com.google.sherlock.frame.data.sql.tables.DrawInstancesTable
import com.google.sherlock.frame.data.sql.tables.FunctionNamesTable
import com.google.sherlock.frame.data.sql.tables.QueuePresentsTable
import com.google.sherlock.frame.data.sql.tables.QueueSubmitBatchesTable
import com.google.sherlock.frame.data.sql.tables.QueueSubmitBuffersTable
import com.google.sherlock.frame.data.sql.tables.QueueSubmitsTable
import com.google.sherlock.frame.data.sql.tables.RenderPassInstancesTable
import com.google.sherlock.frame.data.sql.tables.RenderPassesTable
import com.google.sherlock.frame.data.sql.tables.SecondaryCommandBufferExecutionsTable
import com.intellij.openapi.diagnostic.Logger
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.core.isNotNull
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

/**
 * Built only through loadTree, because every field must come from the same transaction. After
 * construction the builder only reads its maps and lists.
 */
class SqlCommandTreeBuilder private constructor(
  private val commandBuffers: Map<Int, CommandBufferInfo>,
  private val commandBufferSubmitStates: List<CommandBufferSubmitState>,
  private val renderPasses: List<RenderPassInfo>,
  executeCommands: List<ExecuteCommandInfo>,
  commands: List<CommandRow>,
) {

  companion object {

    /** Creates a new CommandTree built from the database tables. */
    suspend fun loadTree(database: Database): CommandTree =
      suspendTransaction(database) {
        // CommandRow.loadAll gets its own loadCommandBuffers result so that it can drop command
        // rows whose buffer instance has no finished recording.
        SqlCommandTreeBuilder(
            commandBuffers = loadCommandBuffers(),
            commandBufferSubmitStates = CommandBufferSubmitState.loadAll(),
            renderPasses = loadRenderPasses(),
            executeCommands = loadExecuteCommands(),
            commands = CommandRow.loadAll(loadCommandBuffers()),
          )
          .build()
      }

    private fun loadCommandBuffers(): Map<Int, CommandBufferInfo> {
      // Joins each command buffer instance to its buffer to get the handle, and keeps only
      // instances whose end event is set. The result is keyed by instance id, so if two rows share
      // an id, the later row wins.
      return CommandBufferInstancesTable.innerJoin(
          CommandBuffersTable,
          { CommandBufferInstancesTable.commandBuffer },
          { CommandBuffersTable.bufferId },
        )
        .select(
          CommandBufferInstancesTable.instanceId,
          CommandBufferInstancesTable.beginApiEvent,
          CommandBufferInstancesTable.endApiEvent,
          CommandBuffersTable.bufferHandle,
        )
        .where(CommandBufferInstancesTable.endApiEvent.isNotNull())
        .map {
          // The where clause already removed null end events, so this error marks a broken
          // precondition rather than an expected case.
          val endApiEventTemp =
            it[CommandBufferInstancesTable.endApiEvent]
              ?: error("CommandBufferInstances has no end value, it should have been filtered out.")
          CommandBufferInfo(
            instanceId = it[CommandBufferInstancesTable.instanceId],
            vkBeginCommandBuffer = it[CommandBufferInstancesTable.beginApiEvent],
            vkEndCommandBuffer = endApiEventTemp,
            commandBufferHandle = it[CommandBuffersTable.bufferHandle],
          )
        }
        .associateBy { it.instanceId }
    }

    private fun loadExecuteCommands(): List<ExecuteCommandInfo> {
      // Returns one row per secondary buffer execution. It is joined through the executed instance
      // to its buffer handle and its begin and end events, and keeps only instances that finished
      // recording.
      return SecondaryCommandBufferExecutionsTable.innerJoin(
          CommandBufferInstancesTable,
          { SecondaryCommandBufferExecutionsTable.secondaryCommandBufferInstance },
          { CommandBufferInstancesTable.instanceId },
        )
        .innerJoin(
          CommandBuffersTable,
          { CommandBufferInstancesTable.commandBuffer },
          { CommandBuffersTable.bufferId },
        )
        .select(
          SecondaryCommandBufferExecutionsTable.apiEvent,
          CommandBufferInstancesTable.instanceId,
          CommandBufferInstancesTable.beginApiEvent,
          CommandBufferInstancesTable.endApiEvent,
          CommandBuffersTable.bufferHandle,
        )
        .where(CommandBufferInstancesTable.endApiEvent.isNotNull())
        .map {
          val endApiEventTemp =
            it[CommandBufferInstancesTable.endApiEvent]
              ?: error("CommandBufferInstances has no end value, it should have been filtered out.")
          ExecuteCommandInfo(
            vkCmdExecuteCommands = it[SecondaryCommandBufferExecutionsTable.apiEvent],
            commandBufferInstanceId = it[CommandBufferInstancesTable.instanceId],
            commandBufferHandle = it[CommandBuffersTable.bufferHandle],
            vkBeginCommandBuffer = it[CommandBufferInstancesTable.beginApiEvent],
            vkEndCommandBuffer = endApiEventTemp,
          )
        }
    }

    private fun loadRenderPasses(): List<RenderPassInfo> {
      // Loads each finished render pass instance as its begin and end API event pair. Unfinished
      // passes are filtered out, so the elvis error below cannot be reached through valid rows.
      return RenderPassInstancesTable.innerJoin(
          RenderPassesTable,
          { RenderPassInstancesTable.renderPass },
          { RenderPassesTable.passId },
        )
        .select(
          RenderPassesTable.passHandle,
          RenderPassInstancesTable.beginApiEvent,
          RenderPassInstancesTable.endApiEvent,
        )
        .where(RenderPassInstancesTable.endApiEvent.isNotNull())
        .map {
          RenderPassInfo(
            vkCmdBeginRenderPass = it[RenderPassInstancesTable.beginApiEvent],
            vkCmdEndRenderPass =
              it[RenderPassInstancesTable.endApiEvent]
                ?: error(
                  "A null RenderPassInstancesTable.endApiEvent means the render pass never finished recording."
                ),
          )
        }
    }

    /** Creates a set of "ignored" events. */
    private fun createIgnoreList(): Set<Int> = buildSet {
      // Add the event numbers of begin and end debug labels to the ignore list.
      DebugLabelsTable.select(DebugLabelsTable.beginApiEvent, DebugLabelsTable.endApiEvent)
        .forEach { row ->
          row[DebugLabelsTable.beginApiEvent]?.let { start -> add(start) }
          row[DebugLabelsTable.endApiEvent]?.let { end -> add(end) }
        }
    }
    /** Checks if a group of commands starts with vkBeginCommandBuffer. */
    private fun checkBeginCommandBuffer(beginApiEvent: Int, firstCommand: CommandTreeNode?) {
      // Throws IllegalArgumentException if the group is empty or if its first node's apiEvent
      // differs from the recorded begin event.
      require(firstCommand != null && beginApiEvent == firstCommand.apiEvent) {
        "CommandBuffer must start with vkBeginCommandBuffer."
      }
    }

    /** Checks if a group of commands ends with vkEndCommandBuffer. */
    private fun checkEndCommandBuffer(endApiEvent: Int?, lastCommand: CommandTreeNode?) {
      // Same rule for the end: the last node must exist and carry exactly the recorded end event.
      // A null endApiEvent never matches a node's event.
      require(lastCommand != null && endApiEvent == lastCommand.apiEvent) {
        "CommandBuffer must end with vkEndCommandBuffer."
      }
    }
  }

  /**
   * groupBy keeps the input order, and loadAll sorts by API event, so each buffer's list is in
   * event order.
   */
  private val commandsByCommandBufferId = commands.groupBy { it.commandBufferInstanceId }
  /**
   * These two maps let the grouping step tell, by API event alone, whether a command opens or
   * closes a known render pass.
   */
  private val renderPassByBegin = renderPasses.associateBy { it.vkCmdBeginRenderPass }
  private val renderPassByEnd = renderPasses.associateBy { it.vkCmdEndRenderPass }
  /**
   * associateBy keeps only the last row for a given API event, so each vkCmdExecuteCommands event
   * maps to a single secondary buffer.
   */
  private val executeCommandsByApiEvent = executeCommands.associateBy { it.vkCmdExecuteCommands }

  fun build(): CommandTree {
    // The root is a list of Frame nodes, not a single node.
    val root = makeQueuePresentsFromCommands(commandBufferSubmitStates)
    return CommandTree(root)
  }

  private fun makeQueuePresentsFromCommands(
    commands: List<CommandBufferSubmitState>
  ): List<CommandTreeNode.Frame> {

    // Sorting before groupBy gives frames in ascending order, because groupBy keeps keys in
    // first-seen order. For example, states for frames 2, 1, 2 become Frame 1 followed by one
    // Frame 2 holding both of its states. The key is the whole FrameInfo, so the present event is
    // also part of what makes a group.
    return commands
      .sortedBy { it.frame.frame }
      .groupBy { it.frame }
      .map { (frame, queueSubmits) ->
        CommandTreeNode.Frame(
          vkQueuePresent = frame.queuePresentApiEvent,
          frame = frame.frame,
          submissions = makeQueueSubmitsFromCommands(queueSubmits),
        )
      }
  }

  private fun makeQueueSubmitsFromCommands(
    commands: List<CommandBufferSubmitState>
  ): List<CommandTreeNode.QueueSubmit> {
    // Groups the frame's states by their vkQueueSubmit API event, in ascending event order. That
    // event number also identifies the QueueSubmit node.
    return commands
      .sortedBy { it.queueSubmit.queueSubmitApiEvent }
      .groupBy { it.queueSubmit.queueSubmitApiEvent }
      .map { (queueSubmitId, queueSubmitBatches) ->
        CommandTreeNode.QueueSubmit(
          queueSubmitId,
          makeQueueSubmitBatchesFromCommands(queueSubmitId, queueSubmitBatches),
        )
      }
  }

  private fun makeQueueSubmitBatchesFromCommands(
    queueSubmit: Int,
    commands: List<CommandBufferSubmitState>,
  ): List<CommandTreeNode.QueueSubmitBatch> {
    // Each distinct batch index, in ascending order, becomes one QueueSubmitBatch that holds that
    // batch's command buffers.
    return commands
      .sortedBy { it.batchIndex }
      .groupBy(CommandBufferSubmitState::batchIndex)
      .map { (_, commandBufferSubmits) ->
        makeCommandBuffersFromCommands(queueSubmit, commandBufferSubmits)
      }
      .map { commandBuffers -> CommandTreeNode.QueueSubmitBatch(queueSubmit, commandBuffers) }
  }

  private fun makeCommandBuffersFromCommands(
    queueSubmit: Int,
    commands: List<CommandBufferSubmitState>,
  ): List<CommandTreeNode.CommandBuffer> {
    // Orders buffers by their position in the batch. Instances missing from commandBuffers, such
    // as ones with no end event, are silently skipped.
    return commands
      .sortedBy { it.commandBufferIndex }
      .mapNotNull {
        val buffer = commandBuffers[it.commandBufferInstance]
        if (buffer == null) {
          null
        } else {
          buffer
        }
      }
      .map { buffer ->
        makeCommandBufferFromCommands(queueSubmit = queueSubmit, commandBufferInstance = buffer)
      }
  }

  private fun makeCommandBufferFromCommands(
    queueSubmit: Int,
    commandBufferInstance: CommandBufferInfo,
  ): CommandTreeNode.CommandBuffer {
    // Throws NullPointerException if the instance has no command rows at all, including when every
    // row was dropped in CommandRow.loadAll.
    val commands = commandsByCommandBufferId[commandBufferInstance.instanceId]!!

    // ListGrouper receives predicates on the render-pass begin and end events. It returns single
    // commands plus groups that carry a start command, inner singles and an end command.
    val commandsGroupedByRenderPass =
      ListGrouper.groupList(
        commands,
        isGroupStart = { command -> command.apiEvent in renderPassByBegin },
        isGroupEnd = { command -> command.apiEvent in renderPassByEnd },
      )

    val childNodes =
      commandsGroupedByRenderPass.map {
        when (it) {
          is ListGrouper.SingleOrGrouped.Single -> buildCommandNode(it.single)
          is ListGrouper.SingleOrGrouped.Grouped -> {
            // If no render-pass info is found for the group's start event, a MissingRenderPass
            // placeholder is produced instead of failing.
            val renderPassInfo = renderPassByBegin[it.start.apiEvent]
            if (renderPassInfo == null) {
              CommandTreeNode.MissingRenderPass(it.start.apiEvent)
            } else {
              CommandTreeNode.RenderPass(
                vkCmdBeginRenderPass = renderPassInfo.vkCmdBeginRenderPass,
                vkCmdEndRenderPass = renderPassInfo.vkCmdEndRenderPass,
                children =
                  buildList {
                    // Children keep trace order: the begin-pass command, the enclosed commands,
                    // then the end-pass command. Each one passes through buildCommandNode, so an
                    // execute inside a pass is expanded too.
                    add(buildCommandNode(it.start))
                    addAll(it.singles.map { single -> buildCommandNode(single.single) })
                    add(buildCommandNode(it.end))
                  },
              )
            }
          }
        }
      }

    // The top-level nodes must start with the vkBeginCommandBuffer event. A render pass group at
    // the very start fails this check, because the check compares that node's apiEvent.
    checkBeginCommandBuffer(
      beginApiEvent = commandBufferInstance.vkBeginCommandBuffer,
      firstCommand = childNodes.firstOrNull(),
    )

    checkEndCommandBuffer(
      endApiEvent = commandBufferInstance.vkEndCommandBuffer,
      lastCommand = childNodes.lastOrNull(),
    )

    return CommandTreeNode.CommandBuffer(
      vkQueueSubmit = queueSubmit,
      vkBeginCommandBuffer = commandBufferInstance.vkBeginCommandBuffer,
      vkEndCommandBuffer = commandBufferInstance.vkEndCommandBuffer,
      commandBufferHandle = commandBufferInstance.commandBufferHandle,
      children = childNodes,
    )
  }

  /**
   * Plain commands become BasicCommand. A command whose event is a recorded vkCmdExecuteCommands
   * becomes a SecondaryCommandBuffer whose children are the executed buffer's commands.
   */
  private fun buildCommandNode(command: CommandRow): CommandTreeNode {
    val executeCommands =
      executeCommandsByApiEvent[command.apiEvent]
        ?: return CommandTreeNode.BasicCommand(
          apiEvent = command.apiEvent,
          functionName = command.functionName,
          isDrawCall = command.isDrawCall,
        )

    val secondaryCommandBufferInstance = executeCommands.commandBufferInstanceId
    // Secondary buffer commands are looked up in the same per-instance map as primary buffers.
    // They are not passed through render-pass grouping.
    val secondaryCommandBufferCommands =
      commandsByCommandBufferId[secondaryCommandBufferInstance]

    // The recursion through buildCommandNode expands nested executions too. If the secondary
    // instance has no command rows, a single MissingCommand carrying the execute command's event
    // and name stands in.
    val children =
      secondaryCommandBufferCommands?.map(::buildCommandNode)
        ?: listOf(
          CommandTreeNode.MissingCommand(command.apiEvent, command.functionName)
        )

    // The same begin and end checks apply to the secondary buffer's children, against the begin
    // and end events from its execution row.
    checkBeginCommandBuffer(
      beginApiEvent = executeCommands.vkBeginCommandBuffer,
      firstCommand = children.firstOrNull(),
    )
    checkEndCommandBuffer(
      endApiEvent = executeCommands.vkEndCommandBuffer,
      lastCommand = children.lastOrNull(),
    )

    return CommandTreeNode.SecondaryCommandBuffer(
      vkCmdExecuteCommands = executeCommands.vkCmdExecuteCommands,
      commandBufferHandle = executeCommands.commandBufferHandle,
      vkBeginCommandBuffer = executeCommands.vkBeginCommandBuffer,
      vkEndCommandBuffer = executeCommands.vkEndCommandBuffer,
      children = children,
    )
  }

  /**
   * One recorded command: the buffer instance it belongs to, its API event, its function name and
   * whether a draw instance refers to it.
   */
  private data class CommandRow(
    val commandBufferInstanceId: Int,
    val apiEvent: Int,
    val functionName: String,
    val isDrawCall: Boolean,
  ) {

    companion object {
      private val logger = Logger.getInstance(javaClass)

      /** Builds a list of all command interactions within the trace. */
      fun loadAll(commandBuffers: Map<Int, CommandBufferInfo>): List<CommandRow> {
        // Collects every API event that appears as a draw, so each command can be flagged with a
        // set lookup.
        val drawCalls: Set<Int> =
          DrawInstancesTable.select(DrawInstancesTable.drawApiEvent)
            .asSequence()
            .map { it[DrawInstancesTable.drawApiEvent] }
            .toSet()

        // Joins each recorded command to its API event and function name, sorted by event so that
        // the per-buffer lists stay in recording order.
        return CommandBufferCommandsTable.innerJoin(
            ApiEventsTable,
            { CommandBufferCommandsTable.apiEvent },
            { ApiEventsTable.apiEventId },
          )
          .innerJoin(
            FunctionNamesTable,
            { ApiEventsTable.functionNameId },
            { FunctionNamesTable.nameId },
          )
          .select(
            CommandBufferCommandsTable.commandBufferInstance,
            CommandBufferCommandsTable.apiEvent,
            FunctionNamesTable.functionName,
          )
          .orderBy(CommandBufferCommandsTable.apiEvent)
          .mapNotNull {
            val commandBufferInstance = it[CommandBufferCommandsTable.commandBufferInstance]
            val buffer = commandBuffers[commandBufferInstance]
            val apiEvent = it[CommandBufferCommandsTable.apiEvent]
            // Commands belonging to instances absent from commandBuffers are logged and dropped.
            // For example, a command in an instance with no end event is skipped with a warning.
            if (buffer == null) {
              logger.warn(
                "Dropping api event $apiEvent because there is " + "no buffer $commandBufferInstance"
              )
              return@mapNotNull null
            }
            CommandRow(
              commandBufferInstanceId = commandBufferInstance,
              apiEvent = apiEvent,
              functionName = it[FunctionNamesTable.functionName],
              isDrawCall = apiEvent in drawCalls,
            )
          }
      }
    }
  }

  /**
   * One submitted command buffer, flattened with its frame, queue submit, batch index and position
   * within the batch. The tree builders regroup these rows level by level.
   */
  private data class CommandBufferSubmitState(
    val frame: FrameInfo,
    val queueSubmit: QueueSubmitInfo,
    val batchIndex: Int,
    val commandBufferIndex: Int,
    val commandBufferInstance: Int,
  ) {
    /**
     * Data-class equality over both fields makes this usable as a groupBy key for frames.
     */
    internal data class FrameInfo(val frame: Int, val queuePresentApiEvent: Int)

    internal data class QueueSubmitInfo(val submissionId: Int, val queueSubmitApiEvent: Int)

    companion object {
      /** Loads all the rows for submitted command buffers from the trace. */
      fun loadAll(): List<CommandBufferSubmitState> {
        // The inner joins give one row per command buffer slot in each batch of each submission,
        // along with the present of the submission's frame. Submissions without a matching
        // present, batch or buffer produce no rows.
        return QueueSubmitsTable.innerJoin(
            // Fetch the QueuePresent active while this submission is in progress
            QueuePresentsTable,
            { QueueSubmitsTable.frame },
            { frame },
          )
          .innerJoin(
            // Fetch the batch indexes for this submission so we can build command buffer groups
            QueueSubmitBatchesTable,
            { QueueSubmitsTable.submissionId },
            { QueueSubmitBatchesTable.submission },
          )
          .innerJoin(
            // Fetch the command buffer IDs and their indexes
            QueueSubmitBuffersTable,
            { QueueSubmitBatchesTable.submissionBatchId },
            { QueueSubmitBuffersTable.submissionBatch },
          )
          .select(
            QueuePresentsTable.apiEvent,
            QueueSubmitsTable.submissionId,
            QueueSubmitsTable.frame,
            QueueSubmitsTable.apiEvent,
            QueueSubmitBatchesTable.submissionBatchId,
            QueueSubmitBatchesTable.batchIndex,
            QueueSubmitBuffersTable.bufferIndex,
            QueueSubmitBuffersTable.commandBufferInstance,
          )
          .where { QueueSubmitBuffersTable.commandBufferInstance.isNotNull() }
          .map {
            // The where clause removed null instances, so the non-null assertion on
            // commandBufferInstance holds for every row returned.
            CommandBufferSubmitState(
              frame =
                FrameInfo(
                  frame = it[QueueSubmitsTable.frame],
                  queuePresentApiEvent = it[QueuePresentsTable.apiEvent],
                ),
              queueSubmit =
                QueueSubmitInfo(
                  submissionId = it[QueueSubmitsTable.submissionId],
                  queueSubmitApiEvent = it[QueueSubmitsTable.apiEvent],
                ),
              batchIndex = it[QueueSubmitBatchesTable.batchIndex],
              commandBufferIndex = it[QueueSubmitBuffersTable.bufferIndex],
              commandBufferInstance = it[QueueSubmitBuffersTable.commandBufferInstance]!!,
            )
          }
      }
    }
  }
}
