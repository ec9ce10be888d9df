/*
 * Builds render pass summaries for one presented frame from a SQL trace database through Exposed.
 * getAll runs a single suspend transaction: it picks a queue present event, loads the render pass
 * executions submitted in that frame, then loads render passes, framebuffers and draw counts keyed
 * by id and joins them in memory. Missing ids are caught by getValue, check and checkNotNull,
 * which throw and end the transaction. get rebuilds the full list through getAll and filters it,
 * so both calls re-query the database.
 */
package com.google.sherlock.frame.data.renderpass

import com.google.sherlock.frame.data.sql.tables.CmdDrawRecordingsTable
import com.google.sherlock.frame.data.sql.tables.CommandBufferRecordingsTable
import com.google.sherlock.frame.data.sql.tables.FramebufferAttachmentsTable
import com.google.sherlock.frame.data.sql.tables.FramebuffersTable
import com.google.sherlock.frame.data.sql.tables.ImageViewsTable
import com.google.sherlock.frame.data.sql.tables.ImagesTable
import com.google.sherlock.frame.data.sql.tables.QueuePresentsTable
import com.google.sherlock.frame.data.sql.tables.QueueSubmitBatchesTable
import com.google.sherlock.frame.data.sql.tables.QueueSubmitBuffersTable
import com.google.sherlock.frame.data.sql.tables.QueueSubmitsTable
import com.google.sherlock.frame.data.sql.tables.RenderPassAttachmentsTable
import com.google.sherlock.frame.data.sql.tables.RenderPassRecordingsTable
import com.google.sherlock.frame.data.sql.tables.RenderPassesTable
import com.google.sherlock.frame.data.sql.tables.SecondaryCommandBufferExecutionRecordingsTable
import com.google.sherlock.frame.data.sql.tables.VkAttachmentLoadOpTable
import com.google.sherlock.frame.data.sql.tables.VkAttachmentStoreOpTable
import com.google.sherlock.frame.data.sql.tables.VkFormatTable
import com.google.sherlock.frame.data.sql.tables.VkSampleCountFlagBitsTable
import com.google.sherlock.frame.data.sql.tables.apiEvent
import com.google.sherlock.frame.data.sql.tables.attachmentIndex
import com.google.sherlock.frame.data.sql.tables.batchIndex
import com.google.sherlock.frame.data.sql.tables.beginApiEvent
import com.google.sherlock.frame.data.sql.tables.bufferIndex
import com.google.sherlock.frame.data.sql.tables.commandBufferInstance
import com.google.sherlock.frame.data.sql.tables.drawApiEvent
import com.google.sherlock.frame.data.sql.tables.endApiEvent
import com.google.sherlock.frame.data.sql.tables.framebuffer
import com.google.sherlock.frame.data.sql.tables.framebufferHandle
import com.google.sherlock.frame.data.sql.tables.framebufferId
import com.google.sherlock.frame.data.sql.tables.frame
import com.google.sherlock.frame.data.sql.tables.image
import com.google.sherlock.frame.data.sql.tables.imageHandle
import com.google.sherlock.frame.data.sql.tables.imageId
import com.google.sherlock.frame.data.sql.tables.imageView
import com.google.sherlock.frame.data.sql.tables.instanceId
import com.google.sherlock.frame.data.sql.tables.parentRenderPassInstance
import com.google.sherlock.frame.data.sql.tables.passHandle
import com.google.sherlock.frame.data.sql.tables.passId
import com.google.sherlock.frame.data.sql.tables.renderPass
import com.google.sherlock.frame.data.sql.tables.secondaryCommandBufferInstance
import com.google.sherlock.frame.data.sql.tables.submission
import com.google.sherlock.frame.data.sql.tables.submissionBatch
import com.google.sherlock.frame.data.sql.tables.submissionBatchId
import com.google.sherlock.frame.data.sql.tables.submissionId
import com.google.sherlock.frame.data.sql.tables.viewHandle
import com.google.sherlock.frame.data.sql.tables.viewId
import com.google.sherlock.frame.vulkan.enums.VkAttachmentLoadOp
import com.google.sherlock.frame.vulkan.enums.VkAttachmentStoreOp
import com.google.sherlock.frame.vulkan.enums.VkFormat
import com.google.sherlock.frame.vulkan.flags.VkSampleCountFlagBits
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.alias
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.count
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.greater
import org.jetbrains.exposed.v1.core.inList
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.core.leftJoin
import org.jetbrains.exposed.v1.core.less
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

