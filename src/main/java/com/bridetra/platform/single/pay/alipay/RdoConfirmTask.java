/*
 * Confirms an rdo_online payment by sending the captcha URL built by CaptchaSubmitListener. A
 * loading dialog is shown before the request and dismissed afterwards. The background step maps
 * the response to 0 when resultCode is 1 and -2 for any other code. It gives -3 when the HTTP call
 * fails or is not 200, and -1 when parsing throws. On the UI thread, success reports
 * onPayResult(true), and each failure notifies the result and then calls SmsPayment.failPayment.
 */
package com.bridetra.platform.single.pay.alipay;

import android.os.AsyncTask;

import com.bridetra.platform.single.manager.SdkManager;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.UiUtil;

import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class RdoConfirmTask extends AsyncTask<Void, Void, Integer>
{
  final CaptchaSubmitListener listener;
  final String url;

  RdoConfirmTask(CaptchaSubmitListener listener, String url)
  {
    this.listener = listener;
    this.url = url;
  }

  protected void onPreExecute() {
    super.onPreExecute();

    // The string resource is looked up by name at runtime through ResourceUtil.
    String text = this.listener.owner.context.getString(ResourceUtil.getStringId(this.listener.owner.context, "dk_paying_please_wait"));
    SdkManager.getInstance().getUiManager().getLoadingDialog().show(text);
  }

  protected Integer doInBackground(Void[] params) {
    int result = -1;

    HttpGet get = new HttpGet(this.url);
    HttpClient client = new DefaultHttpClient();

    HttpResponse res = null;
    try {
      res = client.execute(get);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if ((res != null) && (res.getStatusLine().getStatusCode() == 200)) {
      try {
        String resultString = EntityUtils.toString(res.getEntity(), "utf-8");
        JSONObject object = new JSONObject(resultString);
        // optInt returns 0 when the key is missing, so a response without resultCode counts as
        // failure -2.
        int resultCode = object.optInt("resultCode");
        String resultMsg = object.optString("resultMsg");
        // The decoded message is used only in the debug log.
        resultMsg = URLDecoder.decode(resultMsg, "UTF-8");

        this.listener.owner.logger.debug("新RDO-确认计费response-" + resultString + "   resultMsg" + resultMsg);
        if (resultCode == 1) {
          result = 0;
        } else
          result = -2;
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    else {
      result = -3;
    }

    return result;
  }

  protected void onPostExecute(Integer result)
  {
    // The dialog is dismissed first, whatever the result.
    SdkManager.getInstance().getUiManager().getLoadingDialog().dismiss();
    this.listener.owner.logger.debug("getNewRdoPayment  result");
    if (result == 0) {
      this.listener.owner.payChannel.onPayResult(true);
      return;
    } else if (result == -1) {
      UiUtil.notifyPayResult(this.listener.owner.context, -1, -1, 41000, "");
    } else if (result == -2) {
      UiUtil.notifyPayResult(this.listener.owner.context, -1, -1, -1, "支付失败");
    } else if (result == -3)
      UiUtil.notifyPayResult(this.listener.owner.context, -1, -1, -1, "获取计费指令失败");
    else
      return;
    // Reached for -1, -2 and -3; success returns before this.
    SmsPayment.failPayment(this.listener.owner);
  }
}
