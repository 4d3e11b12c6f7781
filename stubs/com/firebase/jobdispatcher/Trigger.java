/*
 * Stand-in for the Firebase JobDispatcher (that library is not served): when a job may run.
 */
package com.firebase.jobdispatcher;

public final class Trigger {

    /**
     * This takes any window, while the library throws for a negative start or for an end before
     * the start.
     */
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger();
    }
}
