/*
 * The single Room database for notes, anniversaries, memos and attachments. It exposes one DAO per
 * table, and callers reach it through get, which caches the first instance it builds.
 */
package com.example.dingdang.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [Note::class, Anniversary::class, Memo::class, Attachment::class],
    version = 3,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun noteDao(): NoteDao
    abstract fun anniversaryDao(): AnniversaryDao
    abstract fun memoDao(): MemoDao
    abstract fun attachmentDao(): AttachmentDao

    companion object {
        /**
         * Volatile, so an instance stored by one thread is visible to others that read it without
         * taking the lock.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun get(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Read again under the lock, so a thread that waited here reuses the instance the
                // first one built instead of opening a second database.
                INSTANCE?.let { return it }
                // Uses the application context, so the database does not keep the caller's
                // Activity alive.
                val db = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "dingdang_notes_db"
                )
                    .build()
                INSTANCE = db
                db
            }
        }
    }
}
