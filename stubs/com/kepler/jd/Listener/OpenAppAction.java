// Stand-in for JD's Kepler SDK: the status of KeplerApiManager.openAppWebViewPage.
package com.kepler.jd.Listener;

public interface OpenAppAction {
    void onStatus(int status, String text);
}
