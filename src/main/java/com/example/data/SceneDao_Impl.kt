/*
 * Implements SceneDao on a RoomDatabase by writing Scene rows through one insert adapter built in
 * the constructor, and reading or changing the `scenes` table with raw SQL statements. The writes
 * are insert, delete and rename, which suspend on a writable connection. The read is wrapped in a
 * Flow that queries the table again whenever Room reports that `scenes` has changed. The column
 * order in the insert SQL must match bind indexes 1 to 11, and the read must pass values to the
 * Scene constructor in that same order.
 */
package com.example.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "REDUNDANT_PROJECTION")
public class SceneDao_Impl(
  __db: RoomDatabase,
) : SceneDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfScene: EntityInsertAdapter<Scene>
  init {
    this.__db = __db
    this.__insertAdapterOfScene = object : EntityInsertAdapter<Scene>() {
      // With INSERT OR REPLACE, an existing row with a conflicting key is replaced rather than
      // raising an error. Through nullif, an id of 0 is bound as NULL so that the database picks
      // the key. For example, a Scene with id 0 gets a new row, while id 5 overwrites row 5 if
      // that id exists.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `scenes` (`id`,`name`,`sound1Id`,`sound1Volume`,`sound2Id`,`sound2Volume`,`sound3Id`,`sound3Volume`,`timestamp`,`isCustom`,`slotSoundsData`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      // Nullable strings are bound as NULL explicitly and Float volumes are widened to double.
      // isCustom is stored as 1 or 0 because SQLite has no boolean type.
      protected override fun bind(statement: SQLiteStatement, entity: Scene) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.name)
        val _tmpSound1Id: String? = entity.sound1Id
        if (_tmpSound1Id == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpSound1Id)
        }
        statement.bindDouble(4, entity.sound1Volume.toDouble())
        val _tmpSound2Id: String? = entity.sound2Id
        if (_tmpSound2Id == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpSound2Id)
        }
        statement.bindDouble(6, entity.sound2Volume.toDouble())
        val _tmpSound3Id: String? = entity.sound3Id
        if (_tmpSound3Id == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpSound3Id)
        }
        statement.bindDouble(8, entity.sound3Volume.toDouble())
        statement.bindLong(9, entity.timestamp)
        val _tmp: Int = if (entity.isCustom) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        val _tmpSlotSoundsData: String? = entity.slotSoundsData
        if (_tmpSlotSoundsData == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpSlotSoundsData)
        }
      }
    }
  }

  /**
   * The flags ask for a writable connection with the work run inside a transaction. The call
   * suspends instead of blocking the caller.
   */
  public override suspend fun insertScene(scene: Scene): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfScene.insert(_connection, scene)
  }

  /**
   * Rows come back newest timestamp first. Because the Flow watches the `scenes` table, every
   * insert, delete or rename causes a fresh list to be emitted.
   */
  public override fun getAllScenes(): Flow<List<Scene>> {
    val _sql: String = "SELECT * FROM scenes ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("scenes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are resolved by name once per query rather than once per row. A missing
        // column throws before any rows are read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSound1Id: Int = getColumnIndexOrThrow(_stmt, "sound1Id")
        val _columnIndexOfSound1Volume: Int = getColumnIndexOrThrow(_stmt, "sound1Volume")
        val _columnIndexOfSound2Id: Int = getColumnIndexOrThrow(_stmt, "sound2Id")
        val _columnIndexOfSound2Volume: Int = getColumnIndexOrThrow(_stmt, "sound2Volume")
        val _columnIndexOfSound3Id: Int = getColumnIndexOrThrow(_stmt, "sound3Id")
        val _columnIndexOfSound3Volume: Int = getColumnIndexOrThrow(_stmt, "sound3Volume")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfIsCustom: Int = getColumnIndexOrThrow(_stmt, "isCustom")
        val _columnIndexOfSlotSoundsData: Int = getColumnIndexOrThrow(_stmt, "slotSoundsData")
        val _result: MutableList<Scene> = mutableListOf()
        while (_stmt.step()) {
          val _item: Scene
          val _tmpId: Int
          // The id is read as a Long and narrowed to Int to match the Scene field.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSound1Id: String?
          if (_stmt.isNull(_columnIndexOfSound1Id)) {
            _tmpSound1Id = null
          } else {
            _tmpSound1Id = _stmt.getText(_columnIndexOfSound1Id)
          }
          val _tmpSound1Volume: Float
          // Volumes are read as double and narrowed back to Float, the reverse of bind.
          _tmpSound1Volume = _stmt.getDouble(_columnIndexOfSound1Volume).toFloat()
          val _tmpSound2Id: String?
          if (_stmt.isNull(_columnIndexOfSound2Id)) {
            _tmpSound2Id = null
          } else {
            _tmpSound2Id = _stmt.getText(_columnIndexOfSound2Id)
          }
          val _tmpSound2Volume: Float
          _tmpSound2Volume = _stmt.getDouble(_columnIndexOfSound2Volume).toFloat()
          val _tmpSound3Id: String?
          if (_stmt.isNull(_columnIndexOfSound3Id)) {
            _tmpSound3Id = null
          } else {
            _tmpSound3Id = _stmt.getText(_columnIndexOfSound3Id)
          }
          val _tmpSound3Volume: Float
          _tmpSound3Volume = _stmt.getDouble(_columnIndexOfSound3Volume).toFloat()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpIsCustom: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCustom).toInt()
          // Any nonzero value reads as true, so 1 becomes true and 0 becomes false.
          _tmpIsCustom = _tmp != 0
          val _tmpSlotSoundsData: String?
          if (_stmt.isNull(_columnIndexOfSlotSoundsData)) {
            _tmpSlotSoundsData = null
          } else {
            _tmpSlotSoundsData = _stmt.getText(_columnIndexOfSlotSoundsData)
          }
          _item =
              Scene(_tmpId,_tmpName,_tmpSound1Id,_tmpSound1Volume,_tmpSound2Id,_tmpSound2Volume,_tmpSound3Id,_tmpSound3Volume,_tmpTimestamp,_tmpIsCustom,_tmpSlotSoundsData)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed even if reading a row throws. An empty table yields an empty
        // list.
        _stmt.close()
      }
    }
  }

  /**
   * Deleting an id that has no row changes nothing and raises no error.
   */
  public override suspend fun deleteSceneById(id: Int): Unit = performSuspending(__db, false, true)
      { _connection ->
    val _sql: String = "DELETE FROM scenes WHERE id = ?"
    _connection.prepare(_sql).use  { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id.toLong())
      _stmt.step()
    }
  }

  public override suspend fun renameScene(id: Int, name: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "UPDATE scenes SET name = ? WHERE id = ?"
    _connection.prepare(_sql).use  { _stmt ->
      var _argIndex: Int = 1
      // The name fills the first placeholder and the id the second, matching the order in the SQL.
      // An unknown id updates no rows.
      _stmt.bindText(_argIndex, name)
      _argIndex = 2
      _stmt.bindLong(_argIndex, id.toLong())
      _stmt.step()
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps directly to a primitive or a String, so no type
     * converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
