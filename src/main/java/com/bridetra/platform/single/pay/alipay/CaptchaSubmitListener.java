/*
 * Handles the captcha submit button of an SmsPayment screen. It copies the typed captcha into the
 * owner, then checks that the phone and captcha fields are filled. It then picks a confirmation
 * path by the owner's channel type. Three paths build a GET URL and run a confirm task
 * (RdoConfirmTask, XingyiConfirmTask or YbkConfirmTask). cm_tcrdo1 confirms by SMS, and cm_xfrdo
 * hands the captcha to the owner. The URL builders read order, token and transaction fields that
 * earlier steps stored on the owner, such as those ChannelTokenTask fills for cu_ybk.
 */
package com.bridetra.platform.single.pay.alipay;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bridetra.platform.single.statistics.StatisticsAgent;
import com.bridetra.platform.single.util.DigestUtil;
import com.bridetra.platform.single.util.OperatorInfo;
import com.bridetra.platform.single.util.StringUtils;
import com.bridetra.platform.single.util.UiUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class CaptchaSubmitListener
  implements View.OnClickListener
{
  final SmsPayment owner;

  CaptchaSubmitListener(SmsPayment owner)
  {
    this.owner = owner;
  }

  private void submitRdoOnline()
  {
    // HashMap iteration order is unspecified, so the parameter order in the query can vary; values
    // are appended without URL encoding.
    Map<String, String> params = new HashMap<String, String>();
    params.put("orderNo", this.owner.orderNo);
    params.put("captcha", this.owner.captcha);
    params.put("orderSecret", this.owner.orderSecret);

    Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();

    StringBuilder sb = new StringBuilder();

    while (iter.hasNext()) {
      Map.Entry<String, String> entry = iter.next();

      sb.append("&");
      sb.append(entry.getKey());
      sb.append("=");
      sb.append(entry.getValue());
    }

    // substring(1) drops the leading "&", e.g. "&orderNo=1&captcha=2" becomes
    // "orderNo=1&captcha=2"; the map always has entries here, so the string is never empty.
    String url = this.owner.rdoOnlineUrl + "?" + sb.toString().substring(1);

    this.owner.logger.debug("新RDO-确认计费request-" + this.owner.rdoOnlineUrl);
    new RdoConfirmTask(this, url).execute();
  }

  private void submitYbk()
  {
    String typeId = "1";
    // Fields are joined in a fixed order with appKey last; appKey goes into the signature only and
    // is not sent in the JSON.
    String sign = this.owner.cpToken + this.owner.cpId + this.owner.timestamp + this.owner.captcha + 
      this.owner.transactionId + this.owner.userDefined + typeId + this.owner.appKey;

    sign = DigestUtil.digest(sign.getBytes(), false);
    JSONObject dataObject = new JSONObject();
    try {
      dataObject.put("cptoken", this.owner.cpToken);
      dataObject.put("cpid", this.owner.cpId);
      dataObject.put("timestamp", this.owner.timestamp);
      dataObject.put("verifycode", this.owner.captcha);
      dataObject.put("transactionid", this.owner.transactionId);
      dataObject.put("userdefined", this.owner.userDefined);
      dataObject.put("typeid", typeId);
      dataObject.put("sign", sign);
    } catch (JSONException e) {
      // A JSON failure is only printed, and the URL is still built from whatever was put so far.
      e.printStackTrace();
    }

    // The whole JSON text is URL-encoded into the single data parameter; the one-argument
    // URLEncoder.encode uses the platform default charset.
    String url = this.owner.ybkUrl + "?data=" + URLEncoder.encode(dataObject.toString());

    this.owner.logger.debug("银贝壳-确认计费request-" + this.owner.ybkUrl);
    new YbkConfirmTask(this, url).execute();
  }

  private void submitXingyi() {
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
    // A 14-digit local timestamp; the same value is signed and sent as time, so both agree.
    String datetime = format.format(new Date());
    String verifySign = this.owner.orderNo + this.owner.captcha + datetime;
    String sign = DigestUtil.digest(verifySign.getBytes(), true);
    Map<String, String> params = new HashMap<String, String>();
    params.put("orderId", this.owner.orderNo);
    params.put("vcode", this.owner.captcha);
    params.put("time", datetime);
    params.put("sign", sign);
    Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();

    StringBuilder sb = new StringBuilder();

    while (iter.hasNext()) {
      Map.Entry<String, String> entry = iter.next();

      sb.append("&");
      sb.append(entry.getKey());
      sb.append("=");
      sb.append(entry.getValue());
    }

    String url = this.owner.xingyiUrl + "?" + sb.toString().substring(1);

    this.owner.logger.debug("星易RDO-确认计费request-" + url);
    new XingyiConfirmTask(this, url).execute();
  }

  public void onClick(View v) {
    Log.e("GSDK", "验证码界面提交按钮点击统计");
    StatisticsAgent.getInstance().onEvent(OperatorInfo.CAPTCHA_SUBMIT_CLICK, "", "", 2);

    // Stored on the owner before validation because the submit helpers and SmsPayment read it from
    // there.
    this.owner.captcha = this.owner.captchaEdit.getText().toString();
    Context context = this.owner.context;
    String toastContent = null;

    // The phone field is checked before the captcha, and only the first failing check gets a
    // toast.
    if (!StringUtils.haveContent(this.owner.phoneEdit.getText().toString())) {
      toastContent = "请输入手机号";
    }
    else if (!StringUtils.haveContent(this.owner.captcha)) {
      toastContent = "请输入验证码";
    }
    else {
      // Each literal is tested with endsWith against channelType in turn, and the first match
      // wins; a channel type that matches none does nothing and shows no toast.
      if ("rdo_online".endsWith(this.owner.payChannel.channelType)) {
        submitRdoOnline();
        return;
      }
      if ("cm_tcrdo2".endsWith(this.owner.payChannel.channelType)) {
        submitXingyi();
        return;
      }
      if ("cm_tcrdo1".endsWith(this.owner.payChannel.channelType)) {
        // The captcha is sent with a "Y" prefix, e.g. 1234 becomes Y1234.
        String captcha = "Y" + this.owner.captcha;
        SmsPayment.confirmBySms(this.owner, this.owner.payAdapter.getPayData(), captcha, this.owner.payChannel);
      }
      else if ("cm_xfrdo".endsWith(this.owner.payChannel.channelType)) {
        this.owner.submitCaptcha(this.owner.captcha);
      } else if ("cu_ybk".endsWith(this.owner.payChannel.channelType)) {
        submitYbk();
      }
      return;
    }
    // Reached only when one of the field checks failed.
    UiUtil.showToast(context, toastContent);
  }
}
