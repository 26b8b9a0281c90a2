/*
 * Acts as the launch screen. When an external link is pending it forwards straight to
 * MainActivity; otherwise it shows SplashView2 and asks for storage, camera, location and
 * phone-state permissions before starting the splash. Cancelling or closing the permission prompt
 * finishes the activity and exits the process, and back presses do nothing here.
 */
package com.zenrafen.android.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.zenrafen.android.view.splash.SplashView2;

import java.util.ArrayList;
import java.util.List;

import org.lorralix.runtime.RT;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.ViewParam;

public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RT.schemeLink is set by SchemeActivity. The reorder flags bring an existing MainActivity
        // forward so that its onResume opens the link.
        if (getIntent() != null && RT.schemeLink != null) {
            //从外链进来
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            return;
        } else {
            showView(SplashView2.class, new ViewParam());
            requestPermissions();
        }
    }


    /**
     * Empty override, so back does nothing on the splash screen.
     */
    @Override
    public void onBackPressed() {
    }

    private void requestPermissions() {

        /**
         * 请求的权限
         */
        List<String> permissions = new ArrayList<String>();
        //存储
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        //相机
        permissions.add(Manifest.permission.CAMERA);
        //定位
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        //电话状态
        permissions.add(Manifest.permission.READ_PHONE_STATE);

        PermissionRequestObj obj = new PermissionRequestObj(permissions) {
            @Override
            public void onCancel() {
                super.onCancel();
                finish();
                // System.exit(0) ends the whole process, not only this activity.
                System.exit(0);
            }

            @Override
            public void onPermissionResult(boolean allGranted, List<String> deniedPermissions, PermissionRequestObj obj) {
                // Only a denied storage permission blocks the splash; denials of camera, location
                // or phone state alone fall through to onPermissionsGranted.
                if (allGranted) {
                    onPermissionsGranted();
                } else {

                    // A null list with allGranted false starts nothing and shows no alert.
                    if (deniedPermissions != null) {
                        boolean needAlert = false;

                        //存储需要弹框说明
                        if (deniedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
                                || deniedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            needAlert = true;
                        }

                        if (deniedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                                && deniedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        }

                        if (needAlert == false) {
                            onPermissionsGranted();
                            return;
                        }

                        String alertStr = needAlert ? "" : "";
                        obj.showAlert(SplashActivity.this, alertStr + "");
                    }
                }
            }

            @Override
            public void onClose() {
                super.onClose();
                finish();
                System.exit(0);
            }
        };
        requestPermission(obj);
    }

    public void onPermissionsGranted() {
        // If the current view is not a SplashView2, or startSplash throws, the error is swallowed
        // and the splash does not start.
        try {
            ((SplashView2) getCurrentView()).startSplash();
        } catch (Exception e) {
        }
    }
}
