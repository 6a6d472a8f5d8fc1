/*
 * An event that carries one on/off value for its subscribers.
 */
package com.velterix.facebookdownloader.event;

public class EnabledFlag {
    public boolean enabled;

    public EnabledFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
