/*
 * Loads debug object names from a SQL trace database and ties each one to the queue submission at
 * or after the API event that set the name. load runs inside one suspending transaction. It first
 * reads every queue-submit API event in ascending order. It then walks the complete debug-name
 * rows in API event order, resolves each row to a submit event, and passes that event, the
 * converted object type, the handle and the name to a DebugNames builder. toVkObjectType turns the
 * stored integer type into the VkObjectType enum.
 */
package com.google.sherlock.frame.data.debugnames

import androidx.compose.runtime.internal.StabilityInferred
import com.google.sherlock.frame.data.sql.tables.DebugNamesTable
import com.google.sherlock.frame.data.sql.tables.QueueSubmitsTable
import com.google.sherlock.frame.vulkan.enums.VkObjectType
import com.google.sherlock.frame.vulkan.enums.VkObjectType.*
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.isNotNull
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

@StabilityInferred(parameters = 1)
object SqlDebugNames {

    /**
     * Returns whatever the builder produces; if the debug-names table has no complete rows, build
     * is called on a builder that nothing was added to.
     */
    public suspend fun load(database: Database): DebugNames {
        // Both queries run in the same transaction on the given database, and the built DebugNames
        // is the transaction block's result.
        return suspendTransaction(db = database) {
            // Get all queue submits sorted by API event index
            val queueSubmits =
                QueueSubmitsTable.select(QueueSubmitsTable.apiEvent)
                    .orderBy(QueueSubmitsTable.apiEvent to SortOrder.ASC)
                    .map { it[QueueSubmitsTable.apiEvent] }

            // Build DebugNames lookup from object names table
            DebugNames.builder()
                .apply {
                    // Only the four columns the loop reads are selected: type, handle and name go
                    // to add, and apiEvent drives the submit lookup.
                    DebugNamesTable.select(
                        DebugNamesTable.objectType,
                        DebugNamesTable.objectHandle,
                        DebugNamesTable.objectName,
                        DebugNamesTable.apiEvent,
                    )
                        .where {
                            // Rows missing any of the four values are dropped here, which is what
                            // keeps the !! reads in the loop from throwing.
                            DebugNamesTable.objectName.isNotNull() and
                                (DebugNamesTable.objectType.isNotNull()) and
                                (DebugNamesTable.objectHandle.isNotNull()) and
                                (DebugNamesTable.apiEvent.isNotNull())
                        }
                        .orderBy(DebugNamesTable.apiEvent to SortOrder.ASC)
                        .forEach { row ->
                            val setNameEvent = row[DebugNamesTable.apiEvent]!!

                            // Find the first queue submit >= setNameEvent
                            val equalOrGreaterQueueSubmit =
                                queueSubmits.firstOrNull { it >= setNameEvent }

                            // If no submit >= setNameEvent exists, use Int.MAX_VALUE
                            val queueSubmitApiEvent = equalOrGreaterQueueSubmit ?: Int.MAX_VALUE

                            // With submits at events 10, 40 and 90, a name set at event 40 is
                            // keyed to 40 because equality counts. One set at 41 is keyed to 90,
                            // and one set at 95 gets Int.MAX_VALUE. The lookup depends on
                            // queueSubmits being sorted ascending, so the first match is the
                            // nearest submit at or after the event; each row scans the list from
                            // the start.
                            add(
                                queueSubmitApiEvent,
                                row[DebugNamesTable.objectType]!!.toVkObjectType(),
                                row[DebugNamesTable.objectHandle]!!,
                                row[DebugNamesTable.objectName]!!,
                            )
                        }
                }
                .build()
        }
    }

