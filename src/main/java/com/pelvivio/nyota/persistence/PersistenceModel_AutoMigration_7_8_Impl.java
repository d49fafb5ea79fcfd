/*
 * Moves the schema from version 7 to 8 by rebuilding channel_roles with a composite primary key on
 * channel and member, while keeping its rows.
 */
package com.pelvivio.nyota.persistence;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class PersistenceModel_AutoMigration_7_8_Impl extends Migration {
  public PersistenceModel_AutoMigration_7_8_Impl() {
    super(7, 8);
  }

  @Override
  public void migrate(SupportSQLiteDatabase db) {
    // SQLite cannot change a primary key in place. The table is rebuilt in four steps: create a
    // new table, copy the rows, drop the old table, then rename the new one.
    db.execSQL("CREATE TABLE IF NOT EXISTS `_new_channel_roles` (`channelId` TEXT NOT NULL, `role` TEXT NOT NULL, `memberId` TEXT NOT NULL, PRIMARY KEY(`channelId`, `memberId`))");
    // The copy succeeds only if the old table has no two rows with the same channelId and memberId
    // pair.
    db.execSQL("INSERT INTO `_new_channel_roles` (`channelId`,`role`,`memberId`) SELECT `channelId`,`role`,`memberId` FROM `channel_roles`");
    db.execSQL("DROP TABLE `channel_roles`");
    db.execSQL("ALTER TABLE `_new_channel_roles` RENAME TO `channel_roles`");
  }
}
