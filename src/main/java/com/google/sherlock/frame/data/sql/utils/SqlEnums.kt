package com.google.sherlock.frame.data.sql.utils

import com.google.sherlock.frame.data.sql.tables.EnumTable
import com.google.sherlock.frame.vulkan.enums.VkBool32
import org.jetbrains.exposed.v1.core.Alias
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.ResultRow
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.jdbc.select

internal object SqlEnums {
  inline fun <reified E : Enum<E>> EnumTable.resolveAll() = buildMap {
    val table = this@resolveAll
    val entriesByName = enumValues<E>().associateBy { it.name }
    for (row in table.select(table.value, table.valueName)) {
      // Names with no matching entry in E are skipped, not errors. If two rows share a value, the
      // later row wins.
      val enumValue = entriesByName[row[table.valueName]] ?: continue
      put(row[table.value], enumValue)
    }
  }

  /**
   * Reads the name this enum table stores for [value] and returns the entry of E with that name.
   * Runs a query, so it must be called inside a transaction. Throws when no row has the value or
   * when the stored name matches no entry of E.
   */
  inline fun <reified E : Enum<E>> EnumTable.resolve(value: Int): E {
    val table = this
    val row = table.select(table.valueName).where { table.value eq value }.single()
    return enumValueOf(row[table.valueName])
  }

  /**
   * enumValueOf throws IllegalArgumentException when the stored name matches no entry of E.
   */
  inline fun <reified E : Enum<E>> ResultRow.toEnum(table: EnumTable): E =
    enumValueOf(this[table.valueName])

  /**
   * An aliased column has to be read through the alias, not the underlying table.
   */
  inline fun <reified E : Enum<E>> ResultRow.toEnum(table: Alias<out EnumTable>): E =
    enumValueOf(this[table[table.delegate.valueName]])

  /**
   * Any nonzero value maps to VK_TRUE, for example 2.
   */
  fun ResultRow.toVkBool32(column: Column<Int>) =
    if (this[column] != 0) VkBool32.VK_TRUE else VkBool32.VK_FALSE

  fun ResultRow.toBoolean(column: Column<Int>) = this[column] != 0

  /**
   * Returns `true` if the given column (typically bound to an SQL bool) is `true`.
   *
   * Returns `false` if the column is `null` or `false`.
   */
  fun ResultRow.isTrue(column: Column<Int?>) = this[column]?.let { it != 0 } ?: false

  // Plain-call forms of the three extensions above, for callers that write SqlEnums.isTrue(row, col).
  @JvmName("toVkBool32Of") fun toVkBool32(row: ResultRow, column: Column<Int>) = row.toVkBool32(column)
  @JvmName("toBooleanOf") fun toBoolean(row: ResultRow, column: Column<Int>) = row.toBoolean(column)
  @JvmName("isTrueOf") fun isTrue(row: ResultRow, column: Column<Int?>) = row.isTrue(column)
}
