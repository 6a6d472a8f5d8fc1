/*
 * Shows a modal progress dialog whose whole content is a bare ProgressBar, styled by CustomDialog.
 */
package com.velterix.facebookdownloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.velterix.facebookdownloader.R;

/**
 * Spinner shown while a pasted link is being fetched.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
        // Back presses cannot dismiss it, so whoever shows it must dismiss it.
        setCancelable(false);
    }
}
