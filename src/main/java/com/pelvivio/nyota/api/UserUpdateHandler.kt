/*
 * Handles a ResUser result. When it is non-null, the repo gets a new User that carries only its
 * unexpectedDisconnectNotifications setting. The userUpdated event is emitted in either case, and
 * the method returns Unit.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.api.responses.ResUser
import com.pelvivio.nyota.dataObjects.User
import kotlin.jvm.functions.Function1

class UserUpdateHandler(private val repo: ActiveCommsRepo) : Function1<Any?,Any?> {
    override fun invoke(p1: Any?): Any {
        val u = p1 as ResUser?
        if(u!=null)
            // == true turns a null flag into false.
            repo.setMyUser(User().apply { unexpectedDisconnectNotifications = u.unexpectedDisconnectNotifications==true })
        repo.emit(null,ActiveCommsRepo.Events.userUpdated)

        return Unit
    }

}
