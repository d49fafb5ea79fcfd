/*
 * Upgrades the schema from version 10 to 11 by adding two columns to active_bridge.
 */
package com.pelvivio.nyota.persistence;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class PersistenceModel_AutoMigration_10_11_Impl extends Migration {
  public PersistenceModel_AutoMigration_10_11_Impl() {
    super(10, 11);
  }

  @Override
  public void migrate(SupportSQLiteDatabase db) {
    // Existing rows take the DEFAULT, which lets this NOT NULL column be added to a table that
    // already holds data.
    db.execSQL("ALTER TABLE `active_bridge` ADD COLUMN `online` INTEGER NOT NULL DEFAULT false");
    db.execSQL("ALTER TABLE `active_bridge` ADD COLUMN `latestAvailableVersion` TEXT DEFAULT NULL");
  }
}
