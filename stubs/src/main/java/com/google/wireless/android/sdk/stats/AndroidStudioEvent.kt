// Stand-in for the analytics protos (com.google.wireless.android.sdk.stats), the maker's package: the called members only.
package com.google.wireless.android.sdk.stats

/** The envelope of every analytics event: its category and kind and the event of that kind. */
data class AndroidStudioEvent(
  val category: EventCategory,
  val kind: EventKind,
  val sherlockEvent: SherlockEvent?,
  val productDetails: ProductDetails?,
  val machineDetails: MachineDetails?,
  val jvmDetails: JvmDetails?,
  val javaProcessStats: JavaProcessStats?,
  val optInToMetrics: OptInToMetrics?,
  val optOutOfMetrics: OptOutOfMetrics?,
) {
  enum class EventCategory { NO_EVENT_CATEGORY, PING, SYSTEM }

  enum class EventKind { UNKNOWN_EVENT_KIND, SHERLOCK_EVENT, SHERLOCK_PING, STUDIO_PROCESS_STATS, OPTIN_METRICS, OPTOUT_METRICS }

  enum class IdeBrand { UNKNOWN_IDE_BRAND, SHERLOCK }

  /** The set fields only, as the protos' text form shows them. */
  override fun toString(): String =
    listOf(
        "category" to category,
        "kind" to kind,
        "sherlockEvent" to sherlockEvent,
        "productDetails" to productDetails,
        "machineDetails" to machineDetails,
        "jvmDetails" to jvmDetails,
        "javaProcessStats" to javaProcessStats,
        "optInToMetrics" to optInToMetrics,
        "optOutOfMetrics" to optOutOfMetrics,
      )
      .filter { it.second != null }
      .joinToString(prefix = "AndroidStudioEvent(", postfix = ")") { "${it.first}=${it.second}" }

  /**
   * An unset message field stays null in the built event, so its getter returns null. Protobuf's
   * getters return that type's default instance instead.
   */
  class Builder internal constructor() {
    private var category = EventCategory.NO_EVENT_CATEGORY
    private var kind = EventKind.UNKNOWN_EVENT_KIND
    private var sherlockEvent: SherlockEvent? = null
    private var productDetails: ProductDetails? = null
    private var machineDetails: MachineDetails? = null
    private var jvmDetails: JvmDetails? = null
    private var javaProcessStats: JavaProcessStats? = null
    private var optInToMetrics: OptInToMetrics? = null
    private var optOutOfMetrics: OptOutOfMetrics? = null

    fun setCategory(value: EventCategory) = apply { category = value }

    fun setKind(value: EventKind) = apply { kind = value }

    fun setSherlockEvent(value: SherlockEvent.Builder) = apply { sherlockEvent = value.build() }

    fun setProductDetails(value: ProductDetails) = apply { productDetails = value }

    fun setMachineDetails(value: MachineDetails) = apply { machineDetails = value }

    fun setJvmDetails(value: JvmDetails) = apply { jvmDetails = value }

    fun setJavaProcessStats(value: JavaProcessStats) = apply { javaProcessStats = value }

    fun setOptInToMetrics(value: OptInToMetrics.Builder) = apply { optInToMetrics = value.build() }

    fun setOptOutOfMetrics(value: OptOutOfMetrics.Builder) = apply { optOutOfMetrics = value.build() }

    fun build() =
      AndroidStudioEvent(category, kind, sherlockEvent, productDetails, machineDetails, jvmDetails, javaProcessStats, optInToMetrics, optOutOfMetrics)
  }

  companion object {
    @JvmStatic fun newBuilder() = Builder()
  }
}
