/*
 * Shows a cancelable, title-less tip dialog with a single login button. A listener given through
 * setClickListener receives the button click, and then the dialog closes itself.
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

import com.velterix.facebookdownloader.R;
import com.velterix.facebookdownloader.util.DisplayUtils;

public class LoginTipDialog extends Dialog {

    private Button loginButton;

    /**
     * Read at click time, so it can be set or replaced any time before the button is pressed. Null
     * means the button only closes the dialog.
     */
    private View.OnClickListener clickListener;

    public LoginTipDialog(Context context) {
        super(context);
    }

    private void bindViews() {
        loginButton = findViewById(R.id.login);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener != null){
                    clickListener.onClick(view);
                }
                // Runs after the listener, so the dialog is dismissed whether or not a listener
                // exists.
                dismiss();
            }
        });
    }

    public void setClickListener(View.OnClickListener listener){
        this.clickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_tip);
        setCancelable(true);

        Window window = getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Thirty dp on each side keeps the full-width window away from the screen edges.
        window.getDecorView().setPadding(DisplayUtils.dp2px(getContext(), 30f), 0, DisplayUtils.dp2px(getContext(), 30f), 0);

        bindViews();
    }

}
