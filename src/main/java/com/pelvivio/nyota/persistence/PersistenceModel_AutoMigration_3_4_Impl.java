/*
 * Moves the schema from version 3 to 4 by creating the user table, which holds one row per id with
 * an integer notification setting.
 */
package com.pelvivio.nyota.persistence;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class PersistenceModel_AutoMigration_3_4_Impl extends Migration {
  public PersistenceModel_AutoMigration_3_4_Impl() {
    super(3, 4);
  }

  @Override
  public void migrate(SupportSQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` TEXT NOT NULL, `unexpected_disconnect_notifications` INTEGER NOT NULL, PRIMARY KEY(`id`))");
  }
}
