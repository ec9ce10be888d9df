// Stand-in for the perfetto-gpu-counters program, which is not rebuilt here: writes the GPU counter descriptor
// of a stand-in trace (see perfetto.traceprocessor.StandInTrace) as a GpuCounterDescriptor message.
// perfetto-gpu-counters --input=<trace> --output=<descriptor.pb>
package perfetto.tools

import java.io.File
import kotlin.system.exitProcess
import perfetto.protos.GpuCounterDescriptorOuterClass.GpuCounterDescriptor
import perfetto.protos.GpuCounterDescriptorOuterClass.GpuCounterDescriptor.GpuCounterGroup
import perfetto.protos.GpuCounterDescriptorOuterClass.GpuCounterDescriptor.GpuCounterSpec
import perfetto.protos.GpuCounterDescriptorOuterClass.GpuCounterDescriptor.MeasureUnit
import perfetto.traceprocessor.TraceProcessor

fun main(args: Array<String>) {
  val options = args.filter { it.startsWith("--") && "=" in it }.associate { it.removePrefix("--").substringBefore("=") to it.substringAfter("=") }
  val input = options["input"]?.let(::File)
  val output = options["output"]?.let(::File)
  if (input == null || output == null) {
    System.err.println("usage: perfetto-gpu-counters --input=<trace> --output=<descriptor.pb>")
    exitProcess(2)
  }
  try {
    val rows =
      TraceProcessor.open(input).use {
        it.query(
          "SELECT counter_id, name, description, numerator_units, denominator_units, groups FROM gpu_counter_descriptor ORDER BY counter_id"
        ).rows
      }
    fun names(cell: Any?) = (cell as String?).orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
    val descriptor = GpuCounterDescriptor.newBuilder()
    for (row in rows) {
      val spec =
        GpuCounterSpec.newBuilder()
          .setCounterId((row[0] as Long).toInt())
          .setName(row[1] as String? ?: "")
          .setDescription(row[2] as String? ?: "")
      names(row[3]).forEach { spec.addNumeratorUnits(MeasureUnit.valueOf(it)) }
      names(row[4]).forEach { spec.addDenominatorUnits(MeasureUnit.valueOf(it)) }
      names(row[5]).forEach { spec.addGroups(GpuCounterGroup.valueOf(it)) }
      descriptor.addSpecs(spec.build())
    }
    output.writeBytes(descriptor.build().toByteArray())
  } catch (e: Exception) {
    System.err.println("perfetto-gpu-counters: ${e.message}")
    exitProcess(1)
  }
}
