/*
 * Loads the per-attachment colour blend settings stored for one colour blend state and rebuilds
 * them as VkPipelineColorBlendAttachmentState values. The attachment rows are joined six times to
 * the blend factor and blend op lookup tables, once for each enum column, so every stored code
 * comes back with its name. Those names are turned into enum constants with valueOf, and the
 * results follow ascending attachment index. All reads happen inside one suspend transaction on
 * the given database.
 */
package com.google.sherlock.frame.data.sql.pipelines

import com.google.sherlock.frame.data.sql.tables.ColorBlendStateAttachmentStatesTable
import com.google.sherlock.frame.data.sql.tables.VkBlendFactorTable
import com.google.sherlock.frame.data.sql.tables.VkBlendOpTable
import com.google.sherlock.frame.pipelines.colorblend.ColorBlendState
import com.google.sherlock.frame.vulkan.enums.VkBlendFactor
import com.google.sherlock.frame.vulkan.enums.VkBlendOp
import com.google.sherlock.frame.vulkan.enums.VkBool32
import com.google.sherlock.frame.vulkan.flags.Flags
import com.google.sherlock.frame.vulkan.types.VkPipelineColorBlendAttachmentState
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.alias
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

object SqlVkColorBlendAttachmentState {

  /**
   * Returns an empty list when no attachment row has blendState.stateId. The stored value names
   * must match the enum constant names, because valueOf is given them as they are.
   */
  suspend fun get(
    database: Database,
    blendState: ColorBlendState,
  ): List<VkPipelineColorBlendAttachmentState> {
    // The same lookup table is joined several times, so each join needs its own alias. Without it,
    // SQL could not tell the copies apart, and a column such as valueName would be ambiguous.
    val srcColorF = VkBlendFactorTable.alias("srcColorBlendFactor")
    val dstColorF = VkBlendFactorTable.alias("dstColorBlendFactor")
    val colorBlendOp = VkBlendOpTable.alias("colorBlendOp")

    // The alpha channel repeats the colour pattern with its own three aliases. Each alias is read
    // back later through that same alias object.
    val srcAlphaF = VkBlendFactorTable.alias("srcAlphaBlendFactor")
    val dstAlphaF = VkBlendFactorTable.alias("dstAlphaBlendFactor")
    val alphaBlendOp = VkBlendOpTable.alias("alphaBlendOp")

    // Exposed queries are lazy, so the mapping stays inside the transaction block and the rows are
    // read while it is still open.
    return suspendTransaction(database) {
      // Inner joins drop any attachment row whose factor or op code has no entry in its lookup
      // table. blendEnable and colorWriteMask are converted with toInt before being wrapped as
      // VkBool32 and Flags.
      ColorBlendStateAttachmentStatesTable.innerJoin(
          otherTable = srcColorF,
          onColumn = { ColorBlendStateAttachmentStatesTable.srcColorBlendFactor },
          otherColumn = { srcColorF[VkBlendFactorTable.value] },
        )
        .innerJoin(
          otherTable = dstColorF,
          onColumn = { ColorBlendStateAttachmentStatesTable.dstColorBlendFactor },
          otherColumn = { dstColorF[VkBlendFactorTable.value] },
        )
        .innerJoin(
          otherTable = colorBlendOp,
          onColumn = { ColorBlendStateAttachmentStatesTable.colorBlendOp },
          otherColumn = { colorBlendOp[VkBlendOpTable.value] },
        )
        .innerJoin(
          otherTable = srcAlphaF,
          onColumn = { ColorBlendStateAttachmentStatesTable.srcAlphaBlendFactor },
          otherColumn = { srcAlphaF[VkBlendFactorTable.value] },
        )
        .innerJoin(
          otherTable = dstAlphaF,
          onColumn = { ColorBlendStateAttachmentStatesTable.dstAlphaBlendFactor },
          otherColumn = { dstAlphaF[VkBlendFactorTable.value] },
        )
        .innerJoin(
          otherTable = alphaBlendOp,
          onColumn = { ColorBlendStateAttachmentStatesTable.alphaBlendOp },
          otherColumn = { alphaBlendOp[VkBlendOpTable.value] },
        )
        .select(
          ColorBlendStateAttachmentStatesTable.colorBlendState,
          ColorBlendStateAttachmentStatesTable.blendEnable,
          srcColorF[VkBlendFactorTable.valueName],
          dstColorF[VkBlendFactorTable.valueName],
          colorBlendOp[VkBlendOpTable.valueName],
          srcAlphaF[VkBlendFactorTable.valueName],
          dstAlphaF[VkBlendFactorTable.valueName],
          alphaBlendOp[VkBlendOpTable.valueName],
          ColorBlendStateAttachmentStatesTable.colorWriteMask,
        )
        .where(
          ColorBlendStateAttachmentStatesTable.colorBlendState eq blendState.stateId
        )
        .orderBy(ColorBlendStateAttachmentStatesTable.attachmentIndex to SortOrder.ASC)
        .map { row ->
          VkPipelineColorBlendAttachmentState(
            blendEnable = VkBool32.from(row[ColorBlendStateAttachmentStatesTable.blendEnable].toInt()),
            srcColorBlendFactor = VkBlendFactor.valueOf(row[srcColorF[VkBlendFactorTable.valueName]]),
            dstColorBlendFactor = VkBlendFactor.valueOf(row[dstColorF[VkBlendFactorTable.valueName]]),
            colorBlendOp = VkBlendOp.valueOf(row[colorBlendOp[VkBlendOpTable.valueName]]),
            srcAlphaBlendFactor = VkBlendFactor.valueOf(row[srcAlphaF[VkBlendFactorTable.valueName]]),
            dstAlphaBlendFactor = VkBlendFactor.valueOf(row[dstAlphaF[VkBlendFactorTable.valueName]]),
            alphaBlendOp = VkBlendOp.valueOf(row[alphaBlendOp[VkBlendOpTable.valueName]]),
            colorWriteMask = Flags(row[ColorBlendStateAttachmentStatesTable.colorWriteMask].toInt()),
          )
        }
    }
  }
}
