package com.example.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  private val _sceneDao: Lazy<SceneDao> = lazy {
    SceneDao_Impl(this)
  }


  override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "6b0987bd78b5660f5ba549cd5453e210", "4112e09074a3ef89971ea655220ad868") {


      override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `scenes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `sound1Id` TEXT, `sound1Volume` REAL NOT NULL, `sound2Id` TEXT, `sound2Volume` REAL NOT NULL, `sound3Id` TEXT, `sound3Volume` REAL NOT NULL, `timestamp` INTEGER NOT NULL, `isCustom` INTEGER NOT NULL, `slotSoundsData` TEXT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6b0987bd78b5660f5ba549cd5453e210')")
      }

      override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `scenes`")
      }

      public override fun onCreate(connection: SQLiteConnection): Unit {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsScenes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsScenes.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScenes.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScenes.put("sound1Id", TableInfo.Column("sound1Id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScenes.put("sound1Volume", TableInfo.Column("sound1Volume", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScenes.put("sound2Id", TableInfo.Column("sound2Id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScenes.put("sound2Volume", TableInfo.Column("sound2Volume", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScenes.put("sound3Id", TableInfo.Column("sound3Id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScenes.put("sound3Volume", TableInfo.Column("sound3Volume", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScenes.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScenes.put("isCustom", TableInfo.Column("isCustom", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScenes.put("slotSoundsData", TableInfo.Column("slotSoundsData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysScenes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesScenes: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoScenes: TableInfo = TableInfo("scenes", _columnsScenes, _foreignKeysScenes,
            _indicesScenes)
        val _existingScenes: TableInfo = read(connection, "scenes")
        if (!_infoScenes.equals(_existingScenes)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |scenes(com.example.data.Scene).
              | Expected:
              |""".trimMargin() + _infoScenes + """
              |
              | Found:
              |""".trimMargin() + _existingScenes)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "scenes")
  }

  public override fun clearAllTables() {
    super.performClear(false, "scenes")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(SceneDao::class, SceneDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun sceneDao(): SceneDao = _sceneDao.value
}
