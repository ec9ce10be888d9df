/*
 * Supplies fixed, hand-built Vulkan draw states in place of real data, so a caller of
 * DrawStateDataSource gets a fully populated DrawState. The two get overloads each hand off to a
 * private builder in the companion object. The one-argument form returns a non-indexed
 * single-triangle draw into a 1080 by 2400 target. The two-argument form returns an indexed draw
 * replayed from a secondary command buffer into a 1920 by 1080 target. Each call builds a new
 * object graph from literals, nothing is shared between calls and no call order is needed, and
 * only the event numbers passed in vary in the result.
 */
package com.google.sherlock.frame.data.draw

import com.google.sherlock.frame.data.geometry.Buffer
import com.google.sherlock.frame.data.geometry.IndexBinding
import com.google.sherlock.frame.data.geometry.VertexBindings
import com.google.sherlock.frame.descriptors.BoundDescriptorSet
import com.google.sherlock.frame.descriptors.DescriptorBinding
import com.google.sherlock.frame.pipelines.colorblend.ColorBlendState
import com.google.sherlock.frame.pipelines.rasterization.DrawSettings
import com.google.sherlock.frame.pipelines.stages.ColorBlending
import com.google.sherlock.frame.pipelines.stages.FragmentShader
import com.google.sherlock.frame.pipelines.stages.GraphicsPipeline
import com.google.sherlock.frame.pipelines.stages.GraphicsPipelineStage
import com.google.sherlock.frame.pipelines.stages.Rasterize
import com.google.sherlock.frame.pipelines.stages.VertexInput
import com.google.sherlock.frame.pipelines.stages.VertexShader
import com.google.sherlock.frame.pipelines.vertexinput.VertexInputAttribute
import com.google.sherlock.frame.resources.ComponentMapping
import com.google.sherlock.frame.resources.Image
import com.google.sherlock.frame.resources.ImageView
import com.google.sherlock.frame.resources.SubresourceRange
import com.google.sherlock.frame.shaders.BoundPushConstantRange
import com.google.sherlock.frame.shaders.ShaderStage
import com.google.sherlock.frame.vulkan.enums.VkAttachmentLoadOp
import com.google.sherlock.frame.vulkan.enums.VkAttachmentStoreOp
import com.google.sherlock.frame.vulkan.enums.VkBlendFactor
import com.google.sherlock.frame.vulkan.enums.VkBlendOp
import com.google.sherlock.frame.vulkan.enums.VkBool32
import com.google.sherlock.frame.vulkan.enums.VkCompareOp
import com.google.sherlock.frame.vulkan.enums.VkComponentSwizzle
import com.google.sherlock.frame.vulkan.enums.VkDescriptorType
import com.google.sherlock.frame.vulkan.enums.VkFormat
import com.google.sherlock.frame.vulkan.enums.VkFrontFace
import com.google.sherlock.frame.vulkan.enums.VkImageLayout
import com.google.sherlock.frame.vulkan.enums.VkIndexType
import com.google.sherlock.frame.vulkan.enums.VkPolygonMode
import com.google.sherlock.frame.vulkan.enums.VkPrimitiveTopology
import com.google.sherlock.frame.vulkan.enums.VkStencilOp
import com.google.sherlock.frame.vulkan.enums.VkVertexInputRate
import com.google.sherlock.frame.vulkan.flags.Flags
import com.google.sherlock.frame.vulkan.flags.VkColorComponentFlagBits
import com.google.sherlock.frame.vulkan.flags.VkCullModeFlagBits
import com.google.sherlock.frame.vulkan.flags.VkSampleCountFlagBits
import com.google.sherlock.frame.vulkan.flags.VkShaderStageFlagBits
import com.google.sherlock.frame.vulkan.flags.toFlags
import com.google.sherlock.frame.vulkan.types.VkExtent2D
import com.google.sherlock.frame.vulkan.types.VkOffset2D
import com.google.sherlock.frame.vulkan.types.VkPipelineColorBlendAttachmentState
import com.google.sherlock.frame.vulkan.types.VkPipelineDepthStencilStateCreateInfo
import com.google.sherlock.frame.vulkan.types.VkPipelineMultisampleStateCreateInfo
import com.google.sherlock.frame.vulkan.types.VkPipelineTessellationStateCreateInfo
import com.google.sherlock.frame.vulkan.types.VkRect2D
import com.google.sherlock.frame.vulkan.types.VkStencilOpState
import com.google.sherlock.frame.vulkan.types.VkViewport

