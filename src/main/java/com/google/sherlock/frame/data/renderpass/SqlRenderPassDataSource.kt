/*
 * Builds one summary per render pass run in a single presented frame, reading a relational capture
 * database through Exposed. getAll opens one suspending transaction and picks a queue-present
 * event. It loads the render pass instances submitted in that frame in submission order, loads
 * every render pass and framebuffer into maps keyed by id, and counts draws only for the instances
 * that ran. It then joins these in memory. The private loaders send queries directly, so they must
 * be called inside that transaction.
 */
package com.google.sherlock.frame.data.renderpass

import com.google.sherlock.frame.data.sql.tables.CommandBufferInstancesTable
import com.google.sherlock.frame.data.sql.tables.DrawInstancesTable
import com.google.sherlock.frame.data.sql.tables.FramebufferAttachmentsTable
import com.google.sherlock.frame.data.sql.tables.FramebuffersTable
import com.google.sherlock.frame.data.sql.tables.ImageViewsTable
import com.google.sherlock.frame.data.sql.tables.ImagesTable
import com.google.sherlock.frame.data.sql.tables.QueuePresentsTable
import com.google.sherlock.frame.data.sql.tables.QueueSubmitBatchesTable
import com.google.sherlock.frame.data.sql.tables.QueueSubmitBuffersTable
import com.google.sherlock.frame.data.sql.tables.QueueSubmitsTable
import com.google.sherlock.frame.data.sql.tables.RenderPassAttachmentsTable
import com.google.sherlock.frame.data.sql.tables.RenderPassInstancesTable
import com.google.sherlock.frame.data.sql.tables.RenderPassesTable
import com.google.sherlock.frame.data.sql.tables.SecondaryCommandBufferExecutionsTable
import com.google.sherlock.frame.data.sql.tables.VkAttachmentLoadOpTable
import com.google.sherlock.frame.data.sql.tables.VkAttachmentStoreOpTable
import com.google.sherlock.frame.data.sql.tables.VkFormatTable
import com.google.sherlock.frame.data.sql.tables.VkSampleCountFlagBitsTable
import com.google.sherlock.frame.vulkan.enums.VkAttachmentLoadOp
import com.google.sherlock.frame.vulkan.enums.VkAttachmentStoreOp
import com.google.sherlock.frame.vulkan.enums.VkFormat
import com.google.sherlock.frame.vulkan.flags.VkSampleCountFlagBits
import org.jetbrains.exposed.v1.core.JoinType
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.alias
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.count
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.greater
import org.jetbrains.exposed.v1.core.inList
import org.jetbrains.exposed.v1.core.less
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

/** SQL/Exposed implementation of [RenderPassDataSource]. */
class SqlRenderPassDataSource(private val database: Database) : RenderPassDataSource {

  /**
   * Builds the result in the same order as the executions list and with the same length. Each
   * getValue throws NoSuchElementException when an id has no entry, so an inconsistent database
   * fails the call instead of silently dropping a summary.
   */
  override suspend fun getAll(): List<RenderPassSummary> = suspendTransaction(database) {
    // No ordering is applied, so the present used is whichever QueuePresentsTable row the query
    // returns first. If the table has no rows, the result is an empty list.
    val vkQueuePresent =
      QueuePresentsTable.select(QueuePresentsTable.apiEvent).firstOrNull()?.get(
        QueuePresentsTable.apiEvent,
      )
        ?: return@suspendTransaction emptyList()

    val executions = loadRenderPassExecutions(vkQueuePresent)
    // Returning early here skips the render pass, framebuffer and draw count queries when the
    // frame ran no render passes.
    if (executions.isEmpty()) return@suspendTransaction emptyList()

    // The set removes duplicate instance ids before they go into the inList filters of
    // loadDrawCounts.
    val executedRenderPassInstanceIds = executions.map { it.renderPassInstanceId }.toSet()
    val renderPassesById = loadRenderPasses()
    val framebuffersById = loadFramebuffers()
    val drawCountsByInstance = loadDrawCounts(executedRenderPassInstanceIds)

    executions.map { execution ->
      val renderPass = renderPassesById.getValue(execution.renderPassId)
      RenderPassSummary(
        vkQueueSubmit = execution.vkQueueSubmit,
        batchIndex = execution.batchIndex,
        bufferIndex = execution.bufferIndex,
        vkCmdBeginRenderPass = execution.vkCmdBeginRenderPass,
        handle = renderPass.handle,
        drawCount = drawCountsByInstance.getValue(execution.renderPassInstanceId),
        framebuffer = framebuffersById.getValue(execution.framebufferId),
        attachments = renderPass.attachments,
      )
    }
  }

