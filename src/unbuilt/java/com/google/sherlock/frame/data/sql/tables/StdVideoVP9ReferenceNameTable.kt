/*
 * Declares the StdVideoVP9ReferenceName table as an EnumTable with no members of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoVP9ReferenceNameTable : EnumTable("StdVideoVP9ReferenceName") {

}
