/*
 * Checks HistoryRepository against the real Room database under Robolectric. It inserts rows,
 * reads them through LiveData, replaces a row by inserting it again, filters by type through the
 * DAO, and deletes. Each read waits on a LiveData until a condition holds, because results reach
 * the observer only while the main looper is pumped.
 */
package com.dravanex.smuledownloader.repository

import androidx.lifecycle.LiveData
import com.dravanex.smuledownloader.TestSite
import com.dravanex.smuledownloader.TestSite.waitFor
import com.dravanex.smuledownloader.database.SmuleDatabase
import com.dravanex.smuledownloader.entity.History
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HistoryRepositoryTest {

    @After
    fun closeDatabase() = TestSite.closeDatabase()

    /**
     * The observer is never removed. latest holds the newest value, and waitFor pumps the main
     * looper until that value satisfies the condition.
     */
    private fun <T> LiveData<T>.await(condition: (T) -> Boolean): T {
        var latest: T? = null
        observeForever { latest = it }
        waitFor { latest != null && condition(latest!!) }
        return latest!!
    }

    private fun history(title: String, type: Int, time: Long) =
            History(title, "description", type, "web", "song", time, "thumbnail", "path")

    @Test
    fun historyIsStoredReplacedListedNewestFirstByTypeAndDeleted() {
        val application = RuntimeEnvironment.getApplication()
        val repository = HistoryRepository(application)
        repository.insert(history("older", 1, 1000))
        repository.insert(history("newer", 2, 2000))
        // Newest first: the row with time 2000 comes before the row with time 1000.
        val all = repository.all.await { it.size == 2 }
        assertEquals(listOf("newer", "older"), all.map { it.title })

        val older = all[1]!!
        older.title = "older again"
        // Inserting the changed row again replaces it rather than adding a row, so the list stays
        // at two.
        repository.insert(older)
        assertEquals(listOf("newer", "older again"),
                repository.all.await { it.size == 2 && it[1]!!.title == "older again" }.map { it.title })

        val dao = SmuleDatabase.getInstance(application).historyDao()
        // Type 1 holds only the edited row.
        assertEquals(listOf("older again"), dao.getAllByType(1).await { it.isNotEmpty() }.map { it.title })

        repository.delete(older)
        assertEquals(listOf("newer"), repository.all.await { it.size == 1 }.map { it.title })
    }
}
