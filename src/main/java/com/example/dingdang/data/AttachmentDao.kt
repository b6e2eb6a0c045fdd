/*
 * Attachment access, either for one owner or for the whole table, each available as a live Flow or
 * a one-shot suspend call.
 */
package com.example.dingdang.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AttachmentDao {
    @Query("SELECT * FROM attachments WHERE ownerType = :type AND ownerId = :ownerId ORDER BY createdAt ASC")
    fun getForOwner(type: String, ownerId: Long): Flow<List<Attachment>>

    @Query("SELECT * FROM attachments WHERE ownerType = :type AND ownerId = :ownerId ORDER BY createdAt ASC")
    suspend fun getForOwnerOnce(type: String, ownerId: Long): List<Attachment>

    /**
     * No ORDER BY, unlike the per-owner queries, so row order is not fixed.
     */
    @Query("SELECT * FROM attachments")
    suspend fun getAllOnce(): List<Attachment>

    @Query("SELECT * FROM attachments")
    fun getAll(): Flow<List<Attachment>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: Attachment): Long

    @Delete
    suspend fun delete(item: Attachment)

    /**
     * This query only deletes rows; it does nothing with the files named in path or thumbPath.
     */
    @Query("DELETE FROM attachments WHERE ownerType = :type AND ownerId = :ownerId")
    suspend fun deleteForOwner(type: String, ownerId: Long)

    @Query("DELETE FROM attachments")
    suspend fun deleteAll()
}
