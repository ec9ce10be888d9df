package com.google.sherlock.frame.tools

import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * This helper object assists with interacting with gfxrecon commands for
 * analyzing captures.
 */
object GfxrTools {
    private val toolFiles = GfxrToolPaths()

    /**
     * Convert the .gfxr capture to a JSON file.
     */
    suspend fun convertToJson(
        gfxr: File,
        json: File,
    ) = withContext(Dispatchers.IO) {
        val convertJsonTool = toolFiles.convertToJson.value

        when {
            !gfxr.exists() -> throw FileNotFoundException(gfxr.name)
            !convertJsonTool.exists() -> throw FileNotFoundException(convertJsonTool.name)
        }

        // Deleting first means the check after the run cannot be passed by a JSON file left from
        // an earlier conversion.
        json.delete()
        Tools.run(
            convertJsonTool,
            listOf("--format", "jsonl",
            "--include-binaries",
            "--output", json.absolutePath,
            gfxr.absolutePath)
        )

        if (!json.exists()) {
            throw ToolFailedException(convertJsonTool, "Failed to create JSON capture ${json.name}")
        }
    }

    /**
     * Create a temporary SQLite3 database from the provided gfxr and execute the block
     * of code with the database available.
     *
     * The temporary database will be deleted after the block completes.
     */
    suspend fun convertToSql(
        capture: File,
        block: suspend (File) -> Unit
    ) = withContext(Dispatchers.IO) {
        if (!capture.exists()) throw FileNotFoundException(capture.absolutePath)
        val convertSqlTool = toolFiles.convertToSql.value
        if (!convertSqlTool.exists()) {
            throw FileNotFoundException(convertSqlTool.name)
        }

        // File.createTempFile rejects prefixes shorter than three characters, so short names are
        // padded, for example "ab" becomes "ab_".
        val tempCapture = File.createTempFile(
            capture.nameWithoutExtension.padEnd(3, '_'),
            ".gfxr"
        )

        val tempDatabase = File("${tempCapture.absolutePath}.sqlite3")
        try {
            // Overwrite must be true because createTempFile has already created the empty target
            // file.
            capture.copyTo(tempCapture, true)
            Tools.run(
                convertSqlTool,
                listOf(tempCapture.absolutePath),
            )

            if (!tempDatabase.exists()) {
                throw ToolFailedException(convertSqlTool, "Failed to create ${capture.name} database.")
            }

            block(tempDatabase)
        } finally {
            tempDatabase.delete()
            tempCapture.delete()
        }
    }

    /**
     * Extract the shaders from the capture, using the provided directory to store the
     * result. If the directory exists, it will be cleared and the capture's shaders
     * will be extracted into the directory.
     */
    suspend fun extractShaders(
        shadersDir: File,
        capture: File
    ): File = withContext(Dispatchers.IO) {
        val extractTool = toolFiles.extract.value

        if (!capture.exists()) {
            throw FileNotFoundException(capture.name)
        }

        // Clearing the directory keeps shaders from earlier extractions out of the result.
        shadersDir.deleteRecursively()
        shadersDir.mkdirs()
        Tools.run(
            extractTool,
            listOf("--dir", shadersDir.absolutePath,
            capture.absolutePath),
        )

        shadersDir
    }
}