/**
 * Holds only the Database handle and keeps no cache, so every call re-reads the tables.
 */
class SqlRenderPassDataSource(private val database: Database) : RenderPassDataSource {

  override suspend fun getAll(): List<RenderPassSummary> = suspendTransaction(database) {
    // Only the first row of an unordered select is used, so the frame chosen follows the
    // database's row order; with no present row the result is an empty list and nothing else is
    // queried.
    val vkQueuePresent = QueuePresentsTable
      .select(QueuePresentsTable.apiEvent)
      .firstOrNull()
      ?.get(QueuePresentsTable.apiEvent)
      ?: return@suspendTransaction emptyList()

    // The execution list is already sorted by submit event, batch index, buffer index and begin
    // event, and map at the end keeps that order in the returned summaries.
    val renderPassExecutions = loadRenderPassExecutions(vkQueuePresent)
    if (renderPassExecutions.isEmpty()) return@suspendTransaction emptyList()

    // The same render pass instance can appear in several executions if its command buffer is
    // submitted more than once in the frame; the linked set drops those duplicates for the draw
    // count query but keeps first-seen order.
    val executedRenderPassInstanceIds =
      renderPassExecutions.mapTo(linkedSetOf()) { it.renderPassInstanceId }
    val renderPasses = loadRenderPasses()
    val framebuffers = loadFramebuffers()
    // Draw counts are limited to executed instances, while render passes and framebuffers are
    // loaded in full and looked up afterward.
    val drawCounts = loadDrawCounts(executedRenderPassInstanceIds)

    renderPassExecutions.map { execution ->
      val renderPass = renderPasses.getValue(execution.renderPassId)
      RenderPassSummary(
        vkQueueSubmit = execution.vkQueueSubmit,
        batchIndex = execution.batchIndex,
        bufferIndex = execution.bufferIndex,
        vkCmdBeginRenderPass = execution.vkCmdBeginRenderPass,
        vkRenderPass = renderPass.handle,
        draws = drawCounts.getValue(execution.renderPassInstanceId),
        framebuffer = framebuffers.getValue(execution.framebufferId),
        attachments = renderPass.attachments,
      )
    }
  }

  override suspend fun get(
    vkQueueSubmit: Int,
    batchIndex: Int,
    bufferIndex: Int,
    vkCmdBeginRenderPass: Int,
  ): RenderPassSummary? {
    // Matches on all four fields together because the same begin event can be reached through
    // different submit, batch or buffer positions; returns null when nothing matches.
    return getAll().firstOrNull { renderPass ->
      renderPass.vkQueueSubmit == vkQueueSubmit &&
        renderPass.batchIndex == batchIndex &&
        renderPass.bufferIndex == bufferIndex &&
        renderPass.vkCmdBeginRenderPass == vkCmdBeginRenderPass
    }
  }

