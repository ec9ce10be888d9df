/*
 * Stores text key-value pairs, and because key is the primary key, each key appears only once.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object MetaDataTable : Table("metaData") {
  val key = text("key")
  val value = text("value")

  override val primaryKey: PrimaryKey = PrimaryKey(key)
}
