// Part of the replacement for the gfxr-to-sqlite3 converter (see GfxrToSqlite.kt): turns the JSON lines
// of gfxrecon-convert into rows of the project's tables.
package gfxrtosqlite3

import com.google.sherlock.frame.data.sql.state.StateType
import com.google.sherlock.frame.data.sql.tables.ApiEventTypesTable
import com.google.sherlock.frame.data.sql.tables.ApiEventsTable
import com.google.sherlock.frame.data.sql.tables.BuffersTable
import com.google.sherlock.frame.data.sql.tables.ColorBlendStateAttachmentStatesTable
import com.google.sherlock.frame.data.sql.tables.ColorBlendStatesTable
import com.google.sherlock.frame.data.sql.tables.CommandBufferCommandsTable
import com.google.sherlock.frame.data.sql.tables.CommandBufferInstancesTable
import com.google.sherlock.frame.data.sql.tables.CommandBuffersTable
import com.google.sherlock.frame.data.sql.tables.DebugNamesTable
import com.google.sherlock.frame.data.sql.tables.DepthStencilStatesTable
import com.google.sherlock.frame.data.sql.tables.DrawInstanceIndirectInfosTable
import com.google.sherlock.frame.data.sql.tables.DrawInstanceInfosTable
import com.google.sherlock.frame.data.sql.tables.DrawInstancesTable
import com.google.sherlock.frame.data.sql.tables.EnumTable
import com.google.sherlock.frame.data.sql.tables.FramebufferAttachmentsTable
import com.google.sherlock.frame.data.sql.tables.FramebuffersTable
import com.google.sherlock.frame.data.sql.tables.FramesTable
import com.google.sherlock.frame.data.sql.tables.FunctionNamesTable
import com.google.sherlock.frame.data.sql.tables.ImageViewsTable
import com.google.sherlock.frame.data.sql.tables.ImagesTable
import com.google.sherlock.frame.data.sql.tables.InputAssemblyStatesTable
import com.google.sherlock.frame.data.sql.tables.MultisampleStatesTable
import com.google.sherlock.frame.data.sql.tables.PipelineDynamicStatesTable
import com.google.sherlock.frame.data.sql.tables.PipelineLayoutsTable
import com.google.sherlock.frame.data.sql.tables.PipelinePushConstantRangesTable
import com.google.sherlock.frame.data.sql.tables.PipelineStagesTable
import com.google.sherlock.frame.data.sql.tables.PipelinesTable
import com.google.sherlock.frame.data.sql.tables.QueuePresentsTable
import com.google.sherlock.frame.data.sql.tables.QueueSubmitBatchesTable
import com.google.sherlock.frame.data.sql.tables.QueueSubmitBuffersTable
import com.google.sherlock.frame.data.sql.tables.QueueSubmitsTable
import com.google.sherlock.frame.data.sql.tables.QueuesTable
import com.google.sherlock.frame.data.sql.tables.RasterizationStatesTable
import com.google.sherlock.frame.data.sql.tables.RenderPassAttachmentsTable
import com.google.sherlock.frame.data.sql.tables.RenderPassInstancesTable
import com.google.sherlock.frame.data.sql.tables.RenderPassesTable
import com.google.sherlock.frame.data.sql.tables.SecondaryCommandBufferExecutionsTable
import com.google.sherlock.frame.data.sql.tables.ShaderModulesTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicBlendConstantsTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicDepthBiasTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicDepthBoundsTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicLineWidthsTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicScissorsTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicViewportsTable
import com.google.sherlock.frame.data.sql.tables.StateIdsTable
import com.google.sherlock.frame.data.sql.tables.StateIndexBufferBindingsTable
import com.google.sherlock.frame.data.sql.tables.StateInstanceEntriesTable
import com.google.sherlock.frame.data.sql.tables.StatePipelineBindingsTable
import com.google.sherlock.frame.data.sql.tables.StateTypesTable
import com.google.sherlock.frame.data.sql.tables.StateVertexBufferBindingsTable
import com.google.sherlock.frame.data.sql.tables.TessellationStatesTable
import com.google.sherlock.frame.data.sql.tables.VertexInputStateAttributeDescriptionsTable
import com.google.sherlock.frame.data.sql.tables.VertexInputStateBindingDescriptionsTable
import com.google.sherlock.frame.data.sql.tables.VertexInputStatesTable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.StringColumnType
import org.jetbrains.exposed.v1.core.Table
import org.jetbrains.exposed.v1.jdbc.insert

