/*
 * Maps meshTaskInstanceInfos, which holds the X, Y and Z group counts of a mesh task instance and
 * is linked by a foreign key to MeshTaskInstancesTable.instanceId, with no primary key declared.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object MeshTaskInstanceInfosTable : Table("meshTaskInstanceInfos") {
    val meshTaskInstance =
        reference(
            "meshTaskInstance",
            MeshTaskInstancesTable.instanceId,
        )
    val groupCountX = integer("groupCountX")
    val groupCountY = integer("groupCountY")
    val groupCountZ = integer("groupCountZ")
}
