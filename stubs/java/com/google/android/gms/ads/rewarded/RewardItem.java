// Stand-in for the Google Mobile Ads RewardItem (no reward is ever granted here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
