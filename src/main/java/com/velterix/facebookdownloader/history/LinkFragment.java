/*
 * Takes a Facebook link that is typed, pasted or read from the clipboard, fetches the page with
 * OkHttp using a mobile user agent, and parses it for a video source to hand to
 * DownloadController. The OkHttp callbacks pass the response or failure to a Handler as message 22
 * or 23, so parsing and view work happen in handleMessage rather than on the network thread. If no
 * source is found, a login tip dialog is shown; its click posts StepEvent(0) and a UrlEvent
 * carrying the link. EventBus events drive the rest of the screen: VideoHolder sets currentItem
 * and shows the download card, ConfigSnapshot updates the progress text and the stored history
 * row, and HelpEvent shows the guide card. onCreateView inflates the layout, creates the handler
 * and registers with EventBus, onActivityCreated binds the views, and onDestroyView unregisters
 * and drops queued messages.
 */
package com.velterix.facebookdownloader.history;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.velterix.facebookdownloader.R;
import com.velterix.facebookdownloader.base.BaseFragment;
import com.velterix.facebookdownloader.dialog.LoginTipDialog;
import com.velterix.facebookdownloader.download.DownloadController;
import com.velterix.facebookdownloader.event.ConfigSnapshot;
import com.velterix.facebookdownloader.event.StepEvent;
import com.velterix.facebookdownloader.event.UrlEvent;
import com.velterix.facebookdownloader.event.VideoHolder;
import com.velterix.facebookdownloader.event.HelpEvent;
import com.velterix.facebookdownloader.model.DownloadHistory;
import com.velterix.facebookdownloader.model.VideoInfo;
import com.velterix.facebookdownloader.ads.NativeAdManager;
import com.velterix.facebookdownloader.db.HistoryManager;
import com.velterix.facebookdownloader.jni.JniString;
import com.velterix.facebookdownloader.util.HtmlParser;
import com.velterix.facebookdownloader.util.Logger;
import com.velterix.facebookdownloader.util.PlayerLauncher;
import com.velterix.facebookdownloader.util.Preferences;
import com.velterix.facebookdownloader.util.AppUtils;
import com.google.android.ads.nativetemplates.TemplateView;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Download Fragment
 */
public class LinkFragment extends BaseFragment implements View.OnClickListener {

    // Views
    private View rootView;
    /**
     * Bound from rootView in findViews, which onActivityCreated calls after onCreateView has
     * inflated the layout; listeners and event handlers read these fields.
     */
    private AppCompatEditText urlEditText;
    private Button pasteButton;
    private LinearLayout shareOrRepostLayout;
    private CardView downloadCard, howToUseCard;
    private Button howToUseButton;
    private ImageView playImage, shareImage, repostImage, displayImage;
    private TextView downloadPercentText;
    private Button openFbButton;
    private TemplateView adView;

    // Data
    private ClipboardManager clipboardManager;
    /**
     * url is the last link that loadUrl requested, later sent in the UrlEvent from the login
     * dialog; mediaUrl is the thumbnail parsed from that page, which is shown once a VideoHolder
     * event arrives.
     */
    private String url, mediaUrl;
    /**
     * Set from the "isFirst" preference in onResume; while it is true, loadUrl stores "1" in that
     * preference before it sends a request.
     */
    private boolean isFirstLaunch;
    /**
     * History row whose download this screen shows; a VideoHolder event sets it, and each matching
     * ConfigSnapshot replaces it with a fresh copy from the database. The repost, share and card
     * clicks read its path and name.
     */
    private DownloadHistory currentItem;
    /**
     * Created in onCreateView; the OkHttp callbacks post to it so that response handling runs on
     * the thread that created it.
     */
    private MessageHandler handler;

    /**
     * Message handler
     */
    private class MessageHandler extends Handler {

        /**
         * The context is held weakly so that queued messages do not keep it alive; once it is
         * cleared, handleMessage drops each message.
         */
        private final WeakReference<Context> contextRef;

