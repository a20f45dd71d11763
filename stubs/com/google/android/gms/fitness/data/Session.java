/*
 * Stand-in for a Google Fit session (an outside service, not rebuilt).
 */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class Session {

    private final String description;
    private final long startMillis;
    private final long endMillis;

    private Session(Builder builder) {
        description = builder.description;
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
    }

    public String getDescription() {
        return description;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private String description;
        private long startMillis;
        private long endMillis;

        /** The stand-in shows sessions by their description only. */
        public Builder setName(String name) {
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit unit) {
            startMillis = unit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit unit) {
            endMillis = unit.toMillis(time);
            return this;
        }

        /**
         * build() checks nothing here, while the Fit builder throws when no start time was set.
         */
        public Session build() {
            return new Session(this);
        }
    }
}
