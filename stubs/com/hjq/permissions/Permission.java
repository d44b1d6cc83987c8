// Stand-in for the unserved XXPermissions library: only the members this app calls.
package com.hjq.permissions;

/** Permission names. */
public final class Permission {

    private Permission() {
    }

    /**
     * Drawing over other apps. Not a runtime permission: it is granted in the system settings and
     * checked with {@link android.provider.Settings#canDrawOverlays}.
     */
    public static final String SYSTEM_ALERT_WINDOW = "android.permission.SYSTEM_ALERT_WINDOW";
}
