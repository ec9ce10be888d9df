/*
 * Holds one draw's captured device state as an immutable value. It records the draw event and the
 * buffer that recorded the draw. When the draw ran from a secondary buffer, it also records the
 * execute-commands event that ran it. Alongside these it keeps the pipeline, bindings, shader
 * stages, fixed-function and dynamic state, render pass and framebuffer. Construction checks that
 * the framebuffer images and render pass attachments match in count.
 */
package com.google.sherlock.frame.data.draw

import com.google.sherlock.frame.data.geometry.IndexBinding
import com.google.sherlock.frame.data.geometry.VertexBindings
import com.google.sherlock.frame.pipelines.stages.GraphicsPipeline
import com.google.sherlock.frame.shaders.BoundPushConstantRange
import com.google.sherlock.frame.shaders.ShaderStage
import com.google.sherlock.frame.vulkan.types.VkPipelineDepthStencilStateCreateInfo
import com.google.sherlock.frame.vulkan.types.VkPipelineMultisampleStateCreateInfo
import com.google.sherlock.frame.vulkan.types.VkPipelineTessellationStateCreateInfo

/**
 * The complete state of the Vulkan device at the time of a draw.
 */
data class DrawState(
    val apiEvent: Int,
    val primaryCommandBuffer: Long,  // The primary CommandBuffer used to record the draw
    val secondaryCommandBufferExecution: SecondaryCommandBufferExecution?,  // ...and how it got executed
    val parameters: DrawParameters,
    val pipeline: GraphicsPipeline,
    val vertexBindings: VertexBindings?,
    val indexBinding: IndexBinding?,
    val shaderStages: List<ShaderStage>,
    val pushConstants: List<BoundPushConstantRange>,
    val depthStencilState: VkPipelineDepthStencilStateCreateInfo?,
    val multisampleState: VkPipelineMultisampleStateCreateInfo?,
    val tessellationState: VkPipelineTessellationStateCreateInfo?,
    val dynamicStates: List<DynamicState>,
    val renderPass: RenderPass,
    val framebuffer: Framebuffer,
) {
    /**
     * Names the execute-commands event that ran a secondary buffer and that buffer's handle;
     * primaryCommandBuffer then holds the parent buffer instead.
     */
    data class SecondaryCommandBufferExecution(
        val executeCommandsEvent: Int,
        val commandBuffer: Long
    )

    init {
        /**
         * A count mismatch makes require throw IllegalArgumentException, so no DrawState exists
         * whose attachment and framebuffer image lists differ in length.
         */
        require(framebuffer.images.size == renderPass.attachments.size)
    }
}
