/*
 * Stand-in for the Firebase JobDispatcher (that library is not served): one job to schedule.
 */
package com.firebase.jobdispatcher;

public final class Job {
    private final Class<? extends JobService> service;

    private Job(Builder builder) {
        this.service = builder.service;
    }

    public Class<? extends JobService> getService() {
        return service;
    }

    /** Keeps the service; the tag, timing and retry settings are taken and not used. */
    public static final class Builder {
        private Class<? extends JobService> service;

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            return this;
        }

        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        /**
         * This never throws, while the library's build rejects a job that lacks a tag or a
         * service.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