  /**
   * Chains submitted buffers to their batch, submit and the present of the same frame, then to the
   * command buffer recording and every render pass recorded in it. Each result row is one render
   * pass in one submitted buffer; for example, a buffer at batch 0, index 1 holding two render
   * passes gives two rows ordered by their begin events.
   */
  private fun loadRenderPassExecutions(vkQueuePresent: Int): List<RenderPassExecution> {
    return QueueSubmitBuffersTable
      .innerJoin(
        QueueSubmitBatchesTable,
        { QueueSubmitBuffersTable.submissionBatch },
        { QueueSubmitBatchesTable.submissionBatchId },
      )
      .innerJoin(
        QueueSubmitsTable,
        { QueueSubmitBatchesTable.submission },
        { QueueSubmitsTable.submissionId },
      )
      .innerJoin(
        QueuePresentsTable,
        { QueueSubmitsTable.frame },
        { QueuePresentsTable.frame },
      )
      .innerJoin(
        CommandBufferRecordingsTable,
        { QueueSubmitBuffersTable.commandBufferInstance },
        { CommandBufferRecordingsTable.instanceId },
      )
      .innerJoin(
        RenderPassRecordingsTable,
        { CommandBufferRecordingsTable.instanceId },
        { RenderPassRecordingsTable.commandBufferInstance },
      )
      .select(
        QueueSubmitsTable.apiEvent,
        QueueSubmitBatchesTable.batchIndex,
        QueueSubmitBuffersTable.bufferIndex,
        RenderPassRecordingsTable.instanceId,
        RenderPassRecordingsTable.beginApiEvent,
        RenderPassRecordingsTable.renderPass,
        RenderPassRecordingsTable.framebuffer,
      )
      .where { QueuePresentsTable.apiEvent eq vkQueuePresent }
      .orderBy(
        QueueSubmitsTable.apiEvent to SortOrder.ASC,
        QueueSubmitBatchesTable.batchIndex to SortOrder.ASC,
        QueueSubmitBuffersTable.bufferIndex to SortOrder.ASC,
        RenderPassRecordingsTable.beginApiEvent to SortOrder.ASC,
      )
      .map {
        // renderPass and framebuffer are nullable columns; checkNotNull turns a null into
        // IllegalStateException.
        RenderPassExecution(
          vkQueueSubmit = it[QueueSubmitsTable.apiEvent],
          batchIndex = it[QueueSubmitBatchesTable.batchIndex],
          bufferIndex = it[QueueSubmitBuffersTable.bufferIndex],
          renderPassInstanceId = it[RenderPassRecordingsTable.instanceId],
          vkCmdBeginRenderPass = it[RenderPassRecordingsTable.beginApiEvent],
          renderPassId = checkNotNull(it[RenderPassRecordingsTable.renderPass]),
          framebufferId = checkNotNull(it[RenderPassRecordingsTable.framebuffer]),
        )
      }
  }

