/*
 * Base activity that registers each activity with the application object on creation and applies
 * the UI language stored as a numeric index under the "language" preference.
 */
package com.velterix.facebookdownloader.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velterix.facebookdownloader.MyApplication;
import com.velterix.facebookdownloader.util.LocaleUtil;
import com.velterix.facebookdownloader.util.Preferences;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);

        // Setting languages
        int languageIndex = Integer.parseInt(Preferences.getInstance().getString("language", "0"));
        // The index comes from a string preference parsed with Integer.parseInt, so a missing
        // value means index 0 and a non-numeric one throws NumberFormatException.
        LocaleUtil.setLocale(this, languageIndex);
    }

    @Override
    protected void onResume() {
        // Setting languages
        int languageIndex = Integer.parseInt(Preferences.getInstance().getString("language", "0"));
        // Applied again on every resume, before super.onResume, so the current preference is used
        // each time the activity returns.
        LocaleUtil.setLocale(this, languageIndex);
        super.onResume();
    }
}
