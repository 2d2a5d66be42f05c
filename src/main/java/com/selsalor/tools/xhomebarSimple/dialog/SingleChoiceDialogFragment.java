/*
 * Builds its dialog from the arguments stored by create and keeps the highlighted row in choice.
 * It reports only to the target fragment, which must be set with setTargetFragment and implement
 * Listener. The Cancel button, back and outside touches all reach onDialogCancel. Each close while
 * resumed, after OK or Cancel too, also sends one onDialogDismiss, unless the target closed the
 * dialog through dismissDialog.
 */
package com.selsalor.tools.xhomebarSimple.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A list with one choice. OK reports result code 1 and the chosen index in EXTRA_CHOICE to the
 * target fragment's onActivityResult; cancel and dismiss go to the target's Listener.
 */
public class SingleChoiceDialogFragment extends DialogFragment {
    /**
     * Starts at row 0, so pressing OK without touching the list reports the first item. The value
     * is not saved, so after recreation the highlight returns to row 0.
     */
    private int choice = 0;
    /**
     * Set before the Listener is told, so each instance sends onDialogDismiss at most once.
     */
    private boolean dismissedByTarget = false;

    public interface Listener {
        void onDialogCancel();

        void onDialogDismiss();
    }

    public static SingleChoiceDialogFragment create(String title, String ok, String cancel, List<String> items) {
        SingleChoiceDialogFragment fragment = new SingleChoiceDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("ok", ok);
        args.putString("cancel", cancel);
        // Copied into an ArrayList because the Bundle accepts string lists only in that type.
        args.putStringArrayList("items", new ArrayList<>(items));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        List<String> items = args.getStringArrayList("items");
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setSingleChoiceItems(items.toArray(new String[0]), choice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choice = which;
                    }
                })
                .setPositiveButton(args.getString("ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent data = new Intent();
                        data.putExtra("EXTRA_CHOICE", choice);
                        // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK (-1), so
                        // the target must test for 1.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), 1, data);
                    }
                })
                .setNegativeButton(args.getString("cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Listener) getTargetFragment()).onDialogCancel();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ((Listener) getTargetFragment()).onDialogCancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Not while the screen is torn down, when the target could no longer dismiss.
        if (!dismissedByTarget && isResumed()) {
            dismissedByTarget = true;
            ((Listener) getTargetFragment()).onDialogDismiss();
        }
    }

    /**
     * Closes the dialog without telling the Listener, so the Listener may call this from its own
     * callbacks.
     */
    public void dismissDialog(boolean allowStateLoss) {
        // Set before dismissing because the dismissal leads to onDismiss, which checks this flag.
        dismissedByTarget = true;
        // allowStateLoss lets callers close the dialog after the state has been saved, where plain
        // dismiss would throw.
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }
}
