/*
 * Moves the schema from version 6 to 7 by creating pinned_channel, which stores only channel ids
 * and holds each id at most once.
 */
package com.pelvivio.nyota.persistence;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class PersistenceModel_AutoMigration_6_7_Impl extends Migration {
  public PersistenceModel_AutoMigration_6_7_Impl() {
    super(6, 7);
  }

  @Override
  public void migrate(SupportSQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS `pinned_channel` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))");
  }
}
