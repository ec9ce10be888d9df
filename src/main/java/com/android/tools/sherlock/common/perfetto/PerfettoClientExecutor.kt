/*
 * Gives a caller scoped access to one trace: a new Client loads the file on the IO dispatcher, the
 * block runs with that client and capture, and the client is then closed.
 */
package com.android.tools.sherlock.common.perfetto

import com.android.tools.sherlock.common.system.server.Client
import com.google.gapid.proto.service.path.Path
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs queries on one trace file through a [Client] of its own. */
object PerfettoClientExecutor {
  /** Loads [perfettoFilename], runs [block] with the client and the loaded capture, then unloads it. */
  suspend fun <T> run(perfettoFilename: String, block: suspend (Client, Path.Capture) -> T): T {
    val client = Client()
    try {
      val capture = withContext(Dispatchers.IO) { client.loadCapture(File(perfettoFilename)) }
      return block(client, capture)
    } finally {
      // Runs whether loading, the block or neither throws, so the client never outlives the call.
      client.close()
    }
  }
}
