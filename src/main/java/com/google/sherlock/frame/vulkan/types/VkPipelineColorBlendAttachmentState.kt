package com.google.sherlock.frame.vulkan.types

import com.google.sherlock.frame.vulkan.enums.VkBlendFactor
import com.google.sherlock.frame.vulkan.enums.VkBlendOp
import com.google.sherlock.frame.vulkan.enums.VkBool32
import com.google.sherlock.frame.vulkan.flags.Flags
import com.google.sherlock.frame.vulkan.flags.VkColorComponentFlagBits

/**
 * Structure specifying a pipeline color blend attachment state
 */
data class VkPipelineColorBlendAttachmentState(
  /**
   * Controls whether blending is enabled for the corresponding color attachment.
   * If blending is not enabled, the source fragment's color for that attachment
   * is passed through unmodified.
   */
  val blendEnable: VkBool32,
  /**
   * Selects which blend factor is used to determine the source factors `Sr`,`Sg`,`Sb`.
   * For more information related to source and destination color blending factors,
   * see "Blending" in the Vulkan Specification.
   */
  val srcColorBlendFactor: VkBlendFactor,
  /**
   * Selects which blend factor is used to determine the destination factors
   * `Dr`,`Dg`,`Db`.
   * For more information related to source and destination color blending factors,
   * see "Blending" in the Vulkan Specification.
   */
  val dstColorBlendFactor: VkBlendFactor,
  /**
   * Selects which blend operation is used to calculate the RGB values to write to
   * the color attachment.
   */
  val colorBlendOp: VkBlendOp,
  /**
   * Selects which blend factor is used to determine the source factor `Sa`.
   */
  val srcAlphaBlendFactor: VkBlendFactor,
  /**
   * Selects which blend factor is used to determine the destination factor `Da`.
   */
  val dstAlphaBlendFactor: VkBlendFactor,
  /**
   * Selects which blend operation is used to calculate the alpha values to write to
   * the color attachment.
   */
  val alphaBlendOp: VkBlendOp,
  /**
   * A bitmask of VkColorComponentFlagBits specifying which of the R, G, B,
   * and/or A components are enabled for writing, as described for the
   * Color Write Mask.
   */
  val colorWriteMask: Flags<VkColorComponentFlagBits>
) {
  /**
   * The state as a pipeline's attachment blend-state row stores it: the [attachment]'s number and
   * the raw [colorWriteMask]. The number is the state's place in the pipeline's list, so it is not kept.
   */
  constructor(
    attachment: Int,
    blendEnable: VkBool32,
    srcColorBlendFactor: VkBlendFactor,
    dstColorBlendFactor: VkBlendFactor,
    colorBlendOp: VkBlendOp,
    srcAlphaBlendFactor: VkBlendFactor,
    dstAlphaBlendFactor: VkBlendFactor,
    alphaBlendOp: VkBlendOp,
    colorWriteMask: Int,
  ) : this(
    blendEnable, srcColorBlendFactor, dstColorBlendFactor, colorBlendOp,
    srcAlphaBlendFactor, dstAlphaBlendFactor, alphaBlendOp, Flags(colorWriteMask),
  )
}
