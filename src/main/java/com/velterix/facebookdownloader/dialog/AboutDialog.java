/*
 * Shows a title-less, cancelable about dialog with the installed app's version name and a button
 * that opens the app's Play Store listing. onCreate sizes the window to full width with side
 * padding, then bindViews fills in the version text and wires the button.
 */
package com.velterix.facebookdownloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velterix.facebookdownloader.R;
import com.velterix.facebookdownloader.util.AppUtils;
import com.velterix.facebookdownloader.util.DisplayUtils;

public class AboutDialog extends Dialog {

    private TextView versionText;
    private Button checkUpdateButton;

    public AboutDialog(Context context) {
        super(context);
    }

    /**
     * Looks up this package's own PackageInfo. On any failure the stack trace is printed and the
     * empty string is returned, so the version text shows blank instead of crashing.
     */
    private String getVersionName(){
        String versionName = "";
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            versionName = info.versionName;
        }catch (Exception e){
            e.printStackTrace();
        }
        return versionName;
    }

    private void bindViews(){
        versionText = findViewById(R.id.versionTv);
        checkUpdateButton = findViewById(R.id.checkUpdateBtn);

        versionText.setText(getVersionName());

        checkUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openPlayStore(getContext(), getContext().getPackageName());
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before content is set, because Android rejects window feature requests after
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_about);
        setCancelable(true);

        Window window = getWindow();
        // With no window, setup stops here and bindViews never runs, so the version text stays
        // empty and the button has no listener.
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.getDecorView().setPadding(DisplayUtils.dp2px(getContext(), 20f), 0, DisplayUtils.dp2px(getContext(), 20f), 0);

        bindViews();
    }
}
