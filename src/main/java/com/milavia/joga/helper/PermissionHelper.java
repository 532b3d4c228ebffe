/*
 * Wraps Android runtime permission checks and requests for callers that may be an Activity, a
 * support Fragment or a platform Fragment, resolving each caller to its host Activity.
 * requestPermissionsThen stores an Intent and a flag in static fields, then either launches at
 * once or requests permissions with code 16061. The caller must forward its
 * onRequestPermissionsResult here, and on a full grant this class opens the stored Intent as the
 * media collect screen or the publish screen. On denial it offers a dialog that opens the app's
 * system settings, or it shows a toast. Because the pending state is static, a second call made
 * before the result arrives replaces the first.
 */
package com.milavia.joga.helper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.milavia.components.utils.ToastUtils;
import com.milavia.joga.activity.TRMediaCollectActivity;
import com.milavia.joga.activity.TRPublishActivity;
import com.milavia.joga.application.TRApplication;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Chooses the target screen opened after a grant. requestPermissionsThen sets it and
     * onRequestPermissionsResult reads it.
     */
    private static boolean openCollect;
    /**
     * Intent kept across the permission round-trip. When it is null, startTargetActivity launches
     * nothing.
     */
    private static Intent pendingIntent;

    /**
     * 参数parentContext 支持 Activity Fragment Fragment(android.app.包)
     */
    public static void requestPermissionsThen(Object parentContext, boolean openCollect, Intent intent, String... permissions) {
        // Stored before the check, so the immediate path and the deferred path launch the same
        // Intent.
        pendingIntent = intent;
        PermissionHelper.openCollect = openCollect;

        if (!hasPermissions(getActivity2(parentContext), permissions)) {
            // 16061 is the only request code that onRequestPermissionsResult acts on. The settings
            // screen opened from the dialog also reports back under this code.
            requestPermissions2(parentContext, 16061, permissions);
        } else {
            startTargetActivity(parentContext, openCollect);
        }
    }

    /**
     * 参数parentContext 支持 Activity Fragment Fragment(android.app.包)
     */
    public static boolean checkPermissions(Object parentContext, int id, String... permissions) {
        // Returns false right after firing the request. The caller should stop here and continue
        // in its own result callback under the same id.
        if (!hasPermissions(getActivity2(parentContext), permissions)) {
            requestPermissions2(parentContext, id, permissions);
            return false;
        }
        return true;
    }

    /**
     * 检查读写sd卡权限
     * 参数parentContext 支持 Activity Fragment Fragment(android.app.包)
     */
    public static boolean checkStoragePermissions(Object parentContext, int id) {
        // Requests both storage permissions together when either one is missing.
        if (!hasPermissions(getActivity2(parentContext), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions2(parentContext, id, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    /**
     * 传入{@link Fragment#onRequestPermissionsResult(int, String[], int[])}或{@link Activity#onRequestPermissionsResult(int, String[], int[])}的回调参数
     */
    public static boolean allGranted(int[] grantResults, String[] permissions) {
        // Returns true only when at least one permission was granted and none was denied, so an
        // empty array yields false. grantResults must have at least as many entries as
        // permissions.
        List<String> acceptedPermissionsList = new ArrayList<>();
        List<String> deniedPermissionsList = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            final String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                acceptedPermissionsList.add(permission);
            } else {
                deniedPermissionsList.add(permission);
            }
        }

        return !acceptedPermissionsList.isEmpty() && deniedPermissionsList.isEmpty();
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 permissions are granted at install time, so every permission counts as
        // held.
        if (Build.VERSION.SDK_INT < 23) return true;

        boolean hasAllPermissions = true;
        for (String perm : permissions) {
            // The loop stops at the first missing permission, so later permissions are not
            // checked.
            boolean hasPerm = android.support.v4.content.ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
            if (!hasPerm) {
                hasAllPermissions = false;
                break;
            }
        }
        return hasAllPermissions;
    }

    private static void requestPermissions2(Object parentContext, int id, String... permissions) {
        // An unsupported caller throws IllegalArgumentException before any request is made.
        checkCallerType(parentContext);

        boolean hasPerms = false;
        for (String permission : permissions) {
            // True if any permission still offers a rationale. In that case the request is skipped
            // when no host Activity can be resolved; otherwise both branches issue the same
            // request.
            hasPerms = hasPerms || shouldShowRationale(parentContext, permission);
        }

        if (hasPerms) {
            final Activity parentActivity = getActivity2(parentContext);
            if (parentActivity == null) {
                return;
            }
            requestPermissionsFor(parentContext, permissions, id);
        } else {
            requestPermissionsFor(parentContext, permissions, id);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object parentContext) {
        // Results under other codes, such as the custom ids passed to checkPermissions, are
        // ignored here.
        if (requestCode != 16061) {
            return;
        }

        checkCallerType(parentContext);
        List<String> acceptedPermissionsList = new ArrayList<>();
        List<String> deniedPermissionsList = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            final String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                acceptedPermissionsList.add(permission);
            } else {
                deniedPermissionsList.add(permission);
            }
        }

        // An empty permissions array, as delivered when a request is interrupted, is treated as a
        // denial.
        boolean needShowDialog = permissions.length == 0 || !deniedPermissionsList.isEmpty();
        if (needShowDialog) {
            // The settings dialog appears only when some denied permission no longer offers a
            // rationale. Otherwise, including when the denied list is empty, a toast with the same
            // text is shown.
            if (!showRationaleDialog(parentContext, TRApplication.getInstance().getString(R.string.kt),
                    android.R.string.ok, android.R.string.cancel, deniedPermissionsList)) {
                ToastUtils.showToast(TRApplication.getInstance(), TRApplication.getInstance().getString(R.string.kt));
            }
        }

        // Same test as allGranted: launch only with at least one grant and no denials.
        if (!acceptedPermissionsList.isEmpty() && deniedPermissionsList.isEmpty()) {
            startTargetActivity(parentContext, openCollect);
        }
    }

    private static void startTargetActivity(Object parentContext, boolean openCollect) {
        if (pendingIntent == null) {
            return;
        }

        // setClass overrides whatever component the Intent had. pendingIntent is not cleared
        // afterwards, so a later grant under 16061 launches it again.
        if (openCollect) {
            pendingIntent.setClass(getActivity2(parentContext), TRMediaCollectActivity.class);
        } else {
            pendingIntent.setClass(getActivity2(parentContext), TRPublishActivity.class);
        }

        getActivity2(parentContext).startActivity(pendingIntent);
    }


    /**
     * 弹出再次请求权限的提示对话框
     * @return {@code false} if every denied permission still shows a rationale, {@code true} otherwise.
     */
    private static boolean showRationaleDialog(Object parentContext, String rationaleMessage, int positiveButton, int negativeButton, List<String> deniedList) {
        return showRationaleDialogWithListener(parentContext, rationaleMessage, positiveButton, negativeButton, null, deniedList);
    }

    private static boolean showRationaleDialogWithListener(final Object parentContext, String rationaleMessage, int positiveButton, int negativeButton,
                                                   DialogInterface.OnClickListener onNagetiveClickListener, List<String> deniedList) {
        // The first denied permission that no longer offers a rationale shows a single dialog, and
        // the method returns true at once.
        for (String perm : deniedList) {
            if (!shouldShowRationale(parentContext, perm)) {
                final Activity activity = getActivity2(parentContext);
                if (activity == null) {
                    // Returning true without a dialog also suppresses the toast in the caller.
                    return true;
                }

                new android.support.v7.app.AlertDialog.Builder(activity)
                        .setMessage(rationaleMessage)
                        .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Result code is sent back in onActivityResult in parent Activity
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A package-scheme URI points the settings action at this app's
                                // own details page.
                                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                // The settings result comes back to the caller's onActivityResult
                                // with code 16061.
                                startActivityForResult2(parentContext, intent);
                            }
                        })
                        .setNegativeButton(negativeButton, onNagetiveClickListener)
                        .create().show();

                return true;
            }
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean shouldShowRationale(Object parentContext, String permission) {
        // Callers of any other type get false, meaning no rationale.
        if (parentContext instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) parentContext, permission);
        } else if (parentContext instanceof Fragment) {
            return ((Fragment) parentContext).shouldShowRequestPermissionRationale(permission);
        } else if (parentContext instanceof android.app.Fragment) {
            return ((android.app.Fragment) parentContext).shouldShowRequestPermissionRationale(permission);
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissionsFor(Object parentContext, String[] permissions, int id) {
        checkCallerType(parentContext);

        // The platform Fragment branch depends on checkCallerType having rejected such callers
        // below API 23.
        if (parentContext instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) parentContext, permissions, id);
        } else if (parentContext instanceof Fragment) {
            ((Fragment) parentContext).requestPermissions(permissions, id);
        } else if (parentContext instanceof android.app.Fragment) {
            ((android.app.Fragment) parentContext).requestPermissions(permissions, id);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static Activity getActivity2(Object parentContext) {
        // Returns null for unsupported types and for a fragment that is not attached to an
        // Activity.
        if (parentContext instanceof Activity) {
            return (Activity) parentContext;
        } else if (parentContext instanceof Fragment) {
            return ((Fragment) parentContext).getActivity();
        } else if (parentContext instanceof android.app.Fragment) {
            return ((android.app.Fragment) parentContext).getActivity();
        } else {
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void startActivityForResult2(Object parentContext, Intent intent) {
        if (parentContext instanceof Activity) {
            ((Activity) parentContext).startActivityForResult(intent, 16061);
        } else if (parentContext instanceof Fragment) {
            ((Fragment) parentContext).startActivityForResult(intent, 16061);
        } else if (parentContext instanceof android.app.Fragment) {
            ((android.app.Fragment) parentContext).startActivityForResult(intent, 16061);
        }
    }

    private static void checkCallerType(Object caller) {
        boolean isActivity = caller instanceof Activity;
        boolean isSupportFragment = caller instanceof Fragment;
        boolean isFragment = caller instanceof android.app.Fragment;

        boolean versionCheckPassed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        // An Activity or a support Fragment is accepted on any API level, and a platform Fragment
        // only from API 23. Anything else throws, with a message that depends on whether it was a
        // platform Fragment.
        if (!isSupportFragment && !isActivity && (!isFragment || !versionCheckPassed)) {
            if (isFragment) {
                throw new IllegalArgumentException("Target SDK needs to be greater than 23 if caller is android.app.Fragment");
            } else {
                throw new IllegalArgumentException("Caller must be an Activity or a Fragment.");
            }
        }
    }


    public static String getFileProviderAuthority(Context context) {
        // With a null context this falls back to a fixed authority. Otherwise the authority is the
        // package name plus ".FileProvider", which has to match the provider authority declared in
        // the manifest.
        return context == null ? "com.milavia.joga.FileProvider" : context.getPackageName() + ".FileProvider";
    }
}
