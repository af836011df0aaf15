package com.bridetra.platform.single.gamedownload;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One billing channel of the pay channel configuration: a channel_amount row, its priority and,
 * for an order, the order fields. The amount text holds the channel's product rules as JSON, e.g.
 * {"P001":{"command":"...","destination":"..."}}.
 */
public class ChannelAmount {
	public String channel;
	public String amount;
	public String operator;
	public String isValid;
	public String validStart;
	public String validEnd;
	public String headDest;
	/**
	 * priority and the order fields are never read from the row; the caller fills them in.
	 */
	public String priority;
	public String orderId;
	public String desc;
	public String itemId;
	public String price;
	/** Product code to its SMS command and destination; empty when amount holds no such JSON. */
	public Map<String, Rule> rules = new HashMap<String, Rule>();

	public static class Rule {
		private final String command;
		private final String destination;

		Rule(String command, String destination) {
			this.command = command;
			this.destination = destination;
		}

		public String getCommand() {
			return command;
		}

		public String getDestination() {
			return destination;
		}
	}

	public ChannelAmount() {
	}

	/** Reads the channel_amount columns the query selected; the others stay null. */
	public ChannelAmount(Cursor c) {
		// A column the query left out gives null instead of failing.
		channel = column(c, "channel");
		amount = column(c, "amount");
		operator = column(c, "operator");
		isValid = column(c, "isvalid");
		validStart = column(c, "valid_start");
		validEnd = column(c, "valid_end");
		headDest = column(c, "head_dest");
		// Rules are parsed once here; changing amount later leaves them as they are.
		if (amount != null) {
			try {
				JSONObject products = new JSONObject(amount);
				Iterator<String> codes = products.keys();
				while (codes.hasNext()) {
					String code = codes.next();
					// Entries that are not objects are skipped; a missing command or destination
					// becomes an empty string.
					JSONObject rule = products.optJSONObject(code);
					if (rule != null) {
						rules.put(code, new Rule(rule.optString("command"), rule.optString("destination")));
					}
				}
			} catch (JSONException e) {
				// not product rules: the channel has none
			}
		}
	}

	private static String column(Cursor c, String name) {
		int index = c.getColumnIndex(name);
		// getColumnIndex gives -1 for a column the cursor does not have.
		return index >= 0 ? c.getString(index) : null;
	}
}
