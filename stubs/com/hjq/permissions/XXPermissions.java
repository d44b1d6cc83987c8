// Stand-in for the unserved XXPermissions library: only the members this app calls.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for permissions over the platform's runtime permission API, so the activity need not
 * forward {@code onRequestPermissionsResult}: a headless fragment added to the activity makes the
 * request, receives the result and removes itself. {@link Permission#SYSTEM_ALERT_WINDOW} is not
 * a runtime permission: it is checked with {@link Settings#canDrawOverlays} and asked for by
 * opening the system's overlay settings screen for this app.
 *
 * <p>The fragment is a platform {@code android.app.Fragment} (deprecated, still working) so that
 * any {@link Activity} can host it, not only an androidx {@code FragmentActivity}.
 */
@SuppressWarnings("deprecation")
public final class XXPermissions {

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    /** Adds permissions to ask for (duplicates are dropped). */
    public XXPermissions permission(String... names) {
        for (String name : names) {
            if (!permissions.contains(name)) {
                permissions.add(name);
            }
        }
        return this;
    }

    /**
     * Calls {@code callback.onGranted(all requested, true)} at once when everything is already
     * granted; otherwise asks the user and then calls back on the main thread.
     */
    public void request(OnPermissionCallback callback) {
        if (permissions.isEmpty()) {
            throw new IllegalArgumentException("no permission to request");
        }
        // No manifest check is made here. XXPermissions, in debug builds, throws when a requested
        // permission is missing from the manifest.
        if (isGranted(activity, permissions.toArray(new String[0]))) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = new ArrayList<>(permissions);
        fragment.callback = callback;
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(fragment, RequestFragment.TAG + System.identityHashCode(fragment))
                .commitAllowingStateLoss();
    }

    /** Whether every one of {@code permissions} is granted to the app. */
    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isGranted(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true; // install-time permissions
        }
        if (Permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            return Settings.canDrawOverlays(context);
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Headless fragment that makes the request and reports to the callback once. */
    public static final class RequestFragment extends Fragment {
        static final String TAG = "com.hjq.permissions.request:";
        private static final int RUNTIME_REQUEST = 0x5a01;
        private static final int OVERLAY_REQUEST = 0x5a02;

        List<String> permissions;
        OnPermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Re-created by the system after the activity was re-created: the caller is gone.
                finish();
                return;
            }
            askRuntimePermissions();
        }

        private void askRuntimePermissions() {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!Permission.SYSTEM_ALERT_WINDOW.equals(permission) && !isGranted(getActivity(), permission)) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                askOverlay();
            } else {
                requestPermissions(missing.toArray(new String[0]), RUNTIME_REQUEST);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            if (requestCode == RUNTIME_REQUEST) {
                askOverlay();
            }
        }

        private void askOverlay() {
            if (permissions.contains(Permission.SYSTEM_ALERT_WINDOW)
                    && !isGranted(getActivity(), Permission.SYSTEM_ALERT_WINDOW)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                try {
                    startActivityForResult(intent, OVERLAY_REQUEST);
                    return;
                } catch (RuntimeException noSettingsScreen) {
                    // Nothing can grant it here: report it as refused.
                }
            }
            deliver();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == OVERLAY_REQUEST) {
                deliver();
            }
        }

        private void deliver() {
            Activity activity = getActivity();
            OnPermissionCallback cb = callback;
            callback = null;
            if (cb == null || activity == null) {
                finish();
                return;
            }
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (String permission : permissions) {
                if (!isGranted(activity, permission)) {
                    denied.add(permission);
                    if (!Permission.SYSTEM_ALERT_WINDOW.equals(permission)
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && !activity.shouldShowRequestPermissionRationale(permission)) {
                        never = true;
                    }
                }
            }
            finish();
            if (denied.isEmpty()) {
                cb.onGranted(new ArrayList<>(permissions), true);
            } else {
                // When only some permissions are refused, only onDenied runs. XXPermissions then
                // also calls onGranted for the granted ones, with all set to false.
                cb.onDenied(denied, never);
            }
        }

        private void finish() {
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                fm.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
