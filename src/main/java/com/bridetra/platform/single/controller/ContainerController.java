/*
 * Connects the SDK entry point to the container activity and to the payment callbacks.
 * startContainer must run first, because it saves the intent, the context and the caller's
 * callback, then launches the activity. The activity later attaches itself through
 * setContainerActivity. Until it does, errors and view updates are dropped, and showView
 * relaunches the saved intent with a "viewId" extra instead of switching views. Payment events
 * pass through dispatchUpdate to the PayController, which holds the callback.
 */
package com.bridetra.platform.single.controller;

import android.content.Context;
import android.content.Intent;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.pay.alipay.PayController;
import com.bridetra.platform.single.pay.alipay.PayEventListener;
import com.bridetra.platform.single.network.NetworkInitializer;
import com.bridetra.platform.single.network.RequestManager;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.Logger;

public final class ContainerController
  implements ViewController, PayEventListener
{
  private DKContainerActivity containerActivity;
  private Context context;
  private PayController callbackHolder = new PayController();
  private Intent intent;

  private static Logger logger = Logger.getLogger(ContainerController.class.getName());

  public DKContainerActivity getContainerActivity()
  {
    return this.containerActivity;
  }

  public PayController getCallbackHolder() {
    return this.callbackHolder;
  }

  /**
   * The context argument is not used; only the request manager and the network layer are
   * initialized here.
   */
  public void init(Context context) {
    RequestManager.initialize();
    NetworkInitializer.initialize();
  }

  public void startContainer(Context context, Intent intent, IDKSDKCallBack listener) {
    this.intent = intent;
    this.context = context;
    this.callbackHolder.setCallback(listener);
    this.context.startActivity(intent);
  }

  @Override
  public void onError(EventType eventType, int errorCode, int requestId) {
    // The requestId is ignored, and the error goes to whichever view is current at that moment.
    if (this.containerActivity != null)
      this.containerActivity.getCurrentView().onError(eventType, errorCode);
  }

  @Override
  public void updateView(EventType eventType, Object data, int viewId)
  {
    if (this.containerActivity != null)
      this.containerActivity.updateView(eventType, data, viewId);
  }

  @Override
  public void dispatchUpdate(ViewType viewType, EventType eventType, Object data, int statusCode)
  {
    // only view ids between 100 and 200 (exclusive) are forwarded to the payment callbacks
    if ((viewType.getId() <= 100) || (viewType.getId() >= 200))
      return;
    this.callbackHolder.dispatchEvent(viewType, eventType, data, statusCode);
  }

  @Override
  public void showView(ViewType viewType, Object data)
  {
    if (this.containerActivity == null) {
      // The activity is not attached yet, so the requested view travels as an extra on the saved
      // intent; this relies on startContainer having set intent and context.
      this.intent.putExtra("viewId", viewType.getId());
      this.context.startActivity(this.intent);
    } else {
      this.containerActivity.showView(viewType, data);
    }
  }

  public void setContainerActivity(DKContainerActivity containerActivity) {
    this.containerActivity = containerActivity;
  }
}
