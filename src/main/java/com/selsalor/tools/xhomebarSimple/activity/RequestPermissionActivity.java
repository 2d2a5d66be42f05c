/*
 * Places PermissionRequestFragment in the content area once and passes both result callbacks
 * straight to it. It uses the platform fragment manager, not the support one, so lookups must also
 * go through getFragmentManager.
 */
package com.selsalor.tools.xhomebarSimple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selsalor.tools.xhomebarSimple.fragment.PermissionRequestFragment;

/**
 * Hosts the permission switches, and hands on to them the results of what they start through this
 * activity.
 */
public class RequestPermissionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the restored fragment is already present; adding another would
        // duplicate it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new PermissionRequestFragment()).commit();
        }
    }

    /**
     * Returns whatever fills the content area. The forwarding below assumes it is a
     * PermissionRequestFragment, which onCreate provides.
     */
    private PermissionRequestFragment permissionFragment() {
        return (PermissionRequestFragment) getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
