/*
 * Moves the schema from version 4 to 5 by creating chat_message. Only id, last_send_attempt and
 * chat_room_id are required, so a message may carry text, file details or both.
 */
package com.pelvivio.nyota.persistence;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class PersistenceModel_AutoMigration_4_5_Impl extends Migration {
  public PersistenceModel_AutoMigration_4_5_Impl() {
    super(4, 5);
  }

  @Override
  public void migrate(SupportSQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS `chat_message` (`id` TEXT NOT NULL, `last_send_attempt` INTEGER NOT NULL, `chat_room_id` TEXT NOT NULL, `text` TEXT, `file_uri` TEXT, `file_name` TEXT, `file_size` INTEGER, `file_type` TEXT, PRIMARY KEY(`id`))");
  }
}
