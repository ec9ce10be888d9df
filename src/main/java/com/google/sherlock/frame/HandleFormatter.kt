package com.google.sherlock.frame

import com.google.sherlock.frame.data.debugnames.DebugNames
import com.google.sherlock.frame.vulkan.enums.VkObjectType

/**
 * A utility class for resolving and formatting Vulkan handle names.
 *
 * @property debugNames The pre-loaded container of debug names from a capture.
 * @property vkQueueSubmit The event index for the queue submission.
 */
class HandleFormatter(private val debugNames: DebugNames, private val vkQueueSubmit: Int) {
  /**
   * Represents a Vulkan handle with its associated debug name, if any.
   *
   * @property debugName The debug name of the object, or an empty string if none exists.
   * @property handle The 64-bit handle value.
   */
  data class Handle(val debugName: String, val handle: Long) {
    /** The hexadecimal representation of the handle. */
    val hexHandle: String
      get() = "0x" + handle.toULong().toString(16)

    /**
     * Prints just the hex when there is no debug name, otherwise "name (hex)". The hex is
     * lowercase with no zero padding, and the handle is read as unsigned, so 26 gives "0x1a" and
     * -1 gives "0xffffffffffffffff".
     */
    override fun toString(): String =
      if (debugName.isEmpty()) hexHandle else "$debugName ($hexHandle)"
  }

  /**
   * Resolves a command buffer handle into a [Handle] object with its debug name (if any) and hex
   * value.
   *
   * @return A [Handle] instance containing the debug name and hex handle.
   */
  fun commandBuffer(handle: Long): Handle = resolve(VkObjectType.VK_OBJECT_TYPE_COMMAND_BUFFER, handle)

  /**
   * Resolves a buffer handle into a [Handle] object with its debug name (if any) and hex value.
   *
   * @return A [Handle] instance containing the debug name and hex handle.
   */
  fun buffer(handle: Long): Handle = resolve(VkObjectType.VK_OBJECT_TYPE_BUFFER, handle)

  /**
   * Resolves a render pass handle into a [Handle] object with its debug name (if any) and hex value.
   *
   * @return A [Handle] instance containing the debug name and hex handle.
   */
  fun renderPass(handle: Long): Handle = resolve(VkObjectType.VK_OBJECT_TYPE_RENDER_PASS, handle)

  /**
   * Resolves a framebuffer handle into a [Handle] object with its debug name (if any) and hex value.
   *
   * @return A [Handle] instance containing the debug name and hex handle.
   */
  fun framebuffer(handle: Long): Handle = resolve(VkObjectType.VK_OBJECT_TYPE_FRAMEBUFFER, handle)

  /**
   * Resolves an image handle into a [Handle] object with its debug name (if any) and hex value.
   *
   * @return A [Handle] instance containing the debug name and hex handle.
   */
  fun image(handle: Long): Handle = resolve(VkObjectType.VK_OBJECT_TYPE_IMAGE, handle)

  /**
   * Resolves an image view handle into a [Handle] object with its debug name (if any) and hex value.
   *
   * @return A [Handle] instance containing the debug name and hex handle.
   */
  fun imageView(handle: Long): Handle = resolve(VkObjectType.VK_OBJECT_TYPE_IMAGE_VIEW, handle)

  /**
   * Resolves a pipeline handle into a [Handle] object with its debug name (if any) and hex value.
   *
   * @return A [Handle] instance containing the debug name and hex handle.
   */
  fun pipeline(handle: Long): Handle = resolve(VkObjectType.VK_OBJECT_TYPE_PIPELINE, handle)

  /**
   * Resolves a shader module handle into a [Handle] object with its debug name (if any) and hex
   * value.
   *
   * @return A [Handle] instance containing the debug name and hex handle.
   */
  fun shaderModule(handle: Long): Handle =
    resolve(VkObjectType.VK_OBJECT_TYPE_SHADER_MODULE, handle)

  /**
   * Every typed accessor comes through here. The name lookup always uses the submit index fixed at
   * construction, so one formatter resolves names for a single submission only. The raw handle is
   * kept even when a name is found, so the hex always stays visible.
   */
  private fun resolve(objectType: VkObjectType, handle: Long): Handle =
    Handle(debugNames.resolve(objectType, handle, vkQueueSubmit), handle)
}
