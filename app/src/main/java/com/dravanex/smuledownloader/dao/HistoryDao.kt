/*
 * Room DAO for History rows: a paged source of all rows newest first by date, a LiveData list
 * filtered by type, an insert that replaces on conflict, and a delete.
 */
package com.dravanex.smuledownloader.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.dravanex.smuledownloader.entity.History

@Dao
interface HistoryDao{
    @Query("SELECT * FROM History ORDER BY date DESC")
    fun getAll() : DataSource.Factory<Int, History>

    /**
     * No ORDER BY, so the order of the returned rows is not defined.
     */
    @Query("SELECT * FROM History where type = :type")
    fun getAllByType(type: Int) : LiveData<List<History>>

    /**
     * A row whose primary key already exists is overwritten rather than rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertHistory(history: History)

    @Delete
    fun deleteHistory(history: History)
}
