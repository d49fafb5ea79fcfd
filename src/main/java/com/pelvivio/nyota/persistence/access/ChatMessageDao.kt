/*
 * Room accessor for chat_messages: getAll reads every row, upsert inserts or updates by primary
 * key, and delete removes the row whose primary key matches the given message.
 */
package com.pelvivio.nyota.persistence.access

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.pelvivio.nyota.persistence.entities.ChatMessageModel

@Dao
interface ChatMessageDao {

    @Query("SELECT * FROM chat_messages")
    suspend fun getAll(): List<ChatMessageModel>

    @Upsert
    suspend fun upsertMessage(message: ChatMessageModel)

    @Delete
    suspend fun deleteMessage(message: ChatMessageModel)
}
