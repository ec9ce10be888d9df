/*
 * Declares the StdVideoVP9Profile table as an EnumTable with no members of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoVP9ProfileTable : EnumTable("StdVideoVP9Profile") {

}
