/*
 * Shows one explanatory text and one button. The button opens the system accessibility settings
 * list and finishes this screen, so coming back from settings lands on whatever was underneath
 * instead of on this prompt.
 */
package com.selsalor.tools.xhomebarSimple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.selsalor.tools.xhomebarSimple.R;

/**
 * Explains why the bar needs its accessibility service and opens the system screen that enables
 * it.
 */
public class EnableAccessibilityActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_enable is also used by EnableAdminActivity. Only the text set on the next line
        // differs.
        setContentView(R.layout.activity_enable);
        ((TextView) findViewById(R.id.enable_text)).setText(R.string.enable_accessibility_text);
        findViewById(R.id.enable_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        finish();
    }
}