/** Struct members (flattened paths, see [flat]) that the tables name differently. */
private val ALIASES = mapOf(
  "arrayLayers" to "layers", "samples" to "sampleCount", "sharingMode" to "sharing",
  "componentsR" to "componentR", "componentsG" to "componentG", "componentsB" to "componentB",
  "componentsA" to "componentA", "subresourceRangeBaseArrayLayer" to "subresourceRangeBaseLayer",
  "renderAreaOffsetX" to "renderX", "renderAreaOffsetY" to "renderY",
  "renderAreaExtentWidth" to "renderWidth", "renderAreaExtentHeight" to "renderHeight",
  "layout" to "pipelineLayout", "basePipelineHandle" to "basePipeline", "module" to "shaderModule",
  "pName" to "entryPointName", "pipelineBindPoint" to "bindPoint", "pObjectName" to "objectName",
  "depthBiasConstantFactor" to "constantFactor", "depthBiasClamp" to "clamp",
  "depthBiasSlopeFactor" to "slopeFactor", "indirectOffset" to "indirectBufferOffset",
)

/** Core enums the project's enum classes leave out, by name, in spec order: each value is its position. */
private val MORE_ENUMS = mapOf(
  "VkImageType" to listOf("VK_IMAGE_TYPE_1D", "VK_IMAGE_TYPE_2D", "VK_IMAGE_TYPE_3D"),
  "VkImageTiling" to listOf("VK_IMAGE_TILING_OPTIMAL", "VK_IMAGE_TILING_LINEAR"),
  "VkSharingMode" to listOf("VK_SHARING_MODE_EXCLUSIVE", "VK_SHARING_MODE_CONCURRENT"),
  "VkCommandBufferLevel" to listOf("VK_COMMAND_BUFFER_LEVEL_PRIMARY", "VK_COMMAND_BUFFER_LEVEL_SECONDARY"),
  "VkDepthBiasRepresentationEXT" to listOf(
    "VK_DEPTH_BIAS_REPRESENTATION_LEAST_REPRESENTABLE_VALUE_FORMAT_EXT",
    "VK_DEPTH_BIAS_REPRESENTATION_ENABLE_FORCE_UNORM_EXT", "VK_DEPTH_BIAS_REPRESENTATION_FLOAT_EXT",
  ),
)

/** Calls that create one object from their pCreateInfo; the created handle is the last argument. */
private val CREATES = mapOf(
  "vkCreateImage" to ImagesTable, "vkCreateImageView" to ImageViewsTable, "vkCreateBuffer" to BuffersTable,
  "vkCreateShaderModule" to ShaderModulesTable, "vkCreatePipelineLayout" to PipelineLayoutsTable,
  "vkCreateRenderPass" to RenderPassesTable, "vkCreateRenderPass2" to RenderPassesTable,
  "vkCreateRenderPass2KHR" to RenderPassesTable, "vkCreateFramebuffer" to FramebuffersTable,
)

/** Draw calls (without KHR/AMD suffix) that get a draw instance. */
private val DRAWS = setOf(
  "vkCmdDraw", "vkCmdDrawIndexed", "vkCmdDrawIndirect", "vkCmdDrawIndexedIndirect",
  "vkCmdDrawIndirectCount", "vkCmdDrawIndexedIndirectCount",
)

/** Dynamic state calls and their value tables; the state type is DYNAMIC_ and the name after vkCmdSet. */
private val DYNAMIC_STATES = mapOf(
  "vkCmdSetViewport" to StateDynamicViewportsTable, "vkCmdSetScissor" to StateDynamicScissorsTable,
  "vkCmdSetLineWidth" to StateDynamicLineWidthsTable, "vkCmdSetDepthBias" to StateDynamicDepthBiasTable,
  "vkCmdSetBlendConstants" to StateDynamicBlendConstantsTable, "vkCmdSetDepthBounds" to StateDynamicDepthBoundsTable,
)

private val STENCIL_STATES = setOf("vkCmdSetStencilCompareMask", "vkCmdSetStencilWriteMask", "vkCmdSetStencilReference")

