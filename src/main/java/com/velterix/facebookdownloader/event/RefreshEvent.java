/*
 * An empty event that carries no data; its type is the signal.
 */
package com.velterix.facebookdownloader.event;

public class RefreshEvent {
}
