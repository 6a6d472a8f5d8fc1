/*
 * An empty event: BrowserFragment removes every WebView cookie when it arrives.
 */
package com.velterix.facebookdownloader.event;

public class ClearCookiesEvent {
}
