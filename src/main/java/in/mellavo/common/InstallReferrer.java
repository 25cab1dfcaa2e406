/*
 * Reads the install referrer once through the Play install referrer library and records the
 * outcome as a pending event through Track.trackCounter. On success, the event holds the referrer
 * string and the click and install-begin times in seconds. Otherwise it holds the response code.
 * Track needs its context by then, or the event is dropped.
 */
package in.mellavo.common;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

/**
 * Asks Play's install referrer service how the app was installed, and tracks the answer.
 */
public class InstallReferrer {

    public void startConnection(Context context) {
        InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only the OK code carries referrer details; any other code is tracked as not_ok,
                // with the numeric code as the third field.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails details = client.getInstallReferrer();
                        Track.trackCounter("install_referrer", "ok", details.getInstallReferrer(),
                                "" + details.getReferrerClickTimestampSeconds(),
                                "" + details.getInstallBeginTimestampSeconds(), "", "", "1", "");
                    } catch (Exception e) {
                        // A failed read is reported to Crashlytics and nothing is tracked, but the
                        // connection is still ended below.
                        Analytics.logException(e);
                    }
                    // Sits after the try, so on the OK branch the client is closed whether or not
                    // the read succeeded.
                    client.endConnection();
                } else {
                    Track.trackCounter("install_referrer", "not_ok", "" + responseCode, "", "", "", "", "1", "");
                }
            }

            // There is no reconnect: a lost connection simply ends the lookup.
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
}
