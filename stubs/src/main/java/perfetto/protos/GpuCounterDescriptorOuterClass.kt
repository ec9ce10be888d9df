// Stand-in for the Perfetto protos (perfetto.protos), the maker's package: the called members only.
package perfetto.protos

import com.google.protobuf.InvalidProtocolBufferException

/**
 * Holds the counter list and each counter's id, name, description, units, groups and default
 * selection. It has none of the other fields of Perfetto's GpuCounterDescriptor and
 * GpuCounterSpec, such as the counter blocks, sampling periods or peak values. When parsing, it
 * drops unknown fields, which protobuf's Java messages keep and write back out.
 */
object GpuCounterDescriptorOuterClass {
  /** The GPU counters a GPU producer offers (field numbers as in Perfetto's gpu_counter_descriptor.proto). */
  data class GpuCounterDescriptor(val specsList: List<GpuCounterSpec>) {
    /** Units of a counter's value (numbers as in gpu_counter_descriptor.proto). */
    enum class MeasureUnit(val number: Int) {
      NONE(0), BIT(1), KILOBIT(2), MEGABIT(3), GIGABIT(4), TERABIT(27), PETABIT(29),
      BYTE(5), KILOBYTE(6), MEGABYTE(7), GIGABYTE(8), TERABYTE(28), PETABYTE(30),
      HERTZ(9), KILOHERTZ(10), MEGAHERTZ(11), GIGAHERTZ(12), TERAHERTZ(31), PETAHERTZ(32),
      NANOSECOND(13), MICROSECOND(14), MILLISECOND(15), SECOND(16), MINUTE(17), HOUR(18),
      VERTEX(19), PIXEL(20), TRIANGLE(21), PRIMITIVE(38), FRAGMENT(39),
      MILLIWATT(22), WATT(23), KILOWATT(24), JOULE(33), VOLT(34), AMPERE(35),
      CELSIUS(36), FAHRENHEIT(37), KELVIN(25), PERCENT(26), INSTRUCTION(40);

      companion object {
        fun forNumber(number: Int): MeasureUnit? = entries.firstOrNull { it.number == number }
      }
    }

    /** The groups a counter belongs to (numbers as in gpu_counter_descriptor.proto). */
    enum class GpuCounterGroup(val number: Int) {
      UNCLASSIFIED(0), SYSTEM(1), VERTICES(2), FRAGMENTS(3), PRIMITIVES(4), MEMORY(5), COMPUTE(6), RAY_TRACING(7);

      companion object {
        fun forNumber(number: Int): GpuCounterGroup? = entries.firstOrNull { it.number == number }
      }
    }

    data class GpuCounterSpec(
      val counterId: Int,
      val name: String,
      val description: String,
      val selectByDefault: Boolean,
      val numeratorUnitsList: List<MeasureUnit> = emptyList(),
      val denominatorUnitsList: List<MeasureUnit> = emptyList(),
      val groupsList: List<GpuCounterGroup> = emptyList(),
    ) {
      val groupsCount: Int
        get() = groupsList.size

      class Builder internal constructor() {
        private var counterId = 0
        private var name = ""
        private var description = ""
        private var selectByDefault = false
        private val numeratorUnits = mutableListOf<MeasureUnit>()
        private val denominatorUnits = mutableListOf<MeasureUnit>()
        private val groups = mutableListOf<GpuCounterGroup>()

        fun setCounterId(value: Int) = apply { counterId = value }

        fun setName(value: String) = apply { name = value }

        fun setDescription(value: String) = apply { description = value }

        fun setSelectByDefault(value: Boolean) = apply { selectByDefault = value }

        fun addNumeratorUnits(value: MeasureUnit) = apply { numeratorUnits += value }

        fun addDenominatorUnits(value: MeasureUnit) = apply { denominatorUnits += value }

        fun addGroups(value: GpuCounterGroup) = apply { groups += value }

        fun build() =
          GpuCounterSpec(counterId, name, description, selectByDefault, numeratorUnits.toList(), denominatorUnits.toList(), groups.toList())
      }

      /**
       * Writes counter_id, name, description and select_by_default even when they are unset or
       * empty, whereas protobuf's proto2 Java messages write only the fields that were set.
       */
      internal fun toByteArray(): ByteArray {
        val writer = ProtoWriter().int(1, counterId.toLong()).string(2, name).string(3, description)
        numeratorUnitsList.forEach { writer.int(7, it.number.toLong()) }
        denominatorUnitsList.forEach { writer.int(8, it.number.toLong()) }
        writer.bool(9, selectByDefault)
        groupsList.forEach { writer.int(10, it.number.toLong()) }
        return writer.toByteArray()
      }

      companion object {
        @JvmStatic fun newBuilder() = Builder()

        internal fun parseFrom(data: ByteArray): GpuCounterSpec {
          val builder = newBuilder()
          readProto(data) { field, varint, bytes ->
            // Repeated enums come one a field or packed into one length-delimited field.
            val numbers = bytes?.let { packed -> readPackedVarints(packed) } ?: listOf(varint)
            when (field) {
              1 -> builder.setCounterId(varint.toInt())
              2 -> builder.setName(String(bytes!!))
              3 -> builder.setDescription(String(bytes!!))
              7 -> numbers.mapNotNull { MeasureUnit.forNumber(it.toInt()) }.forEach { builder.addNumeratorUnits(it) }
              8 -> numbers.mapNotNull { MeasureUnit.forNumber(it.toInt()) }.forEach { builder.addDenominatorUnits(it) }
              9 -> builder.setSelectByDefault(varint != 0L)
              10 -> GpuCounterGroup.entries.firstOrNull { it.number == varint.toInt() }?.let { builder.addGroups(it) }
              10 -> numbers.mapNotNull { GpuCounterGroup.forNumber(it.toInt()) }.forEach { builder.addGroups(it) }
            }
          }
          return builder.build()
        }

        private fun readPackedVarints(data: ByteArray): List<Long> {
          val values = mutableListOf<Long>()
          var result = 0L
          var shift = 0
          for (b in data) {
            result = result or ((b.toInt() and 0x7F).toLong() shl shift)
            if (b.toInt() and 0x80 == 0) {
              values += result
              result = 0L
              shift = 0
            } else {
              shift += 7
            }
          }
          return values
        }
      }
    }

    class Builder internal constructor() {
      private val specs = mutableListOf<GpuCounterSpec>()

      fun addSpecs(value: GpuCounterSpec) = apply { specs += value }

      fun build() = GpuCounterDescriptor(specs.toList())
    }

    fun toByteArray(): ByteArray = specsList.fold(ProtoWriter()) { writer, spec -> writer.bytes(1, spec.toByteArray()) }.toByteArray()

    companion object {
      @JvmStatic fun newBuilder() = Builder()

      @JvmStatic
      fun parseFrom(data: ByteArray): GpuCounterDescriptor {
        val builder = newBuilder()
        try {
          readProto(data) { field, _, bytes -> if (field == 1) builder.addSpecs(GpuCounterSpec.parseFrom(bytes!!)) }
        } catch (e: RuntimeException) {
          throw InvalidProtocolBufferException("Not a GpuCounterDescriptor: ${e.message}", e)
        }
        return builder.build()
      }
    }
  }
}
