/*
 * Offers SD, HD and watch choices for one download history item and reports the choice to a
 * LinkListener. On creation it starts a background size lookup for the SD URL. If the item has a
 * video id, it also schedules a VideoFetchTask on a Timer to find an HD link. Fetch results arrive
 * off the main thread and are posted back through the Activity before any view is touched. A found
 * HD link is kept in hdVideo, written into the history item, and then sized in the same way.
 * Dismissing cancels the timer and any pending fetch, and drops the callback.
 */
package com.velterix.facebookdownloader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.velterix.facebookdownloader.R;
import com.velterix.facebookdownloader.base.ParseResult;
import com.velterix.facebookdownloader.listener.LinkListener;
import com.velterix.facebookdownloader.listener.VideoFetchCallback;
import com.velterix.facebookdownloader.model.DownloadHistory;
import com.velterix.facebookdownloader.task.FileSizeTask;
import com.velterix.facebookdownloader.task.VideoFetchTask;
import com.velterix.facebookdownloader.util.DisplayUtils;
import com.velterix.facebookdownloader.util.Logger;

import java.util.Timer;

public class MultipVideoDialog extends Dialog implements View.OnClickListener {

    /**
     * Created in onCreate and cancelled and cleared in dismiss. The HD fetch runs on its thread.
     */
    private Timer timer;

    private LinkListener callback;

    /**
     * Cast to Activity for runOnUiThread, so the dialog must be built with an Activity context.
     */
    private Context context;

    private DownloadHistory downloadHistory;

    private RelativeLayout sdLayout;
    private RelativeLayout hdLayout;
    private RelativeLayout watchLayout;

    private TextView sdSizeText;
    private TextView hdSizeText;

    /**
     * Stays null until the HD fetch returns a result. The HD row ignores taps while it is null.
     */
    private ParseResult hdVideo;

    private LottieAnimationView hdLottieView;

    private VideoFetchTask acquireTask;

    public MultipVideoDialog(Context context, DownloadHistory downloadHistory) {
        super(context , R.style.CustomDialog);
        this.context = context;
        this.downloadHistory = downloadHistory;
    }

    private void loadHdVideo(){

        // Without a video id no fetch is made: the HD row switches to its cancelled background and
        // the loading animation is hidden at once.
        if(TextUtils.isEmpty(downloadHistory.getVideoId())){
            hdLayout.setBackgroundResource(R.drawable.dialog_multip_video_item_cancel_bg);
            hdLottieView.setVisibility(View.GONE);
        }else{

            acquireTask = new VideoFetchTask(context, downloadHistory.getVideoId(), new VideoFetchCallback() {
                @Override
                public void onResult(ParseResult hdVideo, ParseResult audioResult) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null result here, like onFailure, leaves the HD row in the
                            // cancelled style with hdVideo unset.
                            if (hdVideo != null) {
                                try {
                                    Logger.log("mAcquireHDVideoTask acquire hd url:" + hdVideo.getUrl());
                                    MultipVideoDialog.this.hdVideo = hdVideo;
                                    // The history object passed to the constructor receives the HD
                                    // URL, so the caller holding that object sees it too.
                                    downloadHistory.setHdData(hdVideo.getUrl());
                                    new FileSizeTask(getContext(), new FileSizeTask.SizeListener() {
                                        @Override
                                        public void onSize(String size) {
                                            // A size of 12 MB becomes " (12 MB)". A null size
                                            // leaves the text empty but still makes it visible,
                                            // and the loading animation stops either way.
                                            String fileSize = size != null ? " ("+size+")" : "";
                                            hdSizeText.setVisibility(View.VISIBLE);
                                            hdSizeText.setText(fileSize);
                                            hdLottieView.setVisibility(View.GONE);
                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,hdVideo.getUrl());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                Logger.log("mAcquireHDVideoTask acquire hd url: null");
                                hdLayout.setBackgroundResource(R.drawable.dialog_multip_video_item_cancel_bg);
                                hdLottieView.setVisibility(View.GONE);
                            }
                        }

                    });
                }

                @Override
                public void onFailure() {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hdLayout.setBackgroundResource(R.drawable.dialog_multip_video_item_cancel_bg);
                            hdLottieView.setVisibility(View.GONE);
                        }
                    });
                }
            });
            // Scheduling needs a live timer. If dismiss has already cleared the timer, the task is
            // built but never run.
            if(timer != null && acquireTask != null){
                timer.schedule(acquireTask, 0);
            }

        }
    }

    private void bindClickListeners(){
        sdLayout.setOnClickListener(this);
        hdLayout.setOnClickListener(this);
        watchLayout.setOnClickListener(this);
    }

    private void loadSdSize(){
        try{
            // Runs on the thread pool so this lookup can proceed alongside the HD one instead of
            // queueing behind it on AsyncTask's serial executor.
            new FileSizeTask(getContext(), new FileSizeTask.SizeListener() {
                @Override
                public void onSize(String size) {
                    String fileSize = size != null ? " ("+size+")" : "";
                    sdSizeText.setVisibility(View.VISIBLE);
                    sdSizeText.setText(fileSize);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,downloadHistory.getDownloadUrl());
        }catch (Exception e){
            // A failure to start the lookup is only printed, and the SD size text is left as laid
            // out.
            e.printStackTrace();
        }
    }

    private void initViews(){
        this.sdLayout = findViewById(R.id.multipDialog_sdRl);
        this.hdLayout = findViewById(R.id.multipDialog_hdRl);
        this.watchLayout = findViewById(R.id.dialogDownload_watchRl);
        this.sdSizeText = findViewById(R.id.multipDialog_sdSizeTv);
        this.hdSizeText = findViewById(R.id.multipDialog_hdSizeTv);
        this.hdLottieView = findViewById(R.id.multipDialog_hd_lottieView);
    }

    @Override
    public void dismiss() {
        // Cleanup is wrapped so that super.dismiss, in the finally block, still closes the dialog
        // if a cancel throws.
        try {
            if (callback != null) {
                callback = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (acquireTask != null) {
                // Cancelling keeps the fetch from running if the timer has not started it yet.
                acquireTask.cancel();
                acquireTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.dismiss();
        }
    }

    public void setCallback(LinkListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // SD maps to onDownload, HD to onDownloadHd and watch to onWatch. Each handled row
            // dismisses the dialog after notifying the callback.
            case R.id.multipDialog_sdRl:
                if(null != callback){
                    callback.onDownload();
                }
                break;
            case R.id.multipDialog_hdRl:
                // stay open until the HD link is available
                if(hdVideo == null || hdVideo.getUrl().isEmpty()){
                    return;
                }
                if(null != callback){
                    callback.onDownloadHd(hdVideo);
                }
                break;
            case R.id.dialogDownload_watchRl:
                if(null != callback){
                    callback.onWatch();
                }
                break;
            default:
                // Taps on any other view return here without dismissing, so the dialog stays open.
                return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_multip_video);
        setCancelable(true);

        Window window = getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.getDecorView().setPadding(DisplayUtils.dp2px(getContext(), 20f), 0, DisplayUtils.dp2px(getContext(), 20f), 0);

        // Keeps an existing timer if there is one; otherwise loadHdVideo would have nothing to
        // schedule on.
        if (timer == null) {
            timer = new Timer();
        }

        // Views are looked up first because the size loaders, the HD fetch and the click listeners
        // all use them.
        initViews();
        loadSdSize();
        loadHdVideo();
        bindClickListeners();
    }
}
