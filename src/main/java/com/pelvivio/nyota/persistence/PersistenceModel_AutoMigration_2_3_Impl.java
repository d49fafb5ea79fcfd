/*
 * Moves the schema from version 2 to 3 by creating feature_flags, keyed on the agency and flag
 * pair so each flag is stored at most once per agency.
 */
package com.pelvivio.nyota.persistence;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class PersistenceModel_AutoMigration_2_3_Impl extends Migration {
  public PersistenceModel_AutoMigration_2_3_Impl() {
    super(2, 3);
  }

  @Override
  public void migrate(SupportSQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS `feature_flags` (`agency_id` TEXT NOT NULL, `feature_flag` TEXT NOT NULL, PRIMARY KEY(`agency_id`, `feature_flag`))");
  }
}
