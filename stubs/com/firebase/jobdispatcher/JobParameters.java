/*
 * Stand-in for the Firebase JobDispatcher (that library is not served): what a job service is
 * started with.
 */
package com.firebase.jobdispatcher;

/**
 * Unlike the library's interface, this one has no getTag or getExtras.
 */
public interface JobParameters {
}
