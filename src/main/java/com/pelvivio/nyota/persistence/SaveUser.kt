/*
 * Converts an API user response into a UserModel and stores it, logging any exception instead of
 * passing it to the caller.
 */
package com.pelvivio.nyota.persistence

import android.util.Log
import com.pelvivio.nyota.api.responses.ResUser
import com.pelvivio.nyota.persistence.access.UserDao
import com.pelvivio.nyota.persistence.entities.UserModel

internal suspend fun saveUser(user: UserDao, user_: ResUser) {
    try{
        val res = UserModel.fromResUser(user_)
        user.insert(res)
    } catch (e: Exception) {
        Log.e(LocalPersistenceService.LOGTAG, "Failed to save user", e)
    }

}
