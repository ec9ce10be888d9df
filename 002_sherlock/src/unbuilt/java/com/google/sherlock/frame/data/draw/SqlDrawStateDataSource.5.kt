package com.google.sherlock.frame.data.draw

import androidx.compose.runtime.internal.StabilityInferred
import com.google.sherlock.frame.data.sql.tables.AttachmentBlendStatesTable
import com.google.sherlock.frame.data.sql.tables.DepthStencilStatesTable
import com.google.sherlock.frame.data.sql.tables.EnumTable
import com.google.sherlock.frame.data.sql.tables.VkCompareOpTable
import com.google.sherlock.frame.data.sql.tables.VkStencilOpTable
import com.google.sherlock.frame.data.sql.utils.SqlEnums
import com.google.sherlock.frame.vulkan.enums.VkBlendFactor
import com.google.sherlock.frame.vulkan.enums.VkBlendOp
import com.google.sherlock.frame.vulkan.enums.VkCompareOp
import com.google.sherlock.frame.vulkan.enums.VkStencilOp
import com.google.sherlock.frame.vulkan.types.VkPipelineColorBlendAttachmentState
import com.google.sherlock.frame.vulkan.types.VkPipelineDepthStencilStateCreateInfo
import com.google.sherlock.frame.vulkan.types.VkStencilOpState
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.jdbc.select

@StabilityInferred(parameters = 0)
class SqlDrawStateDataSource : DrawStateDataSource {
    /**
     * Rows are sorted by sortOrder so the list order follows it rather than the attachment number.
     * A pipeline with no rows gives an empty list.
     */
    private fun fetchBlendAttachments(pipelineId: Int) = AttachmentBlendStatesTable
        .select(AttachmentBlendStatesTable.sortOrder, AttachmentBlendStatesTable.attachment,
            AttachmentBlendStatesTable.blendEnable,
            AttachmentBlendStatesTable.srcColorBlendFactor,
            AttachmentBlendStatesTable.dstColorBlendFactor,
            AttachmentBlendStatesTable.colorBlendOp,
            AttachmentBlendStatesTable.srcAlphaBlendFactor,
            AttachmentBlendStatesTable.dstAlphaBlendFactor,
            AttachmentBlendStatesTable.alphaBlendOp,
            AttachmentBlendStatesTable.colorWriteMask)
        .where { AttachmentBlendStatesTable.pipeline eq pipelineId }
        .orderBy(AttachmentBlendStatesTable.sortOrder)
        .map {
            // first() throws when findByValue finds no constant for a stored number, so one
            // unknown blend factor or op fails the whole list. When several constants share a
            // value, the first is used.
            VkPipelineColorBlendAttachmentState(
                it[AttachmentBlendStatesTable.attachment],
                blendEnable = SqlEnums.toVkBool32(it, AttachmentBlendStatesTable.blendEnable),
                srcColorBlendFactor = VkBlendFactor.findByValue(it[AttachmentBlendStatesTable
                    .srcColorBlendFactor]).first(),
                dstColorBlendFactor = VkBlendFactor.findByValue(it[AttachmentBlendStatesTable
                    .dstColorBlendFactor]).first(),
                colorBlendOp = VkBlendOp.findByValue(it[AttachmentBlendStatesTable.colorBlendOp])
                    .first(),
                srcAlphaBlendFactor = VkBlendFactor.findByValue(it[AttachmentBlendStatesTable
                    .srcAlphaBlendFactor]).first(),
                dstAlphaBlendFactor = VkBlendFactor.findByValue(it[AttachmentBlendStatesTable
                    .dstAlphaBlendFactor]).first(),
                alphaBlendOp = VkBlendOp.findByValue(it[AttachmentBlendStatesTable.alphaBlendOp])
                    .first(),
                colorWriteMask = it[AttachmentBlendStatesTable.colorWriteMask],
            )
        }

    // Looks up the stored value in the enum table and maps its name to the enum constant.
    private inline fun <reified E : Enum<E>> resolveEnum(table: EnumTable, value: Int): E {
        // Table rows are matched to constants by their Kotlin name, so a valueName that no
        // constant carries is skipped. firstNotNullOf throws NoSuchElementException when no row
        // has this value or no matching row's name maps to a constant. If several rows match, the
        // first mappable one wins.
        val enumValues = enumValues<E>().associateBy { it.name }
        // The name map is rebuilt on every call, so each lookup also walks all constants of E.
        return table.select(table.value, table.valueName)
            .where { table.value eq value }
            .firstNotNullOf { enumValues[it[table.valueName]] }
    }