/**
 * Builds the rows of one capture, call by call ([load]), and writes them ([finish]). Ids are row
 * numbers per table, apart from handles; api event ids are the JSON indices.
 */
internal class CaptureLoader(private val tables: List<Table>) {
  /** Rows in the order they were made; values can still change until [finish] writes them. */
  private val rows = mutableListOf<Row>()
  private val lastIds = mutableMapOf<Table, Int>()
  /** Rows of Vulkan objects by table and handle, so that handles in the calls become row ids. */
  private val objects = mutableMapOf<Table, MutableMap<Long, Row>>()

  /** Vulkan enums by name, as (entry name, value) pairs: the project's enum classes and [MORE_ENUMS]. */
  private val enums =
    (classesOf("com.google.sherlock.frame.vulkan.enums") + classesOf("com.google.sherlock.frame.vulkan.flags"))
      .filter { it.isEnum }
      .associate { enum -> enum.simpleName to enum.enumConstants.map { (it as Enum<*>).name to vulkanValue(it) } } +
      MORE_ENUMS.mapValues { (_, names) -> names.mapIndexed { value, name -> name to value } }
  /** The value of every enum entry by its name. */
  private val enumValues = enums.values.flatten().toMap()

  private var apiEvent = 0
  private var frame = 0
  private var frameBegin: Int? = null
  private val apiEventType = ApiEventTypesTable.row(null, "apiName" to "Vulkan").id
  private val functionNames = mutableMapOf<String, Int>()
  private val queueInfos = mutableMapOf<Int, JsonObject>()
  private val swapchains = mutableMapOf<Long, JsonObject>()
  /** Command buffers being recorded, and the latest instance of each command buffer, by handle. */
  private val recordings = mutableMapOf<Long, Recording>()
  private val lastInstances = mutableMapOf<Long, Int>()
  private var stateInstances = 0

  /** Values of columns that take the current call or frame unless a row sets them. */
  private val context
    get() = mapOf(
      "apiEvent" to apiEvent, "createApiEvent" to apiEvent, "allocateApiEvent" to apiEvent,
      "beginApiEvent" to apiEvent, "drawApiEvent" to apiEvent, "frame" to frame,
    )

  /** Fills the enum tables that have an enum of their name (one row per value), and the state types. */
  fun fillEnumTables() {
    for (table in tables.filterIsInstance<EnumTable>()) {
      enums[table.tableName]?.groupBy({ it.second }, { it.first })?.forEach { (value, names) ->
        table.row(null, "value" to value, "valueName" to names[0], "aliasName" to names.drop(1).joinToString(","))
      }
    }
    StateType.entries.forEach { StateTypesTable.row(null, "typeValue" to it.ordinal, "typeName" to it.name) }
  }

