/*
 * Builds the JSON request bodies, as strings, that the SDK sends to its server; each kind of
 * request is identified by a "tag" value or, in a few cases, a "function_code". Most builders
 * start from buildCommonParams, then add their own fields and serialize. buildCommonParams merges
 * the app version, package and screen size cached by init with device, network and settings values
 * read on every call. init must run first with a Context: until then the cached fields stay empty
 * strings and the fields that need appContext are left out. Builders catch their errors and return
 * null, or for a few an empty string, so callers must check for both.
 */
package com.bridetra.platform.single.request;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.bridetra.platform.single.init.SdkEnvironment;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.network.ConnectManager;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DeviceUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.OperatorInfo;
import com.bridetra.platform.single.util.PhoneUtil;
import com.bridetra.platform.single.util.PrefStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.HashUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构造请求字符串
 */
public final class RequestBuilder {

	/**
	 * Set only by init and null until then; while null, buildCommonParams leaves out location,
	 * cuid, push and mnc fields, and the deviceid builders pass null to HashUtil.getDeviceId.
	 */
	private static Context appContext;
	/**
	 * Created eagerly when the class loads, so getInstance works before init, but the builders
	 * still depend on the state that init fills in.
	 */
	private static RequestBuilder instance = new RequestBuilder();
	private Logger logger = Logger.getLogger(RequestBuilder.class.getName());

	public static RequestBuilder getInstance() {
		return instance;
	}

	/**
	 * Caches per-app values into static fields that every buildCommonParams call reads, so a later
	 * call with another Context replaces them for all requests. imei and udid are not taken from
	 * this Context; they come from SdkEnvironment's context on each request.
	 */
	public static void init(Context context) {
		appContext = context;
		gameVersion = PhoneUtil.getVersionName(context);
		gameVersionCode = PhoneUtil.getVersionCode(context);
		packageName = context.getPackageName();
		screenWh = PhoneUtil.getScreenSize(context);// 屏幕尺寸
	}
	
	/*
	 * 公共请求参数项 
	 * */
	private static String gameVersion = "";
	/**
	 * Defaults of "" let a request built before init still serialize, with empty values instead of
	 * failing.
	 */
	private static String gameVersionCode = "";
	private static String packageName = "";
	private static String screenWh = "";
	

