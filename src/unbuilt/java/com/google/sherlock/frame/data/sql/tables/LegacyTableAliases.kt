/*
 * Gives each table object extra read-only properties under older column names, and each one hands
 * back a column the table already declares instead of building a new one. Because every getter
 * returns the existing Column instance, a query written with the old name and one written with the
 * new name select, filter and join on the same column. The properties hold no state and need no
 * order of use. Kotlin resolves each one by the receiver's static type, so names repeated across
 * tables, such as bufferId, instanceId, apiEvent or pipeline, never collide. The value type and
 * nullability of every alias match the column it forwards to.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Column

// ============================================================================
// Legacy column aliases
// These properties map the old column names to the column names defined
// in the table classes.
// ============================================================================

// ============================================================================
// BuffersTable aliases
// ============================================================================

val BuffersTable.bufferId: Column<Int> get() = this.id
/**
 * Ids are Column<Int> and handles Column<Long> throughout the file, and each alias keeps its
 * target's type. The getter has no backing field, so reading bufferHandle returns the table's
 * existing handle column and adds no column to BuffersTable.
 */
val BuffersTable.bufferHandle: Column<Long> get() = this.handle

// ============================================================================
// ImagesTable aliases
// ============================================================================

val ImagesTable.imageId: Column<Int> get() = this.id
/**
 * imageId and imageHandle are the same Column objects as id and handle, so a ResultRow read with
 * either name returns the value stored in that one column.
 */
val ImagesTable.imageHandle: Column<Long> get() = this.handle

// ============================================================================
// ImageViewsTable aliases
// ============================================================================

val ImageViewsTable.viewId: Column<Int> get() = this.id
/**
 * viewId and viewHandle follow the same id and handle pattern as the buffer and image aliases
 * above, but bound to ImageViewsTable's own columns.
 */
val ImageViewsTable.viewHandle: Column<Long> get() = this.handle
/**
 * image drops the Id suffix yet returns the Column<Int> imageId, so reading it gives the stored
 * Int, not an image record.
 */
val ImageViewsTable.image: Column<Int> get() = this.imageId

// ============================================================================
// PipelinesTable aliases
// ============================================================================

val PipelinesTable.pipelineId: Column<Int> get() = this.id
/**
 * pipelineId and pipelineHandle forward to this table's id and handle, so they are separate from
 * the same-shaped aliases on the other tables.
 */
val PipelinesTable.pipelineHandle: Column<Long> get() = this.handle
/**
 * pipelineLayout returns the Int column pipelineLayoutId, so its value is a number to be matched
 * against other rows, not a loaded layout.
 */
val PipelinesTable.pipelineLayout: Column<Int> get() = this.pipelineLayoutId
/**
 * basePipeline is declared Column<Int>, which compiles only because basePipelineId is itself
 * non-null, so reads through it never yield null.
 */
val PipelinesTable.basePipeline: Column<Int> get() = this.basePipelineId

// ============================================================================
// RenderPassesTable aliases
// ============================================================================

val RenderPassesTable.passId: Column<Int> get() = this.id
/**
 * The pass prefix is the only difference from the underlying names. passId and passHandle return
 * RenderPassesTable's own id and handle columns unchanged.
 */
val RenderPassesTable.passHandle: Column<Long> get() = this.handle

// ============================================================================
// FramebuffersTable aliases
// ============================================================================

val FramebuffersTable.framebufferId: Column<Int> get() = this.id
/**
 * framebufferHandle keeps the Long type of handle, while framebufferId above keeps Int.
 */
val FramebuffersTable.framebufferHandle: Column<Long> get() = this.handle

// ============================================================================
// ShaderModulesTable aliases
// ============================================================================

val ShaderModulesTable.moduleId: Column<Int> get() = this.id
/**
 * moduleId and moduleHandle forward to ShaderModulesTable's id and handle, with the same Int and
 * Long types as the other id and handle pairs.
 */
val ShaderModulesTable.moduleHandle: Column<Long> get() = this.handle

