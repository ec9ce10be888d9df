/*
 * Holds sample mask values for a multisample state, each row carrying a maskIndex, linked by
 * foreign key to MultisampleStatesTable.stateId.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object MultisampleStateSampleMasksTable : Table(
    "multisampleStateSampleMasks",
) {
    val multisampleState =
        reference(
            "multisampleState",
            MultisampleStatesTable.stateId,
        )

    val maskIndex = integer("maskIndex")

    val sampleMask = integer("sampleMask")
}
