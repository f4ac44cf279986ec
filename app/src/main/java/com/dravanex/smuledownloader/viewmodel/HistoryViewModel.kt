/*
 * Gives screens a history store that lasts through configuration changes. Each view model owns its
 * own HistoryRepository, built from the application context, and insert passes the row on
 * unchanged.
 */
package com.dravanex.smuledownloader.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.dravanex.smuledownloader.entity.History
import com.dravanex.smuledownloader.repository.HistoryRepository

/**
 * Activity-scoped access to the download history, through HistoryRepository.
 */
class HistoryViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = HistoryRepository(application)

    fun insert(history: History) {
        repository.insert(history)
    }
}