// ============================================================================
// CommandBuffersTable aliases
// ============================================================================

val CommandBuffersTable.bufferId: Column<Int> get() = this.id
/**
 * These share their names with the BuffersTable aliases near the top. Which column comes back
 * depends only on the receiver table, so BuffersTable.bufferId and CommandBuffersTable.bufferId
 * are different columns.
 */
val CommandBuffersTable.bufferHandle: Column<Long> get() = this.handle

// ============================================================================
// CommandBufferRecordingsTable aliases
// ============================================================================

val CommandBufferRecordingsTable.instanceId: Column<Int> get() = this.id
/**
 * instanceId returns this table's own id, while commandBuffer returns the commandBufferId column
 * held in each recording row. Both are Int, so mixing them up in a filter still compiles.
 */
val CommandBufferRecordingsTable.commandBuffer: Column<Int> get() = this.commandBufferId
/**
 * beginApiEvent and endApiEvent forward to two distinct columns of the same table, so a query
 * needing both reads them separately.
 */
val CommandBufferRecordingsTable.beginApiEvent: Column<Int> get() = this.beginApiEventId
/**
 * endApiEvent is Column<Int> here, while DebugLabelsTable.endApiEvent below is Column<Int?>. Each
 * alias inherits nullability from its target, so null handling differs between the two tables.
 */
val CommandBufferRecordingsTable.endApiEvent: Column<Int> get() = this.endApiEventId

// ============================================================================
// StateIdsTable aliases
// ============================================================================

val StateIdsTable.stateId: Column<Int> get() = this.id
/**
 * apiEvent forwards to apiEventId. QueueSubmitsTable, QueuePresentsTable, DebugNamesTable and
 * others have an alias with the same name, and each resolves to its own table's column.
 */
val StateIdsTable.apiEvent: Column<Int> get() = this.apiEventId

// ============================================================================
// CmdDrawRecordingsTable aliases
// ============================================================================

val CmdDrawRecordingsTable.instanceId: Column<Int> get() = this.id
/**
 * drawApiEvent maps to apiEventId. Elsewhere in this file the same kind of column is aliased as
 * plain apiEvent, so the draw prefix appears only on this table.
 */
val CmdDrawRecordingsTable.drawApiEvent: Column<Int> get() = this.apiEventId
/**
 * stateInstance does not follow its target's name: it returns stateGroupId. A filter on a draw's
 * state instance therefore compares state group ids, the same column kind that
 * StateGroupEntriesTable.stateInstance returns at the end of the file.
 */
val CmdDrawRecordingsTable.stateInstance: Column<Int> get() = this.stateGroupId
/**
 * In old names, Instance stands for a Recording id column: commandBufferInstance, drawInstance and
 * the render pass instances all forward to ...RecordingId columns. stateInstance above is the one
 * exception.
 */
val CmdDrawRecordingsTable.commandBufferInstance: Column<Int> get() = this.commandBufferRecordingId

// ============================================================================
// RenderPassRecordingsTable aliases
// ============================================================================

val RenderPassRecordingsTable.instanceId: Column<Int> get() = this.id
/**
 * renderPass returns the Int renderPassId column, not a RenderPassesTable row.
 */
val RenderPassRecordingsTable.renderPass: Column<Int> get() = this.renderPassId
/**
 * commandBufferInstance follows the Instance-to-RecordingId rule and returns
 * commandBufferRecordingId.
 */
val RenderPassRecordingsTable.commandBufferInstance: Column<Int> get() = this.commandBufferRecordingId
/**
 * framebuffer returns the Int framebufferId column of this recording.
 */
val RenderPassRecordingsTable.framebuffer: Column<Int> get() = this.framebufferId
/**
 * beginApiEvent and endApiEvent bracket a pass recording with two event ids held in separate
 * columns.
 */
val RenderPassRecordingsTable.beginApiEvent: Column<Int> get() = this.beginApiEventId
/**
 * Both ends are Column<Int>, so reads of a pass recording's end event never yield null, unlike the
 * end event of a debug label.
 */
