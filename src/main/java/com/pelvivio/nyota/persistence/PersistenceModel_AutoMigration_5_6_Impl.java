/*
 * Moves the schema from version 5 to 6 by creating incident_hubs, one row per id. Every column is
 * NOT NULL, and the created and message timestamps are stored as TEXT.
 */
package com.pelvivio.nyota.persistence;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class PersistenceModel_AutoMigration_5_6_Impl extends Migration {
  public PersistenceModel_AutoMigration_5_6_Impl() {
    super(5, 6);
  }

  @Override
  public void migrate(SupportSQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS `incident_hubs` (`id` TEXT NOT NULL, `chatRoomId` TEXT NOT NULL, `alertNumericId` INTEGER NOT NULL, `created` TEXT NOT NULL, `lastMessageSent` TEXT NOT NULL, `lastMessageRead` TEXT NOT NULL, `agencyId` TEXT NOT NULL, PRIMARY KEY(`id`))");
  }
}
