/*
 * Stand-in for a Google Fit session insert request (an outside service, not rebuilt).
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.Session;

public final class SessionInsertRequest {

    private final Session session;

    private SessionInsertRequest(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public static final class Builder {
        private Session session;

        public Builder setSession(Session session) {
            this.session = session;
            return this;
        }

        /**
         * Nothing checks that a session was set, unlike the Fit builder, which throws.
         */
        public SessionInsertRequest build() {
            return new SessionInsertRequest(session);
        }
    }
}
