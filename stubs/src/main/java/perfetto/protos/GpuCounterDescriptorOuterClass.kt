// Stand-in for the Perfetto protos (perfetto.protos), the maker's package: the called members only.
package perfetto.protos

object GpuCounterDescriptorOuterClass {
  /** The GPU counters a GPU producer offers (field numbers as in Perfetto's gpu_counter_descriptor.proto). */
  data class GpuCounterDescriptor(val specsList: List<GpuCounterSpec>) {
    data class GpuCounterSpec(val counterId: Int, val name: String, val description: String, val selectByDefault: Boolean) {
      class Builder internal constructor() {
        private var counterId = 0
        private var name = ""
        private var description = ""
        private var selectByDefault = false

        fun setCounterId(value: Int) = apply { counterId = value }

        fun setName(value: String) = apply { name = value }

        fun setDescription(value: String) = apply { description = value }

        fun setSelectByDefault(value: Boolean) = apply { selectByDefault = value }

        fun build() = GpuCounterSpec(counterId, name, description, selectByDefault)
      }

      internal fun toByteArray(): ByteArray =
        ProtoWriter().int(1, counterId.toLong()).string(2, name).string(3, description).bool(9, selectByDefault).toByteArray()

      companion object {
        @JvmStatic fun newBuilder() = Builder()

        internal fun parseFrom(data: ByteArray): GpuCounterSpec {
          val builder = newBuilder()
          readProto(data) { field, varint, bytes ->
            when (field) {
              1 -> builder.setCounterId(varint.toInt())
              2 -> builder.setName(String(bytes!!))
              3 -> builder.setDescription(String(bytes!!))
              9 -> builder.setSelectByDefault(varint != 0L)
            }
          }
          return builder.build()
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
        readProto(data) { field, _, bytes -> if (field == 1) builder.addSpecs(GpuCounterSpec.parseFrom(bytes!!)) }
        return builder.build()
      }
    }
  }
}
