/*
 * Declares a singleton EnumTable named for the VkAddressCommandFlagBitsKHR type.
 */
package com.google.sherlock.frame.data.sql.tables

object VkAddressCommandFlagBitsKHRTable :
  EnumTable("VkAddressCommandFlagBitsKHR")
