/*
 * Stand-in for Google Play services' Status result.
 */
package com.google.android.gms.common.api;

public final class Status {
    public static final Status RESULT_SUCCESS = new Status(0);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        // Only code 0 succeeds here; the library also counts negative codes as success.
        return statusCode == 0;
    }
}
