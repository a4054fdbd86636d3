/*
 * Asks for one Android runtime permission and reports the outcome through PermissionCallback.
 * request answers at once when the permission is held, when the platform is below API 23, or when
 * the app's manifest lacks it; otherwise it adds a headless RequestFragment to the activity. The
 * fragment asks in onCreate, reports the result once, and removes itself.
 */
package in.ubee.private_;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Asks the user for a runtime permission through a headless fragment on the given activity.
 */
public final class PermissionRequester {

    private static final String TAG = "in.ubee.PermissionRequester";
    /**
     * Lets the fragment ignore permission results that belong to other requests.
     */
    private static final int REQUEST_CODE = 0x7562;

    public interface PermissionCallback {
        /**
         * @param granted whether the permission is held
         * @param requested whether the permission could be asked for (the app declares it)
         */
        void onResult(boolean granted, boolean requested);
    }

    private PermissionRequester() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return EmptyCheck.hasPermission(context, permission);
    }

    public static void request(Activity activity, String permission, PermissionCallback callback) {
        // Already held: the callback runs at once on the calling thread, and no fragment is added.
        if (hasPermission(activity, permission)) {
            callback.onResult(true, true);
        } else if (Build.VERSION.SDK_INT < 23 || !isDeclared(activity, permission)) {
            callback.onResult(false, false);
        } else {
            RequestFragment fragment = new RequestFragment();
            fragment.permission = permission;
            fragment.callback = callback;
            // commitAllowingStateLoss lets the fragment be added even after the activity's state
            // was saved.
            activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
    }

    /**
     * Checks the manifest's requested permissions by exact string match; a missing package or an
     * empty list counts as not declared.
     */
    private static boolean isDeclared(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    if (p.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not declared
        }
        return false;
    }

    /**
     * Requests on attach and hands the answer to the callback, then removes itself.
     */
    public static class RequestFragment extends Fragment {
        /**
         * Set directly before the fragment is added and not saved with its state, so a fragment
         * recreated by the system has both fields null.
         */
        String permission;
        PermissionCallback callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment with no permission, such as one recreated by the system, removes itself
            // without asking.
            if (permission == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                requestPermissions(new String[]{permission}, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == REQUEST_CODE && callback != null) {
                // An empty result array counts as denied.
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                callback.onResult(granted, true);
                // Cleared so the callback hears at most one answer.
                callback = null;
            }
            // The fragment removes itself after any result, including results for other request
            // codes.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