/**
 * Stub implementation of DrawStateDataSource for Sherlock Frame.
 *
 * It provides the correct interface for DrawStateDataSource but returns stub data.
 */
class StubDrawStateDataSource : DrawStateDataSource {

    /**
     * Holds the two private builders, so each get override is a single call and the instance keeps
     * no state of its own. primaryDrawState describes a plain draw of 3 vertices and 1 instance,
     * both starting at 0, with no index buffer. Its binding 0 uses a 24-byte stride. Location 0 is
     * two 32-bit floats at offset 0, and location 1 is three 32-bit floats at offset 12, so 12 + 3
     * × 4 = 24 ends exactly at the stride. The three vertices therefore read 3 × 24 = 72 bytes
     * from offset 0 of the bound vertex buffer.
     */
    companion object {
        /**
         * Creates a stub DrawState for primary command buffer execution.
         */
        private fun primaryDrawState(drawApiEvent: Int): DrawState {
            // Draw parameters for a single non-indexed triangle
            val drawParameters = DrawParameters.Draw(
                vertexCount = 3,
                instanceCount = 1,
                firstVertex = 0,
                firstInstance = 0
            )

            // Create the complete graphics pipeline
            val graphicsPipeline = GraphicsPipeline(
                id = 501L,
                stages = listOf<GraphicsPipelineStage>(
                    // Vertex Input stage
                    VertexInput(
                        bindings = listOf(
                            VertexInputAttribute(
                                binding = 0,
                                stride = 24,
                                inputRate = VkVertexInputRate.VK_VERTEX_INPUT_RATE_VERTEX,
                                location = 0,
                                format = VkFormat.VK_FORMAT_R32G32_SFLOAT,
                                offset = 0
                            ),
                            VertexInputAttribute(
                                binding = 0,
                                stride = 24,
                                inputRate = VkVertexInputRate.VK_VERTEX_INPUT_RATE_VERTEX,
                                location = 1,
                                format = VkFormat.VK_FORMAT_R32G32B32_SFLOAT,
                                offset = 12
                            )
                        ),
                        topology = VkPrimitiveTopology.VK_PRIMITIVE_TOPOLOGY_TRIANGLE_LIST,
                        primitiveRestartEnable = VkBool32.VK_FALSE
                    ),

                    // Vertex Shader stage
                    VertexShader(701L, "main"),

                    // Rasterization stage
                    Rasterize(
                        tessellationShaders = null,
                        settings = DrawSettings(
                            polygonMode = VkPolygonMode.VK_POLYGON_MODE_FILL,
                            cullMode = VkCullModeFlagBits.VK_CULL_MODE_BACK_BIT.toFlags(),
                            frontFace = VkFrontFace.VK_FRONT_FACE_CLOCKWISE,
                            lineWidth = 1.0f
                        )
                    ),

                    // Fragment Shader stage
                    FragmentShader(702L, "main"),

                    // Color Blending stage
                    ColorBlending(
                        state = ColorBlendState(9, null, 0f, 0f, 0f, 0f),
                        attachments = listOf(
                            VkPipelineColorBlendAttachmentState(
                                blendEnable = VkBool32.VK_FALSE,
                                srcColorBlendFactor = VkBlendFactor.VK_BLEND_FACTOR_ZERO,
                                dstColorBlendFactor = VkBlendFactor.VK_BLEND_FACTOR_ZERO,
                                colorBlendOp = VkBlendOp.VK_BLEND_OP_ADD,
                                srcAlphaBlendFactor = VkBlendFactor.VK_BLEND_FACTOR_ZERO,
                                dstAlphaBlendFactor = VkBlendFactor.VK_BLEND_FACTOR_ZERO,
                                alphaBlendOp = VkBlendOp.VK_BLEND_OP_ADD,
                                // All color components enabled
                                colorWriteMask = Flags<VkColorComponentFlagBits>(
                                    VkColorComponentFlagBits.entries.fold(0) { mask, bit -> mask or bit.value }
                                )
                            )
                        )
                    )
                )
            )

            // Vertex buffer bindings
            val vertexBindings = VertexBindings(
                bindings = listOf(
                    VertexBindings.Binding(
                        buffer = Buffer(601L, 1024L),
                        offset = 0L
                    )
                )
            )

            // Shader stages used by the draw
            val shaderStages = listOf(
                ShaderStage(
                    id = 701L,
                    entryPoint = "main",
                    stage = VkShaderStageFlagBits.VK_SHADER_STAGE_VERTEX_BIT,
                    resources = emptyList()
                ),
                ShaderStage(
                    id = 702L,
                    entryPoint = "main",
                    stage = VkShaderStageFlagBits.VK_SHADER_STAGE_FRAGMENT_BIT,
                    resources = emptyList()
                )
            )

            // Turns depth testing, depth writes, stencil and depth bounds all off, so fragments
            // pass this stage untouched. The compare ops are still set to ALWAYS and both stencil
            // faces to KEEP with full 0xFF masks, so a reader that looks at these fields
            // regardless of the enable flags still sees defined values. The 0 to 1 depth bounds
            // span the whole depth range and match the viewport depth range set below.
            val depthStencilState = VkPipelineDepthStencilStateCreateInfo(
                depthTestEnable = VkBool32.VK_FALSE,
                depthWriteEnable = VkBool32.VK_FALSE,
                depthCompareOp = VkCompareOp.VK_COMPARE_OP_ALWAYS,
                stencilTestEnable = VkBool32.VK_FALSE,
                depthBoundsTestEnable = VkBool32.VK_FALSE,
                front = VkStencilOpState(
                    failOp = VkStencilOp.VK_STENCIL_OP_KEEP,
                    passOp = VkStencilOp.VK_STENCIL_OP_KEEP,
                    depthFailOp = VkStencilOp.VK_STENCIL_OP_KEEP,
                    compareOp = VkCompareOp.VK_COMPARE_OP_ALWAYS,
                    compareMask = 0xFF,
                    writeMask = 0xFF,
                    reference = 0
                ),
                back = VkStencilOpState(
                    failOp = VkStencilOp.VK_STENCIL_OP_KEEP,
                    passOp = VkStencilOp.VK_STENCIL_OP_KEEP,
                    depthFailOp = VkStencilOp.VK_STENCIL_OP_KEEP,
                    compareOp = VkCompareOp.VK_COMPARE_OP_ALWAYS,
                    compareMask = 0xFF,
                    writeMask = 0xFF,
                    reference = 0
                ),
                minDepthBounds = 0f,
                maxDepthBounds = 1f
            )

            // Rasterizes with one sample and leaves sample shading, alpha-to-coverage and
            // alpha-to-one off, matching the one-sample color attachment of the render pass below.
            // The sample mask list is empty, and minSampleShading is 0 because per-sample shading
            // is disabled anyway.
            val multisampleState = VkPipelineMultisampleStateCreateInfo(
                rasterizationSamples = VkSampleCountFlagBits.VK_SAMPLE_COUNT_1_BIT,
                sampleShadingEnable = VkBool32.VK_FALSE,
                minSampleShading = 0f,
                sampleMask = emptyList(),
                alphaToCoverageEnable = VkBool32.VK_FALSE,
                alphaToOneEnable = VkBool32.VK_FALSE
            )

            // Only viewport and scissor are dynamic here, and both cover the full 1080 by 2400
            // target from origin 0,0, the viewport mapping depth to 0..1. The same size appears in
            // the render area, the framebuffer and the image below. If the target size changes,
            // all of these must change together, or the draw would be clipped or leave part of the
            // target uncovered.
            val dynamicStates = listOf(
                DynamicState.Viewport(
                    listOf(VkViewport(0f, 0f, 1080f, 2400f, 0f, 1f))
                ),
                DynamicState.Scissor(
                    listOf(VkRect2D(VkOffset2D(0, 0), VkExtent2D(1080, 2400)))
                )
            )

            // Assembles the primary state. Setting secondaryCommandBufferExecution, indexBinding
            // and tessellationState to null makes this a direct, non-indexed draw with no
            // tessellation state, and the push constant list is empty. The pipeline's VertexShader
            // 701 and FragmentShader 702 point at the ShaderStage entries with the same ids, and
            // neither binds any descriptor. The render pass clears its one R8G8B8A8_SRGB
            // attachment on load, stores it, ignores stencil and moves it from UNDEFINED to
            // PRESENT_SRC_KHR, so earlier contents are discarded and the result is left in the
            // present layout.
            return DrawState(
                drawApiEvent = drawApiEvent,
                drawStateId = 1001L,
                secondaryCommandBufferExecution = null,
                drawParameters = drawParameters,
                graphicsPipeline = graphicsPipeline,
                vertexBindings = vertexBindings,
                indexBinding = null,
                shaderStages = shaderStages,
                pushConstantRanges = emptyList(),
                depthStencilState = depthStencilState,
                multisampleState = multisampleState,
                tessellationState = null,
                dynamicStates = dynamicStates,
                renderPass = RenderPass(
                    id = 801L,
                    renderArea = RenderArea(0, 0, 1080, 2400),
                    attachments = listOf(
                        Attachment(
                            flags = Flags(0),
                            format = VkFormat.VK_FORMAT_R8G8B8A8_SRGB,
                            samples = VkSampleCountFlagBits.VK_SAMPLE_COUNT_1_BIT,
                            loadOp = VkAttachmentLoadOp.VK_ATTACHMENT_LOAD_OP_CLEAR,
                            storeOp = VkAttachmentStoreOp.VK_ATTACHMENT_STORE_OP_STORE,
                            stencilLoadOp = VkAttachmentLoadOp.VK_ATTACHMENT_LOAD_OP_DONT_CARE,
                            stencilStoreOp = VkAttachmentStoreOp.VK_ATTACHMENT_STORE_OP_DONT_CARE,
                            initialLayout = VkImageLayout.VK_IMAGE_LAYOUT_UNDEFINED,
                            finalLayout = VkImageLayout.VK_IMAGE_LAYOUT_PRESENT_SRC_KHR
                        )
                    )
                ),
                framebuffer = Framebuffer(
                    id = 901L,
                    width = 1080,
                    height = 2400,
                    layers = 1,
                    attachments = listOf(
                        ImageView(
                            id = 951L,
                            image = Image(961L, 1080, 2400, 1),
                            mipLevels = 1,
                            format = VkFormat.VK_FORMAT_R8G8B8A8_SRGB,
                            components = ComponentMapping(
                                r = VkComponentSwizzle.VK_COMPONENT_SWIZZLE_IDENTITY,
                                g = VkComponentSwizzle.VK_COMPONENT_SWIZZLE_IDENTITY,
                                b = VkComponentSwizzle.VK_COMPONENT_SWIZZLE_IDENTITY,
                                a = VkComponentSwizzle.VK_COMPONENT_SWIZZLE_IDENTITY
                            ),
                            subresourceRange = SubresourceRange(1, 0, 1, 0, 1)
                        )
                    )
                )
            )
        }

        /**
         * Creates a stub DrawState for secondary command buffer execution.
         */
        private fun secondaryDrawState(secondaryExecutionEvent: Int, drawApiEvent: Int): DrawState {
            // Pairs the caller's secondary execution event with the fixed id 2001, and the pair is
            // stored in the returned state while drawApiEvent passes straight through. The draw
            // below is indexed: 6 indices from index 0 with vertex offset 0 and one instance,
            // which with the triangle-list topology is two triangles. Binding 0 has a 16-byte
            // stride holding two 2-float attributes at offsets 0 and 8, so 8 + 2 × 4 = 16 fills
            // the stride exactly. As in the primary builder, colorWriteMask ORs together every
            // VkColorComponentFlagBits value, starting from 0.
            val execution = DrawState.SecondaryCommandBufferExecution(
                secondaryExecutionEvent,
                2001L
            )

            // Draw parameters for the indexed draw call
            val drawParameters = DrawParameters.DrawIndexed(
                indexCount = 6,
                instanceCount = 1,
                firstIndex = 0,
                vertexOffset = 0,
                firstInstance = 0
            )

            // Create the complete graphics pipeline for secondary execution
            val graphicsPipeline = GraphicsPipeline(
                id = 502L,
                stages = listOf<GraphicsPipelineStage>(
                    // Vertex Input stage with different configuration
                    VertexInput(
                        bindings = listOf(
                            VertexInputAttribute(
                                binding = 0,
                                stride = 16,
                                inputRate = VkVertexInputRate.VK_VERTEX_INPUT_RATE_VERTEX,
                                location = 0,
                                format = VkFormat.VK_FORMAT_R32G32_SFLOAT,
                                offset = 0
                            ),
                            VertexInputAttribute(
                                binding = 0,
                                stride = 16,
                                inputRate = VkVertexInputRate.VK_VERTEX_INPUT_RATE_VERTEX,
                                location = 1,
                                format = VkFormat.VK_FORMAT_R32G32_SFLOAT,
                                offset = 8
                            )
                        ),
                        topology = VkPrimitiveTopology.VK_PRIMITIVE_TOPOLOGY_TRIANGLE_LIST,
                        primitiveRestartEnable = VkBool32.VK_FALSE
                    ),

                    // Vertex Shader stage
                    VertexShader(703L, "main"),

                    // Rasterization stage without culling
                    Rasterize(
                        tessellationShaders = null,
                        settings = DrawSettings(
                            polygonMode = VkPolygonMode.VK_POLYGON_MODE_FILL,
                            cullMode = VkCullModeFlagBits.VK_CULL_MODE_NONE.toFlags(),
                            frontFace = VkFrontFace.VK_FRONT_FACE_COUNTER_CLOCKWISE,
                            lineWidth = 1.0f
                        )
                    ),

                    // Fragment Shader stage
                    FragmentShader(704L, "main"),

                    // Color Blending stage with blending enabled
                    ColorBlending(
                        state = ColorBlendState(10, null, 0f, 0f, 0f, 0f),
                        attachments = listOf(
                            VkPipelineColorBlendAttachmentState(
                                blendEnable = VkBool32.VK_TRUE,
                                srcColorBlendFactor = VkBlendFactor.VK_BLEND_FACTOR_SRC_ALPHA,
                                dstColorBlendFactor = VkBlendFactor.VK_BLEND_FACTOR_ONE_MINUS_SRC_ALPHA,
                                colorBlendOp = VkBlendOp.VK_BLEND_OP_ADD,
                                srcAlphaBlendFactor = VkBlendFactor.VK_BLEND_FACTOR_ONE,
                                dstAlphaBlendFactor = VkBlendFactor.VK_BLEND_FACTOR_ZERO,
                                alphaBlendOp = VkBlendOp.VK_BLEND_OP_ADD,
                                // All color components enabled
                                colorWriteMask = Flags<VkColorComponentFlagBits>(
                                    VkColorComponentFlagBits.entries.fold(0) { mask, bit -> mask or bit.value }
                                )
                            )
                        )
                    )
                )
            )

            // Vertex buffer bindings
            val vertexBindings = VertexBindings(
                bindings = listOf(
                    VertexBindings.Binding(
                        buffer = Buffer(602L, 2048L),
                        offset = 0L
                    )
                )
            )

            // Create index binding
            val indexBinding = IndexBinding(
                buffer = Buffer(603L, 1024L),
                offset = 0L,
                size = 1024L,
                indexType = VkIndexType.VK_INDEX_TYPE_UINT16
            )

            // Shader stages used by the draw, the vertex stage with a uniform buffer
            val shaderStages = listOf(
                ShaderStage(
                    id = 703L,
                    entryPoint = "main",
                    stage = VkShaderStageFlagBits.VK_SHADER_STAGE_VERTEX_BIT,
                    resources = listOf(
                        BoundDescriptorSet(
                            setIndex = 0,
                            allocatorId = 750L,
                            descriptorSetId = 760L,
                            dynamicOffsets = emptyList(),
                            bindings = listOf(
                                DescriptorBinding.UniformBuffer(
                                    binding = 0,
                                    arrayElement = 0,
                                    descriptorType = VkDescriptorType.VK_DESCRIPTOR_TYPE_UNIFORM_BUFFER,
                                    bufferId = 604L,
                                    offset = 0L,
                                    size = 256L
                                )
                            )
                        )
                    )
                ),
                ShaderStage(
                    id = 704L,
                    entryPoint = "main",
                    stage = VkShaderStageFlagBits.VK_SHADER_STAGE_FRAGMENT_BIT,
                    resources = emptyList()
                )
            )

            // 64 bytes of push constants for the vertex stage
            val pushConstantRanges = listOf(
                BoundPushConstantRange(
                    VkShaderStageFlagBits.VK_SHADER_STAGE_VERTEX_BIT.value,
                    0,
                    64,
                    ByteArray(64)
                )
            )

            // Unlike the primary state, every test is on here. A fragment passes depth when its
            // depth is less than or equal to the stored value, and it then writes its own depth.
            // The depth bounds test keeps only samples whose stored depth lies in 0.1..0.9, the
            // same range that DynamicState.DepthBounds sets below. Front faces pass stencil only
            // where the stored value equals reference 0 under mask 0xFF, and they increment it
            // with clamping on a full pass. Back faces always pass and decrement it with clamping.
            // Because this pipeline culls nothing, both faces reach these rules.
            val depthStencilState = VkPipelineDepthStencilStateCreateInfo(
                depthTestEnable = VkBool32.VK_TRUE,
                depthWriteEnable = VkBool32.VK_TRUE,
                depthCompareOp = VkCompareOp.VK_COMPARE_OP_LESS_OR_EQUAL,
                stencilTestEnable = VkBool32.VK_TRUE,
                depthBoundsTestEnable = VkBool32.VK_TRUE,
                front = VkStencilOpState(
                    failOp = VkStencilOp.VK_STENCIL_OP_KEEP,
                    passOp = VkStencilOp.VK_STENCIL_OP_INCREMENT_AND_CLAMP,
                    depthFailOp = VkStencilOp.VK_STENCIL_OP_KEEP,
                    compareOp = VkCompareOp.VK_COMPARE_OP_EQUAL,
                    compareMask = 0xFF,
                    writeMask = 0xFF,
                    reference = 0
                ),
                back = VkStencilOpState(
                    failOp = VkStencilOp.VK_STENCIL_OP_KEEP,
                    passOp = VkStencilOp.VK_STENCIL_OP_DECREMENT_AND_CLAMP,
                    depthFailOp = VkStencilOp.VK_STENCIL_OP_KEEP,
                    compareOp = VkCompareOp.VK_COMPARE_OP_ALWAYS,
                    compareMask = 0xFF,
                    writeMask = 0xFF,
                    reference = 0
                ),
                minDepthBounds = 0.1f,
                maxDepthBounds = 0.9f
            )

            // Rasterizes with 4 samples and shades at least half of them per fragment:
            // minSampleShading 0.5 × 4 = 2 samples. The sample mask 0b1111 has one bit per sample,
            // and all four are set, so no sample is masked off. Alpha-to-coverage turns the
            // fragment's alpha into a coverage mask that is combined with the other coverage,
            // while alpha-to-one stays off.
            val multisampleState = VkPipelineMultisampleStateCreateInfo(
                rasterizationSamples = VkSampleCountFlagBits.VK_SAMPLE_COUNT_4_BIT,
                sampleShadingEnable = VkBool32.VK_TRUE,
                minSampleShading = 0.5f,
                sampleMask = listOf(0b1111),
                alphaToCoverageEnable = VkBool32.VK_TRUE,
                alphaToOneEnable = VkBool32.VK_FALSE
            )

            // Sets 3 control points per patch, and only the secondary builder supplies a
            // tessellation state; the primary one passes null.
            val tessellationState = VkPipelineTessellationStateCreateInfo(
                patchControlPoints = 3
            )

            // Six dynamic states replace their pipeline values at draw time. Viewport and scissor
            // cover 1920 by 1080, matching the render area, framebuffer and image, and line width
            // stays 1.0 as in the rasterization settings. The depth bias is 1.25 × r + 1.75 × m,
            // where r is the smallest resolvable depth step and m the polygon's depth slope; a
            // clamp of 0 means no clamping. The blend factors above do not read the blend
            // constants. Color becomes src × srcAlpha + dst × (1 − srcAlpha), so src 0 at alpha
            // 0.25 over dst 1.0 gives 0.75.
            val dynamicStates = listOf(
                DynamicState.Viewport(
                    listOf(VkViewport(0f, 0f, 1920f, 1080f, 0f, 1f))
                ),
                DynamicState.Scissor(
                    listOf(VkRect2D(VkOffset2D(0, 0), VkExtent2D(1920, 1080)))
                ),
                DynamicState.LineWidth(1.0f),
                DynamicState.DepthBias(
                    constantFactor = 1.25f,
                    clamp = 0.0f,
                    slopeFactor = 1.75f
                ),
                DynamicState.BlendConstants(0.5f, 0.5f, 0.5f, 1.0f),
                DynamicState.DepthBounds(
                    minBounds = 0.1f,
                    maxBounds = 0.9f
                )
            )

            // Assembles the secondary state with every optional part filled in. The index binding
            // reads UINT16 indices from offset 0 of a 1024-byte range, room for 1024 / 2 = 512
            // indices, of which the 6-index draw uses the first 12 bytes. Vertex ShaderStage 703
            // binds set index 0 (descriptor set 760 from allocator 750), whose binding 0 is the
            // 256-byte uniform buffer 604 at offset 0. The push constant range gives the vertex
            // stage bytes 0..64 as a zero-filled 64-byte array and passes the stage as its raw
            // flag value. The render pass leaves its attachment in COLOR_ATTACHMENT_OPTIMAL rather
            // than a present layout.
            return DrawState(
                drawApiEvent = drawApiEvent,
                drawStateId = 1001L,
                secondaryCommandBufferExecution = execution,
                drawParameters = drawParameters,
                graphicsPipeline = graphicsPipeline,
                vertexBindings = vertexBindings,
                indexBinding = indexBinding,
                shaderStages = shaderStages,
                pushConstantRanges = pushConstantRanges,
                depthStencilState = depthStencilState,
                multisampleState = multisampleState,
                tessellationState = tessellationState,
                dynamicStates = dynamicStates,
                renderPass = RenderPass(
                    id = 802L,
                    renderArea = RenderArea(0, 0, 1920, 1080),
                    attachments = listOf(
                        Attachment(
                            flags = Flags(0),
                            format = VkFormat.VK_FORMAT_B8G8R8A8_UNORM,
                            samples = VkSampleCountFlagBits.VK_SAMPLE_COUNT_1_BIT,
                            loadOp = VkAttachmentLoadOp.VK_ATTACHMENT_LOAD_OP_CLEAR,
                            storeOp = VkAttachmentStoreOp.VK_ATTACHMENT_STORE_OP_STORE,
                            stencilLoadOp = VkAttachmentLoadOp.VK_ATTACHMENT_LOAD_OP_DONT_CARE,
                            stencilStoreOp = VkAttachmentStoreOp.VK_ATTACHMENT_STORE_OP_DONT_CARE,
                            initialLayout = VkImageLayout.VK_IMAGE_LAYOUT_UNDEFINED,
                            finalLayout = VkImageLayout.VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL
                        )
                    )
                ),
                framebuffer = Framebuffer(
                    id = 902L,
                    width = 1920,
                    height = 1080,
                    layers = 1,
                    attachments = listOf(
                        ImageView(
                            id = 952L,
                            image = Image(962L, 1920, 1080, 1),
                            mipLevels = 1,
                            format = VkFormat.VK_FORMAT_B8G8R8A8_UNORM,
                            components = ComponentMapping(
                                r = VkComponentSwizzle.VK_COMPONENT_SWIZZLE_IDENTITY,
                                g = VkComponentSwizzle.VK_COMPONENT_SWIZZLE_IDENTITY,
                                b = VkComponentSwizzle.VK_COMPONENT_SWIZZLE_IDENTITY,
                                a = VkComponentSwizzle.VK_COMPONENT_SWIZZLE_IDENTITY
                            ),
                            subresourceRange = SubresourceRange(1, 0, 1, 0, 1)
                        )
                    )
                )
            )
        }
    }

    /**
     * Returns the primary stub for any event number and builds a new DrawState on each call. The
     * argument only ends up as the result's drawApiEvent; nothing else depends on it.
     */
    override suspend fun get(drawApiEvent: Int): DrawState {
        // The builder is plain synchronous code, so this suspend function finishes without ever
        // suspending the caller's coroutine.
        return primaryDrawState(drawApiEvent)
    }

    /**
     * Returns the secondary stub for any pair of event numbers, again building a new object graph
     * per call.
     */
    override suspend fun get(secondaryExecutionEvent: Int, drawApiEvent: Int): DrawState {
        // Order matters here. The first Int becomes the execution's secondaryExecutionEvent and
        // the second the draw's drawApiEvent, and since both are Int the compiler cannot catch a
        // swapped pair at the call site.
        return secondaryDrawState(secondaryExecutionEvent, drawApiEvent)
    }
}
