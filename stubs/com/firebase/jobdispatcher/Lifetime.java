/*
 * Stand-in for the Firebase JobDispatcher (that library is not served): how long a job lives.
 */
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int FOREVER = 2;
}
