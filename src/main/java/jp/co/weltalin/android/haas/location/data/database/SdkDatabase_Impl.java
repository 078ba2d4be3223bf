/*
 * Opens the SDK's SQLite file through Room at schema version 4 and hands out one lazily built DAO
 * for each of its two tables. createOpenHelper gives a RoomOpenHelper a delegate that creates,
 * drops, checks and opens the schema, and the helper factory in the Room configuration builds the
 * connection. The invalidation tracker watches both tables, clearAllTables empties them in one
 * transaction, and both DAO getters build under this object's lock.
 */
package jp.co.weltalin.android.haas.location.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of SdkDatabase (version 4: SecuredHaasGpsTable, SensorEventTable), written by
 * hand in the form Room generates (no Room processor runs in this build). The schema check compares
 * the columns of both tables.
 */
public final class SdkDatabase_Impl extends SdkDatabase {
    /**
     * Written into room_master_table when the tables are created and compared with the stored
     * value each time the file is opened; RoomOpenHelper refuses a file whose stored hash differs,
     * so a schema change that keeps this value passes that check unnoticed.
     */
    private static final String IDENTITY_HASH = "haas-location-v4";

    /**
     * Volatile so that a DAO published under the lock in a getter is seen fully built by threads
     * that read the field without the lock.
     */
    private volatile SecureHaasGpsDao _secureHaasGpsDao;
    private volatile SensorEventDao _sensorEventDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 4 is compared with the file's stored version; when they differ, the migrations
        // and fallback settings in config decide whether the file is migrated or rebuilt through
        // dropAllTables and createAllTables. The same hash is passed afterwards as both the
        // identity hash and the legacy hash.
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `SecuredHaasGpsTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `g` TEXT NOT NULL, `acc` REAL NOT NULL, `ts` INTEGER NOT NULL, `time` INTEGER NOT NULL, `keyVersion` TEXT NOT NULL)");
                // The index on time serves the ORDER BY time subquery that trims the oldest
                // location rows.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_SecuredHaasGpsTable_time` ON `SecuredHaasGpsTable` (`time`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `SensorEventTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `batteryTemperature` INTEGER, `pressure` REAL, `timestamp` INTEGER NOT NULL, `playServiceVer` TEXT, `status` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed row id 42 with INSERT OR REPLACE keeps a single hash row, even when
                // the tables are created again.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only the two data tables are dropped; room_master_table stays, and
                // createAllTables overwrites its hash row.
                db.execSQL("DROP TABLE IF EXISTS `SecuredHaasGpsTable`");
                db.execSQL("DROP TABLE IF EXISTS `SensorEventTable`");
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback c : mCallbacks) {
                        c.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback c : mCallbacks) {
                        c.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is set before the invalidation tracker starts, since the tracker works
                // through it, and registered callbacks run last so they see a ready database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback c : mCallbacks) {
                        c.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            // Runs after creation or migration; the location table is checked first, and a
            // mismatch there is returned without looking at the sensor table.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                Map<String, TableInfo.Column> gps = new HashMap<>();
                // Each column gives name, type affinity, not-null flag and primary-key position (1
                // for id, 0 for the rest), mirroring the CREATE TABLE text; batteryTemperature,
                // for example, is false because its column allows NULL.
                gps.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                gps.put("g", new TableInfo.Column("g", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                gps.put("acc", new TableInfo.Column("acc", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                gps.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                gps.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                gps.put("keyVersion", new TableInfo.Column("keyVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // No foreign keys are expected for either table.
                RoomOpenHelper.ValidationResult result = validate(db, new TableInfo("SecuredHaasGpsTable", gps, new HashSet<>()));
                if (!result.isValid) {
                    return result;
                }
                Map<String, TableInfo.Column> sensor = new HashMap<>();
                sensor.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                sensor.put("batteryTemperature", new TableInfo.Column("batteryTemperature", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                sensor.put("pressure", new TableInfo.Column("pressure", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                sensor.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                sensor.put("playServiceVer", new TableInfo.Column("playServiceVer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                sensor.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                return validate(db, new TableInfo("SensorEventTable", sensor, new HashSet<>()));
            }

            private RoomOpenHelper.ValidationResult validate(SupportSQLiteDatabase db, TableInfo expected) {
                // Reads the table as it exists in the file; on a mismatch the result text carries
                // both descriptions, and RoomOpenHelper turns an invalid result into an exception
                // with that text.
                TableInfo existing = TableInfo.read(db, expected.name);
                if (!expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(false, expected.name + "(" + SdkDatabase.class.getName()
                            + ").\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(callback)
                .build();
        // The helper uses the configured file name and factory; the callback above does the
        // creating, migrating and checking on first access.
        return config.sqliteOpenHelperFactory.create(helperConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both tables are tracked with no shadow tables or views, so observers of either table
        // hear of writes to it.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "SecuredHaasGpsTable", "SensorEventTable");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the configuration allows main-thread queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `SecuredHaasGpsTable`");
            db.execSQL("DELETE FROM `SensorEventTable`");
            super.setTransactionSuccessful();
        } finally {
            // The checkpoint runs after the transaction ends so the deletes are folded from the
            // write-ahead log into the main file; VACUUM is skipped while an outer transaction is
            // open, since SQLite cannot vacuum inside one.
            super.endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO to the converter classes its implementation asks for; the location DAO
        // asks for none.
        Map<Class<?>, List<Class<?>>> converters = new HashMap<>();
        converters.put(SecureHaasGpsDao.class, SecureHaasGpsDao_Impl.getRequiredConverters());
        converters.put(SensorEventDao.class, SensorEventDao_Impl.getRequiredConverters());
        return converters;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto migrations or specs are declared, so version changes rely only on what config
        // supplies.
        return new HashSet<>();
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> specs) {
        return new ArrayList<>();
    }

    @Override
    public SecureHaasGpsDao getSecureHaasGpsDao() {
        // The unlocked check keeps later calls cheap, and the second check under the lock stops
        // two threads that both saw null from building two DAOs.
        if (_secureHaasGpsDao == null) {
            synchronized (this) {
                if (_secureHaasGpsDao == null) {
                    _secureHaasGpsDao = new SecureHaasGpsDao_Impl(this);
                }
            }
        }
        return _secureHaasGpsDao;
    }

    @Override
    public SensorEventDao getSensorEventDao() {
        // Same once-only construction as the location DAO, under the same lock.
        if (_sensorEventDao == null) {
            synchronized (this) {
                if (_sensorEventDao == null) {
                    _sensorEventDao = new SensorEventDao_Impl(this);
                }
            }
        }
        return _sensorEventDao;
    }
}