  /**
   * Walks from each submitted command buffer to its batch and submission, and then to the present
   * that shares the submission's frame. It also reaches every render pass instance recorded in
   * that command buffer. Because all joins are inner joins, a command buffer with no render passes
   * adds no rows, and one with several render passes adds one row each. Sorting by submit event,
   * then batch index, buffer index and begin event gives submission order. checkNotNull throws
   * IllegalStateException if an instance has no render pass or framebuffer.
   */
  private fun loadRenderPassExecutions(vkQueuePresent: Int): List<RenderPassExecution> =
    QueueSubmitBuffersTable
      .join(
        QueueSubmitBatchesTable,
        JoinType.INNER,
        QueueSubmitBuffersTable.submissionBatch,
        QueueSubmitBatchesTable.submissionBatchId,
      )
      .join(
        QueueSubmitsTable,
        JoinType.INNER,
        QueueSubmitBatchesTable.submission,
        QueueSubmitsTable.submissionId,
      )
      .join(
        QueuePresentsTable,
        JoinType.INNER,
        QueueSubmitsTable.frame,
        QueuePresentsTable.frame,
      )
      .join(
        CommandBufferInstancesTable,
        JoinType.INNER,
        QueueSubmitBuffersTable.commandBufferInstance,
        CommandBufferInstancesTable.instanceId,
      )
      .join(
        RenderPassInstancesTable,
        JoinType.INNER,
        CommandBufferInstancesTable.instanceId,
        RenderPassInstancesTable.commandBufferInstance,
      )
      .select(
        QueueSubmitsTable.apiEvent,
        QueueSubmitBatchesTable.batchIndex,
        QueueSubmitBuffersTable.bufferIndex,
        RenderPassInstancesTable.instanceId,
        RenderPassInstancesTable.beginApiEvent,
        RenderPassInstancesTable.renderPass,
        RenderPassInstancesTable.framebuffer,
      )
      .where { QueuePresentsTable.apiEvent eq vkQueuePresent }
      .orderBy(
        QueueSubmitsTable.apiEvent to SortOrder.ASC,
        QueueSubmitBatchesTable.batchIndex to SortOrder.ASC,
        QueueSubmitBuffersTable.bufferIndex to SortOrder.ASC,
        RenderPassInstancesTable.beginApiEvent to SortOrder.ASC,
      )
      .map { row ->
        RenderPassExecution(
          vkQueueSubmit = row[QueueSubmitsTable.apiEvent],
          batchIndex = row[QueueSubmitBatchesTable.batchIndex],
          bufferIndex = row[QueueSubmitBuffersTable.bufferIndex],
          renderPassInstanceId = row[RenderPassInstancesTable.instanceId],
          vkCmdBeginRenderPass = row[RenderPassInstancesTable.beginApiEvent],
          renderPassId = checkNotNull(row[RenderPassInstancesTable.renderPass]),
          framebufferId = checkNotNull(row[RenderPassInstancesTable.framebuffer]),
        )
      }

