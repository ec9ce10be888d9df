/*
 * Turns a shader module's file into readable text in one of several formats. readText uses
 * findShaderFile to locate the file, passes it to a disassembler or cross-compiler tool that
 * writes its output into the input file's directory, and then reads back the file the tool
 * returns. All of this runs on the IO dispatcher. Errors are caught and returned as message text,
 * so callers get a string rather than an exception.
 */
package com.google.sherlock.frame.data.shaders

import com.google.sherlock.frame.tools.SpirvCross
import com.google.sherlock.frame.tools.SpirvTools
import com.google.sherlock.frame.tools.ToolFailedException
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShaderSet(private val shaderFiles: List<File> = emptyList()) {

    /**
     * Example: shaderModule 42 with GLSL looks for a file named sh42, cross-compiles it into that
     * file's directory and returns the text of the output.
     */
    suspend fun readText(shaderModule: Long, format: ShaderFormat) =
        withContext(Dispatchers.IO) {
            try {
                val spvFile = findShaderFile(shaderModule)
                val outputDir = spvFile.parentFile!!
                when (format) {
                    ShaderFormat.SPIRV -> SpirvTools.disassemble(outputDir, spvFile)
                    ShaderFormat.GLSL -> SpirvCross.glsl(outputDir, spvFile)
                    ShaderFormat.HLSL -> SpirvCross.hlsl(outputDir, spvFile)
                    ShaderFormat.METAL -> SpirvCross.metal(outputDir, spvFile)
                }.readText()
            } catch (exception: Exception) {
                // A missing module yields "File not found: sh42", because the exception carries
                // the name that was looked up. Tool failures return the tool's own error text, and
                // any other exception gives a fixed message.
                when (exception) {
                    is FileNotFoundException -> "File not found: ${exception.message}"
                    is ToolFailedException -> exception.errorMessage
                    else -> "Unsupported error."
                }
            }
        }

    /**
     * Matches on the name without its extension, so both sh42.spv and sh42 match. Listed files
     * that no longer exist are skipped. Zero matches and several matches both throw, since
     * singleOrNull returns null in either case.
     */
    private suspend fun findShaderFile(shaderModule: Long): File {
        val filename = "sh$shaderModule"
        return shaderFiles
            .filter { it.nameWithoutExtension == filename && it.exists() }
            .singleOrNull()
            ?: throw FileNotFoundException(filename)
    }
}
