/*
 * Steps the schema from version 1 to 2 without running any SQL, so every table stays as it was.
 */
package com.pelvivio.nyota.persistence;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class PersistenceModel_AutoMigration_1_2_Impl extends Migration {
  public PersistenceModel_AutoMigration_1_2_Impl() {
    super(1, 2);
  }

  @Override
  public void migrate(SupportSQLiteDatabase db) {
  }
}
