/*
 * Stand-in for the Firebase JobDispatcher (that library is not served): how a failed job retries.
 */
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy();
}
