/*
 * Runs the key and filter tables on SQLite under Robolectric, reaching them the way the app does.
 * keys() builds a new ILockUserDatabase on every call and takes KeyMapper from getMapper. This
 * shows that separate instances read and write the same rows. KeyListFsRepository's import is
 * checked as all-or-nothing. The database log must not carry key codes. NOT NULL and uniqueness
 * rules on both tables must raise SQLiteConstraintException.
 */
package ru.sylarix.ilock.users.sql

import android.database.sqlite.SQLiteConstraintException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import ru.sylarix.ilock.device.ilock.DeviceFilter
import ru.sylarix.ilock.users.mvp.database.keys.list.KeyListFsRepository

/**
 * The key database as the app drives it: a new ILockUserDatabase per injection, KeyMapper from
 * getMapper, SQLite under Robolectric.
 */
@RunWith(RobolectricTestRunner::class)
class KeyDatabaseTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun keys() = ILockUserDatabase(context).getMapper(KeyModel::class.java) as KeyMapper

    /**
     * The timestamp defaults to 1000 and the code may be null, so the same builder can also
     * produce the rows that the constraints reject.
     */
    private fun key(name: String, code: ByteArray?, time: Long? = 1000L) = KeyModel().apply {
        this.name = name
        this.code = code
        creationTimestamp = time
    }

    @After
    fun close() = ILockUserDatabase(context).getMapper(FilterModel::class.java).close()

    @Test
    fun keysComeBackNewestFirstAndOnlyOneIsActive() {
        val mapper = keys()
        // The keys get codes [i, 0x7F] and timestamps 1000 + i, and only "front" is marked active;
        // insert returns each row's id.
        val ids = listOf("front", "back", "garage").mapIndexed { i, name ->
            mapper.insert(key(name, byteArrayOf(i.toByte(), 0x7F), 1000L + i).apply { if (i == 0) isActive = true })
        }

        val listed = mapper.allIdDescending
        // allIdDescending lists the newest id first, so its order is the insertion order reversed.
        assertEquals(ids.reversed(), listed.map { it.id })
        assertEquals(listOf("garage", "back", "front"), listed.map { it.name })
        assertArrayEquals(byteArrayOf(2, 0x7F), listed[0].code)
        // isActive left null takes the column's DEFAULT 0
        assertEquals(listOf(false, false, true), listed.map { it.isActive })

        // another injection's database sees the same rows; only the active flag changes
        keys().setActive(ids[1])
        assertEquals(ids[1], mapper.activeKey.id)
        assertEquals(1, mapper.findWhere("active = ?", true).size)
        val after = mapper.allIdDescending
        assertEquals(listOf("garage", "back", "front"), after.map { it.name })
        assertEquals(listOf(1002L, 1001L, 1000L), after.map { it.creationTimestamp })

        mapper.setInactiveAll()
        // After setInactiveAll no key is active, and activeKey returns null.
        assertEquals(null, mapper.activeKey)
    }

    @Test
    fun editAndDeleteTouchOnlyTheirRow() {
        val mapper = keys()
        val kept = mapper.insert(key("kept", byteArrayOf(1)))
        // The row id returned by insert is written back to the model so that the update and delete
        // below can target it.
        val edited = key("old", byteArrayOf(2)).apply { id = mapper.insert(this) }

        // EditKeyPresenter.updateModel
        edited.name = "new"
        edited.code = byteArrayOf(3)
        edited.isActive = true
        // All keys are deactivated before the update, as in the presenter, so the edited key
        // becomes the only active one.
        mapper.setInactiveAll()
        // update and deleteByIPK return the number of rows they touched, which must be 1 in each
        // case.
        assertEquals(1L, mapper.update(edited, "id = ?", edited.id))
        val rows = mapper.findAll() as List<KeyModel>
        assertEquals(listOf("kept", "new"), rows.map { it.name })
        assertArrayEquals(byteArrayOf(3), rows[1].code)
        assertEquals(edited.id, mapper.activeKey.id)

        assertEquals(1L, mapper.deleteByIPK(edited.id))
        assertEquals(listOf(kept), mapper.allIdDescending.map { it.id })
    }

    @Test
    fun importReplacesTheKeysAndAFailedListStoresNone() = runBlocking {
        val repository = KeyListFsRepository()
        val database = ILockUserDatabase(context)
        keys().insert(key("old", byteArrayOf(9)))

        // Unconfined runs the repository's work in the calling thread; the import replaces the
        // "old" key with "a" and "b".
        repository.updateDatabaseDevices(database, listOf(key("a", byteArrayOf(1)), key("b", byteArrayOf(2))), Dispatchers.Unconfined)
        assertEquals(listOf("a", "b"), repository.getDevicesFromDatabase(database, Dispatchers.Unconfined).map { it.name })

        val failed = runCatching {
            // "broken" has a null code and breaks the NOT NULL rule; the exception must escape,
            // and "c" from the same batch must not remain.
            repository.updateDatabaseDevices(database, listOf(key("c", byteArrayOf(3)), key("broken", null)), Dispatchers.Unconfined)
        }
        assertTrue(failed.exceptionOrNull() is SQLiteConstraintException)
        assertTrue(keys().findWhere("name = ?", "c").isEmpty())
        // the keys stored before the failed import are all still there
        assertEquals(listOf("a", "b"), repository.getDevicesFromDatabase(database, Dispatchers.Unconfined).map { it.name })
    }

    @Test
    fun theDatabaseLogLeavesTheKeyCodeOut() {
        // The insert is logged under the tag with the key's name, but the code's bytes, written as
        // "11,22,33,44", must appear in no message.
        keys().insert(key("front", byteArrayOf(11, 22, 33, 44)))
        val logged = ShadowLog.getLogsForTag("ILOCK:USER:DB").map { it.msg }
        assertTrue(logged.toString(), logged.any { it.startsWith("insert keys") && "front" in it })
        assertFalse(logged.toString(), logged.any { "11,22,33,44" in it })
    }

    @Test
    fun tablesKeepTheirConstraints() {
        val mapper = keys()
        // A null code and a null timestamp each violate the key table's constraints.
        assertThrows(SQLiteConstraintException::class.java) { mapper.insert(key("no code", null)) }
        assertThrows(SQLiteConstraintException::class.java) { mapper.insert(key("no time", byteArrayOf(1), null)) }

        val filters = ILockUserDatabase(context).getMapper(FilterModel::class.java) as FilterMapper
        fun filter(name: String?, uid: String?, priority: Int) = FilterModel().apply {
            this.name = name; this.uid = uid; this.priority = priority; isFilterActive = true
        }
        // The second "iLock"/"A1" filter replaces the first, while the two null-uid filters are
        // both stored; the priorities left are 2, 3 and 1, which findAllFilters returns as 1, 2,
        // 3.
        filters.insertBF(filter("iLock", "A1", 5))
        filters.insertBF(filter("iLock", "A1", 2))   // same name and uid: replaces
        filters.insertBF(filter("iLock", null, 3))
        filters.insertBF(filter("iLock", null, 1))   // null uids never clash
        assertEquals(listOf(1, 2, 3), filters.findAllFilters().map { (it as FilterModel).priority })
        // Index 1 of getDeviceFilters is the "A1" filter, which matches the same priority order.
        assertEquals(DeviceFilter("iLock", "A1", true), filters.getDeviceFilters()[1])
        // A filter with a null name is rejected.
        assertThrows(SQLiteConstraintException::class.java) { filters.insertBF(filter(null, "B", 0)) }
    }
}
