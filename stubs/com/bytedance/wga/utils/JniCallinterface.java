// Stand-in for the native helper library of the tunnel (JNI, not published on any registry).
// Holds only what the app calls.
package com.bytedance.wga.utils;

public final class JniCallinterface {
    private JniCallinterface() {
    }

    /** A file descriptor is taken as valid when it is not negative. */
    public static boolean checkFdValid(int fd) {
        return fd >= 0;
    }
}
