package com.pelvivio.nyota.persistence.entities

import com.pelvivio.nyota.api.responses.ResUser

/**
 * The stored user row: only the disconnect-notification preference is kept.
 */
data class UserModel(
    val id: String,
    val unexpectedDisconnectNotifications: Boolean
) {
    fun toResUser(): ResUser {
        val user = ResUser()
        user.id = id
        user.unexpectedDisconnectNotifications = unexpectedDisconnectNotifications
        return user
    }

    companion object {
        /**
         * An unset preference is stored as false.
         */
        fun fromResUser(user: ResUser): UserModel {
            return UserModel(user.id, user.unexpectedDisconnectNotifications == true)
        }
    }
}
