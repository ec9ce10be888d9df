// Stand-in for protobuf (com.google.protobuf), the maker's package: the called members only.
package com.google.protobuf

import java.io.IOException

/** Thrown when bytes can't be parsed as the message. */
class InvalidProtocolBufferException(message: String, cause: Throwable? = null) : IOException(message, cause)
