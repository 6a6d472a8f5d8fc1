/*
 * An event that carries one checked state for its subscribers.
 */
package com.velterix.facebookdownloader.event;

public class VisibleFlag {
    public boolean checked;

    public VisibleFlag(boolean checked) {
        this.checked = checked;
    }
}
