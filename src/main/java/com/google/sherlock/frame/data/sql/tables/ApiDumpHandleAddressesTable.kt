/*
 * Exposed table apiDumpHandleAddresses, mapping each long handle, its primary key, to a text
 * address.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object ApiDumpHandleAddressesTable : Table("apiDumpHandleAddresses") {
  val handle = long("handle")
  val address = text("address")

  override val primaryKey = PrimaryKey(handle)
}
