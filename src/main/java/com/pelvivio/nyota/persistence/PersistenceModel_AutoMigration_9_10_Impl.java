/*
 * Moves the schema from version 9 to 10 by creating active_bridge with fourteen columns. The
 * online and latestAvailableVersion columns that the DAO also writes are added later by the 10 to
 * 11 step.
 */
package com.pelvivio.nyota.persistence;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class PersistenceModel_AutoMigration_9_10_Impl extends Migration {
  public PersistenceModel_AutoMigration_9_10_Impl() {
    super(9, 10);
  }

  @Override
  public void migrate(SupportSQLiteDatabase db) {
    // Flags such as changesPending and inPairingMode are INTEGER because SQLite has no boolean
    // type.
    db.execSQL("CREATE TABLE IF NOT EXISTS `active_bridge` (`id` TEXT NOT NULL, `mac` TEXT NOT NULL, `clusterUrl` TEXT NOT NULL, `radioBridgeConfigurationId` TEXT, `accessorId` INTEGER, `pingTime` INTEGER NOT NULL, `lastSeen` INTEGER, `changesPending` INTEGER NOT NULL, `softwareUpdateStatus` INTEGER NOT NULL, `inPairingMode` INTEGER NOT NULL, `validCredentials` INTEGER NOT NULL, `version` TEXT, `updateRequestedAt` INTEGER, `logLevel` TEXT NOT NULL, PRIMARY KEY(`id`))");
  }
}