        public MessageHandler(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {

            // The handler can outlive the view, so messages that arrive after the fragment
            // detaches are dropped before any view is touched; a dropped response is closed.
            if (!isAttached()) {
                if (msg != null && msg.obj instanceof Response) ((Response) msg.obj).close();
                return;
            }

            if (msg == null || contextRef.get() == null) return;

            // The codes match loadUrl's callbacks: 22 carries the OkHttp Response in obj, and 23
            // carries nothing.
            switch (msg.what) {
                case 22: // Request success
                    Response response = (Response) msg.obj;
                    // handleResponse hides the progress dialog itself in its finally block, so
                    // this branch does not hide it, unlike the failure branch.
                    handleResponse(response);
                    break;
                case 23: // Request failed
                    hideProgressDialog();
                    onRequestFailed();
                    break;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Network
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Load web content
     *
     * @param url Link url
     */
    private void loadUrl(String url) {

        // Validates the link and then fetches it asynchronously; the result comes back through the
        // handler as message 22 or 23, not to the caller.
        if (!isAttached()) return;

        if (url == null || TextUtils.isEmpty(url)) {
            return;
        }

        // Check if the url is valid
        if (!URLUtil.isValidUrl(url) || !AppUtils.isFacebookUrl(url)) {
            // An invalid or non-Facebook link turns the text red and stops before any request is
            // sent; pasteFromClipboard and readClipboardUrl set the colour back to black when they
            // insert new text.
            urlEditText.setTextColor(getResources().getColor(R.color.red));
            Toast.makeText(getAppContext(), getResources().getString(R.string.not_facebook_link), Toast.LENGTH_SHORT).show();
            return;
        }

        // Set first launch status is false
        if (isFirstLaunch) {
            // The preference makes the next onResume stop treating this as a first launch; the
            // isFirstLaunch field itself is left unchanged until then.
            Preferences.getInstance().putString("isFirst", "1");
        }

        // Hidden again either in handleResponse's finally block or in the message-23 branch of the
        // handler.
        showProgressDialog();

        // Use mobile user agent for Facebook
        String mobileUserAgent = JniString.getMobileUserAgent();
        Logger.log(mobileUserAgent);

        // A new client is built on every call, and the User-Agent header is the only thing set on
        // the request besides the url.
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.addHeader("User-Agent", mobileUserAgent);
        builder.url(url);
        builder.get();

        Request request = builder.build();

        Call call = client.newCall(request);
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread, so they only
        // post to the handler and never touch a view.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                // After the fragment detaches, a failure is dropped and no message is posted.
                if (!isAttached()) return;

                if (handler != null) {
                    handler.sendEmptyMessage(23);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {

                // A response that will not reach the handler is closed here so that its connection
                // is released.
                if (!isAttached()) {
                    response.close();
                    return;
                }

                if (response != null && handler != null) {
                    Message msg = Message.obtain();
                    msg.obj = response;
                    msg.what = 22;
                    handler.sendMessage(msg);
                }
            }
        });

        // Assigned after enqueue; the handler runs messages on the main thread, where every shown
        // caller of loadUrl also runs, so showDownloadDialog still sees this value.
        this.url = url;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Handle response
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Read clipboard link
     */
    private void readClipboardDelayed() {

        // Android 10 and later only let the app with input focus read the clipboard, so the read
        // is posted to the decor view and runs after the current resume work instead of inside
        // onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getHostActivity().getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    readClipboardUrl();
                }
            });
        } else {
            readClipboardUrl();
        }
    }

