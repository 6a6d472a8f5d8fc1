/*
 * Binds download history records to RecyclerView rows. A finished file shows a preview, its size
 * on disk, and a date or time. An unfinished download shows progress, byte counts, speed and
 * status icons picked from the stored FileDownloader status. A mode flag switches rows between the
 * more-menu icon and a delete checkbox. Ticks are kept in checkedStates, keyed by history id, so
 * they survive row recycling and getCheckedStates can read them. Row buttons pause through
 * FileDownloader, resume through DownloadTaskManager, open the more menu, or open the player if
 * the file exists.
 */
package com.velterix.facebookdownloader.history2;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import com.bumptech.glide.Glide;
import com.velterix.facebookdownloader.R;
import com.velterix.facebookdownloader.dialog.MoreMenuDialogs;
import com.velterix.facebookdownloader.download.DownloadTaskManager;
import com.velterix.facebookdownloader.model.DownloadHistory;
import com.velterix.facebookdownloader.util.AppUtils;
import com.velterix.facebookdownloader.util.DateUtil;
import com.velterix.facebookdownloader.util.Logger;
import com.velterix.facebookdownloader.util.PlayerLauncher;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.DownloadViewHolder> {

    private Activity activity;

    private List<DownloadHistory> items;

    //선택된 값들
    private Map<String, Boolean> checkedStates = new HashMap<>();
    /**
     * 0 shows the more icon and 1 shows the delete checkbox; any other value leaves both as the
     * recycled row last had them.
     */
    private int mode;

    /**
     * Returns the live map itself, so the caller sees later ticks and can change entries directly.
     */
    public Map<String, Boolean> getCheckedStates() {
        return checkedStates;
    }

    public DownloadListAdapter(Fragment fragment, List<DownloadHistory> items) {
        // The activity is captured once here and used for resources, size formatting, Glide and
        // dialogs in every bind.
        activity = fragment.getActivity();
        this.items = items;
        mode = 0;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler, parent, false);
        return new DownloadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DownloadViewHolder holder, int position) {
        final DownloadHistory history = items.get(position);
        // A null entry skips binding entirely, listeners included.
        if (history == null) {
            return;
        }

        if (mode == 1) {
            // 如果在列表长按模式(文件多选模式下)那么显示删除CheckBox
            Logger.log("多选删除");
            holder.deleteCheckBox.setVisibility(View.VISIBLE);
            holder.moreIcon.setVisibility(View.GONE);
        } else if (mode == 0) {
            // 如果是标准模式, 那么隐藏删除CheckBox
            Logger.log("标准模式");
            holder.deleteCheckBox.setVisibility(View.GONE);
            holder.moreIcon.setVisibility(View.VISIBLE);
        }

        // A missing key counts as unchecked; the else branch is needed because a reused holder may
        // still be ticked from another item.
        if (checkedStates.get(history.getHistoryId()) != null && checkedStates.get(history.getHistoryId())) {
            holder.deleteCheckBox.setChecked(true);
        } else {
            holder.deleteCheckBox.setChecked(false);
        }

        // Joins the stored directory and file name, e.g. "/dir" and "a.mp4" give "/dir/a.mp4"; the
        // row click handler repeats the same join.
        final String filePath = history.getFilePath() + File.separator + history.getFileName();
        File videoFile = new File(filePath);
        holder.fileNameText.setText(history.getFileName());
        String day = DateUtil.formatDate(history.getDate(), "yyyy-MM-dd");
        // A record from an earlier day shows its date as yyyy-MM-dd, while one from today shows
        // only HH:mm.
        if (!TextUtils.equals(day, DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"))) {
            holder.dateText.setText(day);
        } else {
            holder.dateText.setText(DateUtil.formatDate(history.getDate(), "HH:mm"));
        }
        
        // Reset first so each status branch below turns on only the icons it needs on a recycled
        // row.
        holder.pauseIcon.setVisibility(View.GONE);
        holder.startIcon.setVisibility(View.GONE);
        holder.errorIcon.setVisibility(View.GONE);
        
        // Narrowed to byte so it can be compared with the library's byte status constants.
        byte downloadStatus = (byte) history.getDownloadStatus();
        Logger.log("下载状态 downloadStatus: " + downloadStatus);
        
        // A raw value of 22 is handled the same as the library's completed status.
        if (downloadStatus == FileDownloadStatus.completed || downloadStatus == 22) {
            // 下载完成状态
            holder.dateText.setVisibility(View.VISIBLE);
            holder.speedText.setVisibility(View.GONE);
            holder.previewIcon.setVisibility(View.VISIBLE);
            holder.defaultIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.pauseIcon.setVisibility(View.GONE);
            
            // Finished rows report the file's current length on disk, which File.length gives as 0
            // if the file is gone.
            holder.fileSizeText.setText(Formatter.formatFileSize(activity, videoFile.length()));

            Glide.with(activity).load(filePath)
                    .placeholder(R.drawable.ic_video)
                    .into(holder.previewIcon);
            // Runs on every bind of a finished row, not once per download.
            AppUtils.handleCompletedFile(activity, filePath);
        } else {
            holder.dateText.setVisibility(View.GONE);
            holder.previewIcon.setVisibility(View.GONE);
            holder.speedText.setVisibility(View.VISIBLE);
            holder.defaultIcon.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.pauseIcon.setVisibility(View.VISIBLE);
            // Percent of bytes done, e.g. 2,500,000 of 10,000,000 gives 25.0 and progress 25; the
            // int cast truncates, so 99.9 shows as 99.
            float percent = (float) history.getCurrentSize() / history.getTotalSize() * 100;
            Logger.log("CurrentSize:" + history.getCurrentSize());
            Logger.log("TotalSize:" + history.getTotalSize());
            Logger.log("percent:" + percent);
            holder.progressBar.setProgress((int) percent);
            holder.fileSizeText.setText(Formatter.formatFileSize(activity, history.getCurrentSize()) + " / " + Formatter.formatFileSize(activity, history.getTotalSize()));
 
            Glide.with(activity).load(R.drawable.ic_video)
                    .placeholder(R.drawable.ic_video)
                    .into(holder.defaultIcon);

            // If either speed is empty the row shows a zero rate; otherwise it shows the average
            // speed plus the extra speed.
            if (TextUtils.isEmpty(history.getAverageSpeed()) || TextUtils.isEmpty(history.getIncreaseSpeed())) {
                holder.speedText.setText(Formatter.formatFileSize(activity, 0) + "/S");
            } else {
                String averageSpeedText = history.getAverageSpeed() == null ? "" : history.getAverageSpeed();
                String increaseSpeedText = history.getIncreaseSpeed() == null ? "" : history.getIncreaseSpeed() + " " + activity.getString(R.string.acceleration);
                String speed = averageSpeedText + " + " + increaseSpeedText;
                SpannableString spannableString = new SpannableString(speed);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#00AA48"));
                // The span starts right after the average text, so only " + " and the extra speed
                // are tinted; e.g. an average of "1 MB/s" is 6 characters, so tinting starts at
                // index 6.
                spannableString.setSpan(colorSpan, averageSpeedText.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.speedText.setText(spannableString);
            }

            // The status branches override the speed text and icons set above; a status not listed
            // keeps the progress view with the pause icon.
            if (downloadStatus == FileDownloadStatus.started || downloadStatus == FileDownloadStatus.pending
                    || downloadStatus == FileDownloadStatus.connected) {
                // 准备中/排队中
                holder.speedText.setText(activity.getString(R.string.waiting));
                holder.pauseIcon.setVisibility(View.VISIBLE);
                holder.errorIcon.setVisibility(View.GONE);
            } else if (downloadStatus == FileDownloadStatus.paused) {
                // 下载暂停状态
                holder.speedText.setText(activity.getString(R.string.paused));
                holder.startIcon.setVisibility(View.VISIBLE);
                holder.pauseIcon.setVisibility(View.GONE);
            } else if (downloadStatus == FileDownloadStatus.error || downloadStatus == FileDownloadStatus.warn) {
                // 下载错误状态
                holder.errorIcon.setVisibility(View.VISIBLE);
                // Error rows hide the speed text and show the start icon, whose click downloads
                // the record again.
                holder.speedText.setVisibility(View.GONE);
                holder.pauseIcon.setVisibility(View.GONE);
                holder.startIcon.setVisibility(View.VISIBLE);
            } else if (downloadStatus == FileDownloadStatus.progress || downloadStatus == FileDownloadStatus.blockComplete) {
                //下载中
                holder.pauseIcon.setVisibility(View.VISIBLE);
                holder.errorIcon.setVisibility(View.GONE);
            }
        }

        // Listeners are set on every bind so a reused holder acts on the item it now shows, not
        // the one it was first bound to.
        holder.deleteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the box's state after the click; unticking stores false rather than
                // removing the key.
                checkedStates.put(history.getHistoryId(), holder.deleteCheckBox.isChecked());
            }
        });

        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreMenuDialogs.showMoreMenu(activity, history);
            }
        });

        // Pause goes straight to FileDownloader by the record's task id, while resume hands the
        // whole record to DownloadTaskManager.
        holder.pauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //暂停下载
                FileDownloader.getImpl().pause(history.getDownloadTaskId());
            }
        });

        holder.startIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //恢复下载
                DownloadTaskManager.getInstance().download(history);
            }
        });

        holder.rootCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filePath = history.getFilePath() + File.separator + history.getFileName();
                File videoFile = new File(filePath);
                // A tap opens the player only if the file exists on disk; otherwise it does
                // nothing.
                if (videoFile.exists()) {
                    // 如果已经下载完成了
                    PlayerLauncher.openPlayer(activity, history);
                }
            }
        });
 
    }

    /**
     * Holds the row's views, looked up once per inflated layout; the pause, start and error icons
     * share the row and are toggled by status.
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        public CardView rootCard;
        public ImageView defaultIcon;
        public ImageView previewIcon;
        public TextView fileNameText;
        public TextView fileSizeText;
        public TextView speedText;
        public TextView dateText;
        public ImageView moreIcon;
        public ProgressBar progressBar;
        public AppCompatCheckBox deleteCheckBox;
        public ImageView pauseIcon;
        public ImageView startIcon;
        public ImageView errorIcon;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            rootCard = itemView.findViewById(R.id.rootCard);
            defaultIcon = itemView.findViewById(R.id.historyItem_defaultIv);
            previewIcon = itemView.findViewById(R.id.historyItem_previewIv);
            fileNameText = itemView.findViewById(R.id.historyItem_fileNameTv);
            fileSizeText = itemView.findViewById(R.id.historyItem_fileSizeTv);
            speedText = itemView.findViewById(R.id.historyItem_speedTv);
            progressBar = itemView.findViewById(R.id.historyItem_progress);
            dateText = itemView.findViewById(R.id.historyItem_dateTv);
            moreIcon = itemView.findViewById(R.id.historyItem_moreIv);
            deleteCheckBox = itemView.findViewById(R.id.historyItem_delCb);
            pauseIcon = itemView.findViewById(R.id.historyItem_pauseIv);
            startIcon = itemView.findViewById(R.id.historyItem_startIv);
            errorIcon = itemView.findViewById(R.id.historyItem_errorIv);
        }
    }
 
 
    /**
     * Only stores the flag; rows change when they are next bound, so the caller has to refresh the
     * list.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Writes the given state under every current item's id; keys of items no longer in the list
     * stay in the map, and visible checkboxes change only on the next bind.
     */
    public void setAllChecked(boolean checked) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                checkedStates.put(items.get(i).getHistoryId(), checked);
            }
        }
    }
}
