// Stand-in for GAPID's protos (com.google.gapid.proto), the maker's package: the called members only.
package com.google.gapid.proto.service.path

object Path {
  /** Names a capture loaded into the server. */
  data class Capture(val id: String)
}
