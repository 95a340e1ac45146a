/*
 * Routes the map request through a location-permission check. If both coarse and fine location are
 * held, intentToShopMap runs at once. If the system asks for a rationale, the fragment's rationale
 * dialog is shown; otherwise the permissions are requested. The fragment forwards
 * onRequestPermissionsResult here, and the map opens only when every result is a grant.
 */
package com.zendevik.tattoodesign.shop;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ShopInfoFragmentPermissionsDispatcher {
    /**
     * Request code matched in onRequestPermissionsResult; results under any other code are
     * ignored.
     */
    private static final int REQUEST_INTENTTOSHOPMAP = 1;

    private static final String[] PERMISSION_INTENTTOSHOPMAP = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    private ShopInfoFragmentPermissionsDispatcher() {
    }

    static void intentToShopMapWithPermissionCheck(@NonNull ShopInfoFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INTENTTOSHOPMAP)) {
            target.intentToShopMap();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INTENTTOSHOPMAP)) {
                target.showRationaleForLocation(new ShopInfoFragmentIntentToShopMapPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_INTENTTOSHOPMAP, REQUEST_INTENTTOSHOPMAP);
            }
        }
    }

    static void onRequestPermissionsResult(@NonNull ShopInfoFragment target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_INTENTTOSHOPMAP:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.intentToShopMap();
                }
                break;
            default:
                break;
        }
    }

    private static final class ShopInfoFragmentIntentToShopMapPermissionRequest implements PermissionRequest {
        /**
         * Holding the fragment weakly means an open rationale dialog does not keep it alive.
         * proceed() does nothing if the fragment is gone, and cancel takes no action.
         */
        private final WeakReference<ShopInfoFragment> weakTarget;

        private ShopInfoFragmentIntentToShopMapPermissionRequest(ShopInfoFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ShopInfoFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_INTENTTOSHOPMAP, REQUEST_INTENTTOSHOPMAP);
        }

        @Override
        public void cancel() {

        }
    }
}