  /** Takes one JSON line; lines other than Vulkan calls (header, annotations) are skipped. */
  fun load(line: JsonObject) {
    val call = line["vkFunc"]?.jsonObject ?: return
    val name = (call.getValue("name") as JsonPrimitive).content
    val args = call["args"] as? JsonObject ?: JsonObject(emptyMap())
    apiEvent = line.int("index")
    if (frameBegin == null) frameBegin = apiEvent
    val functionName = functionNames.getOrPut(name) { FunctionNamesTable.row(null, "functionName" to name).id }
    // gfxrecon-convert's JSON lines carry no thread ids, so every call is put on thread 0.
    ApiEventsTable.row(null, "apiEventId" to apiEvent, "apiEventType" to apiEventType, "functionNameId" to functionName, "threadId" to 0)

    val commandBuffer = args["commandBuffer"]?.handle
    if (name == "vkBeginCommandBuffer" && commandBuffer != null) {
      val instance = CommandBufferInstancesTable.row(args.obj("pBeginInfo"), "commandBuffer" to args["commandBuffer"])
      recordings[commandBuffer] = Recording(instance)
      lastInstances[commandBuffer] = instance.id
    }
    val recording = commandBuffer?.let(recordings::get)
    if (recording != null && (name.startsWith("vkCmd") || name == "vkBeginCommandBuffer" || name == "vkEndCommandBuffer")) {
      CommandBufferCommandsTable.row(null, "commandBufferInstance" to recording.instance.id)
      recording.record(name, args)
      if (name == "vkEndCommandBuffer") recordings.remove(commandBuffer)
      return
    }
    when (name) {
      in CREATES -> create(CREATES.getValue(name), args)
      "vkCreateGraphicsPipelines" -> args.objs("pCreateInfos").forEachIndexed { i, info -> createPipeline(info, args.list("pPipelines")[i]) }
      "vkCreateDevice" -> args.obj("pCreateInfo")?.objs("pQueueCreateInfos")?.forEach { queueInfos[it.int("queueFamilyIndex")] = it }
      "vkGetDeviceQueue" -> {
        val info = queueInfos.getValue(args.int("queueFamilyIndex"))
        val priority = info.list("pQueuePriorities")[args.int("queueIndex")]
        QueuesTable.row(args, "flags" to info["flags"], "queuePriority" to priority, handle = args.getValue("pQueue"))
      }
      "vkCreateSwapchainKHR" -> swapchains[args.getValue("pSwapchain").handle] = args.getValue("pCreateInfo").jsonObject
      "vkGetSwapchainImagesKHR" -> {
        val info = swapchains[args.getValue("swapchain").handle] ?: return
        val extent = info.getValue("imageExtent").jsonObject
        // A swapchain image is a 2D, single-sample, single-level, optimally tiled image whose
        // contents start undefined; its format, size, usage and sharing come from the swapchain.
        args.list("pSwapchainImages").forEach { image ->
          ImagesTable.row(
            null, "imageType" to "VK_IMAGE_TYPE_2D", "format" to info["imageFormat"], "width" to extent["width"],
            "height" to extent["height"], "depth" to 1, "mipLevels" to 1, "layers" to info["imageArrayLayers"],
            "sampleCount" to 1, "tiling" to "VK_IMAGE_TILING_OPTIMAL", "usage" to info["imageUsage"],
            "sharing" to info["imageSharingMode"], "initialLayout" to "VK_IMAGE_LAYOUT_UNDEFINED", handle = image,
          )
        }
      }
      "vkAllocateCommandBuffers" -> args.list("pCommandBuffers").forEach {
        // commandPool is left empty: command pools get no rows here.
        CommandBuffersTable.row(args.obj("pAllocateInfo"), "commandPool" to null, handle = it)
      }
      "vkQueueSubmit", "vkQueueSubmit2", "vkQueueSubmit2KHR" -> {
        val submission = QueueSubmitsTable.row(args).id
        args.objs("pSubmits").forEachIndexed { batchIndex, batch ->
          val batchId = QueueSubmitBatchesTable.row(null, "batchIndex" to batchIndex, "submission" to submission).id
          val buffers = batch.list("pCommandBuffers") + batch.objs("pCommandBufferInfos").map { it.getValue("commandBuffer") }
          buffers.forEachIndexed { bufferIndex, buffer ->
            QueueSubmitBuffersTable.row(
              null, "submissionBatch" to batchId, "bufferIndex" to bufferIndex,
              "commandBufferInstance" to lastInstances[buffer.handle],
            )
          }
        }
      }
      "vkQueuePresentKHR" -> {
        QueuePresentsTable.row(args)
        endFrame(apiEvent)
      }
      "vkSetDebugUtilsObjectNameEXT" -> DebugNamesTable.row(args.obj("pNameInfo"))
    }
  }

  /** Ends the last frame (one without a present, if calls follow the last present) and writes all rows. */
  fun finish() {
    if (frameBegin != null) endFrame(null)
    for (row in rows) {
      row.table.insert { statement ->
        @Suppress("UNCHECKED_CAST")
        row.values.forEach { (column, value) -> statement[column as Column<Any?>] = value }
      }
    }
  }

  /** A frame runs from the call after the previous present up to and including its present. */
  private fun endFrame(present: Int?) {
    FramesTable.row(null, "frameIndex" to frame, "beginApiEvent" to frameBegin, "endApiEvent" to present)
    frame++
    frameBegin = null
  }

