// Stand-in for the analytics protos (com.google.wireless.android.sdk.stats), the maker's package: the called members only.
package com.google.wireless.android.sdk.stats

/** The user turned usage statistics on. */
class OptInToMetrics {
  /**
   * Two instances of these plain classes are never equal, whereas empty protobuf messages of one
   * type compare equal.
   */
  override fun toString() = "OptInToMetrics()"

  class Builder internal constructor() {
    fun build() = OptInToMetrics()
  }

  companion object {
    @JvmStatic fun newBuilder() = Builder()
  }
}

/** The user turned usage statistics off. */
class OptOutOfMetrics {
  override fun toString() = "OptOutOfMetrics()"

  class Builder internal constructor() {
    fun build() = OptOutOfMetrics()
  }

  companion object {
    @JvmStatic fun newBuilder() = Builder()
  }
}
