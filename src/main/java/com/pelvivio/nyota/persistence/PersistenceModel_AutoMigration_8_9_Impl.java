/*
 * Steps the schema from version 8 to 9 without running any SQL, so every table stays as it was.
 */
package com.pelvivio.nyota.persistence;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class PersistenceModel_AutoMigration_8_9_Impl extends Migration {
  public PersistenceModel_AutoMigration_8_9_Impl() {
    super(8, 9);
  }

  @Override
  public void migrate(SupportSQLiteDatabase db) {
  }
}
