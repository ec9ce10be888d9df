// Stand-in for the analytics protos (com.google.wireless.android.sdk.stats), the maker's package: the called members only.
package com.google.wireless.android.sdk.stats

/** The device part of an analytics event. */
data class DeviceInfo(val buildType: String, val buildApiLevelFull: String, val model: String) {
  class Builder internal constructor() {
    private var buildType = ""
    private var buildApiLevelFull = ""
    private var model = ""

    fun setBuildType(value: String) = apply { buildType = value }

    fun setBuildApiLevelFull(value: String) = apply { buildApiLevelFull = value }

    fun setModel(value: String) = apply { model = value }

    /**
     * Built values print in Kotlin's data-class form, not in protobuf's text format.
     */
    fun build() = DeviceInfo(buildType, buildApiLevelFull, model)
  }

  companion object {
    @JvmStatic fun newBuilder() = Builder()
  }
}
