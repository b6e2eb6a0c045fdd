/*
 * Reads and writes the anniversaries table, either as a live Flow that re-emits on change or as a
 * one-shot suspend read, with both reads sorted the same way.
 */
package com.example.dingdang.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface AnniversaryDao {
    /**
     * The date column sorts as text, and rows with the same date fall back to creation time.
     */
    @Query("SELECT * FROM anniversaries ORDER BY date ASC, createdAt ASC")
    fun getAll(): Flow<List<Anniversary>>

    @Query("SELECT * FROM anniversaries ORDER BY date ASC, createdAt ASC")
    suspend fun getAllOnce(): List<Anniversary>

    /**
     * With REPLACE, an item whose id already exists overwrites that row, and the returned Long is
     * the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: Anniversary): Long

    @Update
    suspend fun update(item: Anniversary)

    @Delete
    suspend fun delete(item: Anniversary)

    @Query("DELETE FROM anniversaries")
    suspend fun deleteAll()
}
