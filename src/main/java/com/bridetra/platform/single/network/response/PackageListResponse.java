package com.bridetra.platform.single.network.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to the white list (tag 299) and the version upload (tag 300): a list of packages.
 */
public class PackageListResponse extends BaseResponse {
	public List<PackageItem> packages = new ArrayList<PackageItem>();

	/**
	 * An inner, non-static class: each item holds a reference to its response.
	 */
	public class PackageItem {
		public String packageName;
		public String version;
		public String versionCode;
		public String apkMd5;
		public String downloadUrl;
		public CharSequence appName;
		public String versionName;
		public String channelId;
	}

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		JSONArray array = json.optJSONArray("packages");
		for (int i = 0; array != null && i < array.length(); i++) {
			// getJSONObject and getString throw on a non-object entry or a missing pkgname,
			// failing the whole parse; other fields are optional.
			JSONObject o = array.getJSONObject(i);
			PackageItem item = new PackageItem();
			item.packageName = o.getString("pkgname");
			item.version = o.optString("version");
			// versionName repeats version; parse does not fill channelId.
			item.versionName = item.version;
			item.versionCode = o.optString("versionint");
			// A missing apkMd5, url or appName gives null rather than empty text.
			item.apkMd5 = o.optString("apkMd5", null);
			item.downloadUrl = o.optString("url", null);
			item.appName = o.optString("appName", null);
			packages.add(item);
		}
	}
}
