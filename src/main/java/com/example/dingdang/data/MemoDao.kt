/*
 * Memo access, with live and one-shot reads sorted by date and then creation time, a lookup by
 * exact content, and writes.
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
interface MemoDao {
    @Query("SELECT * FROM memos ORDER BY date ASC, createdAt ASC")
    fun getAll(): Flow<List<Memo>>

    @Query("SELECT * FROM memos ORDER BY date ASC, createdAt ASC")
    suspend fun getAllOnce(): List<Memo>

    /**
     * Returns the id of a memo with exactly this date and text, or null if none matches; when
     * several match, LIMIT 1 keeps just one.
     */
    @Query("SELECT id FROM memos WHERE date = :date AND text = :text LIMIT 1")
    suspend fun findId(date: String, text: String): Long?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: Memo): Long

    @Update
    suspend fun update(item: Memo)

    @Delete
    suspend fun delete(item: Memo)

    @Query("DELETE FROM memos")
    suspend fun deleteAll()
}
