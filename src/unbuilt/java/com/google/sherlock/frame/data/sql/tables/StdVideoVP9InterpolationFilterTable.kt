/*
 * Names an EnumTable StdVideoVP9InterpolationFilter, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoVP9InterpolationFilterTable : EnumTable("StdVideoVP9InterpolationFilter")
