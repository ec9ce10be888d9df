// Stand-in for the Perfetto protos (perfetto.protos), the maker's package: the protobuf wire format of
// the messages below (varint and length-delimited fields only).
package perfetto.protos

import java.io.ByteArrayOutputStream

/**
 * Encodes and decodes protobuf wire format, but readProto skips fixed32 and fixed64 fields unread.
 * It fails on groups or truncated data with plain runtime errors, not with protobuf's
 * InvalidProtocolBufferException.
 */
internal class ProtoWriter {
  private val out = ByteArrayOutputStream()

  private fun varint(value: Long) {
    var v = value
    while (v and 0x7FL.inv() != 0L) {
      out.write(((v and 0x7F) or 0x80).toInt())
      v = v ushr 7
    }
    out.write(v.toInt())
  }

  fun int(field: Int, value: Long) = apply {
    varint((field shl 3).toLong())
    varint(value)
  }

  fun bool(field: Int, value: Boolean) = int(field, if (value) 1 else 0)

  fun bytes(field: Int, value: ByteArray) = apply {
    varint((field shl 3 or 2).toLong())
    varint(value.size.toLong())
    out.write(value)
  }

  fun string(field: Int, value: String) = bytes(field, value.toByteArray())

  fun toByteArray(): ByteArray = out.toByteArray()
}

/** Reads the fields of one message: [onField] gets the field number and its varint or its bytes. */
internal fun readProto(data: ByteArray, onField: (field: Int, varint: Long, bytes: ByteArray?) -> Unit) {
  var pos = 0
  fun varint(): Long {
    var result = 0L
    var shift = 0
    while (true) {
      val b = data[pos++].toInt()
      result = result or ((b and 0x7F).toLong() shl shift)
      if (b and 0x80 == 0) return result
      shift += 7
    }
  }
  while (pos < data.size) {
    val key = varint()
    val field = (key ushr 3).toInt()
    when ((key and 7).toInt()) {
      0 -> onField(field, varint(), null)
      1 -> pos += 8
      2 -> {
        val length = varint().toInt()
        onField(field, 0, data.copyOfRange(pos, pos + length))
        pos += length
      }
      5 -> pos += 4
      else -> error("Unsupported wire type in field $field")
    }
  }
}
