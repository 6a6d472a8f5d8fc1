/*
 * Builds a bottom-sheet menu for one download history item, plus the delete confirmation that can
 * follow it. showMoreMenu uses the file on disk and the download status to decide which actions to
 * show. It routes every action through one click listener that closes the sheet afterwards, and it
 * sizes the sheet to its content. Deleting first checks storage permission, then calls
 * showDeleteConfirm, whose positive button hands the item to AppUtils.deleteDownload.
 */
package com.velterix.facebookdownloader.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.velterix.facebookdownloader.R;
import com.velterix.facebookdownloader.model.DownloadHistory;
import com.velterix.facebookdownloader.util.AppUtils;
import com.velterix.facebookdownloader.util.Logger;
import com.velterix.facebookdownloader.util.PermissionUtil;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;

public class MoreMenuDialogs {

    public static void showMoreMenu(Activity activity, DownloadHistory downloadHistory) {

        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View view = View.inflate(activity,R.layout.history_bottom_more , null);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One listener serves all four rows: the view id picks the action, and the sheet
                // is dismissed after any of them.
                switch (v.getId()) {
                    case R.id.tv_copy_url:
                        AppUtils.copyToClipboard(activity,"url",downloadHistory.getCopyLink());
                        Logger.log("copy url Link:" + downloadHistory.getCopyLink());
                        Toast.makeText(activity,activity.getString(R.string.link_copied),Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.tv_share:
                        AppUtils.shareVideo(activity, downloadHistory);
                        break;
                    case R.id.tv_repost:
                        // The path joins the stored directory and file name; for example,
                        // directory dir and name clip.mp4 give dir/clip.mp4.
                        String filePath = downloadHistory.getFilePath() + File.separator + downloadHistory.getFileName();
                        Logger.log("repost filePath:" + filePath);
                        File dest = new File(filePath);
                        // If the file is missing, repost does nothing except close the sheet.
                        if (dest.exists()) {
                            AppUtils.repostVideo(activity, filePath);
                        }
                        break;
                    case R.id.tv_del:
                        // The confirm dialog appears only when requestStoragePermission returns
                        // true. The callback passed is empty, so a false result just closes the
                        // sheet.
                        if(activity != null && PermissionUtil.requestStoragePermission(activity, new PermissionUtil.PermissionCallback() {})){
                            showDeleteConfirm(activity, downloadHistory);
                        }
                        break;
                }
                dialog.dismiss();
            }
        };

        String filePath = downloadHistory.getFilePath() + File.separator + downloadHistory.getFileName();
        Logger.log("show bottom dialog filePath:" + filePath);
        File file = new File(filePath);
        int downloadStatus = downloadHistory.getDownloadStatus();
        // Share and repost stay available only when the file exists and the status is completed,
        // or when the status is 22 regardless of the file. Otherwise both rows are hidden.
        if ((file.exists() && downloadStatus == FileDownloadStatus.completed) || downloadStatus == 22) {
            //share
            view.findViewById(R.id.tv_share).setOnClickListener(onClickListener);
            //repost
            view.findViewById(R.id.tv_repost).setOnClickListener(onClickListener);
        } else {
            view.findViewById(R.id.tv_share).setVisibility(View.GONE);
            view.findViewById(R.id.tv_repost).setVisibility(View.GONE);
        }
        view.findViewById(R.id.tv_copy_url).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_del).setOnClickListener(onClickListener);
        dialog.setContentView(view);
        // After setContentView the content sits inside the sheet container, whose layout params
        // carry the BottomSheetBehavior.
        View parent = (View) view.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        // The content is measured here, at the screen's width and its own height, so that its
        // measured height can be passed to the sheet behavior.
        view.measure(View.MeasureSpec.makeMeasureSpec(activity.getResources().getDisplayMetrics().widthPixels,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A peek height equal to the content's measured height shows the whole menu at once rather
        // than a partly collapsed sheet.
        behavior.setPeekHeight(view.getMeasuredHeight());
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        // Changing the gravity in the container's CoordinatorLayout params pins the sheet to the
        // top and centres it horizontally.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        parent.setLayoutParams(params);
        dialog.show();

    }

    public static void showDeleteConfirm(Activity activity, DownloadHistory downloadHistory)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.deleteTip));
        // A null listener means cancel only closes the dialog.
        builder.setNegativeButton(activity.getString(R.string.cancel), null);
        builder.setPositiveButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.deleteDownload(activity, downloadHistory);
            }
        });
        builder.show();
    }
}
