/*
 * Base for analytics processors: subclasses decide whether an event is valid and how a single
 * event is delivered. The shared configure step copies the session's master account type, master
 * account user id and current user id onto an event.
 */
package com.torvono.earlylearningacademy.analytics;

import com.torvono.earlylearningacademy.controller.SessionController;

import java.util.List;

/**
 * Abstract class with common functionality of analytics processors
 */
public abstract class ABCAnalytics {

    public abstract void process(Event event);

    protected void send(List<Event> events) {
        for (Event event : events) {
            send(event);
        }
    }

    protected abstract void send(Event event);

    protected abstract boolean isValid(Event event);

    /**
     * When no session is valid, the event is left untouched, so its account type and ids keep
     * whatever values it already held.
     */
    protected void configure(Event event) {
        if (SessionController.isSessionValid()) {
            event.setMasterAccountType(
                    SessionController.getInstance().getMasterAccountType());
            event.setMasterAccountUserId(
                    SessionController.getInstance().getMasterAccountUser().userId);
            event.setUserId(SessionController.getInstance().getCurrentUser().userId);
        }
    }

}
