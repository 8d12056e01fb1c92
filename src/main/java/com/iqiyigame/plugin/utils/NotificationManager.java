/*
 * Keeps at most one host notify. A later addNotify replaces the earlier one, and setSwitch
 * forwards on or off to it.
 */
package com.iqiyigame.plugin.utils;

/**
 * Holds the host's notify; the SDK side switches it on or off.
 */
public class NotificationManager {
    private static final NotificationManager instance = new NotificationManager();
    private Notify notify;

    public interface Notify {
        void callOn();

        void callOff();
    }

    public static NotificationManager getInstance() {
        return instance;
    }

    public void addNotify(Notify notify) {
        this.notify = notify;
    }

    public void removeNotify() {
        notify = null;
    }

    public void setSwitch(boolean on) {
        // Reads the field once, so the null check and the call see the same notify even if
        // removeNotify runs in between.
        Notify current = notify;
        if (current == null) {
            return;
        }
        if (on) {
            current.callOn();
        } else {
            current.callOff();
        }
    }
}
