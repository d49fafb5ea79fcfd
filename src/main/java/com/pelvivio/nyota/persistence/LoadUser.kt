/*
 * Looks up a stored user by id, converts it to a ResUser and passes it, or null, to the callback.
 */
package com.pelvivio.nyota.persistence

import android.util.Log
import com.pelvivio.nyota.api.responses.ResUser
import com.pelvivio.nyota.persistence.access.UserDao
import com.pelvivio.nyota.persistence.entities.UserModel
import java.util.Optional

suspend fun loadUser(
    userDao: UserDao,
    userId: String,
    callback: (ResUser?) -> Unit
) {
    try {
        val optionalUser: Optional<UserModel> = userDao.getMyUser(userId)
        // An empty Optional from getMyUser becomes null rather than an error.
        val user: ResUser? = if (optionalUser.isPresent) {
            optionalUser.get()?.toResUser()
        } else {
            null
        }
        callback(user)

    } catch (e: Exception) {
        Log.e(LocalPersistenceService.LOGTAG, "Failed to load user", e)
        // An exception also yields null, so a caller cannot tell a missing user from a failed
        // lookup.
        callback(null)
    }
}
