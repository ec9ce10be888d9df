/*
 * Defines the Exposed table holding one row per validation cache, keyed by cacheId and linked to
 * an optional device row and to the API event rows that created and destroyed the cache.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.Table

@UnsupportedVulkanExtension(names = ["VK_EXT_validation_cache"])
@StabilityInferred(parameters = 1)
object ValidationCachesTable : Table("validationCaches") {
  val cacheId: Column<Int> = integer("cacheId") // CACHE ID
  val cacheHandle: Column<Long> = long("cacheHandle") // CACHE HANDLE
  val device: Column<Int?> = reference("device", DevicesTable.deviceId).nullable() // DEVICE
  val initialDataSize: Column<Int> = integer("initialDataSize") // INITIAL DATA SIZE
  val createApiEvent: Column<Int> = reference("createApiEvent", ApiEventsTable.apiEventId) // CREATE API EVENT
  /**
   * Null is allowed here, unlike createApiEvent, which must always reference an API event row.
   */
  val destroyApiEvent: Column<Int?> = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable() // DESTROY API EVENT

  override val primaryKey: PrimaryKey = PrimaryKey(cacheId)
}
