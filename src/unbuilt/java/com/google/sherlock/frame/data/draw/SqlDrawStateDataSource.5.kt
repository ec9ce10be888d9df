/*
 * Reads one pipeline's depth-stencil state from SQL tables through Exposed and turns it into a
 * VkPipelineDepthStencilStateCreateInfo. A single row is selected by pipeline id. Boolean columns
 * go through VkBool32.from, while enum columns hold integers that are resolved through lookup
 * tables into Kotlin enum constants. Masks, references and depth bounds are copied as they are.
 * Exposed queries need a current transaction, so callers must run this inside one.
 */
package com.google.sherlock.frame.data.draw

import com.google.sherlock.frame.data.sql.tables.DepthStencilStatesTable
import com.google.sherlock.frame.data.sql.tables.EnumTable
import com.google.sherlock.frame.data.sql.tables.VkCompareOpTable
import com.google.sherlock.frame.data.sql.tables.VkStencilOpTable
import com.google.sherlock.frame.vulkan.enums.VkBool32
import com.google.sherlock.frame.vulkan.enums.VkCompareOp
import com.google.sherlock.frame.vulkan.enums.VkStencilOp
import com.google.sherlock.frame.vulkan.types.VkPipelineDepthStencilStateCreateInfo
import com.google.sherlock.frame.vulkan.types.VkStencilOpState
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.jdbc.select

/**
 * Holds no state or cache, so every fetch queries the database again.
 */
class SqlDrawStateDataSource : DrawStateDataSource {

    /**
     * Returns null when no row matches pipelineId, and also when more than one row matches,
     * because the standard singleOrNull on an iterable yields null for both cases. It throws
     * instead if any stored enum value cannot be resolved.
     */
    private fun fetchDepthStencilState(pipelineId: Int): VkPipelineDepthStencilStateCreateInfo? {
        // Only the listed columns are fetched, and reading a column from the row that is missing
        // here makes Exposed throw. Any new field read below must also be added to this list.
        return DepthStencilStatesTable.select(
            DepthStencilStatesTable.depthTestEnable,
            DepthStencilStatesTable.depthWriteEnable,
            DepthStencilStatesTable.depthCompareOp,
            DepthStencilStatesTable.depthBoundsTestEnable,
            DepthStencilStatesTable.stencilTestEnable,
            DepthStencilStatesTable.minDepthBounds,
            DepthStencilStatesTable.maxDepthBounds,
            DepthStencilStatesTable.frontFailOp,
            DepthStencilStatesTable.frontPassOp,
            DepthStencilStatesTable.frontDepthFailOp,
            DepthStencilStatesTable.frontCompareOp,
            DepthStencilStatesTable.frontCompareMask,
            DepthStencilStatesTable.frontWriteMask,
            DepthStencilStatesTable.frontReference,
            DepthStencilStatesTable.backFailOp,
            DepthStencilStatesTable.backPassOp,
            DepthStencilStatesTable.backDepthFailOp,
            DepthStencilStatesTable.backCompareOp,
            DepthStencilStatesTable.backCompareMask,
            DepthStencilStatesTable.backWriteMask,
            DepthStencilStatesTable.backReference
        ).where {
            // The pipeline column is used only for filtering, so it does not need to be selected.
            DepthStencilStatesTable.pipeline eq pipelineId
        }.singleOrNull()?.let { row ->
            // Maps a stored enum value to its constant by looking up the value's name in the enum table.
            fun <T : Enum<T>> resolveEnum(table: EnumTable, value: Int, values: Array<T>): T {
                // The name-to-constant map is rebuilt on every call. A stored valueName must match
                // a Kotlin constant's name exactly, case included.
                val enumsMap = values.associateBy { it.name }
                // firstNotNullOf throws NoSuchElementException when no lookup row has this value
                // or none of the names maps to a constant. If several rows share the value, the
                // first one whose name matches wins. For example, a stored 3 selects the rows with
                // value 3, and the first name found in enumsMap becomes the result.
                return table.select(table.value, table.valueName)
                    .where { table.value eq value }
                    .firstNotNullOf { enumsMap[it[table.valueName]] }
            }

            // Building the result runs nine extra lookup queries: one for the depth compare op and
            // four for each stencil face (fail, pass, depth-fail and compare). Together with the
            // main select, that makes ten queries per fetch.
            VkPipelineDepthStencilStateCreateInfo(
                depthTestEnable = VkBool32.from(row[DepthStencilStatesTable.depthTestEnable]),
                depthWriteEnable = VkBool32.from(row[DepthStencilStatesTable.depthWriteEnable]),
                depthCompareOp = resolveEnum(
                    VkCompareOpTable,
                    row[DepthStencilStatesTable.depthCompareOp],
                    VkCompareOp.values()
                ),
                depthBoundsTestEnable = VkBool32.from(row[DepthStencilStatesTable.depthBoundsTestEnable]),
                stencilTestEnable = VkBool32.from(row[DepthStencilStatesTable.stencilTestEnable]),
                front = VkStencilOpState(
                    failOp = resolveEnum(
                        VkStencilOpTable,
                        row[DepthStencilStatesTable.frontFailOp],
                        VkStencilOp.values()
                    ),
                    passOp = resolveEnum(
                        VkStencilOpTable,
                        row[DepthStencilStatesTable.frontPassOp],
                        VkStencilOp.values()
                    ),
                    depthFailOp = resolveEnum(
                        VkStencilOpTable,
                        row[DepthStencilStatesTable.frontDepthFailOp],
                        VkStencilOp.values()
                    ),
                    compareOp = resolveEnum(
                        VkCompareOpTable,
                        row[DepthStencilStatesTable.frontCompareOp],
                        VkCompareOp.values()
                    ),
                    compareMask = row[DepthStencilStatesTable.frontCompareMask],
                    writeMask = row[DepthStencilStatesTable.frontWriteMask],
                    reference = row[DepthStencilStatesTable.frontReference]
                ),
                back = VkStencilOpState(
                    failOp = resolveEnum(
                        VkStencilOpTable,
                        row[DepthStencilStatesTable.backFailOp],
                        VkStencilOp.values()
                    ),
                    passOp = resolveEnum(
                        VkStencilOpTable,
                        row[DepthStencilStatesTable.backPassOp],
                        VkStencilOp.values()
                    ),
                    depthFailOp = resolveEnum(
                        VkStencilOpTable,
                        row[DepthStencilStatesTable.backDepthFailOp],
                        VkStencilOp.values()
                    ),
                    compareOp = resolveEnum(
                        VkCompareOpTable,
                        row[DepthStencilStatesTable.backCompareOp],
                        VkCompareOp.values()
                    ),
                    compareMask = row[DepthStencilStatesTable.backCompareMask],
                    writeMask = row[DepthStencilStatesTable.backWriteMask],
                    reference = row[DepthStencilStatesTable.backReference]
                ),
                minDepthBounds = row[DepthStencilStatesTable.minDepthBounds],
                maxDepthBounds = row[DepthStencilStatesTable.maxDepthBounds]
            )
        }
    }
}