    private fun fetchDepthStencilState(pipelineId: Int):
        VkPipelineDepthStencilStateCreateInfo? {
        // singleOrNull gives null both when the pipeline has no depth-stencil row and when it has
        // more than one, so duplicates read the same as absent.
        val row = DepthStencilStatesTable
            .select(DepthStencilStatesTable.depthTestEnable, DepthStencilStatesTable.depthWriteEnable,
                DepthStencilStatesTable.depthCompareOp, DepthStencilStatesTable.depthBoundsTestEnable,
                DepthStencilStatesTable.stencilTestEnable,
                DepthStencilStatesTable.minDepthBounds, DepthStencilStatesTable.maxDepthBounds,
                DepthStencilStatesTable.frontFailOp, DepthStencilStatesTable.frontPassOp,
                DepthStencilStatesTable.frontDepthFailOp, DepthStencilStatesTable.frontCompareOp,
                DepthStencilStatesTable.frontCompareMask, DepthStencilStatesTable.frontWriteMask,
                DepthStencilStatesTable.frontReference,
                DepthStencilStatesTable.backFailOp, DepthStencilStatesTable.backPassOp,
                DepthStencilStatesTable.backDepthFailOp, DepthStencilStatesTable.backCompareOp,
                DepthStencilStatesTable.backCompareMask, DepthStencilStatesTable.backWriteMask,
                DepthStencilStatesTable.backReference)
            .where { DepthStencilStatesTable.pipeline eq pipelineId }
            .singleOrNull() ?: return null
        val depthTest = SqlEnums.toVkBool32(row, DepthStencilStatesTable.depthTestEnable)
        val depthWrite = SqlEnums.toVkBool32(row, DepthStencilStatesTable.depthWriteEnable)
        // Compare and stencil ops go through their enum tables, one query per field. This call
        // plus the eight in front and back make nine lookups for each pipeline.
        val depthCompareOp = resolveEnum<VkCompareOp>(VkCompareOpTable, row[DepthStencilStatesTable.depthCompareOp])
        val depthBoundsTest = SqlEnums.toVkBool32(row, DepthStencilStatesTable.depthBoundsTestEnable)
        val stencilTest = SqlEnums.toVkBool32(row, DepthStencilStatesTable.stencilTestEnable)

        val front = VkStencilOpState(
            failOp = resolveEnum<VkStencilOp>(VkStencilOpTable, row[DepthStencilStatesTable.frontFailOp]),
            passOp = resolveEnum<VkStencilOp>(VkStencilOpTable, row[DepthStencilStatesTable.frontPassOp]),
            depthFailOp = resolveEnum<VkStencilOp>(VkStencilOpTable, row[DepthStencilStatesTable.frontDepthFailOp]),
            compareOp = resolveEnum<VkCompareOp>(VkCompareOpTable, row[DepthStencilStatesTable.frontCompareOp]),
            compareMask = row[DepthStencilStatesTable.frontCompareMask],
            writeMask = row[DepthStencilStatesTable.frontWriteMask],
            reference = row[DepthStencilStatesTable.frontReference])
        // Built the same way as front, but only from the back* columns. Mixing the two sides would
        // still compile.
        val back = VkStencilOpState(
            failOp = resolveEnum<VkStencilOp>(VkStencilOpTable, row[DepthStencilStatesTable.backFailOp]),
            passOp = resolveEnum<VkStencilOp>(VkStencilOpTable, row[DepthStencilStatesTable.backPassOp]),
            depthFailOp = resolveEnum<VkStencilOp>(VkStencilOpTable, row[DepthStencilStatesTable.backDepthFailOp]),
            compareOp = resolveEnum<VkCompareOp>(VkCompareOpTable, row[DepthStencilStatesTable.backCompareOp]),
            compareMask = row[DepthStencilStatesTable.backCompareMask],
            writeMask = row[DepthStencilStatesTable.backWriteMask],
            reference = row[DepthStencilStatesTable.backReference])

        return VkPipelineDepthStencilStateCreateInfo(
            depthTestEnable = depthTest, depthWriteEnable = depthWrite,
            depthCompareOp = depthCompareOp, depthBoundsTestEnable = depthBoundsTest,
            stencilTestEnable = stencilTest, front = front, back = back,
            minDepthBounds = row[DepthStencilStatesTable.minDepthBounds],
            maxDepthBounds = row[DepthStencilStatesTable.maxDepthBounds])
    }
}