	/**
	 * Returns a fresh object on every call, so each builder can add or overwrite keys without
	 * affecting the others. The fixed px_version and version strings are always sent; the channel,
	 * location and push fields depend on settings and on appContext.
	 */
	private JSONObject buildCommonParams() throws JSONException {
		String connectTypeName = NetworkUtil.getConnectTypeName();
		String imei = PhoneUtil.getImei(SdkEnvironment.getInstance().getContext());
		String udid = HashUtil.getDeviceId(SdkEnvironment.getInstance().getContext());
		String appId = DKSingleSDKSettings.SDK_APPID;
		String appkey = DKSingleSDKSettings.SDK_APPKEY;
		JSONObject json = new JSONObject();
		json.put("gameversion", gameVersion);
		json.put("px_version", "1.0.0");
		json.put("gameversioncode", gameVersionCode);
		json.put("gamepackagename", packageName);
		json.put("version", "3.1.2");
		
		json.put("ua", DKSingleSDKSettings.PHONE_UA);// 机型
		json.put("os", "android");
		json.put("connecttype", connectTypeName);
		json.put("screenwh", screenWh);// 屏幕尺寸
		// The trailing comma is the form sent when there is no user. Builders given a non-empty
		// user name overwrite "channel": with SDK_CHANNELID 12 the default is "12," and a user
		// "bob" gives "12,bob".
		json.put("channel", DKSingleSDKSettings.SDK_CHANNELID + ",");// 渠道号
		json.put("imei", imei);
		json.put("udid", udid);
		json.put("appid", appId);
		json.put("appkey", appkey);
		
		if (null != appContext) {
			// location and bdcuid share one try, so if getLocation throws, bdcuid is skipped too;
			// the error is printed, and the push and mnc fields below are still added.
			try {
				json.put("location", PhoneUtil.getLocation(appContext));//位置信息
				json.put("bdcuid", HashUtil.getCuid(appContext));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// If getValue returns null, org.json's put removes the key instead of storing null, so
			// the field is simply absent.
			json.put("bdpushid", PrefStore.getInstance(appContext).getValue(
					"push_user_id"));
			json.put("bdchannelid", PrefStore.getInstance(appContext).getValue(
					"push_channel_id"));

			json.put("mnc", PhoneUtil.getMnc(appContext));	//网络信息
		}

		return json;
	}

	/**
	 * 设备标识参数
	 */
	private static JSONObject buildDeviceParams() throws JSONException {
		// Device fields used only by buildPackageListRequest. They come from Build and
		// SdkEnvironment's context rather than from the cached init values, and channel is read
		// from the "channel_name" string resource. A failure inside the try skips the remaining
		// fields in it, but connecttype and appid are still added afterwards.
		JSONObject json = new JSONObject();
		Context context = SdkEnvironment.getInstance().getContext();

		try {
			json.put("version", PhoneUtil.getVersionName(context));// 版本号
			json.put("ua", Build.MODEL);// 机型
			json.put("os", Build.VERSION.RELEASE);// 当前OS版本
			json.put("imei", PhoneUtil.getImei(context));// imei
			json.put("udid", HashUtil.getDeviceId(context));// udid
			json.put("channel", DeviceUtil.formatChannel(context
					.getString(ResourceUtil.getStringId(context,
							"channel_name"))));// 渠道号
			json.put("telphone", PhoneUtil.getPhoneNumber(context));// 手机号码
			json.put("location", PhoneUtil.getLocation(context));// 位置信息
			DisplayMetrics dm = SdkEnvironment.getInstance()
					.getContext().getResources()
					.getDisplayMetrics();
			// Height comes first: a 1080 by 1920 portrait display gives "1920_1080".
			json.put("screenwh", String.valueOf(dm.heightPixels) + "_"
					+ String.valueOf(dm.widthPixels));// 分辩率
			json.put("p_flag", OperatorInfo.P_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// connecttype is placed outside the try, so a JSONException here reaches the caller. It
		// holds the code from getNetworkTypeCode, whereas the common params send a connect type
		// name.
		ConnectManager connManager = new ConnectManager(context);
		// 网络类型
		json.put("connecttype", connManager.getNetworkTypeCode(context));
		json.put("appid", OperatorInfo.APP_ID);
		return json;
	}

	/**
	 * 初始化请求（tag=1）
	 */
	public String buildInitRequest() {
		// tag is put as a string here, and as a number in builders such as tag 145; those
		// serialize differently ("1" versus 145), so keep each builder's form when editing.
		try {
			JSONObject jsonObject = buildCommonParams();
			jsonObject.put("tag", "1");
			return jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 抽奖查询接口（tag=52）
	 * 
	 * @param lotteryId
	 */
	public String buildLotteryQueryRequest(int lotteryId) {
		try {
			JSONObject jsonObject = buildCommonParams();
			jsonObject.put("tag", "52");
			jsonObject.put("lottery_id", lotteryId);
			return jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 分页抽奖查询接口（tag=53）
	 * 
	 * @param page
	 * @param pageCount
	 * @param lotteryId
	 */
	public String buildLotteryPageRequest(int page, int pageCount, int lotteryId) {
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", "53");
			json.put("page", page);
			json.put("pageCount", pageCount);
			json.put("lottery_id", lotteryId);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	// 订单信息
	public String buildOrderInfoRequest(int functionCode, DKOrderInfoData odData) {
		// Does not use the common params: the body holds only the function code and three order
		// fields. A null odData throws inside the try and the method returns null.
		try {
			JSONObject json = new JSONObject();
			json.put("function_code", functionCode);
			json.put("bd_order_id", odData.getDkOrderId());
			json.put("bd_order_product_id", odData.getDkOrderProductId());
			json.put("bd_order_price", odData.getDkOrderPrice());
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 订单状态
	public String buildOrderStatusRequest(int functionCode, String orderID) {
		// The orderID argument is sent under the bd_order_status key.
		try {
			JSONObject json = new JSONObject();
			json.put("function_code", functionCode);
			json.put("bd_order_status", orderID);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// oauth信息
	public String buildOauthRequest(int functionCode,
			String DKOrderCallbackUserID, String DKOrderCallbackUserName,
			String DKOrderCallbackExtension) {
		// The user id, user name and extension arguments are sent as bd_uid, bd_token and
		// bd_oauthid, with no common params.
		try {
			JSONObject json = new JSONObject();
			json.put("function_code", functionCode);
			json.put("bd_uid", DKOrderCallbackUserID);
			json.put("bd_token", DKOrderCallbackUserName);
			json.put("bd_oauthid", DKOrderCallbackExtension);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * array must hold at least two values, phone then operator; extras are ignored. With fewer
	 * values, or a null array, the exception is caught and null is returned. The caller chooses
	 * the tag.
	 */
	public String buildPhoneOperatorRequest(int tag, String... array) {

		try {
			JSONObject json = buildCommonParams();
			json.put("tag", tag);
			json.put("phone", array[0]);
			json.put("operator", array[1]);
			return json.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public String buildOperatorRequest(String operator) {
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", "8");
			json.put("operator", operator);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 校验码接口（tag=145）
	public String buildCheckIdRequest(String operator, int checkId) {
		// Only JSONException is caught here, so any other runtime exception reaches the caller.
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", 145);
			json.put("operator", operator);
			json.put("checkId", checkId);
			return json.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String buildCardPayRequest(String orderId, int paychanel,
			int paychannelType, String par, String cardNo, String pswd,
			int cardType, String itemId) {
		// Card payment, tag 5. paychanel goes to ex_channel and paychannelType to gateway_type;
		// extension and merchant_id are always empty, and paychannel is fixed.
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", 5);
			json.put("orderid", orderId);
			json.put("ex_channel", paychanel);
			json.put("gateway_type", paychannelType);
			json.put("pay_num", par);
			json.put("card_num", cardNo);
			json.put("card_pwd", pswd);
			json.put("card_type", cardType);
			json.put("extension", "");
			json.put("paychannel", "yeepay");
			json.put("merchant_id", "");
			json.put("itemid", itemId);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String buildItemOrderRequest(String currentPrice, int serviceCode,
			String testInts, String userName) {
		// Tag 173. currentPrice is sent as itemid, serviceCode as orderPrice and testInts as
		// itemName; a non-empty userName replaces the default channel.
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", 173);
			json.put("itemid", currentPrice); // 道具ID
			json.put("orderPrice", serviceCode); // 订单价格
			json.put("itemName", testInts); // 道具名称
			if (userName != null && !"".equals(userName)) {
				String channel = DKSingleSDKSettings.SDK_CHANNELID + "," + userName;
				json.put("channel", channel); // 渠道
			}
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Channels are compared by identity. Any channel other than the three named ones, including
	 * null, leaves payChannel empty, so or_channel is sent as "".
	 */
	public String buildPayChannelRequest(String orderId, DKOrderPayChannelData channel) {
		String payChannel="";
		if (channel==DKOrderPayChannelData.DK_ORDER_CHANNEL_YEEPAY || channel==DKOrderPayChannelData.DK_ORDER_CHANNEL_GAMECARD) {
			payChannel="yeepay";
		}else if (channel==DKOrderPayChannelData.DK_ORDER_CHANNEL_WEIXIN_H5) {
			payChannel="tencentwxh5";
		}
		
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", "4");
			json.put("orderid", orderId);
			json.put("or_channel", payChannel);
			return json.toString();
		} catch (Exception e) {
			logger.warn(e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	public String buildBindPayRequest(String orderId, String sign) {
		// deviceid is taken from appContext, while the udid in the common params is taken from
		// SdkEnvironment's context; both go through HashUtil.getDeviceId.
		try {
			JSONObject jsonObject = buildCommonParams();
			jsonObject.put("tag", 133);
			jsonObject.put("deviceid", HashUtil.getDeviceId(appContext));
			jsonObject.put("bindid", orderId);
			jsonObject.put("payType", sign);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.error(e.toString());
		}
		return null;
	}

	public String buildTencentPayRequest(String orderid, String amount,
			String sign) {
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", 170);
			json.put("orderId", orderid);
			json.put("txnAmt", amount);
			json.put("tencentpay_name", sign);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The channel, clientCode and biuPrice arguments become statistics_id, statistics_value and
	 * statistics_desc under tag "101".
	 */
	public String buildStatisticsRequest(String channel, String clientCode,
			String biuPrice, int payType) {
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", "101");
			json.put("statistics_id", channel);
			json.put("statistics_value", clientCode);
			json.put("statistics_desc", biuPrice);
			json.put("stat_type", payType);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String buildItemStatusRequest(String orderID, String price,
			String itemData, String itemID) {
		// itemData is sent as itemId and itemID as itemName.
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", 171);
			json.put("orderId", orderID);
			json.put("orderPrice", price);
			json.put("itemId", itemData);
			json.put("itemName", itemID);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String buildItemOrderStatusRequest(String orderid,
			String orderPrice, String itemid, String itemName, String channel) {
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", 174);
			json.put("orderid", orderid);
			json.put("orderPrice", orderPrice);
			json.put("itemid", itemid);
			json.put("itemName", itemName);
			if (channel != null && !"".equals(channel)) {
				String channel2 = DKSingleSDKSettings.SDK_CHANNELID + ","
						+ channel;
				json.put("channel", channel2);
			}
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String buildMerchantOrderRequest(String orderid, String amount,
			String sign1, String merchantid, String sign2, String status) {
		// This and the next three builders all use tag "3" and differ in orderstatus: the status
		// argument here, "0" for pay, none for paid, and "5" for cancel. Here orderid goes to
		// paychannel, amount to orderid, sign1 to itemid, and sign2 acts as the user for channel.
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", "3");
			json.put("paychannel", orderid);
			json.put("orderid", amount);
			json.put("itemid", sign1);
			json.put("merchantid", merchantid);
			json.put("orderstatus", status);
			if (sign2 != null && !"".equals(sign2)) {
				String channel2 = DKSingleSDKSettings.SDK_CHANNELID + "," + sign2;
				json.put("channel", channel2);
			}
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String buildMerchantPayRequest(String orderid, String amount,
			String status, String paytype, String sign3, String oder_merchid,
			String userName) {
		// sign3 is sent as merchantid, amount as orderid and paytype as itemid; orderstatus is
		// fixed at "0".
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", "3");
			json.put("paychannel", orderid);
			json.put("merchantid", sign3);
			json.put("orderid", amount);
			json.put("itemid", paytype);
			json.put("orderstatus", "0");
			if (userName != null && !"".equals(userName)) {
				String channel2 = DKSingleSDKSettings.SDK_CHANNELID + "," + userName;
				json.put("channel", channel2);
			}
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String buildMerchantPaidRequest(String paychannel, String orderid,
			String paytype, String pay_num, String amount,
			String cardtype_othertype, String itemid, String channel) {
		// No orderstatus key is sent. paytype goes to merchantid and amount to itemid.
		try {

			JSONObject json = buildCommonParams();
			json.put("tag", "3");
			json.put("paychannel", paychannel);
			json.put("merchantid", paytype);
			json.put("orderid", orderid);
			json.put("itemid", amount);
			if (channel != null && !"".equals(channel)) {
				String channel2 = DKSingleSDKSettings.SDK_CHANNELID + "," + channel;
				json.put("channel", channel2);
			}
			return json.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	public String buildOrderCancelRequest(String paychannel, String oder_id,
			String oder_merch, String item_name, String oder_type, String errno,
			String userName) {
		// orderstatus is fixed at "5" and merchantid is empty; item_name is sent as itemid.
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", "3");
			json.put("paychannel", paychannel);
			json.put("merchantid", "");
			json.put("orderid", oder_id);
			json.put("itemid", item_name);
			json.put("orderstatus", "5");
			if (userName != null && !"".equals(userName)) {
				String channel = DKSingleSDKSettings.SDK_CHANNELID + "," + userName;
				json.put("channel", channel);
			}
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String buildCardPaymentRequest(String cardNumber, String validDate,
			String cvv2, String bindPhone, String payAmount, String cporderId,
			String verifyCode, String payDesc, String bankName) {
		// Tag 136. Only JSONException is caught; the error is both printed and logged.
		try {
			JSONObject json = buildCommonParams();

			json.put("tag", 136);
			json.put("deviceid", HashUtil.getDeviceId(appContext));
			json.put("verifycode", verifyCode);
			json.put("cardnumber", cardNumber);
			json.put("validdate", validDate);
			json.put("cvv2", cvv2);
			json.put("bindphone", bindPhone);
			json.put("cporderid", cporderId);
			json.put("payamount", payAmount);
			json.put("paydesc", payDesc);
			json.put("bankname", bankName);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.error(e.toString());
		}
		return null;
	}

	public String buildAccountBindRequest(String number, String type,
			String id, String info, String name, String amount, String order_id,
			String verify, String desc, String typeID) {
		// Tag 137. type is sent as username, info as bindphone, name as password and typeID as
		// bankname.
		try {
			JSONObject json = buildCommonParams();

			json.put("tag", 137);
			json.put("deviceid", HashUtil.getDeviceId(appContext));
			json.put("verifycode", verify);
			json.put("cardnumber", number);
			json.put("username", type);
			json.put("idnumber", id);
			json.put("bindphone", info);
			json.put("password", name);
			json.put("cporderid", order_id);
			json.put("payamount", amount);
			json.put("paydesc", desc);
			json.put("bankname", typeID);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.error(e.toString());
		}
		return null;
	}

	public String buildCardBindRequest(String bindid, String payamount,
			String cporderid, String verifyCode, String bankname,
			String lastNumber, String paydesc, String payType, int cardType) {
		// Tag 138. payType and cardType go out as numbers, while the other fields are strings.
		try {
			JSONObject json = buildCommonParams();

			json.put("tag", 138);
			json.put("deviceid", HashUtil.getDeviceId(appContext));
			json.put("bindid", bindid);
			json.put("payamount", payamount);
			json.put("cporderid", cporderid);
			json.put("verifycode", verifyCode);
			json.put("bankname", bankname);
			json.put("lastnumber", lastNumber);
			json.put("paydesc", paydesc);
			json.put("payType", payType);
			json.put("cardType", cardType);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.error(e.toString());
		}
		return null;
	}

	/**
	 * 应用信息提交接口（tag=100）
	 * 
	 * @param packageInfolist
	 */
	public String buildPackageListRequest(
			List<String> packageInfolist) {

		// Uses buildDeviceParams instead of the common params. Each name is wrapped as {"pkgname":
		// name}, so an empty list sends an empty array. A null list throws a NullPointerException,
		// which this catch does not handle. A JSON error returns "".
		try {
			JSONObject json = buildDeviceParams();
			json.put("tag", String.valueOf(100));

			JSONArray array = new JSONArray();
			for (String s : packageInfolist) {
				JSONObject jsonItem = new JSONObject();
				jsonItem.put("pkgname", s);
				array.put(jsonItem);
			}
			json.put("packages", array);

			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 应用信息上传接口（tag=300）
	 * 
	 * @param packageinfos
	 */
	public String buildPackageUploadRequest(JSONArray packageinfos) {
		// Tag "300". A null array makes org.json's put drop the packages key.
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", String.valueOf(300));

			json.put("packages", packageinfos);

			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Paging fields are added only when at least three values are given; with fewer, or none, all
	 * three are left out, and extras are ignored.
	 */
	public String buildPackageNameListRequest(int... more) {

		try {
			JSONObject json = buildCommonParams();
			// 请求码
			json.put("tag", "46");

			if (more != null && more.length > 2) {
				// Order is fixed: more[0] is moretype, more[1] is page and more[2] is datacount.
				json.put("moretype", more[0]);
				json.put("page", more[1]);
				json.put("datacount", more[2]);
			}

			// A null packageNameList is replaced with an empty array, so the key is always
			// present.
			json.put("packageName_list", SdkEnvironment.getInstance().packageNameList == null
					? new JSONArray() : SdkEnvironment.getInstance().packageNameList);
			return json.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * requestArguments stays null if anything throws before serialization, so null is returned on
	 * failure.
	 */
	public String buildScreenOrientationRequest() {
		String requestArguments = null;
		try {
			JSONObject json = buildCommonParams();

			// Only a SCREEN_ORIENT of exactly 1 sends 1; any other value, for example 2, sends 0.
			json.put("screen_orientation",
					(DKSingleSDKSettings.SCREEN_ORIENT == 1 ? 1 : 0));

			json.put("packageName_list", SdkEnvironment.getInstance().packageNameList == null
					? new JSONArray() : SdkEnvironment.getInstance().packageNameList);

			json.put("tag", "45");
			requestArguments = json.toString();
			// Logs the whole request body at debug level.
			logger.debug("tag 45 request arguments is = " + requestArguments);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestArguments;
	}

	/**
	 * Sends only the common params plus the caller's numeric tag.
	 */
	public String buildTagRequest(int tag) {
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", tag);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.error(e.toString());
		}
		return null;
	}

	public String buildOrderDetailRequest(int statuscode,
			DKOrderInfoData odData) {
		// Also skips the common params. With a null odData the body holds only the status code,
		// for example {"function_status_code":3}.
		try {
			JSONObject json = new JSONObject();
			json.put("function_status_code", statuscode);
			if (odData != null) {
				json.put("bd_order_id", odData.getDkOrderId());
				json.put("bd_order_product_id", odData.getDkOrderProductId());
				json.put("bd_order_price", odData.getDkOrderPrice());
				json.put("bd_order_status", odData.getDkOrderStatus());
				json.put("bd_order_pay_channel",
						odData.getDkOrderPayChannel());
				json.put("bd_order_price_original",
						odData.getDkOrderPrice_Original());
			}
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 手机号请求（tag=50）
	 * 
	 * @param phone
	 */
	public String buildPhoneRequest(String phone) {
		try {
			JSONObject jsonObject = buildCommonParams();
			jsonObject.put("tag", "50");
			jsonObject.put("phone", phone);
			return jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 订单价格信息上报（tag=172）
	 * 
	 * @param orderId
	 * @param price
	 * @param rangeName
	 */
	public String buildPriceRequest(String orderId, String price, String rangeName) {
		// Tag 172, sent as a number; rangeName goes under itemName.
		try {
			JSONObject jsonObject = buildCommonParams();
			jsonObject.put("tag", 172);
			jsonObject.put("orderId", orderId); // 订单ID
			jsonObject.put("orderPrice", price); // 订单价格
			jsonObject.put("itemName", rangeName); // 道具名称
			return jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 上报应用包列表（tag=299）
	 * 
	 * @param packageinfos
	 */
	public String buildPackageSyncRequest(JSONArray packageinfos) {
		// Same body as buildPackageUploadRequest, except the tag is "299".
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", String.valueOf(299));

			json.put("packages", packageinfos);

			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 查询接口（tag=47）
	 */

	public String buildQueryRequest() {
		try {
			JSONObject jsonObject = buildCommonParams();
			jsonObject.put("tag", "47");
			return jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 校验码接口（tag=147）
	public String buildCheckIdQueryRequest(int checkId) {
		// Tag 147. This and tags 146 and 148 differ only in the tag value.
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", 147);
			json.put("checkId", checkId);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.error(e.toString());
		}
		return null;
	}

	/**
	 * Tag 139. deviceid is taken from appContext.
	 */
	public String buildDeviceCporderRequest(String code) {
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", 139);
			json.put("deviceid", HashUtil.getDeviceId(appContext));
			json.put("cporderid", code);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.error(e.toString());
		}
		return null;

	}

	/**
	 * 奖励领取接口（tag=43）
	 * 
	 * @param phone
	 * @param mode
	 * @param money
	 */
	public String buildMoneyRequest(String phone, String mode, String money) {
		// mode is sent as the operator field.
		try {
			JSONObject jsonObject = buildCommonParams();
			jsonObject.put("tag", "43");
			jsonObject.put("phone", phone);
			jsonObject.put("operator", mode);
			jsonObject.put("money", money);
			return jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 状态查询接口（tag=51）
	 */
	public String buildStatusQueryRequest() {
		try {
			JSONObject jsonObject = buildCommonParams();
			jsonObject.put("tag", "51");
			return jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 校验码接口（tag=146）
	public String buildCheckIdLookupRequest(int checkId) {
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", 146);
			json.put("checkId", checkId);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.error(e.toString());
		}
		return null;
	}

	/**
	 * The fee argument is sent as cardnumber.
	 */
	public String buildCardNumberRequest(String fee) {
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", 134);
			json.put("deviceid", HashUtil.getDeviceId(appContext));
			json.put("cardnumber", fee);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.error(e.toString());
		}
		return null;
	}

	/**
	 * 奖励领取接口（tag=48）
	 * 
	 * @param phone
	 * @param award_item_Code
	 * @param status
	 */
	public String buildAwardRequest(String phone, String award_item_Code,
			String status) {
		// status is sent as verifycode and award_item_Code as awarditem_code.
		try {
			JSONObject jsonObject = buildCommonParams();
			jsonObject.put("tag", "48");
			jsonObject.put("phone", phone);
			jsonObject.put("awarditem_code", award_item_Code);
			jsonObject.put("verifycode", status);
			return jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 取任务接口（tag=54）
	 */
	public String buildTaskRequest() {
		try {
			JSONObject jsonObject = buildCommonParams();
			jsonObject.put("tag", "54");
			return jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 校验码接口（tag=148）
	public String buildCheckIdVerifyRequest(int checkId) {
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", 148);
			json.put("checkId", checkId);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.error(e.toString());
		}
		return null;
	}

	/**
	 * Tag 131. Only JSONException is caught.
	 */
	public String buildCporderIdRequest(String order) {
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", 131);
			json.put("cporderid", order);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.error(e.toString());
		}
		return null;

	}

	/**
	 * Tag "161". Returns "" rather than null on a JSON error.
	 */
	public String buildRealNameRequest(String name, String idcardnum,
			String phonenum) {
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", String.valueOf(161));
			json.put("name", name);
			json.put("idcardnum", idcardnum);
			json.put("phonenum", phonenum);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String buildDeviceRequest() {
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", 135);
			json.put("deviceid", HashUtil.getDeviceId(appContext));
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.error(e.toString());
		}
		return null;

	}

	/**
	 * sdk_type is always "1".
	 */
	public String buildPluginVersionRequest(String plu_version) {
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", String.valueOf(112));
			json.put("plu_version", plu_version);
			json.put("sdk_type", "1");
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
		}
		return null;
	}

	/**
	 * Short-keyed envelope without the common params: desParams goes to j, sm to c and hasParams
	 * to cd. Returns "" on a JSON error.
	 */
	public String buildSignedParamsRequest(String desParams, String hasParams,
			String sm) {
		try {
			JSONObject json = new JSONObject();
			json.put("a", DKSingleSDKSettings.SDK_APPID);

			json.put("j", desParams);
			json.put("c", sm);
			json.put("ex", DKSingleSDKSettings.SDK_CHANNELID);

			json.put("cd", hasParams);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String buildTag150Request() {
		try {
			JSONObject json = buildCommonParams();
			json.put("tag", String.valueOf(150));

			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Same body as buildScreenOrientationRequest, except the tag is "301".
	 */
	public String buildPackageStatusRequest() {
		String requestArguments = null;
		try {
			JSONObject json = buildCommonParams();

			json.put("screen_orientation",
					(DKSingleSDKSettings.SCREEN_ORIENT == 1 ? 1 : 0));

			json.put("packageName_list", SdkEnvironment.getInstance().packageNameList == null
					? new JSONArray() : SdkEnvironment.getInstance().packageNameList);

			json.put("tag", "301");
			requestArguments = json.toString();
			logger.debug("tag 301 request arguments is = " + requestArguments);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestArguments;
	}

	public String buildTag154Request() {
		try {
			JSONObject json = buildCommonParams();

			json.put("tag", String.valueOf(154));
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the stored oauthid, defaulting to "" when nothing is stored.
	 */
	public String buildOauthIdRequest() {
		try {
			JSONObject json = buildCommonParams();

			json.put("tag", String.valueOf(155));
			json.put("oauthid", PrefStore.getInstance(appContext).getString("oauthid",""));
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * If getInteger returns null, intValue throws; the catch handles it and the method returns
	 * null. A stored 1 is sent as the string "1".
	 */
	public String buildOauthCheckRequest() {
		try {
			JSONObject json = buildCommonParams();

			json.put("tag", String.valueOf(156));
			json.put("baiduoauthid", PrefStore.getInstance(appContext).getString("oauthid",""));
			json.put("ifNoAccount", "" + PrefStore.getInstance(appContext).getInteger("isSingleVerify").intValue());
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Public access to the common fields. Unlike the builders, it lets JSONException propagate to
	 * the caller.
	 */
	public JSONObject getCommonParams() throws JSONException {
		return buildCommonParams();
	}

}
