// Stand-in for the Perfetto protos (perfetto.protos), the maker's package: the called members only.
package perfetto.protos

import perfetto.protos.GpuCounterDescriptorOuterClass.GpuCounterDescriptor

/**
 * Keeps only a data source's name and GPU counter descriptor, and a service state's data sources
 * with their producer ids, dropping all other fields when parsing. Its parseFrom methods pass read
 * errors through as runtime exceptions instead of InvalidProtocolBufferException, except for
 * errors inside a GPU counter descriptor.
 */
object DataSourceDescriptorOuterClass {
  /** A data source as its producer registers it (field numbers as in data_source_descriptor.proto). */
  data class DataSourceDescriptor(val name: String, val gpuCounterDescriptor: GpuCounterDescriptor?) {
    fun hasGpuCounterDescriptor(): Boolean = gpuCounterDescriptor != null

    class Builder internal constructor() {
      private var name = ""
      private var gpuCounterDescriptor: GpuCounterDescriptor? = null

      fun setName(value: String) = apply { name = value }

      fun setGpuCounterDescriptor(value: GpuCounterDescriptor) = apply { gpuCounterDescriptor = value }

      fun build() = DataSourceDescriptor(name, gpuCounterDescriptor)
    }

    fun toByteArray(): ByteArray =
      ProtoWriter().string(1, name).apply { gpuCounterDescriptor?.let { bytes(5, it.toByteArray()) } }.toByteArray()

    companion object {
      @JvmStatic fun newBuilder() = Builder()

      @JvmStatic
      fun parseFrom(data: ByteArray): DataSourceDescriptor {
        val builder = newBuilder()
        readProto(data) { field, _, bytes ->
          when (field) {
            1 -> builder.setName(String(bytes!!))
            5 -> builder.setGpuCounterDescriptor(GpuCounterDescriptor.parseFrom(bytes!!))
          }
        }
        return builder.build()
      }
    }
  }
}

object TracingServiceStateOuterClass {
  /** What `perfetto --query-raw` prints: the data sources registered with the tracing service (tracing_service_state.proto). */
  data class TracingServiceState(val dataSourcesList: List<DataSource>) {
    data class DataSource(val dsDescriptor: DataSourceDescriptorOuterClass.DataSourceDescriptor, val producerId: Int) {
      internal fun toByteArray(): ByteArray = ProtoWriter().bytes(1, dsDescriptor.toByteArray()).int(2, producerId.toLong()).toByteArray()

      companion object {
        internal fun parseFrom(data: ByteArray): DataSource {
          var descriptor = DataSourceDescriptorOuterClass.DataSourceDescriptor.newBuilder().build()
          var producerId = 0
          readProto(data) { field, varint, bytes ->
            when (field) {
              1 -> descriptor = DataSourceDescriptorOuterClass.DataSourceDescriptor.parseFrom(bytes!!)
              2 -> producerId = varint.toInt()
            }
          }
          return DataSource(descriptor, producerId)
        }
      }
    }

    class Builder internal constructor() {
      private val dataSources = mutableListOf<DataSource>()

      /**
       * Takes the descriptor and the producer id as two arguments, where the generated builder
       * takes one DataSource message.
       */
      fun addDataSources(descriptor: DataSourceDescriptorOuterClass.DataSourceDescriptor, producerId: Int) = apply {
        dataSources += DataSource(descriptor, producerId)
      }

      fun build() = TracingServiceState(dataSources.toList())
    }

    fun toByteArray(): ByteArray = dataSourcesList.fold(ProtoWriter()) { writer, source -> writer.bytes(3, source.toByteArray()) }.toByteArray()

    companion object {
      @JvmStatic fun newBuilder() = Builder()

      @JvmStatic
      fun parseFrom(data: ByteArray): TracingServiceState {
        val builder = newBuilder()
        readProto(data) { field, _, bytes ->
          if (field == 3) DataSource.parseFrom(bytes!!).let { builder.addDataSources(it.dsDescriptor, it.producerId) }
        }
        return builder.build()
      }
    }
  }
}
