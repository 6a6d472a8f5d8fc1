/*
 * An empty event that BrowserFragment posts when it stores a new login cookie.
 */
package com.velterix.facebookdownloader.event;

public class LoginEvent {
}
