/*
 * Turns a binary SPIR-V shader file into a text disassembly by running the spirv-dis executable
 * through Tools.run on the IO dispatcher. The executable path is resolved once, on first use: from
 * the sources tree when running from sources, otherwise from the plugins directory.
 */
package com.google.sherlock.frame.tools

import com.android.tools.sherlock.common.system.utils.SherlockPathManager
import java.io.File
import java.io.FileNotFoundException
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Utility which wraps around the use of [Tools]'s Spirv-Tools binary tool. */
object SpirvTools {

    private val disTool: File by lazy {
        if (SherlockPathManager.isRunningFromSources()) {
            SherlockPathManager.resolvePathFromSourcesRoot(
                    "prebuilts/tools/sherlock/SPIRV-Tools/${SherlockPathManager.getOsDirName()}/spirv-dis",
            )
        } else {
            Path.of(
                    SherlockPathManager.getPluginsPath(),
                    "android-performance-analyzer/bin/SPIRV-Tools/spirv-dis",
            )
        }.toFile()
    }

    /** Calls Spirv-Tools `spirv-dis` on a file and writes its output to disk. */
    suspend fun disassemble(shaderDir: File, sourceFile: File): File = withContext(Dispatchers.IO) {
        if (!sourceFile.exists()) {
            throw FileNotFoundException(sourceFile.name)
        }
        // The output keeps the whole source name and adds ".spv", so "frag.bin" becomes
        // "frag.bin.spv" inside shaderDir.
        val output = shaderDir.resolve(sourceFile.name + ".spv")
        output.delete()
        output.parentFile.mkdirs()

        Tools.run(disTool, arrayOf(sourceFile.absolutePath, "-o", output.absolutePath))
        return@withContext output
    }
}
