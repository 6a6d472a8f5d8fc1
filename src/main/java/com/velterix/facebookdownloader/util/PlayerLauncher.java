/*
 * Starts PlayerActivity with the DownloadHistory as a Serializable extra under the key "bean", so
 * the receiving side has to read that same key.
 */
package com.velterix.facebookdownloader.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velterix.facebookdownloader.model.DownloadHistory;
import com.velterix.facebookdownloader.player.PlayerActivity;

public class PlayerLauncher {
    public static void openPlayer(Context context, DownloadHistory history) {
        Intent intent = new Intent(context, PlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", history);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