val RenderPassRecordingsTable.endApiEvent: Column<Int> get() = this.endApiEventId

// ============================================================================
// ApiEventsTable aliases
// ============================================================================

val ApiEventsTable.apiEventId: Column<Int> get() = this.id

// ============================================================================
// QueueSubmitsTable aliases
// ============================================================================

val QueueSubmitsTable.submissionId: Column<Int> get() = this.id
/**
 * QueueSubmitsTable.apiEvent is a separate extension from StateIdsTable.apiEvent and returns this
 * table's apiEventId.
 */
val QueueSubmitsTable.apiEvent: Column<Int> get() = this.apiEventId
/**
 * frame gives the Int frameId of a submission. QueuePresentsTable.frame below is a separate
 * extension over that table's own frameId.
 */
val QueueSubmitsTable.frame: Column<Int> get() = this.frameId

// ============================================================================
// QueuePresentsTable aliases
// ============================================================================

val QueuePresentsTable.presentId: Column<Int> get() = this.id
/**
 * queue returns queueId, the Int stored per present, under the shorter old name.
 */
val QueuePresentsTable.queue: Column<Int> get() = this.queueId
/**
 * apiEvent and frame repeat the QueueSubmitsTable alias names, but Kotlin binds these to
 * QueuePresentsTable's columns by receiver type.
 */
val QueuePresentsTable.apiEvent: Column<Int> get() = this.apiEventId
/**
 * frame returns QueuePresentsTable's own frameId column.
 */
val QueuePresentsTable.frame: Column<Int> get() = this.frameId

// ============================================================================
// Additional table aliases
// ============================================================================

// CommandBufferCommandsTable
val CommandBufferCommandsTable.apiEvent: Column<Int> get() = this.apiEventId
/**
 * commandBufferInstance returns commandBufferRecordingId, the same Instance-to-RecordingId mapping
 * used on the recording tables above.
 */
val CommandBufferCommandsTable.commandBufferInstance: Column<Int> get() = this.commandBufferRecordingId

// PipelineStagesTable
val PipelineStagesTable.pipeline: Column<Int> get() = this.pipelineId
/**
 * pipeline and shaderModule drop the Id suffix but return the Int reference columns pipelineId and
 * shaderModuleId.
 */
val PipelineStagesTable.shaderModule: Column<Int> get() = this.shaderModuleId
/**
 * stageIndex forwards to idx, the table's position column. Other tables expose their own idx as
 * executionIndex, batchIndex, bufferIndex or attachmentIndex, and each alias reads only its own
 * table's idx.
 */
val PipelineStagesTable.stageIndex: Column<Int> get() = this.idx

// ============================================================================
// DebugLabelsTable aliases
// ============================================================================

val DebugLabelsTable.labelId: Column<Int> get() = this.id
/**
 * labelName is Column<String>, so unlike the numeric aliases around it, it reads the label text
 * stored in name.
 */
val DebugLabelsTable.labelName: Column<String> get() = this.name
/**
 * colorR through colorA forward to the Float columns r, g, b and a in that order. All four share
 * one type, so a mismatched pairing would swap channels without a compile error.
 */
val DebugLabelsTable.colorR: Column<Float> get() = this.r
/**
 * colorG returns the g column.
 */
val DebugLabelsTable.colorG: Column<Float> get() = this.g
/**
 * colorB returns the b column.
 */
val DebugLabelsTable.colorB: Column<Float> get() = this.b
/**
 * colorA returns the a column.
 */
val DebugLabelsTable.colorA: Column<Float> get() = this.a
/**
 * commandBufferInstance maps to commandBufferRecordingId, following the same rule as on the other
 * tables.
 */
val DebugLabelsTable.commandBufferInstance: Column<Int> get() = this.commandBufferRecordingId
/**
 * Both render pass recording links are Column<Int?>, so a label row may hold null for its begin
 * pass, its end pass, or both, and reads return Int?.
 */