  /**
   * Each load and store op table is joined twice, once for the color ops and once for the stencil
   * ops. The aliases give each copy its own name so the two joins and their selected columns stay
   * apart. The inner joins drop any attachment whose format, sample count or op value has no
   * matching row in its lookup table.
   */
  private fun loadRenderPasses(): Map<Int, RenderPassInfo> {
    val loadOpTable = VkAttachmentLoadOpTable.alias("loadOpTable")
    val storeOpTable = VkAttachmentStoreOpTable.alias("storeOpTable")
    val stencilLoadOpTable = VkAttachmentLoadOpTable.alias("stencilLoadOpTable")
    val stencilStoreOpTable = VkAttachmentStoreOpTable.alias("stencilStoreOpTable")
    // Kotlin's groupBy keeps the order of its input, so sorting by attachmentIndex first leaves
    // each render pass's attachment list in index order.
    val attachmentsByRenderPass = RenderPassAttachmentsTable
      .join(
        VkFormatTable,
        JoinType.INNER,
        RenderPassAttachmentsTable.format,
        VkFormatTable.value,
      )
      .join(
        VkSampleCountFlagBitsTable,
        JoinType.INNER,
        RenderPassAttachmentsTable.samples,
        VkSampleCountFlagBitsTable.value,
      )
      .join(
        loadOpTable,
        JoinType.INNER,
        RenderPassAttachmentsTable.loadOp,
        loadOpTable[VkAttachmentLoadOpTable.value],
      )
      .join(
        storeOpTable,
        JoinType.INNER,
        RenderPassAttachmentsTable.storeOp,
        storeOpTable[VkAttachmentStoreOpTable.value],
      )
      .join(
        stencilLoadOpTable,
        JoinType.INNER,
        RenderPassAttachmentsTable.stencilLoadOp,
        stencilLoadOpTable[VkAttachmentLoadOpTable.value],
      )
      .join(
        stencilStoreOpTable,
        JoinType.INNER,
        RenderPassAttachmentsTable.stencilStoreOp,
        stencilStoreOpTable[VkAttachmentStoreOpTable.value],
      )
      .select(
        RenderPassAttachmentsTable.renderPass,
        VkFormatTable.valueName,
        VkSampleCountFlagBitsTable.valueName,
        loadOpTable[VkAttachmentLoadOpTable.valueName],
        storeOpTable[VkAttachmentStoreOpTable.valueName],
        stencilLoadOpTable[VkAttachmentLoadOpTable.valueName],
        stencilStoreOpTable[VkAttachmentStoreOpTable.valueName],
      )
      .orderBy(RenderPassAttachmentsTable.attachmentIndex to SortOrder.ASC)
      .groupBy(
        { it[RenderPassAttachmentsTable.renderPass] },
        {
          // valueOf maps the stored value name to the enum constant of the same name. It throws
          // IllegalArgumentException when no constant has that name.
          RenderPassSummary.Attachment(
            format = VkFormat.valueOf(it[VkFormatTable.valueName]),
            samples = VkSampleCountFlagBits.valueOf(it[VkSampleCountFlagBitsTable.valueName]),
            loadOp = VkAttachmentLoadOp.valueOf(it[loadOpTable[VkAttachmentLoadOpTable.valueName]]),
            storeOp = VkAttachmentStoreOp.valueOf(
              it[storeOpTable[VkAttachmentStoreOpTable.valueName]],
            ),
            stencilLoadOp = VkAttachmentLoadOp.valueOf(
              it[stencilLoadOpTable[VkAttachmentLoadOpTable.valueName]],
            ),
            stencilStoreOp = VkAttachmentStoreOp.valueOf(
              it[stencilStoreOpTable[VkAttachmentStoreOpTable.valueName]],
            ),
          )
        },
      )

    // Every render pass row gets an entry, including passes with no attachments, which get an
    // empty list through orEmpty.
    val renderPasses = RenderPassesTable
      .select(RenderPassesTable.passId, RenderPassesTable.passHandle)
      .associate { row ->
        val passId = row[RenderPassesTable.passId]
        passId to RenderPassInfo(
          handle = row[RenderPassesTable.passHandle],
          attachments = attachmentsByRenderPass[passId].orEmpty(),
        )
      }

    // Throws IllegalStateException if an attachment points to a render pass id that is missing
    // from RenderPassesTable.
    check(renderPasses.keys.containsAll(attachmentsByRenderPass.keys))
    return renderPasses
  }

  /**
   * Follows the same pattern as loadRenderPasses. Each framebuffer attachment is resolved through
   * its image view to the underlying image, grouped by framebuffer in attachmentIndex order, and
   * attached to a FramebufferSummary. Framebuffers with no attachments get an empty list.
   */
  private fun loadFramebuffers(): Map<Int, FramebufferSummary> {
    val attachmentsByFramebuffer = FramebufferAttachmentsTable
      .join(
        ImageViewsTable,
        JoinType.INNER,
        FramebufferAttachmentsTable.imageView,
        ImageViewsTable.viewId,
      )
      .join(
        ImagesTable,
        JoinType.INNER,
        ImageViewsTable.image,
        ImagesTable.imageId,
      )
      .select(
        FramebufferAttachmentsTable.framebuffer,
        ImageViewsTable.viewHandle,
        ImagesTable.imageHandle,
      )
      .orderBy(FramebufferAttachmentsTable.attachmentIndex to SortOrder.ASC)
      .groupBy(
        { it[FramebufferAttachmentsTable.framebuffer] },
        {
          FramebufferSummary.Attachment(
            imageViewHandle = it[ImageViewsTable.viewHandle],
            imageHandle = it[ImagesTable.imageHandle],
          )
        },
      )

    val framebuffers = FramebuffersTable
      .select(
        FramebuffersTable.framebufferId,
        FramebuffersTable.framebufferHandle,
        FramebuffersTable.width,
        FramebuffersTable.height,
        FramebuffersTable.layers,
      )
      .associate { row ->
        val framebufferId = row[FramebuffersTable.framebufferId]
        framebufferId to FramebufferSummary(
          handle = row[FramebuffersTable.framebufferHandle],
          width = row[FramebuffersTable.width],
          height = row[FramebuffersTable.height],
          layers = row[FramebuffersTable.layers],
          attachments = attachmentsByFramebuffer[framebufferId].orEmpty(),
        )
      }

    // Throws IllegalStateException when an attachment names a framebuffer id that has no
    // FramebuffersTable row.
    check(framebuffers.keys.containsAll(attachmentsByFramebuffer.keys))
    return framebuffers
  }

