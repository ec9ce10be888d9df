/*
 * Reads one pipeline's color blending from the SQL database through Exposed and turns it into
 * ColorBlending. get runs one joined query inside a suspending transaction. The query left-joins
 * the color blend state row to its logic op name and to each attachment, whose blend factors and
 * ops are joined to name tables through the aliases declared below. Each result row is parsed
 * twice: once into a ColorBlendState that serves as the grouping key, and once into an optional
 * attachment. The groups are then collapsed into a single result.
 */
package com.google.sherlock.frame.data.sql.pipelines

import com.google.sherlock.frame.data.sql.tables.ColorBlendStateAttachmentStatesTable
import com.google.sherlock.frame.data.sql.tables.ColorBlendStatesTable
import com.google.sherlock.frame.data.sql.tables.VkBlendFactorTable
import com.google.sherlock.frame.data.sql.tables.VkBlendOpTable
import com.google.sherlock.frame.data.sql.tables.VkLogicOpTable
import com.google.sherlock.frame.data.sql.utils.SqlEnums
import com.google.sherlock.frame.pipelines.colorblend.ColorBlendState
import com.google.sherlock.frame.pipelines.stages.ColorBlending
import com.google.sherlock.frame.vulkan.enums.VkBlendFactor
import com.google.sherlock.frame.vulkan.enums.VkBlendOp
import com.google.sherlock.frame.vulkan.enums.VkBool32
import com.google.sherlock.frame.vulkan.enums.VkLogicOp
import com.google.sherlock.frame.vulkan.flags.Flags
import com.google.sherlock.frame.vulkan.types.VkPipelineColorBlendAttachmentState
import org.jetbrains.exposed.v1.core.ResultRow
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.alias
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.leftJoin
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

object SqlColorBlendState {

  /**
   * Each alias lets the same name table be joined once per attachment column. Without them the six
   * joins would share one table reference, and their name columns could not be told apart in the
   * select or in parseAttachment.
   */
  internal val srcColorBlendFactor = VkBlendFactorTable.alias("srcColorBlendFactor")
  internal val dstColorBlendFactor = VkBlendFactorTable.alias("dstColorBlendFactor")
  internal val colorBlendOp = VkBlendOpTable.alias("colorBlendOp")

  internal val srcAlphaBlendFactor = VkBlendFactorTable.alias("srcAlphaBlendFactor")
  internal val dstAlphaBlendFactor = VkBlendFactorTable.alias("dstAlphaBlendFactor")
  internal val alphaBlendOp = VkBlendOpTable.alias("alphaBlendOp")

  /**
   * Returns the color blending of [pipeline] with its attachments in index order, or null unless
   * exactly one color blend state is found.
   */
  suspend fun get(database: Database, pipeline: Int): ColorBlending? {
    // Rows are grouped by their parsed state. singleOrNull yields null when no state row matches
    // pipeline, or when the rows parse into two or more distinct states, for example two state
    // rows with different blend constants. Within a group the attachments keep the ascending
    // attachmentIndex order, and filterNotNull drops the null produced for a state that has no
    // attachment.
    return suspendTransaction(database) {
      // Left joins keep a state row even when no attachment or logic op matches; those columns
      // then read as null.
      ColorBlendStatesTable
        .leftJoin(VkLogicOpTable, {ColorBlendStatesTable.logicOp}, {VkLogicOpTable.value})
        .leftJoin(ColorBlendStateAttachmentStatesTable, {ColorBlendStatesTable.stateId}, {ColorBlendStateAttachmentStatesTable.colorBlendState})
        .leftJoin(srcColorBlendFactor, {ColorBlendStateAttachmentStatesTable.srcColorBlendFactor}, {srcColorBlendFactor[VkBlendFactorTable.value]})
        .leftJoin(dstColorBlendFactor, {ColorBlendStateAttachmentStatesTable.dstColorBlendFactor}, {dstColorBlendFactor[VkBlendFactorTable.value]})
        .leftJoin(colorBlendOp, {ColorBlendStateAttachmentStatesTable.colorBlendOp}, {colorBlendOp[VkBlendOpTable.value]})
        .leftJoin(srcAlphaBlendFactor, {ColorBlendStateAttachmentStatesTable.srcAlphaBlendFactor}, {srcAlphaBlendFactor[VkBlendFactorTable.value]})
        .leftJoin(dstAlphaBlendFactor, {ColorBlendStateAttachmentStatesTable.dstAlphaBlendFactor}, {dstAlphaBlendFactor[VkBlendFactorTable.value]})
        .leftJoin(alphaBlendOp, {ColorBlendStateAttachmentStatesTable.alphaBlendOp}, {alphaBlendOp[VkBlendOpTable.value]})
        .select(
            ColorBlendStatesTable.logicOpEnable,
            VkLogicOpTable.valueName,
            ColorBlendStatesTable.blendConstantsR,
            ColorBlendStatesTable.blendConstantsG,
            ColorBlendStatesTable.blendConstantsB,
            ColorBlendStatesTable.blendConstantsA,

            ColorBlendStateAttachmentStatesTable.blendEnable,
            srcColorBlendFactor[VkBlendFactorTable.valueName],
            dstColorBlendFactor[VkBlendFactorTable.valueName],
            colorBlendOp[VkBlendOpTable.valueName],
            srcAlphaBlendFactor[VkBlendFactorTable.valueName],
            dstAlphaBlendFactor[VkBlendFactorTable.valueName],
            alphaBlendOp[VkBlendOpTable.valueName],
            ColorBlendStateAttachmentStatesTable.colorWriteMask
        )
        .where { ColorBlendStatesTable.pipeline eq pipeline }
        .orderBy(ColorBlendStateAttachmentStatesTable.attachmentIndex to SortOrder.ASC)
        .groupBy(::parseColorBlendState, ::parseAttachment)
        .entries.singleOrNull()
        ?.let { (state, attachment) -> ColorBlending(state, attachment.filterNotNull()) }
    }
  }

