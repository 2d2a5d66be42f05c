/*
 * Shows the shared explanation layout with the admin text. Its button sends the system
 * add-device-admin request naming LockScreenAdmin, passing the same text for the system screen to
 * show. It then finishes, so this prompt is not left on the back stack.
 */
package com.selsalor.tools.xhomebarSimple.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.selsalor.tools.xhomebarSimple.R;
import com.selsalor.tools.xhomebarSimple.reciever.LockScreenAdmin;

/**
 * Explains why locking the screen needs device admin and opens the system screen that grants it
 * to LockScreenAdmin.
 */
public class EnableAdminActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable);
        ((TextView) findViewById(R.id.enable_text)).setText(R.string.enable_admin_text);
        findViewById(R.id.enable_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        // This component must match the one ActionExecutor.lockScreen checks with isAdminActive,
        // or granting it here would not enable locking.
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, LockScreenAdmin.class));
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.enable_admin_text));
        startActivity(intent);
        finish();
    }
}
