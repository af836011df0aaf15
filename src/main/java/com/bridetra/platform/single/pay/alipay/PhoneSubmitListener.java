/*
 * Handles the phone-number submit button of an SmsPayment screen. An empty field shows the
 * operator-specific prompt passed to the constructor, and shows nothing when the operator is none
 * of the three. Without a network connection it asks the user to connect. An entry of exactly 11
 * characters starts the resend countdown and requests a captcha. Any other length gets an
 * invalid-number toast.
 */
package com.bridetra.platform.single.pay.alipay;

import android.content.Context;
import android.view.View;

import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.util.PhoneUtil;
import com.bridetra.platform.single.util.StringUtils;
import com.bridetra.platform.single.util.UiUtil;

class PhoneSubmitListener
  implements View.OnClickListener
{
  final SmsPayment owner;
  final String chinaMobileMsg;
  final String chinaUnicomMsg;
  final String chinaTelecomMsg;

  PhoneSubmitListener(SmsPayment owner, String chinaMobileMsg, String chinaUnicomMsg, String chinaTelecomMsg)
  {
    this.owner = owner;
    this.chinaMobileMsg = chinaMobileMsg;
    this.chinaUnicomMsg = chinaUnicomMsg;
    this.chinaTelecomMsg = chinaTelecomMsg;
  }

  public void onClick(View v) {
    Context context = this.owner.context;
    String toastContent = null;

    if (!StringUtils.haveContent(this.owner.phoneEdit.getText().toString())) {
      // When the operator matches none of the three, the click is ignored silently.
      if (PhoneUtil.Operator.ChinaMobile == this.owner.operator)
        toastContent = this.chinaMobileMsg;
      else if (PhoneUtil.Operator.ChinaUnicom == this.owner.operator)
        toastContent = this.chinaUnicomMsg;
      else if (PhoneUtil.Operator.ChinaTelcom == this.owner.operator) {
        toastContent = this.chinaTelecomMsg;
      }
      else
        return;
    }
    else if (!NetworkUtil.isNetworkAvailable())
    {
      toastContent = "请连接网络";
    } else if (this.owner.phoneEdit.getText().toString().length() == 11) {
      // The countdown starts before the captcha request, whatever that request returns.
      this.owner.countdownTimer.start();
      SmsPayment.requestCaptcha(this.owner, this.owner.payChannel.getPayInfo());
      return;
    } else {
      toastContent = "请输入正确的手机号码";
    }

    UiUtil.showToast(context, toastContent);
  }
}
