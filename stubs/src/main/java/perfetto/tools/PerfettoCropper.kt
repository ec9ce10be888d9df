// Stand-in for the perfetto-cropper program, which is not rebuilt here: crops a stand-in trace (see
// perfetto.traceprocessor.StandInTrace) to a time window.
// perfetto-cropper --input=<trace> --output=<trace> --start_ns=<ns> --end_ns=<ns>
package perfetto.tools

import java.io.File
import kotlin.system.exitProcess
import perfetto.traceprocessor.StandInTrace
import perfetto.traceprocessor.TraceProcessor

/**
 * Copies the input to the output, then deletes slices that do not overlap [start_ns, end_ns). It
 * also deletes counter samples outside that window, keeping each track's last sample at or before
 * start_ns. Bad arguments exit with 2; failures exit with 1 and delete the output.
 */
fun main(args: Array<String>) {
  val options = args.filter { it.startsWith("--") && "=" in it }.associate { it.removePrefix("--").substringBefore("=") to it.substringAfter("=") }
  val input = options["input"]?.let(::File)
  val output = options["output"]?.let(::File)
  val startNs = options["start_ns"]?.toLongOrNull()
  val endNs = options["end_ns"]?.toLongOrNull()
  if (input == null || output == null || startNs == null || endNs == null || startNs > endNs) {
    System.err.println("usage: perfetto-cropper --input=<trace> --output=<trace> --start_ns=<ns> --end_ns=<ns>")
    exitProcess(2)
  }
  try {
    // Opening checks that the input is a trace.
    TraceProcessor.open(input).close()
    input.copyTo(output, overwrite = true)
    StandInTrace.execute(
      output,
      // Slices are kept when they overlap the window (a slice that only touches it is left out).
      "DELETE FROM slice WHERE ts + dur <= $startNs OR ts >= $endNs",
      "DELETE FROM gpu_slice WHERE ts + dur <= $startNs OR ts >= $endNs",
      // Counter samples are kept inside the window, plus each track's last sample before it (its value at the start).
      "DELETE FROM counter WHERE ts > $endNs OR " +
        "(ts < $startNs AND ts < (SELECT max(c.ts) FROM counter c WHERE c.track_id = counter.track_id AND c.ts <= $startNs))",
    )
  } catch (e: Exception) {
    System.err.println("perfetto-cropper: ${e.message}")
    output.delete()
    exitProcess(1)
  }
}
