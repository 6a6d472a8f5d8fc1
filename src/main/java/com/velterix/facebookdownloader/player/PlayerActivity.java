/*
 * Fills the screen with a bare VideoView that has playback controls, picks a local file or a url
 * as its source, and starts playing at once.
 */
package com.velterix.facebookdownloader.player;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.velterix.facebookdownloader.base.BaseActivity;
import com.velterix.facebookdownloader.model.DownloadHistory;

import java.io.File;

/**
 * Plays the downloaded file of the DownloadHistory passed as the "bean" extra when it is on disk,
 * else its download url (the options dialog's watch row, nothing downloaded).
 */
public class PlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        // The extra must be present: a missing "bean" leaves history null, and the lines below
        // then throw.
        DownloadHistory history = (DownloadHistory) getIntent().getSerializableExtra("bean");
        videoView.setMediaController(new MediaController(this));
        String path = history.getFilePath() + File.separator + history.getFileName();
        // The path is built as folder, separator and name, the same way AppUtils.shareVideo builds
        // it. When no file exists there, the download url is streamed instead.
        videoView.setVideoPath(new File(path).exists() ? path : history.getDownloadUrl());
        videoView.start();
    }
}
