/*
 * An event that carries one step number for its subscribers.
 */
package com.velterix.facebookdownloader.event;

public class StepEvent {
    public int step;

    public StepEvent(int step) {
        this.step = step;
    }
}