val DebugLabelsTable.beginRenderPassInstance: Column<Int?> get() = this.beginRenderPassRecordingId
/**
 * endRenderPassInstance is nullable independently of beginRenderPassInstance, so the two can
 * differ on the same row.
 */
val DebugLabelsTable.endRenderPassInstance: Column<Int?> get() = this.endRenderPassRecordingId
/**
 * beginApiEvent is non-null, so a read of a label's begin event always yields an Int.
 */
val DebugLabelsTable.beginApiEvent: Column<Int> get() = this.beginApiEventId
/**
 * endApiEvent is Column<Int?>, so a read of a label's end event may yield null.
 */
val DebugLabelsTable.endApiEvent: Column<Int?> get() = this.endApiEventId

// ============================================================================
// SecondaryCommandBufferExecutionRecordingsTable aliases
// ============================================================================

val SecondaryCommandBufferExecutionRecordingsTable.apiEvent: Column<Int> get() = this.apiEventId
/**
 * executionIndex returns idx, the position of this execution record within its table.
 */
val SecondaryCommandBufferExecutionRecordingsTable.executionIndex: Column<Int> get() = this.idx
/**
 * parentCommandBufferInstance is non-null, so every row has a parent recording id.
 */
val SecondaryCommandBufferExecutionRecordingsTable.parentCommandBufferInstance: Column<Int> get() = this.parentCommandBufferRecordingId
/**
 * parentRenderPassInstance is Column<Int?>, so reads may yield null.
 */
val SecondaryCommandBufferExecutionRecordingsTable.parentRenderPassInstance: Column<Int?> get() = this.parentRenderPassRecordingId
/**
 * secondaryCommandBufferInstance is also Column<Int?>, so reads may return null even though the
 * parent link above never does.
 */
val SecondaryCommandBufferExecutionRecordingsTable.secondaryCommandBufferInstance: Column<Int?> get() = this.secondaryCommandBufferRecordingId

// ============================================================================
// QueueSubmitBatchesTable aliases
// ============================================================================

val QueueSubmitBatchesTable.submissionBatchId: Column<Int> get() = this.id
/**
 * batchIndex forwards to idx, while submissionBatchId above forwards to id. Both are Int, so they
 * must not be swapped.
 */
val QueueSubmitBatchesTable.batchIndex: Column<Int> get() = this.idx
/**
 * submission returns queueSubmitId, the Int id of the owning submit, not a QueueSubmitsTable row.
 */
val QueueSubmitBatchesTable.submission: Column<Int> get() = this.queueSubmitId

// ============================================================================
// QueueSubmitBuffersTable aliases
// ============================================================================

val QueueSubmitBuffersTable.submissionBatch: Column<Int> get() = this.queueSubmitBatchId
/**
 * bufferIndex returns idx, and submissionBatch above returns queueSubmitBatchId.
 */
val QueueSubmitBuffersTable.bufferIndex: Column<Int> get() = this.idx
/**
 * commandBufferInstance returns commandBufferRecordingId, following the Instance-to-RecordingId
 * rule.
 */
val QueueSubmitBuffersTable.commandBufferInstance: Column<Int> get() = this.commandBufferRecordingId

// ============================================================================
// FunctionNamesTable aliases
// ============================================================================

val FunctionNamesTable.nameId: Column<Int> get() = this.id
/**
 * functionName is the String name column, and nameId above is the Int id.
 */
val FunctionNamesTable.functionName: Column<String> get() = this.name

// ============================================================================
// DebugNamesTable aliases
// ============================================================================

val DebugNamesTable.nameId: Column<Int> get() = this.id
/**
 * DebugNamesTable also has a nameId alias like FunctionNamesTable, but the two resolve to
 * different tables' id columns.
 */
val DebugNamesTable.apiEvent: Column<Int> get() = this.apiEventId

// ============================================================================
// PipelineDynamicStatesTable aliases
// ============================================================================

val PipelineDynamicStatesTable.pipeline: Column<Int> get() = this.pipelineId