  /**
   * Loads every render pass in the database, not only executed ones, keyed by passId.
   */
  private fun loadRenderPasses(): Map<Int, RenderPassInfo> {
    // Each lookup table is joined twice, once for color and once for stencil ops, so each join
    // needs its own alias to give the SQL distinct table names and let the row reader tell the
    // columns apart.
    val loadOp = VkAttachmentLoadOpTable.alias("loadOpTable")
    val storeOp = VkAttachmentStoreOpTable.alias("storeOpTable")
    val stencilLoadOp = VkAttachmentLoadOpTable.alias("stencilLoadOpTable")
    val stencilStoreOp = VkAttachmentStoreOpTable.alias("stencilStoreOpTable")

    // Rows are sorted by attachment index and Kotlin groupBy keeps encounter order, so each render
    // pass's list ends up in attachment index order. The inner joins drop any attachment whose
    // enum value has no row in its lookup table.
    val attachmentsByRenderPass = RenderPassAttachmentsTable
      .innerJoin(VkFormatTable, { RenderPassAttachmentsTable.format }, { VkFormatTable.value })
      .innerJoin(
        VkSampleCountFlagBitsTable,
        { RenderPassAttachmentsTable.samples },
        { VkSampleCountFlagBitsTable.value },
      )
      .innerJoin(
        loadOp,
        { RenderPassAttachmentsTable.loadOp },
        { loadOp[VkAttachmentLoadOpTable.value] },
      )
      .innerJoin(
        storeOp,
        { RenderPassAttachmentsTable.storeOp },
        { storeOp[VkAttachmentStoreOpTable.value] },
      )
      .innerJoin(
        stencilLoadOp,
        { RenderPassAttachmentsTable.stencilLoadOp },
        { stencilLoadOp[VkAttachmentLoadOpTable.value] },
      )
      .innerJoin(
        stencilStoreOp,
        { RenderPassAttachmentsTable.stencilStoreOp },
        { stencilStoreOp[VkAttachmentStoreOpTable.value] },
      )
      .select(
        RenderPassAttachmentsTable.renderPass,
        VkFormatTable.valueName,
        VkSampleCountFlagBitsTable.valueName,
        loadOp[VkAttachmentLoadOpTable.valueName],
        storeOp[VkAttachmentStoreOpTable.valueName],
        stencilLoadOp[VkAttachmentLoadOpTable.valueName],
        stencilStoreOp[VkAttachmentStoreOpTable.valueName],
      )
      .orderBy(RenderPassAttachmentsTable.attachmentIndex to SortOrder.ASC)
      .groupBy(
        { it[RenderPassAttachmentsTable.renderPass] },
        {
          // valueOf maps the stored name to the Kotlin enum constant and throws
          // IllegalArgumentException if no constant has that name.
          RenderPassSummary.Attachment(
            format = VkFormat.valueOf(it[VkFormatTable.valueName]),
            samples = VkSampleCountFlagBits.valueOf(
              it[VkSampleCountFlagBitsTable.valueName],
            ),
            loadOp = VkAttachmentLoadOp.valueOf(it[loadOp[VkAttachmentLoadOpTable.valueName]]),
            storeOp = VkAttachmentStoreOp.valueOf(it[storeOp[VkAttachmentStoreOpTable.valueName]]),
            stencilLoadOp = VkAttachmentLoadOp.valueOf(
              it[stencilLoadOp[VkAttachmentLoadOpTable.valueName]],
            ),
            stencilStoreOp = VkAttachmentStoreOp.valueOf(
              it[stencilStoreOp[VkAttachmentStoreOpTable.valueName]],
            ),
          )
        },
      )

    // Render passes with no attachment rows get an empty list; the check afterwards throws
    // IllegalStateException if any attachment refers to a render pass id not in RenderPassesTable.
    return RenderPassesTable
      .select(RenderPassesTable.passId, RenderPassesTable.passHandle)
      .associate {
        val renderPassId = it[RenderPassesTable.passId]
        renderPassId to RenderPassInfo(
          handle = it[RenderPassesTable.passHandle],
          attachments = attachmentsByRenderPass[renderPassId].orEmpty(),
        )
      }
      .also { renderPasses ->
        check(renderPasses.keys.containsAll(attachmentsByRenderPass.keys))
      }
  }

