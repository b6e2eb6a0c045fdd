/*
 * Note access, with reads sorted by date and then creation time, an exact-content id lookup, and
 * insert, update and delete.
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
interface NoteDao {
    @Query("SELECT * FROM notes ORDER BY date ASC, createdAt ASC")
    fun getAll(): Flow<List<Note>>

    @Query("SELECT * FROM notes ORDER BY date ASC, createdAt ASC")
    suspend fun getAllOnce(): List<Note>

    /**
     * Requires equal date and text; a null result means no such note exists.
     */
    @Query("SELECT id FROM notes WHERE date = :date AND text = :text LIMIT 1")
    suspend fun findId(date: String, text: String): Long?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: Note): Long

    /**
     * Room matches rows by primary key id, so a note whose id is absent changes nothing.
     */
    @Update
    suspend fun update(item: Note)

    @Delete
    suspend fun delete(item: Note)

    @Query("DELETE FROM notes")
    suspend fun deleteAll()
}
