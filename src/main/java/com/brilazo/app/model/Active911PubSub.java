/*
 * Routes change notices by record class. The constructor creates one PubSubChannel for each of the
 * five classes in the cadence map, and publishing looks up the channel for the event's class. A
 * channel queues events under a lock on its listener list. When its timer callback runs, it hands
 * the whole queue to a snapshot of the listeners and then empties it. The convenience publish
 * methods send events with a null type and target, so listeners learn only that something of that
 * class changed.
 */
package com.brilazo.app.model;

import com.brilazo.app.model.type.Active911ChatMessage;
import com.brilazo.app.model.type.Active911Location;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.model.type.DbAlert;
import com.brilazo.app.model.type.DbDevice;
import com.brilazo.app.util.TimerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

// Publishes events per channel class; each channel delivers its events to listeners in batches on a timer.

@SuppressWarnings("unused,unchecked,WeakerAccess")
public class Active911PubSub {

    private static int UPDATE_AGENCIES_DELAY = 500;
    private static int UPDATE_ALERTS_DELAY = 500;
    private static int UPDATE_CHAT_MESSAGES_DELAY = 500;
    private static int UPDATE_DEVICES_DELAY = 500;
    private static int UPDATE_LOCATIONS_DELAY = 500;

    /**
     * The keys decide which channels exist, and every cadence value here is 500.
     */
    private static HashMap<Class, Integer> CHANNEL_CLASSES_AND_CADENCES = new HashMap<Class, Integer>() {{
        put(DbAlert.class, UPDATE_AGENCIES_DELAY);
        put(DbAgency.class, UPDATE_ALERTS_DELAY);
        put(DbDevice.class, UPDATE_DEVICES_DELAY);
        put(Active911Location.class, UPDATE_LOCATIONS_DELAY);
        put(Active911ChatMessage.class, UPDATE_CHAT_MESSAGES_DELAY);
    }};

    private HashMap<Class, PubSubChannel> mChannels;

    public Active911PubSub() {
        mChannels = new HashMap<>();
        for (Class c : CHANNEL_CLASSES_AND_CADENCES.keySet()) {
            mChannels.put(c, new PubSubChannel(CHANNEL_CLASSES_AND_CADENCES.get(c)));
        }
    }

    public void publishAgencyEvent() {
        this.publishEvent(new Event(DbAgency.class, null, null));
    }

    public void publishAlertEvent() {
        this.publishEvent(new Event(DbAlert.class, null, null));
    }

    public void publishChatMessageEvent() {
        this.publishEvent(new Event(Active911ChatMessage.class, null, null));
    }

    public void publishDeviceEvent() {
        this.publishEvent(new Event(DbDevice.class, null, null));
    }

    /**
     * Throws NullPointerException when event.mChannel is not one of the cadence map's keys, since
     * no channel exists for it.
     */
    public void publishEvent(Event event) {
        this.mChannels.get(event.mChannel).publish(event);
    }

    public void publishLocationEvent() {
        this.publishEvent(new Event(Active911Location.class, null, null));
    }

    public void registerAgencyListener(Listener listener) {
        this.mChannels.get(DbAgency.class).subscribe(listener);
    }

    public void registerAlertListener(Listener listener) {
        this.mChannels.get(DbAlert.class).subscribe(listener);
    }

    public void registerChatMessageListener(Listener listener) {
        this.mChannels.get(Active911ChatMessage.class).subscribe(listener);
    }

    public void registerDeviceListener(Listener listener) {
        this.mChannels.get(DbDevice.class).subscribe(listener);
    }

    public void removeAgenciesListener(Listener listener) {
        this.mChannels.get(DbAgency.class).unsubscribe(listener);
    }

    public void removeAlertListener(Listener listener) {
        this.mChannels.get(DbAlert.class).unsubscribe(listener);
    }

    public void removeChatMessagesListener(Listener listener) {
        this.mChannels.get(Active911ChatMessage.class).unsubscribe(listener);
    }

    public void removeDeviceListener(Listener listener) {
        this.mChannels.get(DbDevice.class).unsubscribe(listener);
    }

    public enum EventType {
        INSERT,
        UPDATE,
        DELETE,
        READ
    }

    public class PubSubChannel<T> {

        private TimerUtil.TimerSpacer mTimer;
        private List<Listener<T>>mListeners;
        private List<Event<T>> mEvents;

        public PubSubChannel(int updateCadence) {
            // Iterates over a copy so a listener may subscribe or unsubscribe from within
            // onPublish without a ConcurrentModificationException. Every listener receives the
            // same list, which is cleared right afterwards, so a listener must not keep it beyond
            // onPublish.
            mTimer = TimerUtil.getTimer(new TimerUtil.TimerCallback() {
                @Override
                public void onCallback() {
                    synchronized (mListeners) {
                        for (Iterator iterator = new ArrayList<>(mListeners).iterator(); iterator.hasNext();) {
                            Listener listener = (Listener) iterator.next();
                            listener.onPublish(mEvents);
                        }
                        mEvents.clear();
                    }
                }
            }, updateCadence);

            // Initialize the arrays.
            mEvents = new ArrayList<>();
            mListeners = new ArrayList<>();
        }

        /**
         * Adding the event and calling mTimer.set() share the lock used by delivery, so an event
         * cannot arrive between delivery and the clear and be lost.
         */
        public void publish(Event<T> event) {
            synchronized (mListeners) {
                mEvents.add(event);
                mTimer.set();
            }
        }

        public void subscribe(Listener<T> listener) {
            synchronized (mListeners) {
                mListeners.add(listener);
            }
        }

        public void unsubscribe(Listener<T> listener) {
            synchronized (mListeners) {
                mListeners.remove(listener);
            }
        }

    }

    public interface Listener<T> {
        void onPublish(List<Event<T>> events);
    }

    public static class Event<T> {
        /**
         * mChannel selects the PubSubChannel. mEventType and mTarget are null for events from the
         * publish helper methods.
         */
        public final Class mChannel;
        public final EventType mEventType;
        public final T mTarget;

        public Event(Class<T> channel, EventType eventType, T target) {
            mChannel = channel;
            mEventType = eventType;
            mTarget = target;
        }
    }

}