  /**
   * Same grouping pattern as loadRenderPasses: framebuffer attachments resolve through their image
   * view to the image, are sorted by attachment index and grouped per framebuffer id.
   */
  private fun loadFramebuffers(): Map<Int, FramebufferSummary> {
    val attachmentsByFramebuffer = FramebufferAttachmentsTable
      .innerJoin(
        ImageViewsTable,
        { FramebufferAttachmentsTable.imageView },
        { ImageViewsTable.viewId },
      )
      .innerJoin(ImagesTable, { ImageViewsTable.image }, { ImagesTable.imageId })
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
            viewHandle = it[ImageViewsTable.viewHandle],
            imageHandle = it[ImagesTable.imageHandle],
          )
        },
      )

    // Framebuffers without attachment rows get an empty list, and the check throws if an
    // attachment names a framebuffer id not in FramebuffersTable.
    return FramebuffersTable
      .select(
        FramebuffersTable.framebufferId,
        FramebuffersTable.framebufferHandle,
        FramebuffersTable.width,
        FramebuffersTable.height,
        FramebuffersTable.layers,
      )
      .associate {
        val framebufferId = it[FramebuffersTable.framebufferId]
        framebufferId to FramebufferSummary(
          vkFramebuffer = it[FramebuffersTable.framebufferHandle],
          width = it[FramebuffersTable.width],
          height = it[FramebuffersTable.height],
          layers = it[FramebuffersTable.layers],
          attachments = attachmentsByFramebuffer[framebufferId].orEmpty(),
        )
      }
      .also { framebuffers ->
        check(framebuffers.keys.containsAll(attachmentsByFramebuffer.keys))
      }
  }

  /**
   * Counts direct draws in the first query and adds draws from secondary command buffers in the
   * second; the second relies on the first having created a key for each executed instance.
   */
  private fun loadDrawCounts(executedRenderPassInstanceIds: Set<Int>): Map<Int, Int> {
    // One count expression is shared so each query can read its result column back with the same
    // key. count on the joined draw instance id skips nulls, so a render pass with no matching
    // draw still gets a row with 0.
    val drawCountExpression = CmdDrawRecordingsTable.instanceId.count()
    val counts = linkedMapOf<Int, Int>()

    // The left join keeps draws from the same command buffer whose event lies strictly between the
    // pass's begin and end events. Example: begin 10, end 20, draws at 12, 15 and 25 give a count
    // of 2.
    RenderPassRecordingsTable
      .leftJoin(
        CmdDrawRecordingsTable,
        { RenderPassRecordingsTable.commandBufferInstance },
        { CmdDrawRecordingsTable.commandBufferInstance },
        {
          (CmdDrawRecordingsTable.drawApiEvent greater RenderPassRecordingsTable.beginApiEvent) and
            (CmdDrawRecordingsTable.drawApiEvent less RenderPassRecordingsTable.endApiEvent)
        },
      )
      .select(RenderPassRecordingsTable.instanceId, drawCountExpression)
      .where { RenderPassRecordingsTable.instanceId inList executedRenderPassInstanceIds }
      .groupBy(RenderPassRecordingsTable.instanceId)
      .forEach {
        // count yields a Long, narrowed here to Int.
        counts[it[RenderPassRecordingsTable.instanceId]] = it[drawCountExpression].toInt()
      }

    // Add draws recorded in secondary command buffers executed inside each render pass.
    SecondaryCommandBufferExecutionRecordingsTable
      .innerJoin(
        CmdDrawRecordingsTable,
        { SecondaryCommandBufferExecutionRecordingsTable.secondaryCommandBufferInstance },
        { CmdDrawRecordingsTable.commandBufferInstance },
      )
      .select(
        SecondaryCommandBufferExecutionRecordingsTable.parentRenderPassInstance,
        drawCountExpression,
      )
      .where {
        // Restricted to executed instances, which are also the keys filled by the first query.
        SecondaryCommandBufferExecutionRecordingsTable.parentRenderPassInstance inList
          executedRenderPassInstanceIds
      }
      .groupBy(SecondaryCommandBufferExecutionRecordingsTable.parentRenderPassInstance)
      .forEach {
        // parentRenderPassInstance is nullable; checkNotNull throws IllegalStateException on null.
        val renderPassInstanceId =
          checkNotNull(it[SecondaryCommandBufferExecutionRecordingsTable.parentRenderPassInstance])
        // Every executed instance came from RenderPassRecordingsTable, so the first query left a
        // key for it and getValue finds it. This join counts all draws in the secondary buffer
        // with no event range; 2 direct draws plus 3 secondary ones give 5.
        counts[renderPassInstanceId] = counts.getValue(renderPassInstanceId) +
          it[drawCountExpression].toInt()
      }

    return counts
  }

  /**
   * One row of loadRenderPassExecutions; renderPassId and framebufferId are keys later resolved
   * against the maps built by loadRenderPasses and loadFramebuffers.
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
   * Per-render-pass data from loadRenderPasses: the passHandle value and the attachments in
   * attachment index order.
   */
  private data class RenderPassInfo(
    val handle: Long,
    val attachments: List<RenderPassSummary.Attachment>,
  )

}
