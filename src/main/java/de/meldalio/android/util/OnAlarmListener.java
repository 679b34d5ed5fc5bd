package de.meldalio.android.util;

/**
 * Gets the timer that fired, so one listener can serve several timers.
 */
public interface OnAlarmListener {
        /**
         * Called after alarm was triggered
         */
        void OnAlarm(CallbackTimer timer);
}
