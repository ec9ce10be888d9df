package com.google.sherlock.frame.tools

import java.io.File

/** This class holds all file paths that affects GLSL conversion from SPIR-V using spirv-cross. */
data class Glsl(
  /** `.spv` file path from where conversion starts. */
  val sourceFile: File,
  /** Directory to place output `.glsl` file. */
  val outputDir: File,
) {
  /** Path of output `.glsl` file. */
  val outputFile get() = outputDir.resolve(sourceFile.nameWithoutExtension + ".glsl")

  /** List of arguments to pass to invoke `spirv-cross`. */
  val args get() = listOf("--vulkan-semantics", sourceFile.absolutePath, "--output", outputFile.absolutePath)
}
