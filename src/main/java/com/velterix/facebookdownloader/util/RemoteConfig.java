/*
 * Fetches Firebase Remote Config and copies its isShowAd value into Preferences once the fetch
 * completes. fetchRemoteConfig has to run before cacheAdFlag, since it is what sets
 * firebaseConfig, and its completion listener is the only caller of cacheAdFlag. The value is
 * cached on success and on failure alike, so a failed fetch stores whatever the config already
 * holds, which for a key never fetched is the library's default.
 */
package com.velterix.facebookdownloader.util;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfig {
    public static RemoteConfig instance;
    private FirebaseRemoteConfig firebaseConfig;

    private void cacheAdFlag() {
        String value = this.firebaseConfig.getString("isShowAd");
        Preferences.getInstance().putString("isShowAd", value);
        Logger.log("isShowAd:"+value);
    }

    public static RemoteConfig getInstance() {
        if (instance == null) {
            synchronized (RemoteConfig.class) {
                if (instance == null) {
                    instance = new RemoteConfig();
                }
            }
        }
        return instance;
    }

    public void fetchRemoteConfig(Activity activity) {
        this.firebaseConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
        builder.setDeveloperModeEnabled(false);
        // Fetches at most once an hour; calls inside that window get the cached values.
        builder.setMinimumFetchIntervalInSeconds(3600L);
        FirebaseRemoteConfigSettings configSettings = builder.build();
        this.firebaseConfig.setConfigSettingsAsync(configSettings);
        // Tying the listener to the activity removes it when the activity stops, so the flag is
        // not cached if the activity stops before the fetch completes.
        this.firebaseConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                String message;
                if (task.isSuccessful()) {
                    message = "Fetch and activate succeeded";
                } else {
                    message = "Fetch failed";
                }
                Logger.log(message);
                RemoteConfig.this.cacheAdFlag();
            }
        });
    }
}
