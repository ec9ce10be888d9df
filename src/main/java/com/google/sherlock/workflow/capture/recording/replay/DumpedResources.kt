package com.google.sherlock.workflow.capture.recording.replay

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.decodeToImageBitmap
import com.intellij.openapi.diagnostic.Logger
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Used to visualize a dumped draw call directory.
 * Reads an image and json description files written on disk.
 */
data class DumpedResources(val attachments: List<Attachment>) {
  companion object {
    private val logger = Logger.getInstance(DumpedResources::class.java)

    /**
     * Load the dumped resources in this folder (that was previously dumped on disk)
     */
    suspend fun load(drawCallDir: File): DumpedResources? = withContext(Dispatchers.IO) {
      loadBlocking(drawCallDir)
    }

    private fun loadBlocking(drawCallDir: File): DumpedResources? {
      // listFiles returns null when the path isn't a readable directory.
      val contents = drawCallDir.listFiles() ?: return null

      // Load gives null unless exactly one json file exists; singleOrNull returns null for none
      // and for several.
      val json = contents.singleOrNull { it.extension == "json" } ?: return null
      val manifest = DumpResourcesManifest.fromJson(json.readText()) ?: return null
      // The directory is named after the draw call index.
      val resourcesDescription =
        manifest.getAttachmentFiles(drawCallDir.name.toInt()) ?: return null

      val attachments =
        resourcesDescription.mapNotNull { description ->
          try {
            // A missing or duplicated image file drops only that attachment, not the whole load.
            val imageFile = contents.singleOrNull { it.name == description.filename }
            imageFile?.let { file ->
              file.inputStream().use { stream ->
                stream.readAllBytes().decodeToImageBitmap()
              }
            }?.let { Attachment(description.type, it) }
          } catch (ex: IOException) {
            // Only IOException is caught here; the failed attachment is dropped and the rest still
            // load.
            logger.warn("Failed to read file: ${description.filename}", ex)
            null
          }
        }

      // May hold an empty list when no image decoded.
      return DumpedResources(attachments)
    }
  }

  data class Attachment(val type: AttachmentType, val image: ImageBitmap)
  data class AttachmentFile(val type: AttachmentType, val filename: String)
  enum class AttachmentType { COLOR, DEPTH, STENCIL }
}
