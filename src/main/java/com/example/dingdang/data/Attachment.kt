/*
 * Room entity for a stored file record, tied to its owner by the ownerType string plus ownerId,
 * with optional thumbnail path, size and duration.
 */
package com.example.dingdang.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "attachments")
data class Attachment(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val ownerType: String,
    val ownerId: Long,
    val type: String,
    val name: String,
    val path: String,
    val thumbPath: String = "",
    val size: Long = 0L,
    val duration: Int = 0,
    val createdAt: Long = System.currentTimeMillis()
)
