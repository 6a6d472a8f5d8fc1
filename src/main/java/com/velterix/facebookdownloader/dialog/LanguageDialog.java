/*
 * Supplies an AlertDialog builder preset with the language dialog theme; callers add the items and
 * show it.
 */
package com.velterix.facebookdownloader.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.velterix.facebookdownloader.R;

public class LanguageDialog extends AlertDialog.Builder {

    public LanguageDialog(Context context) {
        super(context, R.style.language_dialog_theme);
    }

}