// ============================================================================
// PipelinePushConstantRangesTable aliases
// ============================================================================

val PipelinePushConstantRangesTable.pipelineLayout: Column<Int> get() = this.pipelineLayoutId

// ============================================================================
// FramebufferAttachmentsTable aliases
// ============================================================================

val FramebufferAttachmentsTable.framebuffer: Column<Int> get() = this.framebufferId
/**
 * imageView returns the Int imageViewId, and framebuffer above returns framebufferId.
 */
val FramebufferAttachmentsTable.imageView: Column<Int> get() = this.imageViewId
/**
 * attachmentIndex forwards to idx. ColorBlendStateAttachmentStatesTable has a same-named alias
 * over its own idx.
 */
val FramebufferAttachmentsTable.attachmentIndex: Column<Int> get() = this.idx

// ============================================================================
// RenderPassAttachmentsTable aliases
// ============================================================================

val RenderPassAttachmentsTable.renderPass: Column<Int> get() = this.renderPassId

// ============================================================================
// InputAssemblyStatesTable aliases
// ============================================================================

val InputAssemblyStatesTable.pipeline: Column<Int> get() = this.pipelineId

// ============================================================================
// VertexInputStatesTable aliases
// ============================================================================

val VertexInputStatesTable.stateId: Column<Int> get() = this.id
/**
 * pipeline on VertexInputStatesTable returns this table's pipelineId, and stateId above returns
 * its id.
 */
val VertexInputStatesTable.pipeline: Column<Int> get() = this.pipelineId

// ============================================================================
// VertexInputState description aliases
// ============================================================================

val VertexInputStateAttributeDescriptionsTable.vertexInputState: Column<Int> get() = this.vertexInputStateId
/**
 * Both description tables get a vertexInputState alias. Each returns its own vertexInputStateId
 * column, chosen by receiver type.
 */
val VertexInputStateBindingDescriptionsTable.vertexInputState: Column<Int> get() = this.vertexInputStateId

// ============================================================================
// TessellationStatesTable aliases
// ============================================================================

val TessellationStatesTable.pipeline: Column<Int> get() = this.pipelineId

// ============================================================================
// RasterizationStatesTable aliases
// ============================================================================

val RasterizationStatesTable.pipeline: Column<Int> get() = this.pipelineId

// ============================================================================
// MultisampleStatesTable aliases
// ============================================================================

val MultisampleStatesTable.pipeline: Column<Int> get() = this.pipelineId

// ============================================================================
// DepthStencilStatesTable aliases
// ============================================================================

val DepthStencilStatesTable.pipeline: Column<Int> get() = this.pipelineId

// ============================================================================
// ColorBlendStatesTable aliases
// ============================================================================

val ColorBlendStatesTable.stateId: Column<Int> get() = this.id
/**
 * stateId and pipeline repeat the VertexInputStatesTable alias names but bind to
 * ColorBlendStatesTable's id and pipelineId.
 */
val ColorBlendStatesTable.pipeline: Column<Int> get() = this.pipelineId

// ============================================================================
// ColorBlendStateAttachmentStatesTable aliases
// ============================================================================

val ColorBlendStateAttachmentStatesTable.attachmentIndex: Column<Int> get() = this.idx
/**
 * colorBlendState returns the Int colorBlendStateId, and attachmentIndex above returns idx.
 */
val ColorBlendStateAttachmentStatesTable.colorBlendState: Column<Int> get() = this.colorBlendStateId

// ============================================================================
// StatePipelineBindingsTable aliases
// ============================================================================

val StatePipelineBindingsTable.apiEvent: Column<Int> get() = this.apiEventId
/**
 * pipeline returns pipelineId, and apiEvent above returns apiEventId, both non-null Int columns of
 * this table.
 */
val StatePipelineBindingsTable.pipeline: Column<Int> get() = this.pipelineId

// ============================================================================
// StateVertexBufferBindingsTable aliases
// ============================================================================

val StateVertexBufferBindingsTable.buffer: Column<Int> get() = this.bufferId