  private fun create(table: Table, args: JsonObject) {
    val info = args.getValue("pCreateInfo").jsonObject
    val id = table.row(info, handle = args.values.last()).id
    when (table) {
      RenderPassesTable -> info.objs("pAttachments").forEachIndexed { i, attachment ->
        RenderPassAttachmentsTable.row(attachment, "renderPass" to id, "attachmentIndex" to i)
      }
      FramebuffersTable -> info.list("pAttachments").forEachIndexed { i, view ->
        FramebufferAttachmentsTable.row(null, "framebuffer" to id, "attachmentIndex" to i, "imageView" to view)
      }
      PipelineLayoutsTable -> info.objs("pPushConstantRanges").forEachIndexed { i, range ->
        PipelinePushConstantRangesTable.row(range, "pipelineLayout" to id, "rangeIndex" to i)
      }
    }
  }

  private fun createPipeline(info: JsonObject, handle: JsonElement) {
    val pipeline = PipelinesTable.row(info, "pipelineType" to "graphics", handle = handle).id
    info.objs("pStages").forEachIndexed { i, stage -> PipelineStagesTable.row(stage, "pipeline" to pipeline, "stageIndex" to i) }
    info.obj("pVertexInputState")?.let { vertexInput ->
      val state = VertexInputStatesTable.row(null, "pipeline" to pipeline).id
      // Without a divisor state each binding advances by one (divisor 1).
      vertexInput.objs("pVertexBindingDescriptions").forEach {
        VertexInputStateBindingDescriptionsTable.row(it, "vertexInputState" to state, "divisor" to 1)
      }
      vertexInput.objs("pVertexAttributeDescriptions").forEach {
        VertexInputStateAttributeDescriptionsTable.row(it, "vertexInputState" to state)
      }
    }
    mapOf(
      "pInputAssemblyState" to InputAssemblyStatesTable, "pTessellationState" to TessellationStatesTable,
      "pRasterizationState" to RasterizationStatesTable, "pMultisampleState" to MultisampleStatesTable,
      "pDepthStencilState" to DepthStencilStatesTable,
    ).forEach { (member, table) -> info.obj(member)?.let { table.row(it, "pipeline" to pipeline) } }
    info.obj("pColorBlendState")?.let { colorBlend ->
      val state = ColorBlendStatesTable.row(colorBlend, "pipeline" to pipeline, *rgba("blendConstants", colorBlend)).id
      // Without a color write state every attachment has color writes enabled.
      colorBlend.objs("pAttachments").forEachIndexed { i, attachment ->
        ColorBlendStateAttachmentStatesTable.row(attachment, "colorBlendState" to state, "attachmentIndex" to i, "colorWriteEnable" to 1)
      }
    }
    info.obj("pDynamicState")?.list("pDynamicStates")?.forEach {
      PipelineDynamicStatesTable.row(null, "pipeline" to pipeline, "dynamicState" to it)
    }
  }