    /**
     * Each listed integer maps to its own constant. Any unlisted value, such as 26 or a negative
     * number, falls to VK_OBJECT_TYPE_UNKNOWN, the same result as 0, so the two cases can't be
     * told apart afterwards.
     */
    private fun Int.toVkObjectType(): VkObjectType =
        when (this) {
            0 -> VK_OBJECT_TYPE_UNKNOWN
            1 -> VK_OBJECT_TYPE_INSTANCE
            2 -> VK_OBJECT_TYPE_PHYSICAL_DEVICE
            3 -> VK_OBJECT_TYPE_DEVICE
            4 -> VK_OBJECT_TYPE_QUEUE
            5 -> VK_OBJECT_TYPE_SEMAPHORE
            6 -> VK_OBJECT_TYPE_COMMAND_BUFFER
            7 -> VK_OBJECT_TYPE_FENCE
            8 -> VK_OBJECT_TYPE_DEVICE_MEMORY
            9 -> VK_OBJECT_TYPE_BUFFER
            10 -> VK_OBJECT_TYPE_IMAGE
            11 -> VK_OBJECT_TYPE_EVENT
            12 -> VK_OBJECT_TYPE_QUERY_POOL
            13 -> VK_OBJECT_TYPE_BUFFER_VIEW
            14 -> VK_OBJECT_TYPE_IMAGE_VIEW
            15 -> VK_OBJECT_TYPE_SHADER_MODULE
            16 -> VK_OBJECT_TYPE_PIPELINE_CACHE
            17 -> VK_OBJECT_TYPE_PIPELINE_LAYOUT
            18 -> VK_OBJECT_TYPE_RENDER_PASS
            19 -> VK_OBJECT_TYPE_PIPELINE
            20 -> VK_OBJECT_TYPE_DESCRIPTOR_SET_LAYOUT
            21 -> VK_OBJECT_TYPE_SAMPLER
            22 -> VK_OBJECT_TYPE_DESCRIPTOR_POOL
            23 -> VK_OBJECT_TYPE_DESCRIPTOR_SET
            24 -> VK_OBJECT_TYPE_FRAMEBUFFER
            25 -> VK_OBJECT_TYPE_COMMAND_POOL
            // From here on the values are not contiguous, so each case matches only its exact
            // value, and numbers between them take the else branch.
            1000000000 -> VK_OBJECT_TYPE_SURFACE_KHR
            1000001000 -> VK_OBJECT_TYPE_SWAPCHAIN_KHR
            1000002000 -> VK_OBJECT_TYPE_DISPLAY_KHR
            1000002001 -> VK_OBJECT_TYPE_DISPLAY_MODE_KHR
            1000011000 -> VK_OBJECT_TYPE_DEBUG_REPORT_CALLBACK_EXT
            1000023000 -> VK_OBJECT_TYPE_VIDEO_SESSION_KHR
            1000023001 -> VK_OBJECT_TYPE_VIDEO_SESSION_PARAMETERS_KHR
            1000029000 -> VK_OBJECT_TYPE_CU_MODULE_NVX
            1000029001 -> VK_OBJECT_TYPE_CU_FUNCTION_NVX
            1000085000 -> VK_OBJECT_TYPE_DESCRIPTOR_UPDATE_TEMPLATE
            1000128000 -> VK_OBJECT_TYPE_DEBUG_UTILS_MESSENGER_EXT
            1000150000 -> VK_OBJECT_TYPE_ACCELERATION_STRUCTURE_KHR
            1000156000 -> VK_OBJECT_TYPE_SAMPLER_YCBCR_CONVERSION
            1000160000 -> VK_OBJECT_TYPE_VALIDATION_CACHE_EXT
            1000165000 -> VK_OBJECT_TYPE_ACCELERATION_STRUCTURE_NV
            1000210000 -> VK_OBJECT_TYPE_PERFORMANCE_CONFIGURATION_INTEL
            1000268000 -> VK_OBJECT_TYPE_DEFERRED_OPERATION_KHR
            1000277000 -> VK_OBJECT_TYPE_INDIRECT_COMMANDS_LAYOUT_NV
            1000295000 -> VK_OBJECT_TYPE_PRIVATE_DATA_SLOT
            1000307000 -> VK_OBJECT_TYPE_CUDA_MODULE_NV
            1000307001 -> VK_OBJECT_TYPE_CUDA_FUNCTION_NV
            1000366000 -> VK_OBJECT_TYPE_BUFFER_COLLECTION_FUCHSIA
            1000396000 -> VK_OBJECT_TYPE_MICROMAP_EXT
            1000405000 -> VK_OBJECT_TYPE_TENSOR_ARM
            1000405001 -> VK_OBJECT_TYPE_TENSOR_VIEW_ARM
            1000464000 -> VK_OBJECT_TYPE_OPTICAL_FLOW_SESSION_NV
            1000482000 -> VK_OBJECT_TYPE_SHADER_EXT
            1000483000 -> VK_OBJECT_TYPE_PIPELINE_BINARY_KHR
            1000508000 -> VK_OBJECT_TYPE_DATA_GRAPH_PIPELINE_SESSION_ARM
            1000547000 -> VK_OBJECT_TYPE_EXTERNAL_COMPUTE_QUEUE_NV
            1000572000 -> VK_OBJECT_TYPE_INDIRECT_COMMANDS_LAYOUT_EXT
            1000572001 -> VK_OBJECT_TYPE_INDIRECT_EXECUTION_SET_EXT
            else -> VK_OBJECT_TYPE_UNKNOWN
        }
}