// ============================================================================
// StateIndexBufferBindingsTable aliases
// ============================================================================

val StateIndexBufferBindingsTable.buffer: Column<Int> get() = this.bufferId

// ============================================================================
// Dynamic state aliases
// ============================================================================

// StateDynamicBlendConstantsTable
val StateDynamicBlendConstantsTable.blendConstantsR: Column<Float> get() = this.r
/**
 * blendConstantsR through blendConstantsA map to r, g, b and a in order, all Float, so a swapped
 * pairing would still compile.
 */
val StateDynamicBlendConstantsTable.blendConstantsG: Column<Float> get() = this.g
/**
 * blendConstantsB returns the b column.
 */
val StateDynamicBlendConstantsTable.blendConstantsB: Column<Float> get() = this.b
/**
 * blendConstantsA returns the a column.
 */
val StateDynamicBlendConstantsTable.blendConstantsA: Column<Float> get() = this.a

// StateDynamicDepthBoundsTable
val StateDynamicDepthBoundsTable.minDepthBounds: Column<Float> get() = this.min
/**
 * this.min and this.max are the table's columns, not Kotlin's min and max functions. The getters
 * return those Float columns.
 */
val StateDynamicDepthBoundsTable.maxDepthBounds: Column<Float> get() = this.max

// StateDynamicStencilCompareMasksFrontTable
val StateDynamicStencilCompareMasksFrontTable.frontCompareMask: Column<Int> get() = this.mask

// StateDynamicStencilCompareMasksBackTable
val StateDynamicStencilCompareMasksBackTable.backCompareMask: Column<Int> get() = this.mask

// StateDynamicStencilWriteMasksFrontTable
val StateDynamicStencilWriteMasksFrontTable.frontWriteMask: Column<Int> get() = this.mask

// StateDynamicStencilWriteMasksBackTable
val StateDynamicStencilWriteMasksBackTable.backWriteMask: Column<Int> get() = this.mask

// StateDynamicStencilReferencesFrontTable
val StateDynamicStencilReferencesFrontTable.frontReference: Column<Int> get() = this.reference

// StateDynamicStencilReferencesBackTable
val StateDynamicStencilReferencesBackTable.backReference: Column<Int> get() = this.reference

// CmdDrawRecordingInfosTable
val CmdDrawRecordingInfosTable.drawInstance: Column<Int> get() = this.cmdDrawRecordingId

// CmdDrawRecordingIndirectInfosTable
val CmdDrawRecordingIndirectInfosTable.drawInstance: Column<Int> get() = this.cmdDrawRecordingId
/**
 * indirectBuffer is Column<Int?>, so an indirect draw info row may hold no buffer id, while
 * drawInstance above is never null.
 */
val CmdDrawRecordingIndirectInfosTable.indirectBuffer: Column<Int?> get() = this.indirectBufferId

// ============================================================================
// State Group and State Type aliases
// ============================================================================

val StateGroupEntriesTable.stateInstance: Column<Int> get() = this.stateGroupId
/**
 * stateType returns stateTypeId, and stateInstance above returns stateGroupId, the same column
 * kind as CmdDrawRecordingsTable.stateInstance.
 */
val StateGroupEntriesTable.stateType: Column<Int> get() = this.stateTypeId
/**
 * stateIndex returns idx, which is nullable here, unlike the non-null idx aliases on the other
 * tables, so reads may yield null.
 */
val StateGroupEntriesTable.stateIndex: Column<Int?> get() = this.idx
/**
 * stateIndex2 forwards to subIndex, a second nullable position column separate from idx.
 */
val StateGroupEntriesTable.stateIndex2: Column<Int?> get() = this.subIndex

/**
 * typeValue returns the table's id column, so what an old caller read as a type's value is that
 * row's id.
 */
val StateTypesTable.typeValue: Column<Int> get() = this.id
/**
 * typeName returns the String name column of each state type.
 */
val StateTypesTable.typeName: Column<String> get() = this.name
