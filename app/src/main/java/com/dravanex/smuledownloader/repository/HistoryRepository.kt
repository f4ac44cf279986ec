/*
 * Wraps the history table's DAO from the shared database. Reads come back as one paged LiveData,
 * built when the repository is created. Inserts and deletes each run on a new AsyncTask, so they
 * stay off the calling thread.
 */
package com.dravanex.smuledownloader.repository

import android.app.Application
import android.os.AsyncTask
import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.dravanex.smuledownloader.dao.HistoryDao
import com.dravanex.smuledownloader.database.SmuleDatabase
import com.dravanex.smuledownloader.entity.History

class HistoryRepository(application: Application) {
    private var historyDao: HistoryDao = SmuleDatabase.getInstance(application.applicationContext).historyDao()
    /**
     * Pages are loaded ten items at a time from the DAO's data source factory. Every read of all
     * returns this same LiveData instance.
     */
    private var allHistory: LiveData<PagedList<History>> = LivePagedListBuilder<Int, History>(
        historyDao.getAll(),
        10
    ).build()

    val all: LiveData<PagedList<History>>
        get() = allHistory

    fun insert(history: History) {
        InsertHistoryTask(historyDao).execute(history)
    }

    fun delete(history: History) {
        DeleteHistoryTask(historyDao).execute(history)
    }

    private class InsertHistoryTask internal constructor(internal val dao: HistoryDao) :
        AsyncTask<History, Void?, Unit?>() {
        /**
         * Only the first argument is written, so execute must be given at least one non-null
         * History or the !! throws.
         */
        override fun doInBackground(vararg params: History?) = dao.insertHistory(params[0]!!)
    }

    private class DeleteHistoryTask internal constructor(internal val dao: HistoryDao) :
        AsyncTask<History, Void?, Unit?>() {
        override fun doInBackground(vararg params: History?) = dao.deleteHistory(params[0]!!)
    }

}
