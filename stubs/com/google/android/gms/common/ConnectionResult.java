// A plain stand-in for Google Play services, written for this project from its callers: the
// push service itself cannot be had here.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
