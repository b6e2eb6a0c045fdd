/*
 * Room entity for a memo text on a date string, with creation and update times both stamped at
 * construction.
 */
package com.example.dingdang.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "memos")
data class Memo(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val text: String,
    val date: String,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
