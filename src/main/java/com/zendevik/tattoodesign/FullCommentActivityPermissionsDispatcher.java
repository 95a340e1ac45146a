/*
 * Routes FullCommentActivity's need for both write and read external storage permissions: if both
 * are held it calls showWriteReadExternal, otherwise it shows the rationale or asks the system
 * directly. The system's answer comes back through onRequestPermissionsResult, which sorts it into
 * granted, denied or never ask again.
 */
package com.zendevik.tattoodesign;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class FullCommentActivityPermissionsDispatcher {
    /**
     * onRequestPermissionsResult acts only on this code; any other request code is ignored.
     */
    private static final int REQUEST_SHOWWRITEREADEXTERNAL = 0;

    private static final String[] PERMISSION_SHOWWRITEREADEXTERNAL = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private FullCommentActivityPermissionsDispatcher() {
    }

    static void showWriteReadExternalWithPermissionCheck(FullCommentActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWWRITEREADEXTERNAL)) {
            target.showWriteReadExternal();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWWRITEREADEXTERNAL)) {
                target.showRationaleForWriteReadExternal(new FullCommentActivityShowWriteReadExternalPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_SHOWWRITEREADEXTERNAL, REQUEST_SHOWWRITEREADEXTERNAL);
            }
        }
    }

    static void onRequestPermissionsResult(FullCommentActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWWRITEREADEXTERNAL:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showWriteReadExternal();
                } else {
                    // A refusal with no rationale left to show is treated as never ask again;
                    // otherwise it counts as a plain denial.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWWRITEREADEXTERNAL)) {
                        target.onWriteReadExternalNeverAskAgain();
                    } else {
                        target.onWriteReadExternalDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class FullCommentActivityShowWriteReadExternalPermissionRequest implements PermissionRequest {
        /**
         * Weak, so a rationale dialog left pending does not hold a finished activity; proceed and
         * cancel do nothing once it is gone.
         */
        private final WeakReference<FullCommentActivity> weakTarget;

        private FullCommentActivityShowWriteReadExternalPermissionRequest(FullCommentActivity target) {
            this.weakTarget = new WeakReference<FullCommentActivity>(target);
        }

        @Override
        public void proceed() {
            FullCommentActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWWRITEREADEXTERNAL, REQUEST_SHOWWRITEREADEXTERNAL);
        }

        @Override
        public void cancel() {
            FullCommentActivity target = weakTarget.get();
            if (target == null) return;
            target.onWriteReadExternalDenied();
        }
    }
}
