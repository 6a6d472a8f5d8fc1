/*
 * Lazily created singleton over the "data" SharedPreferences file, opened from the application
 * context on first use by getString or putString. Only six keys are read or written: isFirst,
 * fbCookie, downloadDir, isShowAd, isShowRated and language. getString returns "" for any other
 * key, and putString writes nothing for one but still commits.
 */
package com.velterix.facebookdownloader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velterix.facebookdownloader.MyApplication;

public class Preferences {
    public static Preferences instance;
    /**
     * Created once and reused by every putString, so all writes go through one Editor.
     */
    private SharedPreferences.Editor editor = null;
    private SharedPreferences prefs = null;

    public static Preferences getInstance() {
        if (instance == null) {
            synchronized (Preferences.class) {
                if (instance == null) {
                    instance = new Preferences();
                }
            }
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        if (this.prefs == null) {
            init(MyApplication.getAppContext());
        }
        // A null default returns "" before any lookup, whatever the key.
        if (defaultValue == null) {
            return "";
        }
        if ("isFirst".equals(key)) {
            return this.prefs.getString(key, defaultValue);
        }
        if ("fbCookie".equals(key)) {
            return this.prefs.getString(key, defaultValue);
        }
        // downloadDir, isShowAd, isShowRated and language ignore the caller's default and fall
        // back to "" or "0", e.g. getString("language", "3") with nothing stored returns "0".
        if ("downloadDir".equals(key)) {
            return this.prefs.getString(key, "");
        }
        if ("isShowAd".equals(key)) {
            return this.prefs.getString(key, "0");
        }
        if ("isShowRated".equals(key)) {
            return this.prefs.getString(key, "0");
        }
        if ("language".equals(key)) {
            return this.prefs.getString(key, "0");
        }
        return "";
    }

    public void init(Context c) {
        if (this.prefs == null) {
            this.prefs = c.getSharedPreferences("data", Context.MODE_PRIVATE);
        }
    }

    public void putString(String key, String value) {
        if (this.prefs == null) {
            init(MyApplication.getAppContext());
        }
        if (this.editor == null) {
            this.editor = this.prefs.edit();
        }
        if ("isFirst".equals(key)) {
            this.editor.putString(key, value);
        } else if ("fbCookie".equals(key)) {
            this.editor.putString(key, value);
        } else if ("downloadDir".equals(key)) {
            this.editor.putString(key, value);
        } else if ("isShowAd".equals(key)) {
            this.editor.putString(key, value);
        } else if ("isShowRated".equals(key)) {
            this.editor.putString(key, value);
        } else if ("language".equals(key)) {
            this.editor.putString(key, value);
        }
        // commit writes synchronously on the calling thread.
        this.editor.commit();
    }
}