    /**
     * Request failed callback
     */
    private void onRequestFailed() {
        // Used for message 23 and for any exception in handleResponse; it only logs and shows a
        // toast, and the link stays in the edit text.
        Logger.log("LinkFragment onFailure");
        Toast.makeText(getAppContext(), getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the whole body as a string on the main thread, extracts the inline video block and the
     * publisher name, and starts a download when a source url is found.
     */
    private void handleResponse(Response response) {

        if (!isAttached() || response == null) return;

        try {
            String text = response.body().string();
            Logger.log("LinkFragment onResponse");

            // A body of 10 characters or fewer ends quietly: no download starts, no dialog
            // appears, and only the progress dialog is hidden.
            if (text.length() > 10) {

                // Parse inline info
                String inlineInfo = HtmlParser.extractInlineVideo(text);
                String publisherName = HtmlParser.extractPublisher(text);

                // An empty inline block means the page had no embedded video, so control falls
                // through to the login dialog.
                if (!inlineInfo.isEmpty()) {

                    String videoUrl = HtmlParser.parseVideoSource(inlineInfo);
                    String videoId = HtmlParser.parseVideoId(inlineInfo);
                    // The thumbnail is stored even when no source is found, and it is only
                    // displayed later, when a VideoHolder event arrives.
                    mediaUrl = HtmlParser.extractThumbnail(text);

                    if (!TextUtils.isEmpty(videoUrl)) {
                        VideoInfo videoInfo = new VideoInfo(videoUrl, videoId, publisherName);
                        DownloadController.getInstance().startDownload(getHostActivity(), videoInfo);
                        // This return skips the login dialog, and the finally block still hides
                        // the progress dialog.
                        return;
                    }
                }

                // No video source found, show a dialog to guide user to login
                showDownloadDialog();
            }

        } catch (Exception e) {
            // A read or parse error is reported like a failed request.
            e.printStackTrace();
            onRequestFailed();
        } finally {
            // Runs on every path, including the early return after a download has started.
            hideProgressDialog();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Init
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Init ads
     */
    private void initAds() {
        // Called on each onResume, so a new native ad load starts every time the fragment resumes;
        // onDestroyView calls release on the same manager.
        NativeAdManager.getInstance().loadNativeAd(getHostActivity(), adView);
    }

    /**
     * Click listener for views
     */
    private void setListeners() {

        pasteButton.setOnClickListener(this);
        howToUseButton.setOnClickListener(this);
        openFbButton.setOnClickListener(this);
        downloadCard.setOnClickListener(this);
        repostImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);

        // Reacts only to the Done action: the text is trimmed, empty input sends no request, and
        // Done is still consumed by returning true.
        urlEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    String url = urlEditText.getText().toString().trim();

                    if (!TextUtils.isEmpty(url)) {
                        loadUrl(url);
                    }

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Find views
     */
    private void findViews() {

        urlEditText = rootView.findViewById(R.id.urlEt);
        pasteButton = rootView.findViewById(R.id.pasteBtn);
        shareOrRepostLayout = rootView.findViewById(R.id.shareOrRepostLl);
        shareImage = rootView.findViewById(R.id.shareImg);
        repostImage = rootView.findViewById(R.id.repostImg);
        downloadCard = rootView.findViewById(R.id.cardview);
        howToUseButton = rootView.findViewById(R.id.howToUseBtn);
        displayImage = rootView.findViewById(R.id.displayImg);
        downloadPercentText = rootView.findViewById(R.id.downloadPercentTv);
        playImage = rootView.findViewById(R.id.playImg);
        openFbButton = rootView.findViewById(R.id.openFbBtn);
        adView = rootView.findViewById(R.id.templateAdView);
        howToUseCard = rootView.findViewById(R.id.howToUseCard);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Functions
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Paste URL from clipboard into edit text
     */
    private void pasteFromClipboard() {

        // Unlike readClipboardUrl, this inserts any non-empty clipboard text and leaves loadUrl to
        // reject non-Facebook links; exceptions are printed and swallowed.
        try {
            String text = AppUtils.getClipboardText(getAppContext(), clipboardManager);

            if (!TextUtils.isEmpty(text)) {
                urlEditText.setText(text);
                urlEditText.setTextColor(getResources().getColor(R.color.black));
                loadUrl(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove handler messages
     */
    private void removeHandlerMessages() {

        // Drops messages 22 and 23 that are still queued when the view is destroyed, so
        // handleMessage never runs for them.
        if (handler != null && handler.hasMessages(22)) {
            handler.removeMessages(22);
        }

        if (handler != null && handler.hasMessages(23)) {
            handler.removeMessages(23);
        }
    }

    /**
     * Read url from clipboard
     */
    private void readClipboardUrl() {

        // Called on each resume: a Facebook link found in the clipboard is loaded automatically,
        // while any other text is ignored without a toast.
        String clipboardUrl = AppUtils.getClipboardText(getAppContext(), clipboardManager);
        Logger.log("********* URL:" + clipboardUrl);
        if (TextUtils.isEmpty(clipboardUrl)) {
            return;
        }


        if (AppUtils.isFacebookUrl(clipboardUrl)) {
            urlEditText.setText(clipboardUrl);
            urlEditText.setTextColor(getResources().getColor(R.color.black));
            loadUrl(clipboardUrl);
            // Posted after loadUrl returns, even when loadUrl rejects the link because URLUtil
            // finds it invalid.
            EventBus.getDefault().post(new StepEvent(1));
        }
    }

    /**
     * Show dialog to guide user to log in Facebook
     */
    private void showDownloadDialog() {

        // The dialog's click posts StepEvent(0) and then a UrlEvent holding the url field as it
        // stands at click time.
        LoginTipDialog dlg = new LoginTipDialog(getAppContext());

        dlg.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new StepEvent(0));
                UrlEvent urlEvent = new UrlEvent(url);
                EventBus.getDefault().post(urlEvent);
            }
        });

        dlg.show();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onResume() {
        // Each resume loads an ad, schedules a clipboard read and reads the first-launch flag
        // again.
        super.onResume();

        // Init ad
        initAds();

        // Read clipboard link
        readClipboardDelayed();

        // The default value is '0'
        String isFirst = Preferences.getInstance().getString("isFirst", "0");

        if (isFirst == "0") {
            isFirstLaunch = true;
        } else {
            isFirstLaunch = false;
        }

        // Guide if it is first launch
        howToUseCard.setVisibility(isFirstLaunch ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setListeners must run after findViews, because it calls methods on the views that
        // findViews binds.
        findViews();
        setListeners();

        // Both clipboard paths need this manager; the lifecycle sets it before the first onResume
        // reads the clipboard.
        clipboardManager = (ClipboardManager) getHostActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_link, container, false);
        // The handler is built without an explicit Looper, so it uses the looper of the main
        // thread that calls onCreateView.
        handler = new MessageHandler(getAppContext());
        // Paired with the unregister in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Release
        NativeAdManager.getInstance().release();
        EventBus.getDefault().unregister(this);
        removeHandlerMessages();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.pasteBtn:
                pasteFromClipboard();
                break;
            case R.id.repostImg:
                // Requires currentItem, set by a VideoHolder event; for example, path
                // "/sdcard/Download" and name "a.mp4" give "/sdcard/Download/a.mp4", and repost
                // runs only if that file exists.
                String filePath = currentItem.getFilePath() + File.separator + currentItem.getFileName();
                Logger.log("repost filePath:" + filePath);
                if (new File(filePath).exists()) {
                    AppUtils.repostVideo(getHostActivity(), filePath);
                }
                break;
            case R.id.shareImg:
                // The whole history row is passed to AppUtils as it is, without the file check
                // used by repost.
                AppUtils.shareVideo(getHostActivity(), currentItem);
                break;
            case R.id.openFbBtn:
                AppUtils.openFacebook(getHostActivity());
                break;
            case R.id.howToUseBtn:
                // Guide
                howToUseCard.setVisibility(View.VISIBLE);
                downloadCard.setVisibility(View.GONE);
                break;
            case R.id.cardview:
                String path = currentItem.getFilePath() + File.separator + currentItem.getFileName();
                File file = new File(path);
                // The player opens only once the file exists, so tapping the card while the file
                // is still being downloaded may do nothing.
                if (file.exists()) {
                    PlayerLauncher.openPlayer(getHostActivity(), currentItem);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConfigSnapshot snapshot) {

        if (!isAttached() || getHostActivity() == null) return;

        // Progress events are ignored until a VideoHolder event has set currentItem, and so are
        // those of other downloads.
        if (snapshot != null && currentItem != null
                && currentItem.getHistoryId().equals(snapshot.item.getHistoryId())) {
            // The row is read again from the database by history id instead of being taken from
            // the event, and the updated fields are written back; if no row matches, the event is
            // dropped.
            List<DownloadHistory> histories = HistoryManager.getInstance(getHostActivity()).queryByHistoryId(currentItem.getHistoryId());
            if (histories == null || histories.size() <= 0) {
                return;
            }

            DownloadHistory history = histories.get(0);

            byte downloadStatus = snapshot.status;
            if (downloadStatus == FileDownloadStatus.completed) {

                // Download complete, show video
                downloadPercentText.setVisibility(View.GONE);
                playImage.setVisibility(View.VISIBLE);
                shareOrRepostLayout.setVisibility(View.VISIBLE);
                String filePath = snapshot.item.getFilePath() + File.separator + snapshot.item.getFileName();
                // Glide loads a frame from the local video file, which replaces the thumbnail from
                // mediaUrl shown earlier.
                Glide.with(getAppContext()).load(filePath).into(displayImage);

            } else {
                // Downloading
                float percentFloat = (float) snapshot.progress / snapshot.total * 100;
                downloadPercentText.setVisibility(View.VISIBLE);
                downloadPercentText.setText((int) percentFloat + "%");

                int bufferByte = snapshot.speed;
                // A negative speed leaves the stored speed strings as they were.
                if (bufferByte >= 0) {
                    history.setAverageSpeed(Formatter.formatFileSize(getHostActivity(), bufferByte) + "/s");
                    // The increase value is a third of the speed with integer division, so a speed
                    // of 3001 bytes gives 1000 bytes, formatted the same way.
                    int increaseByte = bufferByte / 3;
                    history.setIncreaseSpeed(Formatter.formatFileSize(getHostActivity(), increaseByte) + "/s");
                }
                playImage.setVisibility(View.GONE);
                shareOrRepostLayout.setVisibility(View.GONE);
                Logger.log("percent:" + percentFloat);
            }

            // These fields are written for completed and downloading snapshots alike; currentItem
            // then points at the updated row, so later clicks use its stored path.
            history.setDownloadTaskId(snapshot.task.getId());
            history.setDownloadStatus(downloadStatus);
            history.setTotalSize(snapshot.total);
            history.setCurrentSize(snapshot.progress);
            currentItem = history;
            HistoryManager.getInstance(getHostActivity()).update(history);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HelpEvent event) {

        Logger.log("HowToUserEvent --------");

        if (getHostActivity() == null || !isAttached()) return;

        // Has the same effect as the how-to button: the guide card is shown and the download card
        // is hidden.
        howToUseCard.setVisibility(View.VISIBLE);
        downloadCard.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VideoHolder holder) {

        Logger.log("ShowCardViewEvent --------");

        if (getHostActivity() == null || !isAttached()) return;

        // A holder without a video is ignored; otherwise the card shows the thumbnail stored by
        // handleResponse, and currentItem becomes the row that later ConfigSnapshot events are
        // matched against.
        if (holder != null && holder.video != null) {
            downloadCard.setVisibility(View.VISIBLE);
            howToUseCard.setVisibility(View.GONE);
            Glide.with(getAppContext()).load(mediaUrl).into(displayImage);
            currentItem = holder.video;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Notifications are dismissed every time the fragment pauses.
        AppUtils.dismissNotifications(getHostActivity());
    }
}
