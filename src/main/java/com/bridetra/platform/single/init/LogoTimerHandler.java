/*
 * Ends the logo phase for SdkInitManager when MSG_FINISH_LOGO arrives. It marks the logo finished,
 * notifies the platform, dismisses the logo dialog and answers the IDKSDKCallBack in msg.obj with
 * an oauth response built for code 5001.
 */
package com.bridetra.platform.single.init;

import android.os.Handler;
import android.os.Message;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.request.RequestBuilder;

class LogoTimerHandler extends Handler {

    final SdkInitManager owner;


    LogoTimerHandler(SdkInitManager owner) {
        this.owner = owner;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == SdkInitManager.MSG_FINISH_LOGO)
            try {
                // Setting the flag before dismissLogoDialog stops that method from posting a
                // second finish message.
                owner.logoFinished = true;
                owner.sdkImpl.onLogoFinished();
                try {
                    // Failures here are caught on their own, so the callback below still runs.
                    owner.dismissLogoDialog();
                } catch (Exception e) {
                    // the activity went first: the game still gets its answer
                    e.printStackTrace();
                }
                SdkInitManager.log.debug("finishLoadLogo  LOGO_TIMER run time = " + System.currentTimeMillis());
                String result = RequestBuilder.getInstance().buildOauthRequest(5001, "", "", "");
                ((IDKSDKCallBack) msg.obj).onResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}
