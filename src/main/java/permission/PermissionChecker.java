/*
 * Answers whether every entry in PERMISSIONS is granted to this process's pid and uid. On Q and
 * later it returns true without asking the system.
 */
package permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * Checks the storage permission that the pre-Android-10 export and share paths need. From Q on
 * those paths need none.
 */
public class PermissionChecker {
    public static final String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    private final Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    public boolean isGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        for (String permission : PERMISSIONS) {
            // The first permission that is not granted ends the check with false. Only when all
            // pass is the answer true.
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
