package com.velterix.facebookdownloader.event;

public class VisibleFlag {
    public boolean visible;

    public VisibleFlag(boolean visible) {
        this.visible = visible;
    }
}
