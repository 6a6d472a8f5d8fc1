/*
 * Shows the stored download history as a paged list and keeps it in step with download events
 * arriving over EventBus. Pages come from HistoryManager into the items list, which initRefresh
 * hands to DownloadListAdapter; each handler edits items first and then tells the adapter what
 * changed. Marker and refresh events switch the adapter between mode 1 with the bottom delete bar
 * and mode 0 without it, and the delete button asks for confirmation before deleting checked
 * entries on background threads. An ad is requested on every resume and the ad manager is released
 * when the fragment is destroyed.
 */
package com.velterix.facebookdownloader.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velterix.facebookdownloader.R;
import com.velterix.facebookdownloader.history2.DownloadListAdapter;
import com.velterix.facebookdownloader.history2.HistoryItemAnimator;
import com.velterix.facebookdownloader.ads.HistoryNativeAdManager;
import com.velterix.facebookdownloader.base.BaseFragment;
import com.velterix.facebookdownloader.db.HistoryManager;
import com.velterix.facebookdownloader.event.ConfigSnapshot;
import com.velterix.facebookdownloader.event.MarkerEvent;
import com.velterix.facebookdownloader.event.RefreshEvent;
import com.velterix.facebookdownloader.event.VideoRef;
import com.velterix.facebookdownloader.event.VideoWrapper;
import com.velterix.facebookdownloader.event.VisibleFlag;
import com.velterix.facebookdownloader.model.DownloadHistory;
import com.velterix.facebookdownloader.util.AppUtils;
import com.velterix.facebookdownloader.util.Logger;
import com.google.android.ads.nativetemplates.TemplateView;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryFragment extends BaseFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private DownloadListAdapter adapter;
    /**
     * Backing list for the adapter; each edit to it below is followed by a notify call so the
     * RecyclerView matches it.
     */
    private List<DownloadHistory> items = new ArrayList<DownloadHistory>();
    private LinearLayout emptyLayout;
    private LinearLayout deleteAllLayout;
    private TextView cancelText, deleteText;
    /**
     * Zero-based index of the last page asked from HistoryManager; reset in onActivityCreated and
     * raised by each load-more.
     */
    private int page = 0;
    private TemplateView adView;

    /**
     * Scans the whole list and keeps the last position whose history id equals ref's, so ids [a,
     * b, a] with ref a gives 2. Returns -1 when ref is null, its id is empty, or nothing matches.
     */
    private int lastIndexOf(DownloadHistory ref) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            DownloadHistory temp = items.get(i);
            if (ref != null && !TextUtils.isEmpty(ref.getHistoryId())
                    && ref.getHistoryId().equals(temp.getHistoryId())) {

                index = i;
            }
        }

        return index;
    }

    private void initAd() {
        // Runs on every resume, so each return to the fragment asks the ad manager to load an ad
        // into adView again.
        HistoryNativeAdManager.getInstance().loadNativeAd(getActivity(), adView);
    }

    /**
     * Appends the current page after the rows already held and does not clear items, so load-more
     * grows the list. initView must have run first, since this sets emptyLayout's visibility.
     */
    private void loadItems() {
        if (getActivity() == null) return;
        List<DownloadHistory> arr = HistoryManager.getInstance(getActivity()).queryPage(page);
        // The no-more-data toast is only for later pages; an empty first page just shows the empty
        // layout.
        if (page > 0 && arr.size() == 0) {
            Toast.makeText(requireContext(), getString(R.string.noMoreData), Toast.LENGTH_SHORT).show();
        }
        items.addAll(arr);
        if (items.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initRefresh() {
        adapter = new DownloadListAdapter(this, items);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new HistoryItemAnimator());
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh is off; only loading more at the bottom is used.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new BallPulseFooter(requireContext()));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page number is raised before the query, so the first load-more fetches page
                // 1.
                page++;
                loadItems();
                adapter.notifyDataSetChanged();
                // Ends the footer's loading animation after a 500 ms delay.
                refreshLayout.finishLoadMore(500);
            }
        });
    }

    private void initView() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        emptyLayout = rootView.findViewById(R.id.emptyLl);
        adView = rootView.findViewById(R.id.history_templateAdView);
        deleteAllLayout = rootView.findViewById(R.id.delAllLl);
        cancelText = rootView.findViewById(R.id.bottomLl_cancelTv);
        deleteText = rootView.findViewById(R.id.bottomLl_delTv);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving selection is done by posting a RefreshEvent, which the RefreshEvent
                // handler below receives along with any other subscriber on the default bus.
                EventBus.getDefault().post(new RefreshEvent());
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
    }

    /**
     * True when at least one item now in the list has its history id mapped to TRUE. Ids in the
     * map with no matching item are ignored, and a null map gives false.
     */
    private boolean hasSelected(Map<String, Boolean> checked) {
        boolean selected = false;
        if (checked != null) {

            for (int i = 0; i < items.size(); i++) {
                // The null check comes first because the map value is a Boolean that the second
                // test unboxes.
                if (checked.get(items.get(i).getHistoryId()) != null && checked.get(items.get(i).getHistoryId())) {
                    selected = true;
                }
            }
        }
        return selected;
    }

    private void deleteSelected() {
        if (getActivity() == null) return;
        // The map is read once here, and the dialog's click listener works on this same reference.
        final Map<String, Boolean> checked = adapter.getCheckedStates();
        if (hasSelected(checked)) {
            // delete these selected items
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getActivity().getString(R.string.deleteTip));
            builder.setNegativeButton(getActivity().getString(R.string.cancel), null);
            builder.setPositiveButton(getActivity().getString(R.string.delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // These checks run again when the button is pressed, since the dialog can be
                    // answered well after it was shown.
                    if (items == null || items.size() <= 0 ||
                            adapter == null || checked == null) {

                        return;
                    }
                    for (int i = 0; i < items.size(); i++) {
                        if (checked.get(items.get(i).getHistoryId()) != null
                                && checked.get(items.get(i).getHistoryId())) {
                            Logger.log("**** position:" + i);
                            final DownloadHistory delObj = items.get(i);
                            // Each checked item gets its own thread for AppUtils.deleteDownload;
                            // this method itself removes nothing from items and does not notify
                            // the adapter.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    AppUtils.deleteDownload(getActivity(), delObj);
                                }
                            }).start();
                        }
                    }
                }
            });
            builder.show();
        } else {
            Logger.log("还未选中");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initAd();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView must run first because loadItems sets emptyLayout's visibility. loadItems runs
        // before initRefresh, so the adapter is built on a list that already holds page 0. A view
        // made again for the same fragment starts over from page 0.
        page = 0;
        items.clear();
        initView();
        loadItems();
        initRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        // This registers the fragment on the default bus while its view exists, and every
        // subscriber below runs on the main thread.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so events stop reaching the fragment once
        // its view is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad manager only when the whole fragment is destroyed, not each time its
        // view goes.
        HistoryNativeAdManager.getInstance().release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VideoRef videoRef) {
        if (!isAdded() || getActivity() == null || recyclerView == null || adapter == null || refreshLayout == null) {

            return;
        }

        // A newly started download goes to the top, position 0, and the whole list is redrawn.
        items.add(0, videoRef.item);
        adapter.notifyDataSetChanged();

        if (emptyLayout.getVisibility() == View.VISIBLE) {
            emptyLayout.setVisibility(View.GONE);
        }
        Toast.makeText(getActivity(), getString(R.string.download_start), Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent refreshEvent) {
        // Mode 0 is the normal list, and the bottom delete bar is hidden with it. This handler
        // uses adapter and deleteAllLayout directly, and both are set once onActivityCreated has
        // run.
        adapter.setMode(0);
        adapter.notifyDataSetChanged();
        deleteAllLayout.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VideoWrapper videoWrapper) {
        // The contains test relies on DownloadHistory's equality, while the loop below matches by
        // history id.
        if (!isAdded() || getActivity() == null || recyclerView == null || adapter == null || refreshLayout == null ||
                items == null || !items.contains(videoWrapper.item)) {

            return;
        }
        DownloadHistory item = videoWrapper.item;
        for (int i = 0; i < items.size(); i++) {
            DownloadHistory downloadHistory = items.get(i);
            if (item.getHistoryId().equals(downloadHistory.getHistoryId())) {
                // Removing at i and stepping i back keeps the next element, now shifted into slot
                // i, from being skipped. Each entry with that id is removed and deleted from the
                // database, so ids [a, b, a] with a leaves [b].
                items.remove(i);
                adapter.notifyItemRemoved(i);
                i--;
                HistoryManager.getInstance(getActivity()).delete(item);
            }
        }
        if (items.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConfigSnapshot snapshot) {
        if (!isAdded() || getActivity() == null || recyclerView == null || adapter == null
                || refreshLayout == null || snapshot == null) {

            return;
        }

        // The row is found by history id, not by object identity, so a snapshot carrying a
        // different object with the same id still updates the row on screen.
        int findIdx = lastIndexOf(snapshot.item);
        BaseDownloadTask task = snapshot.task;
        if (findIdx != -1) {
            if (task != null) {
                // The success toast shows on each completed snapshot, before its fields are copied
                // into the item.
                if (snapshot.status == FileDownloadStatus.completed) {

                    Toast.makeText(getActivity(),
                            getString(R.string.download_suc), Toast.LENGTH_SHORT).show();
                }
                DownloadHistory item = items.get(findIdx);
                item.setDownloadTaskId(task.getId());
                item.setDownloadStatus(snapshot.status);
                item.setCurrentSize(snapshot.progress);
                item.setTotalSize(snapshot.total);
                // A negative speed leaves the average and increase speeds from the last update
                // unchanged.
                if (snapshot.speed >= 0) {
                    item.setAverageSpeed(Formatter.formatFileSize(getActivity(), snapshot.speed) + "/s");
                    // The increase speed is a third of the raw speed with integer division: a
                    // speed of 3000 bytes per second gives 1000, and 1000 gives 333.
                    int increaseSpeed = snapshot.speed / 3;
                    item.setIncreaseSpeed(Formatter.formatFileSize(getActivity(), increaseSpeed) + "/s");
                }
                // The changed item is written back to the database and only its row is redrawn.
                HistoryManager.getInstance(getActivity()).update(item);
                adapter.notifyItemChanged(findIdx);

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MarkerEvent markerEvent) {
        if (!isAdded() || getActivity() == null || recyclerView == null || adapter == null || refreshLayout == null) {
            return;
        }

        // Mode 1 is the selection mode, shown together with the bottom delete bar.
        adapter.setMode(1);
        adapter.notifyDataSetChanged();
        deleteAllLayout.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VisibleFlag visibleFlag) {
        if (!isAdded() || getActivity() == null || recyclerView == null || adapter == null || refreshLayout == null) {
            return;
        }

        // Sets every row's check state to the flag's value in one step; the full redraw then shows
        // the new boxes.
        adapter.setAllChecked(visibleFlag.checked);
        adapter.notifyDataSetChanged();
    }
}