  /**
   * Both comparisons are strict, so a draw counts only when it lies strictly between the begin and
   * end events in the same command buffer instance. For example, with begin 10 and end 20, draws
   * at 12, 15 and 25 give a count of 2.
   */
  private fun loadDrawCounts(executedRenderPassInstanceIds: Set<Int>): Map<Int, Int> {
    val drawsInRenderPassScope = DrawInstancesTable.drawApiEvent greater
      RenderPassInstancesTable.beginApiEvent
    val drawsBeforeRenderPassEnds = DrawInstancesTable.drawApiEvent less
      RenderPassInstancesTable.endApiEvent
    // The same count expression serves both as the selected column and as the key for reading its
    // value from each row.
    val drawCountColumn = DrawInstancesTable.instanceId.count()
    val drawCounts = mutableMapOf<Int, Int>()

    // The left join gives every executed instance a row even when it has no matching draws.
    // Counting the draw instanceId skips the nulls the join adds, so such an instance gets 0 and
    // later getValue lookups find an entry.
    val primaryDrawCounts = RenderPassInstancesTable.join(
      DrawInstancesTable,
      JoinType.LEFT,
      RenderPassInstancesTable.commandBufferInstance,
      DrawInstancesTable.commandBufferInstance,
      additionalConstraint = { drawsInRenderPassScope and drawsBeforeRenderPassEnds },
    )
      .select(RenderPassInstancesTable.instanceId, drawCountColumn)
      .where { RenderPassInstancesTable.instanceId inList executedRenderPassInstanceIds }
      .groupBy(RenderPassInstancesTable.instanceId)
    for (row in primaryDrawCounts) {
      val renderPassInstanceId = row[RenderPassInstancesTable.instanceId]
      // count yields a Long, which is narrowed here to Int.
      drawCounts[renderPassInstanceId] = row[drawCountColumn].toInt()
    }

    // Draws recorded in secondary command buffers count towards the parent render pass instance.
    val secondaryDrawCounts = SecondaryCommandBufferExecutionsTable
      .join(
        DrawInstancesTable,
        JoinType.INNER,
        SecondaryCommandBufferExecutionsTable.secondaryCommandBufferInstance,
        DrawInstancesTable.commandBufferInstance,
      )
      .select(SecondaryCommandBufferExecutionsTable.parentRenderPassInstance, drawCountColumn)
      .where { SecondaryCommandBufferExecutionsTable.parentRenderPassInstance inList
        executedRenderPassInstanceIds }
      .groupBy(SecondaryCommandBufferExecutionsTable.parentRenderPassInstance)
    // Secondary draws are not filtered by begin or end events. Every draw in a secondary command
    // buffer run under the parent is added. For example, 2 primary draws plus 3 secondary draws
    // gives 5.
    for (row in secondaryDrawCounts) {
      val renderPassInstanceId = checkNotNull(
        row[SecondaryCommandBufferExecutionsTable.parentRenderPassInstance],
      )
      // getValue relies on the primary pass having already stored an entry for every executed
      // instance id. Because of that, this query must run after the primary loop.
      drawCounts[renderPassInstanceId] =
        drawCounts.getValue(renderPassInstanceId) + row[drawCountColumn].toInt()
    }

    return drawCounts
  }

  /**
   * Holds one row of the frame's execution query. The ids are used to look up the render pass,
   * framebuffer and draw count maps.
   */
  private data class RenderPassExecution(
    val vkQueueSubmit: Int,
    val batchIndex: Int,
    val bufferIndex: Int,
    val renderPassInstanceId: Int,
    val vkCmdBeginRenderPass: Int,
    val renderPassId: Int,
    val framebufferId: Int,
  )

  /**
   * Holds the parts of a render pass that are copied into every summary of an execution of that
   * pass.
   */
  private data class RenderPassInfo(
    val handle: Long,
    val attachments: List<RenderPassSummary.Attachment>,
  )
}
