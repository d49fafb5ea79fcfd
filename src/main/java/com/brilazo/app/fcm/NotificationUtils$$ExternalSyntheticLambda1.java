/*
 * A Predicate whose test depends on classId: 0 reads a DbPagegroup's continuous_repaging_enabled
 * flag, and any other value accepts ChatMessage objects that are not LocalChatMessage.
 */
package com.brilazo.app.fcm;

import com.pelvivio.nyota.dataObjects.ChatMessage;
import com.pelvivio.nyota.dataObjects.LocalChatMessage;
import com.brilazo.app.model.type.DbPagegroup;

import java.util.function.Predicate;

public final /* synthetic */ class NotificationUtils$$ExternalSyntheticLambda1 implements Predicate {
    public final int classId;

    public NotificationUtils$$ExternalSyntheticLambda1(int classId) {
        this.classId = classId;
    }

    @Override 
    public final boolean test(Object obj) {
        switch (classId) {
            case 0:
                return ((DbPagegroup) obj).continuous_repaging_enabled;
            default: {
                ChatMessage chatMessage = (ChatMessage) obj;
                // getClass makes a null element throw NullPointerException; without it a null
                // would test true.
                chatMessage.getClass();
                return !(chatMessage instanceof LocalChatMessage);
            }
        }
    }
}