  /**
   * Builds the grouping key from the state columns only, so all attachment rows of one state give
   * equal keys as long as ColorBlendState compares by value. The blend constants are converted to
   * Float.
   */
  internal fun parseColorBlendState(row: ResultRow): ColorBlendState {
    return ColorBlendState(
      logicOp = parseLogicOp(row),
      blendConstantR = row[ColorBlendStatesTable.blendConstantsR].toFloat(),
      blendConstantG = row[ColorBlendStatesTable.blendConstantsG].toFloat(),
      blendConstantB = row[ColorBlendStatesTable.blendConstantsB].toFloat(),
      blendConstantA = row[ColorBlendStatesTable.blendConstantsA].toFloat()
    )
  }

  private fun parseLogicOp(row: ResultRow): VkLogicOp? {
    // A disabled logic op yields null even when a logic op name is stored.
    if (!with(SqlEnums) { row.toBoolean(ColorBlendStatesTable.logicOpEnable) }) return null

    // A null name from an unmatched join also gives null, and a name that is not a VkLogicOp
    // constant makes valueOf throw IllegalArgumentException.
    return row.getOrNull(VkLogicOpTable.valueName)?.let(VkLogicOp::valueOf)
  }

  internal fun parseAttachment(row: ResultRow): VkPipelineColorBlendAttachmentState? {
    // A null blendEnable marks a state row without a joined attachment, so that row yields null
    // instead of an attachment.
    return row.getOrNull(ColorBlendStateAttachmentStatesTable.blendEnable)?.let {
      // Any nonzero blendEnable, such as 1, maps to VK_TRUE, and 0 maps to VK_FALSE. Each factor
      // and op name becomes its enum through valueOf, which throws on an unknown name. The raw
      // colorWriteMask is wrapped in Flags.
      VkPipelineColorBlendAttachmentState(
        blendEnable = if (it != 0) VkBool32.VK_TRUE else VkBool32.VK_FALSE,
        srcColorBlendFactor = VkBlendFactor.valueOf(row[srcColorBlendFactor[VkBlendFactorTable.valueName]]),
        dstColorBlendFactor = VkBlendFactor.valueOf(row[dstColorBlendFactor[VkBlendFactorTable.valueName]]),
        colorBlendOp = VkBlendOp.valueOf(row[colorBlendOp[VkBlendOpTable.valueName]]),
        srcAlphaBlendFactor = VkBlendFactor.valueOf(row[srcAlphaBlendFactor[VkBlendFactorTable.valueName]]),
        dstAlphaBlendFactor = VkBlendFactor.valueOf(row[dstAlphaBlendFactor[VkBlendFactorTable.valueName]]),
        alphaBlendOp = VkBlendOp.valueOf(row[alphaBlendOp[VkBlendOpTable.valueName]]),
        colorWriteMask = row[ColorBlendStateAttachmentStatesTable.colorWriteMask].let(::Flags)
      )
    }
  }
}
