package com.google.sherlock.frame.vulkan.flags

import kotlin.enums.enumEntries

/**
 * Represents a **mask** of bitwise [flags][Flag]. This is usually used for the type-safe version of
 * the Vulkan flags (represented as [Int] under the hood). Use [contains] to check if [value] has a
 * particular [Flag].
 */
@JvmInline
value class Flags<F : Flag>(private val value: Int) {
  /**
   * A zero mask is the only one that contains a zero-valued flag, and an empty mask is contained
   * in every mask.
   */
  val isEmpty
    get() = value == 0

  /**
   * True for any set bit, including bits no flag defines, which inv() can produce.
   */
  val isNotEmpty
    get() = value != 0

  /** Returns `true` if the [value] of this [Flags] contains the passed in [flag]. */
  operator fun contains(flag: Flag) =
    if (flag.value == 0) value == 0 else (value and flag.value) == flag.value

  /** Returns `true` if the [value] of this [Flags] contains the passed in [other] flags. */
  operator fun contains(other: Flags<F>) = (value and other.value) == other.value

  /**
   * Creates a new [Flags] where the new [value] is a bitwise OR of current [value] and the passed
   * [flag].
   *
   * @return A new [Flags] with updated [value].
   */
  operator fun plus(flag: Flag) = Flags<F>(value or flag.value)

  /**
   * Creates a new [Flags] where the new [value] is a bitwise OR of current [value] and the passed
   * [other] flags.
   *
   * @return A new [Flags] with updated [value].
   */
  operator fun plus(other: Flags<F>) = Flags<F>(value or other.value)

  /**
   * Creates a new [Flags] where the new [value] is a bitwise AND of current [value] and the
   * inversion of the passed [flag].
   *
   * @return A new [Flags] with updated [value].
   */
  operator fun minus(flag: Flag) = Flags<F>(value and flag.value.inv())

  /**
   * Creates a new [Flags] where the new [value] is a bitwise AND of current [value] and the
   * inversion of the passed [other] flags.
   *
   * @return A new [Flags] with updated [value].
   */
  operator fun minus(other: Flags<F>) = Flags<F>(value and other.value.inv())

  /**
   * Creates a new [Flags] where the new [value] is a bitwise AND of current [value] and the passed
   * [other] flags.
   *
   * @return A new [Flags] with updated [value].
   */
  infix fun and(other: Flags<F>) = Flags<F>(value and other.value)

  /**
   * Creates a new [Flags] where the new [value] is a bitwise AND of current [value] and the passed
   * [flag].
   *
   * @return A new [Flags] with updated [value].
   */
  infix fun and(flag: Flag) = Flags<F>(value and flag.value)

  /**
   * Creates a new [Flags] where the new [value] is a bitwise OR of current [value] and the passed
   * [other] flags.
   *
   * @return A new [Flags] with updated [value].
   */
  infix fun or(other: Flags<F>) = Flags<F>(value or other.value)

  /**
   * Creates a new [Flags] where the new [value] is a bitwise OR of current [value] and the passed
   * [flag].
   *
   * @return A new [Flags] with updated [value].
   */
  infix fun or(flag: Flag) = Flags<F>(value or flag.value)

  /**
   * Creates a new [Flags] where the new [value] is a bitwise XOR of current [value] and the passed
   * [other] flags.
   *
   * @return A new [Flags] with updated [value].
   */
  infix fun xor(other: Flags<F>) = Flags<F>(value xor other.value)

  /**
   * Creates a new [Flags] where the new [value] is a bitwise XOR of current [value] and the passed
   * [flag].
   *
   * @return A new [Flags] with updated [value].
   */
  infix fun xor(flag: Flag) = Flags<F>(value xor flag.value)

  /**
   * Creates a new [Flags] where the new [value] is an inversion of current [value].
   *
   * @return A new [Flags] with updated [value].
   */
  operator fun inv() = Flags<F>(value.inv())

  /**
   * Printed as unsigned and padded to eight hex digits, so a set top bit shows as 0x80000000 and
   * not a negative number. For example, value 5 prints "Flags(0x00000005)".
   */
  override fun toString() = "Flags(0x${value.toUInt().toString(16).padStart(8, '0')})"
}

/** Constructs a [Flags] value using this [Flag]. */
fun <F : Flag> F.toFlags() = Flags<F>(value)

/** The empty flag mask. */
fun <F : Flag> emptyFlags() = Flags<F>(0)

/**
 * Returns a bitmask that contains all entries of the enum class [F].
 *
 * @see toFlags to create a flag mask from a single flag.
 */
inline fun <reified F> allFlags(): Flags<F> where F : Enum<F>, F : Flag {
  var mask = 0
  // Zero-valued entries add no bits, so an enum with only zero entries yields the empty mask.
  enumEntries<F>().forEach { entry -> mask = mask or entry.value }
  return Flags<F>(mask)
}

/**
 * With no arguments, this overload is picked over the vararg one.
 */
fun <F : Flag> flagsOf() = Flags<F>(0)

fun <F : Flag> flagsOf(f1: F) = Flags<F>(f1.value)

fun <F : Flag> flagsOf(vararg flags: F): Flags<F> {
  var mask = 0
  flags.forEach { mask = mask or it.value }
  return Flags<F>(mask)
}

/** Constructs a [Set] that contains all [F] sets of the [Flags] mask. */
inline fun <reified F> Flags<F>.toSet(): Set<F> where F : Enum<F>, F : Flag =
  enumEntries<F>().filter { it in this }.toSet()

/**
 * Constructs a [Set] that contains all **atomic non-zero** [F] sets of the [Flags] mask. When the
 * [Flags] mask is empty, the returned `Set` contains [F]'s enum entries which are also empty.
 */
inline fun <reified F> Flags<F>.toAtomicSet(): Set<F> where F : Enum<F>, F : Flag {
  // A zero-valued entry passes this filter only when the mask is empty.
  val entries = enumEntries<F>().filter { it in this }
  // Multi-bit entries are dropped so combined entries do not repeat their single-bit parts. For
  // example, mask 0b011 with entries 1, 2 and 3 gives {1, 2}.
  return if (isEmpty) entries.filter { it.value == 0 }.toSet()
  else entries.filter { it.value.countOneBits() == 1 }.toSet()
}
