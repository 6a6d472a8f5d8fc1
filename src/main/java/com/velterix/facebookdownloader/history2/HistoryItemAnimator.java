/*
 * Turns off change animations for the history list's RecyclerView, while DefaultItemAnimator's
 * add, remove and move animations stay.
 */
package com.velterix.facebookdownloader.history2;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the history list. Progress updates change a row many times a second, so they
 * rebind it in place instead of cross-fading.
 */
public class HistoryItemAnimator extends DefaultItemAnimator {
    public HistoryItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
