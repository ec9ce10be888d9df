// Stand-in for the analytics protos (com.google.wireless.android.sdk.stats), the maker's package: the called members only.
package com.google.wireless.android.sdk.stats

/** The envelope of every analytics event: its kind and the event of that kind. */
data class AndroidStudioEvent(val kind: EventKind, val sherlockEvent: SherlockEvent?) {
  enum class EventKind { UNKNOWN_EVENT_KIND, SHERLOCK_EVENT }

  class Builder internal constructor() {
    private var kind = EventKind.UNKNOWN_EVENT_KIND
    private var sherlockEvent: SherlockEvent? = null

    fun setKind(value: EventKind) = apply { kind = value }

    fun setSherlockEvent(value: SherlockEvent.Builder) = apply { sherlockEvent = value.build() }

    fun build() = AndroidStudioEvent(kind, sherlockEvent)
  }

  companion object {
    @JvmStatic fun newBuilder() = Builder()
  }
}
