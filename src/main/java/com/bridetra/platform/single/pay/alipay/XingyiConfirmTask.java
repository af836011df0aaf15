package com.bridetra.platform.single.pay.alipay;

/**
 * Confirms the captcha of a cm_tcrdo2 (Xingyi RDO) order; its answer reads as the RDO one,
 * resultCode 1 being paid, so it is confirmed the way RdoConfirmTask confirms rdo_online.
 */
class XingyiConfirmTask extends RdoConfirmTask
{
  /**
   * Only passes both values on to RdoConfirmTask.
   */
  XingyiConfirmTask(CaptchaSubmitListener listener, String url)
  {
    super(listener, url);
  }
}
