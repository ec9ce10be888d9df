/*
 * Parses a JSON array of dumped-resource entries so the attachment files of a given draw can be
 * looked up. fromJson decodes the array, keeps the one entry that carries drawCallCommands and
 * wraps its list. getAttachmentFiles then keeps subresources by aspect and reduces each file path
 * to its base name.
 */
package com.google.sherlock.workflow.capture.recording.replay

import com.google.sherlock.workflow.capture.recording.replay.DumpedResources.AttachmentFile
import com.google.sherlock.workflow.capture.recording.replay.DumpedResources.AttachmentType
import java.io.File
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * A parsed form of the JSON manifest of dumped resources.
 *
 * Maps the JSON to `AttachmentFile`s.
 */
class DumpResourcesManifest private constructor(
  private val drawCallCommands: List<DrawCallCommand>,
) {
  /** Returns the attachment files associated with the draw index. */
  fun getAttachmentFiles(drawCallApiEventId: Int): List<AttachmentFile> =
    drawCallCommands.singleOrNull { it.drawIndex == drawCallApiEventId }?.let {
      // If no command, or more than one, has this index, singleOrNull yields null and an empty
      // list is returned.
      getAttachmentFiles(it)
    } ?: listOf()

  private fun getAttachmentFiles(
    drawCallCommand: DrawCallCommand
  ): List<AttachmentFile> =
    // Color attachments.
    drawCallCommand.colorAttachments.flatMap {
      it.subresources.mapNotNull {
        // Only subresources whose aspect equals the enum's toString text are kept, so other
        // aspects in a color attachment are dropped.
        if (it.aspect == AttachmentType.COLOR.toString()) {
          // File(...).name strips directories, so dir/color0.png becomes color0.png.
          AttachmentFile(AttachmentType.COLOR, File(it.file).name)
        } else {
          null
        }
      }
    } +
      // Depth/stencil attachments.
      (drawCallCommand.depthAttachment?.subresources
        ?.mapNotNull {
          when (it.aspect) {
            AttachmentType.DEPTH.toString() ->
              AttachmentFile(AttachmentType.DEPTH, File(it.file).name)
            AttachmentType.STENCIL.toString() ->
              AttachmentFile(AttachmentType.STENCIL, File(it.file).name)
            else -> null
          }
        } ?: listOf())

  companion object {
    // Unknown keys are skipped, so the JSON only needs the modeled fields.
    private val json = Json { ignoreUnknownKeys = true }

    fun fromJson(jsonText: String): DumpResourcesManifest? =
      try {
          // Exactly one array element must carry drawCallCommands; with zero or several, fromJson
          // returns null.
          json.decodeFromString(ListSerializer(HeaderOrDrawCallCommands.serializer()), jsonText)
        } catch (e: Exception) {
          // A decoding failure, such as malformed JSON or a missing drawIndex, gives null instead
          // of throwing.
          null
        }
        ?.singleOrNull { it.drawCallCommands != null }
        ?.drawCallCommands
        ?.let { DumpResourcesManifest(it) }
  }

  /**
   * Elements without drawCallCommands, such as a header, decode with it left null.
   */
  @Serializable private data class HeaderOrDrawCallCommands(val drawCallCommands: List<DrawCallCommand>? = null)

  @Serializable
  private data class DrawCallCommand(
    val drawIndex: Int,
    val colorAttachments: List<ColorAttachment> = listOf(),
    val depthAttachment: DepthAttachment? = null,
  ) {
    @Serializable
    data class ColorAttachment(val subresources: List<SubResource>)

    @Serializable
    data class DepthAttachment(val subresources: List<SubResource>)

    @Serializable
    data class SubResource(val aspect: String, val file: String)
  }
}
