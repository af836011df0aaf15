/*
 * Runs the first two network steps of the cu_ybk payment in the background. A GET to url obtains a
 * cptoken. A signed JSON request is then sent to payUrl, and its transactionid and userdefined are
 * saved on the owner for the later captcha confirmation. The result code is 0 on success, -3 when
 * the token request fails at the HTTP level, and -2 when the token resultcode is not "0". Anything
 * else, including a failed second request or a parse exception, gives -1. onPostExecute turns
 * these into either the captcha step or a failure notice.
 */
package com.bridetra.platform.single.pay.alipay;

import android.os.AsyncTask;

import com.bridetra.platform.single.util.DigestUtil;
import com.bridetra.platform.single.util.UiUtil;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class ChannelTokenTask extends AsyncTask<Void, Void, Integer>
{
  final SmsPayment owner;
  final String url;
  final String mobile;
  final String cpParam;
  final String goodsSmsCode;
  final String payUrl;

  ChannelTokenTask(SmsPayment owner, String url, String mobile, String cpParam, String goodsSmsCode, String payUrl)
  {
    this.owner = owner;
    this.url = url;
    this.mobile = mobile;
    this.cpParam = cpParam;
    this.goodsSmsCode = goodsSmsCode;
    this.payUrl = payUrl;
  }

  protected Integer doInBackground(Void[] params) {
    // Stays -1 when an exception occurs or when the second request does not return resultcode "0".
    int result = -1;

    HttpGet get = new HttpGet(this.url);
    HttpClient client = new DefaultHttpClient();

    HttpResponse res = null;
    try {
      res = client.execute(get);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // res stays null when execute threw, so a network error is also reported as -3.
    if ((res != null) && (res.getStatusLine().getStatusCode() == 200)) {
      try {
        String resultString = EntityUtils.toString(res.getEntity());
        this.owner.logger.debug("cuybk通道获取token-response-" + resultString);

        JSONObject object = new JSONObject(resultString);
        String code = object.optString("resultcode");

        if ("0".equals(code)) {
          // Saved on the owner before signing because both this request and the later confirmation
          // sign with it.
          this.owner.cpToken = object.optString("cptoken");

          JSONObject dataObject = new JSONObject();

          String typeId = "1";
          // A fixed value sent here; the value the server returns replaces owner.userDefined
          // below.
          String userDefined = "nouserdefined";
          // the sign is the digest of all request values followed by the app key
          String sign = this.mobile + this.owner.cpId + this.cpParam + this.owner.cpToken + this.owner.timestamp + 
            this.owner.appId + this.goodsSmsCode + userDefined + typeId + this.owner.appKey;
          sign = DigestUtil.digest(sign.getBytes(), false);
          try {
            dataObject.put("mobile", this.mobile);
            dataObject.put("cpid", this.owner.cpId);
            dataObject.put("cpparam", this.cpParam);
            dataObject.put("cptoken", this.owner.cpToken);
            dataObject.put("timestamp", this.owner.timestamp);
            dataObject.put("appid", this.owner.appId);
            dataObject.put("goodssmscode", this.goodsSmsCode);
            dataObject.put("userdefined", userDefined);
            dataObject.put("typeid", typeId);
            dataObject.put("sign", sign);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          // The one-argument URLEncoder.encode uses the platform default charset.
          String requestUrl = this.payUrl + "?data=" + URLEncoder.encode(dataObject.toString());
          HttpGet requestGet = new HttpGet(requestUrl);
          HttpClient requestClient = new DefaultHttpClient();

          HttpResponse requestRes = null;
          try {
            requestRes = requestClient.execute(requestGet);
          } catch (Exception e) {
            e.printStackTrace();
          }
          if ((requestRes != null) && (requestRes.getStatusLine().getStatusCode() == 200))
          {
            String requestResultString = EntityUtils.toString(requestRes.getEntity());
            this.owner.logger.debug("cuybk通道获取发起计费请求接口-response-" + requestResultString);

            JSONObject requestObject = new JSONObject(requestResultString);
            String requestCode = requestObject.optString("resultcode");
            if ("0".equals(requestCode)) {
              // Both values are kept for submitYbk, which signs and sends them with the captcha.
              this.owner.transactionId = requestObject.optString("transactionid");

              this.owner.userDefined = requestObject.optString("userdefined");

              result = 0;
            }
          }
        } else {
          result = -2;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    else {
      result = -3;
    }

    return result;
  }

  protected void onPostExecute(Integer result) {
    this.owner.logger.debug("getNewRdoPayment  result");
    // Runs on the UI thread; -1 reports code 41000 with an empty message, while -2 and -3 report
    // -1 with a failure message.
    if (result == 0) {
      this.owner.onCaptchaRequested();
    } else if (result == -1) {
      UiUtil.notifyPayResult(this.owner.context, -1, -1, 41000, "");
    } else if (result == -2) {
      UiUtil.notifyPayResult(this.owner.context, -1, -1, -1, "支付失败");
    } else if (result == -3)
      UiUtil.notifyPayResult(this.owner.context, -1, -1, -1, "获取计费指令失败");
  }
}
