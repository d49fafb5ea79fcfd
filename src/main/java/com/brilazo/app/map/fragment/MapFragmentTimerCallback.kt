/*
 * Binds one target to two unrelated callbacks. onCallback forwards a timer tick to
 * MapFragment.onTimerElapsed, while create builds a DefaultHeartBeatController from a component
 * container. The target must be a MapFragment for the first use and a Qualified key for the
 * second, or the cast fails.
 */
package com.brilazo.app.map.fragment

import android.content.Context
import com.brilazo.app.util.TimerUtil
import com.google.firebase.FirebaseApp
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.Qualified
import com.google.firebase.components.RestrictedComponentContainer
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController
import com.google.firebase.heartbeatinfo.HeartBeatConsumer
import com.google.firebase.platforminfo.UserAgentPublisher
import java.util.concurrent.Executor

/** Timer callback and heartbeat controller factory bound to one target. */
class MapFragmentTimerCallback(val target: Any) : TimerUtil.TimerCallback, ComponentFactory<Any> {

    /**
     * The controller gets the context, the app's persistence key, every unqualified
     * HeartBeatConsumer, a provider for UserAgentPublisher, and the Executor registered under the
     * target key.
     */
    override fun create(restrictedComponentContainer: RestrictedComponentContainer): Any {
        return DefaultHeartBeatController(
            restrictedComponentContainer.get(Context::class.java),
            restrictedComponentContainer.get(FirebaseApp::class.java).getPersistenceKey(),
            restrictedComponentContainer.setOf(Qualified.unqualified(HeartBeatConsumer::class.java)),
            restrictedComponentContainer.getProvider(UserAgentPublisher::class.java),
            restrictedComponentContainer.get(target as Qualified<*>) as Executor
        )
    }

    override fun onCallback() {
        MapFragment.onTimerElapsed(target as MapFragment)
    }
}
