/*
 * Room entity for a dated entry, held either as a date string or as lunar month, day and leap
 * fields.
 */
package com.example.dingdang.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * By default an entry is solar and yearly, with an empty date and zeroed lunar fields.
 */
@Entity(tableName = "anniversaries")
data class Anniversary(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val title: String,
    val calendar: String = "solar",
    val date: String = "",
    val lunarMonth: Int = 0,
    val lunarDay: Int = 0,
    val lunarLeap: Boolean = false,
    val repeatType: String = "yearly",
    val dateYear: Int = 0,
    val createdAt: Long = System.currentTimeMillis()
)
