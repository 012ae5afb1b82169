/*
 * Checks and requests Android runtime permissions for an Activity. requestPermission asks only for
 * permissions not yet granted and sets a flag per permission under
 * "lib_pref_permission_requested_" plus its name. isPermanentlyDenied reads that flag to tell a
 * never-asked permission from one the user blocked. An Activity implementing
 * PermissionSupplessListener is told when a blocked permission is requested again. isGranted
 * checks an int array of grant results.
 */
package jp.ne.gallenor.bousai.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import jp.ne.gallenor.bousai.G;

/**
 * パーミッション関係のユーティリティクラス
 */
public final class PermissionUtils {
    /**
     * パーミッションが拒否された時のリスナー
     */
    public interface PermissionSupplessListener {
        /**
         * パーミッションが拒否された時に呼ばれる
         */
        void onPermissionSuppless();
    }

    /**permissionsからPermission拒否されているかをチェックする
     * @param activity    Activityオブジェクト
     * @param permissions Permissionリスト
     * @return 指定したPermissionリスト中のいずれかのPermissionが拒否されているか
     */
    public static boolean isPermanentlyDenied(@NonNull Activity activity,
                                              @NonNull String... permissions) {
        // Returns true on the first permission that is not granted and has no rationale to show
        // though requestPermission asked for it before; the platform also reports no rationale
        // before a permission was ever requested.
        for (String p : permissions) {
            if (!isPermissionGranted(activity, p)
                    &&
                    (!ActivityCompat.shouldShowRequestPermissionRationale(activity, p))
                    && G.libPrefs.getBoolean("lib_pref_permission_requested_" + p, false)
                    ) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGranted(@NonNull int[] grantResults) {
        // An empty array counts as not granted; otherwise one non-granted entry, e.g.
        // {PERMISSION_GRANTED, PERMISSION_DENIED}, makes the result false.
        if (grantResults.length < 1) return false;

        boolean result = true;
        for (int gr : grantResults) {
            if (result && (gr != PackageManager.PERMISSION_GRANTED)) {
                result = false;
            }
        }

        return result;
    }

    /** すべてのPermissionが許可されているかをチェックする
     * @param context        コンテキスト
     * @param permissions    permission一覧
     * @return すべてのPermissionが許可されているか
     */
    public static boolean isPermissionGranted(@NonNull Context context,
                                              @NonNull String... permissions) {
        // Every listed permission must be granted; the first missing one returns false, and an
        // empty list returns true.
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**パーミッションを要求する
     * @param activity    パーミッションのリクエストをするActivity
     * @param requestCode パーミッションを要求するリクエストコード
     * @param permissions 要求するパーミッション
     */
    public static void requestPermission(@NonNull Activity activity,
                                         int requestCode,
                                         @NonNull String... permissions) {
        // When every permission is already granted nothing is requested and no callback fires.
        if (!isPermissionGranted(activity, permissions)) {
            if (isPermanentlyDenied(activity, permissions)) {
                // The listener is only notified; the request below still runs for the same
                // permissions.
                if (activity instanceof PermissionSupplessListener) {
                    ((PermissionSupplessListener) activity).onPermissionSuppless();
                }
            }

            List<String> permissionGrantRequested = new ArrayList<>();
            for (String p : permissions) {
                // Only missing permissions are requested, and each is flagged as requested first
                // so a later isPermanentlyDenied call knows it was asked before.
                if (!isPermissionGranted(activity, p)) {
                    permissionGrantRequested.add(p);
                    G.libPrefs.setBoolean("lib_pref_permission_requested_" + p, true);
                }
            }

            ActivityCompat.requestPermissions(activity
                    , permissionGrantRequested
                            .toArray(new String[permissionGrantRequested.size()])
                    , requestCode
            );
        }
    }
}