  /**
   * One recording of a command buffer (vkBeginCommandBuffer to vkEndCommandBuffer) with the state
   * it has set so far: the state id of each state type and index (viewport index, vertex buffer
   * binding, bind point, stencil face). A draw gets the state instance of the states set before it.
   */
  private inner class Recording(val instance: Row) {
    private val active = linkedMapOf<Pair<StateType, Int>, Int>()
    private var current: Int? = null
    private var renderPass: Row? = null
    private var renderPasses = 0

    fun record(name: String, args: JsonObject) {
      when {
        name == "vkEndCommandBuffer" -> instance["endApiEvent"] = apiEvent
        name.startsWith("vkCmdBeginRenderPass") -> renderPass = RenderPassInstancesTable.row(
          args.obj("pRenderPassBegin"), "passIndex" to renderPasses++, "commandBufferInstance" to instance.id,
        )
        name.startsWith("vkCmdEndRenderPass") -> {
          renderPass?.set("endApiEvent", apiEvent)
          renderPass = null
        }
        name == "vkCmdExecuteCommands" -> args.list("pCommandBuffers").forEachIndexed { i, secondary ->
          val state = stateInstance()
          SecondaryCommandBufferExecutionsTable.row(
            null, "parentCommandBufferInstance" to instance.id, "parentRenderPassInstance" to renderPass?.id,
            "secondaryCommandBufferInstance" to lastInstances[secondary.handle], "executionIndex" to i,
            "beginStateInstance" to state, "endStateInstance" to state,
          )
        }
        name == "vkCmdBindPipeline" -> set(
          StateType.PIPELINE_BINDING, enumValues.getValue(args.str("pipelineBindPoint")), StatePipelineBindingsTable, args,
        )
        name.startsWith("vkCmdBindVertexBuffers") -> args.list("pBuffers").forEachIndexed { i, buffer ->
          val binding = args.int("firstBinding") + i
          set(
            StateType.VERTEX_BUFFER_BINDING, binding, StateVertexBufferBindingsTable, null, "binding" to binding,
            "buffer" to buffer, "offset" to args.list("pOffsets")[i], "size" to args.list("pSizes").getOrNull(i),
            "stride" to args.list("pStrides").getOrNull(i),
          )
        }
        name.startsWith("vkCmdBindIndexBuffer") -> set(StateType.INDEX_BUFFER_BINDING, 0, StateIndexBufferBindingsTable, args)
        name in DYNAMIC_STATES -> {
          val what = name.removePrefix("vkCmdSet")
          val type = StateType.valueOf("DYNAMIC_${what.snakeCase()}")
          val table = DYNAMIC_STATES.getValue(name)
          val items = args["p${what}s"]
          if (items is JsonArray) {
            // vkCmdSetViewport and vkCmdSetScissor: one state per viewport or scissor index.
            items.forEachIndexed { i, item ->
              val index = args.int("first$what") + i
              set(type, index, table, item.jsonObject, "${what.replaceFirstChar(Char::lowercaseChar)}Index" to index)
            }
          } else {
            val more: Array<out Pair<String, Any?>> = when (table) {
              StateDynamicBlendConstantsTable -> rgba("blendConstants", args)
              // vkCmdSetDepthBias keeps the default representation, not exact.
              StateDynamicDepthBiasTable -> arrayOf(
                "representation" to "VK_DEPTH_BIAS_REPRESENTATION_LEAST_REPRESENTABLE_VALUE_FORMAT_EXT", "exact" to 0,
              )
              else -> emptyArray()
            }
            set(type, 0, table, args, *more)
          }
        }
        name in STENCIL_STATES -> {
          val what = name.removePrefix("vkCmdSetStencil")
          listOf("Front", "Back").forEachIndexed { face, side ->
            if (args.int("faceMask") and (1 shl face) != 0) {
              set(
                StateType.valueOf("DYNAMIC_STENCIL_${what.snakeCase()}"), face,
                tables.single { it.tableName == "stateDynamicStencil${what}s$side" }, null,
                "${side.lowercase()}$what" to args[what.replaceFirstChar(Char::lowercaseChar)],
              )
            }
          }
        }
        name.removeSuffix("KHR").removeSuffix("AMD") in DRAWS -> {
          val draw = DrawInstancesTable.row(
            null, "stateInstance" to stateInstance(), "commandBufferInstance" to instance.id,
            "isIndexed" to if ("Indexed" in name) 1 else 0,
          ).id
          if ("Indirect" in name) {
            DrawInstanceIndirectInfosTable.row(args, "drawInstance" to draw, prefix = "indirect")
          } else {
            DrawInstanceInfosTable.row(args, "drawInstance" to draw)
          }
        }
      }
    }

    /** Records a state set by the current call: a state id, its values in [table], and its place. */
    private fun set(type: StateType, index: Int, table: Table, src: JsonObject?, vararg values: Pair<String, Any?>) {
      val state = StateIdsTable.row(null).id
      table.row(src, "stateId" to state, *values)
      active[type to index] = state
      current = null
    }

    /** The state instance of the states set so far; a new one after each change. */
    private fun stateInstance(): Int = current ?: (++stateInstances).also { stateInstance ->
      current = stateInstance
      active.forEach { (place, state) ->
        StateInstanceEntriesTable.row(
          null, "stateInstance" to stateInstance, "stateId" to state, "stateType" to place.first.ordinal,
          "stateIndex" to place.second, "stateIndex2" to 0,
        )
      }
    }
  }

  /** One row to be written: column values as stored (enum names and handles already turned into numbers and ids). */
  private inner class Row(val table: Table) {
    val values = mutableMapOf<Column<*>, Any?>()
    val id: Int get() = values.getValue(table.primaryKey!!.columns.single()) as Int

    operator fun set(name: String, value: Any?) {
      val column = table.columns.singleOrNull { it.name == name } ?: error("${table.tableName} has no column $name")
      values[column] = convert(column, value)
    }
  }

