package com.google.sherlock.frame.tools

import com.intellij.util.io.awaitExit
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object Tools {
  /**
   * Executes a [tool] with its [arguments][args].
   *
   * @throws MissingToolException if the [tool] does not exist.
   * @throws ToolFailedException if the [tool] execution returned with a non-zero exit code.
   */
  suspend fun run(tool: File, args: List<String>) {
    // The file check and the blocking process I/O run on the IO dispatcher so the calling thread
    // is not held.
    withContext(Dispatchers.IO) {
      if (!tool.exists()) throw MissingToolException(tool)
      val process =
        ProcessBuilder(listOf(tool.absolutePath) + args)
          .redirectOutput(ProcessBuilder.Redirect.DISCARD)
          .start()
      // Closing stdin signals end of input, so a tool that reads from it does not wait forever.
      process.outputStream.close()
      // stderr is drained before waiting for exit, so a full error pipe cannot stall the tool.
      val processError = process.errorReader().readText()
      val exit = process.awaitExit()
      if (exit != 0) {
        throw ToolFailedException(tool, processError)
      }
    }
  }

  /**
   * Executes a [tool] with its [arguments][args].
   *
   * @throws MissingToolException if the [tool] does not exist.
   * @throws ToolFailedException if the [tool] execution returned with a non-zero exit code.
   */
  suspend fun run(tool: File, args: Array<String>) = run(tool, args.toList())
}
