package com.bridetra.platform.single.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.controller.EventType;
import com.bridetra.platform.single.ui.DKContainerActivity;

/**
 * A screen of the container. Its identity hash code is its view id, by which updates find it.
 */
public abstract class BaseView {
	protected final DKContainerActivity activity;
	/**
	 * Set by the subclass; getView returns null until then.
	 */
	protected View view;

	protected BaseView(DKContainerActivity activity) {
		this.activity = activity;
	}

	/** Builds the screen from its data. */
	public abstract void initWithData(Object data);

	/**
	 * Updates find a screen by its hashCode, so subclasses must keep the identity hashCode.
	 */
	public abstract void updateWithData(EventType eventType, Object data);

	/** True when the screen handled the back key itself; the stack then stays. */
	public boolean onBackwards() {
		return false;
	}

	public void onError(EventType eventType, int errorCode) {
		// The code follows the fixed prefix, e.g. code 7 shows as "错误 7".
		Toast.makeText(activity, "错误 " + errorCode, Toast.LENGTH_SHORT).show();
	}

	public View getView() {
		return view;
	}

	/** A thin screen takes half the width. */
	public boolean isThinFlag() {
		return false;
	}

	public boolean isShow() {
		return true;
	}

	public boolean isAddViewStack() {
		return true;
	}

	/** A list row: the text, and a button with its action. */
	protected View row(CharSequence text, String action, View.OnClickListener click) {
		LinearLayout row = new LinearLayout(activity);
		TextView name = new TextView(activity);
		name.setText(text);
		// Width 0 with weight 1 gives the text all the width the button leaves.
		row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button button = new Button(activity);
		button.setText(action);
		button.setOnClickListener(click);
		row.addView(button);
		return row;
	}
}
