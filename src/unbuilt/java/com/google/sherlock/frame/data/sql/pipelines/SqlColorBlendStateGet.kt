/*
 * Loads one pipeline's color blending stage from the SQL tables and turns it into a ColorBlending
 * object. A single query joins the blend state with its attachment rows and with lookup tables, so
 * that logic ops, blend factors and blend ops come back as their names rather than their numeric
 * values. The rows are then grouped by the parsed shared state, and the attachment columns of each
 * row are parsed in attachment-index order. As an extension on JdbcTransaction, it has to be
 * called inside an open JDBC transaction.
 */
package com.google.sherlock.frame.data.sql.pipelines

import com.google.sherlock.frame.data.sql.tables.ColorBlendStateAttachmentStatesTable
import com.google.sherlock.frame.data.sql.tables.ColorBlendStatesTable
import com.google.sherlock.frame.data.sql.tables.VkBlendFactorTable
import com.google.sherlock.frame.data.sql.tables.VkBlendOpTable
import com.google.sherlock.frame.data.sql.tables.VkLogicOpTable
import com.google.sherlock.frame.data.sql.tables.attachmentIndex
import com.google.sherlock.frame.data.sql.tables.colorBlendState
import com.google.sherlock.frame.data.sql.tables.pipeline
import com.google.sherlock.frame.data.sql.tables.stateId
import com.google.sherlock.frame.pipelines.stages.ColorBlending
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.leftJoin
import org.jetbrains.exposed.v1.jdbc.JdbcTransaction
import org.jetbrains.exposed.v1.jdbc.select

/**
 * Returns null when the pipeline has no color blend state row, because singleOrNull on an empty
 * map gives null. groupBy uses equals and hashCode on the parsed states, so rows group together
 * only when every parsed state field matches. Any attachment for which parseAttachment returns
 * null is dropped from the list.
 */
internal suspend fun JdbcTransaction.getColorBlending(pipeline: Int): ColorBlending? {
  // VkBlendFactorTable is joined four times and VkBlendOpTable twice, each through its own
  // SqlColorBlendState alias, so that every factor or op column resolves to its own name. Left
  // joins keep the state row even when the logic op or the attachments have no match, and those
  // columns are then null. Sorting by attachmentIndex matters because groupBy keeps encounter
  // order. For example, two attachments give two rows with the same state, which become one group
  // holding attachment 0 and then attachment 1.
  val query =
    ColorBlendStatesTable.leftJoin(
        VkLogicOpTable,
        { ColorBlendStatesTable.logicOp },
        { VkLogicOpTable.value },
      )
      .leftJoin(
        ColorBlendStateAttachmentStatesTable,
        { ColorBlendStatesTable.stateId },
        { ColorBlendStateAttachmentStatesTable.colorBlendState },
      )
      .leftJoin(
        SqlColorBlendState.srcColorBlendFactor,
        { ColorBlendStateAttachmentStatesTable.srcColorBlendFactor },
        { SqlColorBlendState.srcColorBlendFactor.get(VkBlendFactorTable.value) },
      )
      .leftJoin(
        SqlColorBlendState.dstColorBlendFactor,
        { ColorBlendStateAttachmentStatesTable.dstColorBlendFactor },
        { SqlColorBlendState.dstColorBlendFactor.get(VkBlendFactorTable.value) },
      )
      .leftJoin(
        SqlColorBlendState.colorBlendOp,
        { ColorBlendStateAttachmentStatesTable.colorBlendOp },
        { SqlColorBlendState.colorBlendOp.get(VkBlendOpTable.value) },
      )
      .leftJoin(
        SqlColorBlendState.srcAlphaBlendFactor,
        { ColorBlendStateAttachmentStatesTable.srcAlphaBlendFactor },
        { SqlColorBlendState.srcAlphaBlendFactor.get(VkBlendFactorTable.value) },
      )
      .leftJoin(
        SqlColorBlendState.dstAlphaBlendFactor,
        { ColorBlendStateAttachmentStatesTable.dstAlphaBlendFactor },
        { SqlColorBlendState.dstAlphaBlendFactor.get(VkBlendFactorTable.value) },
      )
      .leftJoin(
        SqlColorBlendState.alphaBlendOp,
        { ColorBlendStateAttachmentStatesTable.alphaBlendOp },
        { SqlColorBlendState.alphaBlendOp.get(VkBlendOpTable.value) },
      )
      .select(
        ColorBlendStatesTable.logicOpEnable,
        VkLogicOpTable.valueName,
        ColorBlendStatesTable.blendConstantsR,
        ColorBlendStatesTable.blendConstantsG,
        ColorBlendStatesTable.blendConstantsB,
        ColorBlendStatesTable.blendConstantsA,
        ColorBlendStateAttachmentStatesTable.blendEnable,
        SqlColorBlendState.srcColorBlendFactor.get(VkBlendFactorTable.valueName),
        SqlColorBlendState.dstColorBlendFactor.get(VkBlendFactorTable.valueName),
        SqlColorBlendState.colorBlendOp.get(VkBlendOpTable.valueName),
        SqlColorBlendState.srcAlphaBlendFactor.get(VkBlendFactorTable.valueName),
        SqlColorBlendState.dstAlphaBlendFactor.get(VkBlendFactorTable.valueName),
        SqlColorBlendState.alphaBlendOp.get(VkBlendOpTable.valueName),
        ColorBlendStateAttachmentStatesTable.colorWriteMask,
      )
      .where { ColorBlendStatesTable.pipeline eq pipeline }
      .orderBy(ColorBlendStateAttachmentStatesTable.attachmentIndex to SortOrder.ASC)

  // Rows share one blend state and differ per attachment; more than one distinct state yields null.
  return query
    .groupBy { row -> SqlColorBlendState.parseColorBlendState(row) }
    .mapValues { (_, values) -> values.map { row -> SqlColorBlendState.parseAttachment(row) } }
    .entries
    .singleOrNull()
    ?.let { (blendDefinition, attachments) ->
      ColorBlending(
        blendDefinition,
        attachments.filterNotNull(),
      )
    }
}
