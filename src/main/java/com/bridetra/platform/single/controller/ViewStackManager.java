/*
 * Keeps a stack of BaseView screens that take turns in a single RelativeLayout of the container
 * activity. init must supply the activity and the layout before any view is created or shown.
 * createView builds a view for a ViewType and hands it to showView. showView initializes the view,
 * puts it in the layout when it asks to be shown, and pushes it when it asks to be stacked. Back
 * navigation shows the entry below the top and pops the top, or finishes the activity. updateView
 * finds its target by hash code, which serves as the view id.
 */
package com.bridetra.platform.single.controller;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.ui.view.ApkUpgradeManagerView;
import com.bridetra.platform.single.ui.view.RecommendMainView;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.view.BaseView;

import java.util.Stack;

public final class ViewStackManager
{
  private DKContainerActivity activity;
  private RelativeLayout rootLayout;
  private Stack<BaseView> viewStack = new Stack<BaseView>();

  /**
   * Set by createView and by back navigation; onBack and onError call it directly.
   */
  public BaseView currentView;

  private static Logger logger = Logger.getLogger(ViewStackManager.class.getName());

  public DKContainerActivity getActivity()
  {
    return this.activity;
  }

  public RelativeLayout getRootLayout() {
    return this.rootLayout;
  }

  public BaseView getCurrentView() {
    return this.currentView;
  }

  public Stack<BaseView> getViewStack() {
    return this.viewStack;
  }

  private void pushView(BaseView view)
  {
    Log.d("stack", "stack size:" + this.viewStack.size() + " push new\n" + 
      view.toString() + " hashcode:" + view.hashCode());
    this.viewStack.push(view);
  }

  private BaseView popView() {
    BaseView v = this.viewStack.pop();
    Log.d("stack", "stack size:" + this.viewStack.size() + " pop old\n" + 
      v.toString() + " hashcode:" + v.hashCode());
    return v;
  }

  /**
   * Returns the entry just below the top, e.g. index 1 for a stack of 3; returns null with one or
   * no entries.
   */
  private BaseView peekPreviousView() {
    int size = this.viewStack.size();
    if (size > 1) {
      return this.viewStack.get(size - 2);
    }
    return null;
  }

  /**
   * Each pass looks at the view just below the top; when its class name matches, that view is
   * returned and left in place, otherwise the top is popped and the check repeats.
   */
  private BaseView popUntilClass(String viewClassName) {
    while (!this.viewStack.isEmpty()) {
      BaseView v = peekPreviousView();
      if (v != null) {
        if (v.getClass().getName().equals(viewClassName)) {
          return v;
        }
        popView();
      }
    }
    return null;
  }

  /**
   * Scans from the bottom of the stack and returns the first view whose hashCode equals the id
   * given to updateView.
   */
  private BaseView findViewByHash(int hashcode) {
    for (BaseView v : this.viewStack) {
      if (v.hashCode() == hashcode) {
        return v;
      }
    }
    return null;
  }

  /**
   * Changes the existing layout params object in place to half the screen width, e.g. 1080 px
   * gives 540.
   */
  private void setHalfWidthLayout() {
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.rootLayout.getLayoutParams();
    WindowManager wm = (WindowManager)this.activity.getSystemService(Context.WINDOW_SERVICE);

    DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);

    params.width = (metrics.widthPixels / 2);
  }

  private void setFullWidthLayout() {
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.rootLayout.getLayoutParams();
    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
  }

  /**
   * The current view gets first say; when onBackwards returns true it has handled back itself.
   */
  public void onBack()
  {
    if (currentView.onBackwards())
      return;
    handleEvent(EventType.ET_BackToLastView, null);
  }

  /**
   * Guards on the activity, not on currentView, and requestId is unused.
   */
  public void onError(EventType eventType, int errorCode, int requestId)
  {
    if (this.activity != null)
      this.currentView.onError(eventType, errorCode);
  }

  public void handleEvent(EventType eventType, Object data)
  {
    switch (eventType) {
    case ET_BackToLastView:
      logger.debug(this.viewStack.toString());
      BaseView newView;
      // The top of the stack is the view on screen; the one below becomes current and its thin
      // flag picks the width, then the top is popped, e.g. [A,B] shows A and leaves [A].
      if (this.viewStack.size() > 1 && (newView = peekPreviousView()) != null) {
        this.currentView = newView;
        this.rootLayout.removeAllViews();
        this.rootLayout.addView(newView.getView());
        if (newView.isThinFlag()) {
          setHalfWidthLayout();
        } else {
          setFullWidthLayout();
        }
        popView();
      } else {
        // With one view or none left, back closes the whole container.
        this.activity.finish();
      }
      logger.debug(this.viewStack.toString());
      return;
    default:
      return;
    }
  }

  public void updateView(EventType eventType, Object data, int viewId)
  {
    // Ids of zero or below are ignored.
    if (viewId <= 0)
    {
      return;
    }
    // This local shadows the currentView field, so an update never changes which view is current.
    BaseView currentView = findViewByHash(viewId);
    if (null == currentView)
    {
      logger.debug("update view failed because couldn't find view by viewid");
      return;
    }

    currentView.updateWithData(eventType, data);
  }

  public void createView(ViewType viewType, Object data)
  {
    // Only these two types build a new view; any other type keeps the previous currentView, which
    // is passed to showView again.
    switch (viewType) {
    case VT_RecommendMainView:
      this.currentView = new RecommendMainView(this.activity);
      break;
    case VT_ApkUpgradeManagerView:
      this.currentView = new ApkUpgradeManagerView(this.activity);
      break;
    default:
      break;
    }

    showView(data, this.currentView);
  }

  public void init(DKContainerActivity activity, RelativeLayout rootLayout)
  {
    this.activity = activity;
    this.rootLayout = rootLayout;
  }

  public void showView(Object data, BaseView view)
  {
    view.initWithData(data);
    // A view that reports isShow false is initialized and possibly stacked without replacing what
    // is on screen.
    if (view.isShow()) {
      this.rootLayout.removeAllViews();
      this.rootLayout.addView(view.getView());
    }

    // Views that are not stacked are skipped by back navigation.
    if (view.isAddViewStack())
      pushView(view);
  }
}
