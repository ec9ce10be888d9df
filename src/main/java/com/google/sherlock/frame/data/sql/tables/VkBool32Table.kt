/*
 * Declares the EnumTable singleton registered under the name VkBool32.
 */
package com.google.sherlock.frame.data.sql.tables

object VkBool32Table : EnumTable(name = "VkBool32")
