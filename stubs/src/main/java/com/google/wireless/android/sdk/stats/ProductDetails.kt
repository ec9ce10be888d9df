// Stand-in for the analytics protos (com.google.wireless.android.sdk.stats), the maker's package: the called members only.
package com.google.wireless.android.sdk.stats

/** The product that sends the events: kind, build, version, CPU architecture, update channel and theme. */
data class ProductDetails(
  val product: ProductKind,
  val build: String,
  val version: String,
  val osArchitecture: CpuArchitecture,
  val channel: SoftwareLifeCycleChannel,
  val theme: IdeTheme,
) {
  /**
   * These enums have no getNumber() or forNumber() as protobuf enums do, so ordinal() follows
   * declaration order only and need not match the proto's numbers.
   */
  enum class ProductKind { UNKNOWN_PRODUCT, SHERLOCK }

  enum class CpuArchitecture { UNKNOWN_CPU_ARCHITECTURE, X86, X86_64, ARM }

  enum class SoftwareLifeCycleChannel { UNKNOWN_LIFE_CYCLE_CHANNEL, CANARY, DEV, BETA, STABLE }

  enum class IdeTheme { UNKNOWN_THEME, DARCULA, LIGHT, DARK, LIGHT_WITH_LIGHT_HEADER, HIGH_CONTRAST, CUSTOM }

  class Builder internal constructor() {
    private var product = ProductKind.UNKNOWN_PRODUCT
    private var build = ""
    private var version = ""
    private var osArchitecture = CpuArchitecture.UNKNOWN_CPU_ARCHITECTURE
    private var channel = SoftwareLifeCycleChannel.UNKNOWN_LIFE_CYCLE_CHANNEL
    private var theme = IdeTheme.UNKNOWN_THEME

    fun setProduct(value: ProductKind) = apply { product = value }

    fun setBuild(value: String) = apply { build = value }

    fun setVersion(value: String) = apply { version = value }

    fun setOsArchitecture(value: CpuArchitecture) = apply { osArchitecture = value }

    fun setChannel(value: SoftwareLifeCycleChannel) = apply { channel = value }

    fun setTheme(value: IdeTheme) = apply { theme = value }

    fun build() = ProductDetails(product, build, version, osArchitecture, channel, theme)
  }

  companion object {
    @JvmStatic fun newBuilder() = Builder()
  }
}