  /**
   * Makes a row of this table: each column takes the member of [src] of its name (see [flat]), then
   * the [context], then [values]. A single-column key that is no reference gets the next row number.
   * With a [handle], the row is the object of that handle (made once) and its *Handle column holds it.
   */
  private fun Table.row(src: JsonObject?, vararg values: Pair<String, Any?>, handle: JsonElement? = null, prefix: String = ""): Row {
    handle?.let { objects[this]?.get(it.handle)?.let { known -> return known } }
    val row = Row(this).also(rows::add)
    val members = src?.flat(prefix).orEmpty()
    val defaults = context
    for (column in columns) {
      members[column.name]?.let { row.values[column] = convert(column, it) }
      if (column !in row.values) defaults[column.name]?.let { row.values[column] = it }
    }
    values.forEach { (name, value) -> row[name] = value }
    val key = primaryKey?.columns?.singleOrNull()
    if (key != null && key !in row.values && key.referee == null) row.values[key] = lastIds.merge(this, 1, Int::plus)
    if (handle != null) {
      row[columns.single { it.name.endsWith("Handle") }.name] = handle
      objects.getOrPut(this, ::mutableMapOf)[handle.handle] = row
    }
    return row
  }

  /**
   * Turns a JSON or plain value into the column's value: Vulkan enum names into their values (the
   * null handle into null), handles in JSON into the row id of their object in the referenced table
   * (null for objects that get no rows here), numbers into the column's type.
   */
  private fun convert(column: Column<*>, value: Any?): Any? {
    var plain = if (value is JsonElement) value.plain() else value
    if (plain is String && column.columnType !is StringColumnType) {
      plain = enumValues[plain] ?: if (plain == "VK_NULL_HANDLE") null else error("${column.table.tableName}.${column.name}: unknown value $plain")
    }
    val target = column.referee?.table
    if (value is JsonElement && plain != null && target != null && target !is EnumTable) {
      plain = objects[target]?.get((plain as Number).toLong())?.id
    }
    return plain?.let { column.columnType.valueFromDB(it) }
  }
}

/** The enum entry's Vulkan value (its `value`, or its position for entries without one). */
private fun vulkanValue(entry: Any): Int =
  runCatching { entry.javaClass.getMethod("getValue").invoke(entry) as Int }.getOrElse { (entry as Enum<*>).ordinal }

/** The members of a struct by flattened path (`extent.width` is `extentWidth`; [prefix] goes before top-level names), then by leaf name and by [ALIASES] where these are free. */
private fun JsonObject.flat(prefix: String): Map<String, JsonElement> {
  val paths = mutableMapOf<String, JsonElement>()
  val leaves = mutableMapOf<String, JsonElement>()
  fun walk(struct: JsonObject, path: String, nested: Boolean) {
    for ((name, value) in struct) {
      val key = if (path.isEmpty()) name else path + name.replaceFirstChar(Char::uppercaseChar)
      if (value is JsonObject) {
        walk(value, key, true)
      } else {
        paths[key] = value
        if (nested) leaves.putIfAbsent(name, value)
      }
    }
  }
  walk(this, prefix, false)
  val members = (leaves + paths).toMutableMap()
  ALIASES.forEach { (member, column) -> members[member]?.let { members.putIfAbsent(column, it) } }
  return members
}

/** `blendConstants: [r, g, b, a]` as the values of columns blendConstantsR to blendConstantsA. */
private fun rgba(name: String, src: JsonObject) = src.list(name).zip("RGBA".toList()) { value, c -> "$name$c" to value }.toTypedArray()

private fun String.snakeCase() = replace(Regex("(?<=.)([A-Z])"), "_$1").uppercase()

private fun JsonElement.plain(): Any? = (this as? JsonPrimitive)?.takeUnless { it is JsonNull }?.run {
  if (isString) content else content.toLongOrNull() ?: content.toULongOrNull()?.toLong() ?: content.toDouble()
}

private val JsonElement.handle get() = plain() as Long

private fun JsonObject.int(key: String) = (getValue(key).plain() as Long).toInt()

private fun JsonObject.str(key: String) = (getValue(key) as JsonPrimitive).content

private fun JsonObject.obj(key: String) = get(key) as? JsonObject

private fun JsonObject.list(key: String): List<JsonElement> = get(key) as? JsonArray ?: emptyList()

private fun JsonObject.objs(key: String) = list(key).map { it.jsonObject }
