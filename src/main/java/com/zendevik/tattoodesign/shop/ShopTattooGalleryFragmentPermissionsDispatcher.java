/*
 * Runs the storage permission flow for the gallery fragment: check, optional rationale, request,
 * then routing of the result back to the fragment's annotated methods.
 * showWriteReadExternalWithPermissionCheck grants straight away, shows a rationale whose
 * PermissionRequest can request again, or requests directly. onRequestPermissionsResult then picks
 * between the granted, denied and never-ask-again methods.
 */
package com.zendevik.tattoodesign.shop;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ShopTattooGalleryFragmentPermissionsDispatcher {
  /**
   * Request code checked in onRequestPermissionsResult; results with any other code are ignored.
   */
  private static final int REQUEST_SHOWWRITEREADEXTERNAL = 2;

  private static final String[] PERMISSION_SHOWWRITEREADEXTERNAL = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private ShopTattooGalleryFragmentPermissionsDispatcher() {
  }

  static void showWriteReadExternalWithPermissionCheck(@NonNull ShopTattooGalleryFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWWRITEREADEXTERNAL)) {
      target.showWriteReadExternal();
    } else {
      // The system asks for a rationale after an earlier refusal; otherwise the permissions are
      // requested directly.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWWRITEREADEXTERNAL)) {
        target.showRationaleForWriteReadExternal(new ShopTattooGalleryFragmentShowWriteReadExternalPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_SHOWWRITEREADEXTERNAL, REQUEST_SHOWWRITEREADEXTERNAL);
      }
    }
  }

  static void onRequestPermissionsResult(@NonNull ShopTattooGalleryFragment target,
      int requestCode, @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWWRITEREADEXTERNAL:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.showWriteReadExternal();
      } else {
        // A refusal after which the system no longer wants a rationale means the user chose never
        // ask again; otherwise it is a plain denial.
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

  private static final class ShopTattooGalleryFragmentShowWriteReadExternalPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending dialog does not keep the fragment alive; once it is collected,
     * proceed and cancel do nothing.
     */
    private final WeakReference<ShopTattooGalleryFragment> weakTarget;

    private ShopTattooGalleryFragmentShowWriteReadExternalPermissionRequest(@NonNull ShopTattooGalleryFragment target) {
      this.weakTarget = new WeakReference<ShopTattooGalleryFragment>(target);
    }

    @Override
    public void proceed() {
      ShopTattooGalleryFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_SHOWWRITEREADEXTERNAL, REQUEST_SHOWWRITEREADEXTERNAL);
    }

    @Override
    public void cancel() {
      ShopTattooGalleryFragment target = weakTarget.get();
      if (target == null) return;
      target.onWriteReadExternalDenied();
    }
  }
}
