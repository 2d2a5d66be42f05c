/*
 * Inflates dialog_slider, shows the current number beside a seek bar limited to 0 to 100, and
 * starts from the value that create stored. There is no listener interface. Only the two buttons
 * report, and both go to the target fragment's onActivityResult with the target request code, so a
 * target must be set with setTargetFragment.
 */
package com.selsalor.tools.xhomebarSimple.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selsalor.tools.xhomebarSimple.R;

/**
 * A value from 0 to 100. OK reports result code 1 with EXTRA_VALUE to the target fragment's
 * onActivityResult, cancel reports RESULT_CANCELED.
 */
public class SliderDialogFragment extends DialogFragment {

    public static SliderDialogFragment create(String title, String text, String ok, String cancel, int defaultValue) {
        SliderDialogFragment fragment = new SliderDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        args.putString("ok", ok);
        args.putString("cancel", cancel);
        args.putInt("value", defaultValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_slider, null);
        final TextView valueText = view.findViewById(R.id.slider_value);
        final SeekBar seekBar = view.findViewById(R.id.slider_seekbar);
        // The listener is attached before setProgress so the label follows the starting value. The
        // explicit setText below covers a start of 0, where setProgress reports no change.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // The maximum is set before the progress, so a stored value is clamped against 100: 150
        // shows as 100 and -5 as 0.
        seekBar.setMax(100);
        seekBar.setProgress(args.getInt("value"));
        valueText.setText(String.valueOf(seekBar.getProgress()));
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("text"))
                .setView(view)
                .setPositiveButton(args.getString("ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent data = new Intent();
                        // Read from the bar at click time, so the reported value is the clamped
                        // position the user sees.
                        data.putExtra("EXTRA_VALUE", seekBar.getProgress());
                        getTargetFragment().onActivityResult(getTargetRequestCode(), 1, data);
                    }
                })
                .setNegativeButton(args.getString("cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // RESULT_CANCELED is 0 and data is null on this path, so the target must
                        // not read EXTRA_VALUE here.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                    }
                })
                .create();
    }

    /**
     * Unlike SingleChoiceDialogFragment.dismissDialog, no flag is set, because this class sends
     * nothing on dismiss.
     */
    public void dismissDialog(boolean allowStateLoss) {
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }
}
