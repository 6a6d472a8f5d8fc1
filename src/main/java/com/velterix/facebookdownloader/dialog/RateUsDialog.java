/*
 * Asks for a star rating in a dialog that back presses and outside taps cannot cancel; only its
 * two controls close it. The give-star button sends ratings above 4 to the app's Play Store page
 * and answers lower ones with a thank-you toast. In both cases it stores isShowRated as "1" in
 * Preferences before closing.
 */
package com.velterix.facebookdownloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velterix.facebookdownloader.R;
import com.velterix.facebookdownloader.util.AppUtils;
import com.velterix.facebookdownloader.util.DisplayUtils;
import com.velterix.facebookdownloader.util.Logger;
import com.velterix.facebookdownloader.util.Preferences;
import com.willy.ratingbar.ScaleRatingBar;

public class RateUsDialog extends Dialog {

    private ScaleRatingBar ratingBar;

    private TextView nextTimeText;

    private Button giveStarButton;

    public RateUsDialog(Context context) {
        super(context);
    }

    private void bindViews() {
        nextTimeText = findViewById(R.id.netxTimeTv);
        giveStarButton = findViewById(R.id.give5StarBtn);
        ratingBar = findViewById(R.id.simpleRatingBar);
        // Starts at five stars, so pressing the button without touching the bar takes the Play
        // Store branch.
        ratingBar.setRating(5);
        nextTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing through the next-time text stores nothing, unlike the give-star button,
                // so isShowRated stays unchanged.
                dismiss();
            }
        });
        giveStarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float rating = ratingBar.getRating();
                Logger.log("rating:" + rating);
                // Only values strictly above 4 open the store: 5 does, while 4 or anything lower
                // gets the toast.
                if (rating > 4) {
                    Logger.log("go google play");

                    // The flag is written before the store is opened, so it is saved even if the
                    // user never rates there.
                    Preferences.getInstance().putString("isShowRated","1");
                    AppUtils.openPlayStore(getContext(), getContext().getPackageName());
                } else {
                    Logger.log("dismiss");
                    Preferences.getInstance().putString("isShowRated","1");
                    Toast.makeText(getContext(),getContext().getString(R.string.thank_you),Toast.LENGTH_SHORT).show();
                }
                dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate_us);
        // Turning off cancel means the next-time text is the only way out without choosing a
        // rating action.
        setCancelable(false);

        Window window = getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.getDecorView().setPadding(DisplayUtils.dp2px(getContext(), 20f), 0, DisplayUtils.dp2px(getContext(), 20f), 0);

        bindViews();
    }
}
