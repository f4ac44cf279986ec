/*
 * Room database with a single History table and its DAO, handed out as one lazily built instance
 * per process.
 */
package com.dravanex.smuledownloader.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.dravanex.smuledownloader.dao.HistoryDao
import com.dravanex.smuledownloader.entity.History

@Database(entities = [History::class], version = 1, exportSchema = false)
abstract class SmuleDatabase : RoomDatabase(){

    abstract fun historyDao() : HistoryDao

    companion object{

        @Volatile
        private var instance : SmuleDatabase? = null

        /**
         * Double-checked locking. The lock-free read serves later calls, and the second check
         * inside synchronized stops two threads from both building a database. The application
         * context keeps the singleton from holding an Activity.
         */
        fun getInstance(context: Context) = instance ?: synchronized(SmuleDatabase::class) {
            instance ?: Room.databaseBuilder(context.applicationContext, SmuleDatabase::class.java, "smule_database").build()
                .also { instance = it }
        }
    }
}
