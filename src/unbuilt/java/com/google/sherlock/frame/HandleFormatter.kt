/*
 * Turns raw Vulkan handles into Handle values that pair each handle with the debug name
 * DebugInfoDataSource reports for it. The lookup uses the object type and the vkQueueSubmit value
 * fixed when the formatter is built. Each typed method only chooses the VkObjectType and passes
 * the handle to resolve.
 */
package com.google.sherlock.frame

import com.google.sherlock.frame.data.debuginfo.DebugInfoDataSource
import com.google.sherlock.frame.vulkan.enums.VkObjectType

/** Formats handles in a human-readable format */
class HandleFormatter(private val debugInfo: DebugInfoDataSource, private val vkQueueSubmit: Int) {

    data class Handle(val debugName: String, val handle: Long) {
        /**
         * Converting to ULong first prints negative handles as unsigned hex, for example -1
         * becomes 0xffffffffffffffff rather than carrying a minus sign.
         */
        val hexHandle: String
            get() = "0x" + handle.toULong().toString(16)

        override fun toString(): String {
            // An empty debug name yields only the hex form, such as 0x1a; otherwise the result is
            // "name (0x1a)".
            return if (debugName.isEmpty()) {
                hexHandle
            } else {
                "$debugName ($hexHandle)"
            }
        }
    }

    fun commandBuffer(handle: Long) = resolve(VkObjectType.VK_OBJECT_TYPE_COMMAND_BUFFER, handle)
    fun buffer(handle: Long) = resolve(VkObjectType.VK_OBJECT_TYPE_BUFFER, handle)
    fun renderPass(handle: Long) = resolve(VkObjectType.VK_OBJECT_TYPE_RENDER_PASS, handle)
    fun framebuffer(handle: Long) = resolve(VkObjectType.VK_OBJECT_TYPE_FRAMEBUFFER, handle)
    fun image(handle: Long) = resolve(VkObjectType.VK_OBJECT_TYPE_IMAGE, handle)
    fun imageView(handle: Long) = resolve(VkObjectType.VK_OBJECT_TYPE_IMAGE_VIEW, handle)
    fun pipeline(handle: Long) = resolve(VkObjectType.VK_OBJECT_TYPE_PIPELINE, handle)
    fun shaderModule(handle: Long) = resolve(VkObjectType.VK_OBJECT_TYPE_SHADER_MODULE, handle)

    private fun resolve(objectType: VkObjectType, handle: Long): Handle {
        val debugName = debugInfo.getDebugName(objectType, handle, vkQueueSubmit)
        return Handle(debugName, handle)
    }
}
