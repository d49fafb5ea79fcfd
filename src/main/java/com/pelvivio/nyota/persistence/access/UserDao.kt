/*
 * Room data-access interface for the my_user table. getMyUser returns an empty Optional when no
 * row has the given user_id.
 */
package com.pelvivio.nyota.persistence.access

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.pelvivio.nyota.persistence.entities.UserModel
import java.util.Optional

@Dao
interface UserDao {
    @Insert
    suspend fun insert(model: UserModel)

    @Query("SELECT * FROM my_user WHERE user_id = :id")
    suspend fun getMyUser(id: String): Optional<UserModel>
}
