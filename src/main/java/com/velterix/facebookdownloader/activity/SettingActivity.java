/*
 * Runs the settings screen. When the views are bound, it fills in the current download directory
 * and language name. Each row's click then opens a dialog or starts an action through onClick.
 * Choosing a language saves the locale, restarts the app and closes this screen.
 */
package com.velterix.facebookdownloader.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velterix.facebookdownloader.R;
import com.velterix.facebookdownloader.base.BaseActivity;
import com.velterix.facebookdownloader.dialog.AboutDialog;
import com.velterix.facebookdownloader.dialog.LanguageDialog;
import com.velterix.facebookdownloader.dialog.RateUsDialog;
import com.velterix.facebookdownloader.download.DirectoryProvider;
import com.velterix.facebookdownloader.util.AppUtils;
import com.velterix.facebookdownloader.util.LocaleUtil;
import com.velterix.facebookdownloader.util.Preferences;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private RelativeLayout downloadLocationLayout;
    private RelativeLayout languageLayout;
    private RelativeLayout give5StarsLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout aboutLayout;
    private TextView downloadLocationText;
    private TextView languageText;

    private void bindClickListeners() {
        backImage.setOnClickListener(this);
        downloadLocationLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        give5StarsLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
    }

    private void bindViews() {
        backImage = findViewById(R.id.backIv);
        downloadLocationLayout = findViewById(R.id.download_location);
        languageLayout = findViewById(R.id.language_options);
        give5StarsLayout = findViewById(R.id.give5Stars);
        shareLayout = findViewById(R.id.share);
        aboutLayout = findViewById(R.id.about);
        downloadLocationText = findViewById(R.id.downloadLocTv);
        languageText = findViewById(R.id.languageTv);
        // Both labels are set once from onCreate through bindViews, so they are not refreshed
        // while this screen stays open.
        downloadLocationText.setText(DirectoryProvider.getInstance().getDownloadDir(this));
        languageText.setText(LocaleUtil.getLanguageName(this));
    }

    private void showLanguageDialog() {
        try {
            // The stored "language" preference is a string index into LocaleUtil.languageNames and
            // is preselected as the checked item. It defaults to "0", the first entry. A
            // non-numeric value throws NumberFormatException, which the catch below swallows, so
            // no dialog appears.
            String currentIndexValue = Preferences.getInstance().getString("language", "0");
            int currentIndex = Integer.parseInt(currentIndexValue);
            AlertDialog.Builder builder = new LanguageDialog(
                    this
            );
            // Picking an entry applies locale index which, dismisses the dialog, calls
            // AppUtils.restartApp and then finishes this activity, so the old settings screen does
            // not stay on the back stack.
            builder.setSingleChoiceItems(LocaleUtil.languageNames, currentIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LocaleUtil.setLocale(SettingActivity.this, which);
                    dialog.dismiss();
                    AppUtils.restartApp(SettingActivity.this);
                    finish();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showAboutDialog() {
        AboutDialog dialog = new AboutDialog(SettingActivity.this);
        dialog.show();
    }

    private void showRateDialog() {
        RateUsDialog rateUsDialog = new RateUsDialog(SettingActivity.this);
        rateUsDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        bindViews();
        bindClickListeners();
    }

    @Override
    public void onClick(View v) {
        // Ids without a matching case fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.about:
                showAboutDialog();
                break;
            case R.id.give5Stars:
                showRateDialog();
                break;
            case R.id.share:
                AppUtils.shareApp(SettingActivity.this);
                break;
            case R.id.language_options:
                showLanguageDialog();
                break;
            default:
                break;
        }
    }
}
