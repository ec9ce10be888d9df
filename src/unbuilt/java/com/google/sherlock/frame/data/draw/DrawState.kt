/*
 * Holds one draw's recorded state in a single immutable value: the API event and command buffers,
 * the draw parameters, pipeline, vertex and index bindings, shader stages, push constants,
 * fixed-function pipeline state, dynamic states, render pass and framebuffer. The only check at
 * construction ties framebuffer images to render pass attachments.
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
 * Equality and hashing compare every field, including each list element by element.
 */
data class DrawState(
    val apiEvent: Int,
    val primaryCommandBuffer: Long,
    val secondaryCommandBufferExecution: SecondaryCommandBufferExecution?,
    val parameters: DrawParameters?,
    val pipeline: GraphicsPipeline?,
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
     * A mismatch fails construction with IllegalArgumentException, for example 3 framebuffer
     * images against 2 attachments.
     */
    init {
        // The framebuffer must provide one image per render pass attachment.
        require(framebuffer.images.size == renderPass.attachments.size)
    }

    /**
     * Pairs the event of the execute-commands call with the secondary command buffer's handle.
     */
    data class SecondaryCommandBufferExecution(
        val executeCommandsEvent: Int,
        val commandBuffer: Long
    )
}
