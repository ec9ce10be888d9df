/*
 * Lists the shader text formats and maps each one to its tab label; the when has no else branch,
 * so a new constant needs a label.
 */
package com.google.sherlock.frame.data.shaders

/** The text formats a shader module can be shown in. */
enum class ShaderFormat {
  /** SPIR-V disassembly. */
  SPIRV,
  GLSL,
  HLSL,
  /** Metal Shading Language. */
  METAL;

  /** The name a format tab shows. */
  fun getDisplayName(): String =
    when (this) {
      SPIRV -> "SPIR-V"
      GLSL -> "GLSL"
      HLSL -> "HLSL"
      METAL -> "Metal"
    }
}
