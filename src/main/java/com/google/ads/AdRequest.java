package com.google.ads;

import androidx.annotation.RecentlyNonNull;

/**
 * The legacy AdMob request class; only its ErrorCode enum is here.
 */
public final class AdRequest {
    /**
     * Indicates the reason why the ad request failed.
     */
    public enum ErrorCode {
        /** Invalid ad request. */
        @RecentlyNonNull
        INVALID_REQUEST("Invalid Ad request."),
        /**
         * Ad request successful, but no ad was returned due to lack of ad inventory.
         */
        @RecentlyNonNull
        NO_FILL("Ad request successful, but no ad returned due to lack of ad inventory."),
        /** A network error occurred. */
        @RecentlyNonNull
        NETWORK_ERROR("A network error occurred."),
        /** There was an internal error. */
        @RecentlyNonNull
        INTERNAL_ERROR("There was an internal error.");

        /**
         * Fixed per constant at construction and never changed.
         */
        private final String message;

        private ErrorCode(final String message) {
            this.message = message;
        }

        /**
         * toString returns the human-readable message rather than the constant name, so string
         * concatenation and logging show the sentence; use name() when the constant identifier is
         * needed.
         */
        @RecentlyNonNull
        @Override public String toString() {
            return this.message;
        }
    }
}
