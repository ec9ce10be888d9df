package com.google.sherlock.frame.tools

import com.android.tools.sherlock.common.system.utils.SherlockPathManager
import java.io.File
import java.io.FileNotFoundException
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Utility which wraps around the use of [Tools]'s Spirv-Cross binary tool. */
object SpirvCross {

    /**
     * Resolved once, on first use, and shared by all three conversions. A source checkout uses the
     * per-OS prebuilt; an installed build uses the copy under the plugins path.
     */
    private val crossTool: File by lazy {
        if (SherlockPathManager.isRunningFromSources()) {
            SherlockPathManager.resolvePathFromSourcesRoot(
                    "prebuilts/tools/sherlock/SPIRV-Cross/${SherlockPathManager.getOsDirName()}/spirv-cross",
            )
        } else {
            Path.of(
                    SherlockPathManager.getPluginsPath(),
                    "android-performance-analyzer/bin/SPIRV-Cross/spirv-cross",
            )
        }.toFile()
    }

    /**
     * Calls SPIRV-Cross to output GLSL-generated vertex and fragment shaders given a SPIR-V input
     * file.
     */
    suspend fun glsl(shaderDir: File, sourceFile: File): File = withContext(Dispatchers.IO) {
        // A missing input fails with its name before any directory is created or earlier output is
        // deleted.
        if (!sourceFile.exists()) {
            throw FileNotFoundException(sourceFile.name)
        }
        // The output is named after the input's stem, e.g. "frag.spv" becomes "frag.glsl". Inputs
        // differing only in extension write the same file.
        val output = shaderDir.resolve(sourceFile.nameWithoutExtension + ".glsl")
        output.parentFile.mkdirs()
        // Removes the result of an earlier run, so that file cannot be mistaken for this run's
        // output.
        output.delete()

        Tools.run(crossTool, arrayOf("--vulkan-semantics", sourceFile.absolutePath, "--output", output.absolutePath))
        return@withContext output
    }

    /**
     * Calls SPIRV-Cross to output HLSL-generated vertex and fragment shaders given a SPIR-V input
     * file.
     */
    suspend fun hlsl(shaderDir: File, sourceFile: File): File = withContext(Dispatchers.IO) {
        if (!sourceFile.exists()) {
            throw FileNotFoundException(sourceFile.name)
        }
        val output = shaderDir.resolve(sourceFile.nameWithoutExtension + ".hlsl")
        output.parentFile.mkdirs()
        output.delete()

        Tools.run(crossTool, arrayOf(
                sourceFile.absolutePath, "--hlsl", "--shader-model", "50", "--output", output.absolutePath))
        return@withContext output
    }

    /**
     * Calls SPIRV-Cross to output Metal-generated vertex and fragment shaders given a SPIR-V input
     * file.
     */
    suspend fun metal(shaderDir: File, sourceFile: File): File = withContext(Dispatchers.IO) {
        if (!sourceFile.exists()) {
            throw FileNotFoundException(sourceFile.name)
        }
        // Metal output uses the ".msl" extension, e.g. "frag.spv" becomes "frag.msl".
        val output = shaderDir.resolve(sourceFile.nameWithoutExtension + ".msl")
        output.parentFile.mkdirs()
        output.delete()

        Tools.run(crossTool, arrayOf(
                sourceFile.absolutePath, "--msl", "--output", output.absolutePath))
        return@withContext output
    }
}
