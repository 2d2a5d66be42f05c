package com.selsalor.tools.xhomebarSimple.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selsalor.tools.xhomebarSimple.fragment.PermissionRequestFragment;

/**
 * Hosts the permission switches.
 */
public class RequestPermissionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new PermissionRequestFragment()).commit();
        }
    }
}
