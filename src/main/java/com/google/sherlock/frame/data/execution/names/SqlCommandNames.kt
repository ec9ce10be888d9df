/*
 * Runs loadCommandNamePool inside an Exposed suspending transaction on the given database and
 * returns the pool it builds.
 */
package com.google.sherlock.frame.data.execution.names

import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

/** Loads the function names of the command-buffer commands from the trace database. */
object SqlCommandNames {
  suspend fun load(database: Database): CommandNamePool =
    suspendTransaction(db = database) { loadCommandNamePool() }
}
