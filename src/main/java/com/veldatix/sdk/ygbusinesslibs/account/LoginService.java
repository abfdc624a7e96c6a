/*
 * Sends each account and game request as a signed form post to one base URL and turns the JSON
 * reply into an HttpResultData, or into a JSONObject for the two config lookups. Every method
 * follows the same path: it reads app id, app key, channel and device ids from the GlobalSettings
 * singleton and its BaseInfo, builds a JSON "data" object, signs it with
 * CommonFunctionUtils.getSignString, posts it through HttpConnectionUtil and copies the reply's
 * "state" and "data" objects into the result. BaseInfo is shared state: several methods fill an
 * empty UUID from advertisingId, and the binding calls read the uid of the current sign-in from
 * it. Only notifyInitSDK keeps state between calls, a retry counter.
 */
package com.veldatix.sdk.ygbusinesslibs.account;

import android.content.Context;
import android.text.TextUtils;

import com.veldatix.sdk.ygbusinesslibs.common.BaseInfo;
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.Constants;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.common.UserExtraData;
import com.veldatix.sdk.ygbusinesslibs.common.entity.InitInfo;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SubmitCallback;
import com.veldatix.sdk.ygcommonlibs.log.YGLog;
import com.veldatix.sdk.ygcommonlibs.network.HttpConnectionUtil;
import com.veldatix.sdk.ygcommonlibs.network.HttpResultData;
import com.veldatix.sdk.ygcommonlibs.utils.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no per-user state of its own; everything a request needs is read fresh from GlobalSettings
 * at call time, so settings changed between calls take effect on the next request.
 */
public class LoginService {

	/** a failed first-start report is sent again, up to INIT_REPORT_TRIES tries in all */
	private static final int INIT_REPORT_TRIES = 3;
	/**
	 * Counts the tries made for the current notifyInitSDK report; it is set back to 0 once a
	 * report ends, whether it succeeded or ran out of tries, so the next report starts a full set
	 * of tries.
	 */
	private int initReportTries;

	private LoginService() {
	}

	/**
	 * The instance is built when this holder class is first loaded, which the JVM does once and
	 * under its own lock, so getInstance needs no synchronisation of its own.
	 */
	private static class SingletonHolder {
		static LoginService instance = new LoginService();
	}

	/**
	 * Every caller shares this one object, and with it the initReportTries counter.
	 */
	public static LoginService getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * 数据上报
	 */

	public void notifyInitSDK() {
		// Unlike the other requests, this one sends the udid straight from advertisingId rather
		// than from UUID, adds device details from InitInfo to the payload, and returns nothing:
		// the reply is only used to decide whether to send again.
		String json = "";
		BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
		HttpResultData result = new HttpResultData();
		String appKey = GlobalSettings.getInstance().getAppKey();
		String service = "sdk.game.initsdk";
		String appId = GlobalSettings.getInstance().getAppId();
		String channel = GlobalSettings.getInstance().getChannel();
		// advertisingId is used here as is; this method never fills or reads BaseInfo.UUID.
		String udid = baseInfo.advertisingId;

		JSONObject jsonUserData = new JSONObject();
		try {
			InitInfo initInfo = InitInfo.getInstance();
			String decrypt_channel = initInfo.getChannel_ID();
			String unDecrypt_channel = initInfo.getLogicChannel();
			String androidVersion = initInfo.getAndroidVersion();
			String manufacturer = initInfo.getManufacturer();
			String model = initInfo.getModel();
			String u8_oldchannel = initInfo.getU8OldChannel();

			// Only the decrypted channel is replaced with an empty string when missing; the other
			// InitInfo values go into the payload unchanged.
			if (decrypt_channel == null)
				decrypt_channel = "";

			jsonUserData.put("decryptChannel", decrypt_channel);
			jsonUserData.put("unDecryptChannel", unDecrypt_channel);
			jsonUserData.put("androidVersion", androidVersion);
			jsonUserData.put("manufacturer", manufacturer);
			jsonUserData.put("phoneModel", model);
			jsonUserData.put("oldChannel", u8_oldchannel);
			jsonUserData.put("channel", channel);
			jsonUserData.put("udid", udid);

			// The sign covers service, appId, appKey and the payload as built so far, so any field
			// added to jsonUserData after this call would go out in "data" without being signed.
			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("androidId", GlobalSettings.getInstance().getAndroidId());
			postParams.put("advertisingId", baseInfo.advertisingId);
			postParams.put("appsFlyerId", GlobalSettings.getInstance().getAppsflyerId());
			postParams.put("data", jsonUserData.toString());
			postParams.put("sign", sign);

			// postRequest returns the reply text directly, so the calling thread waits here until
			// the post finishes.
			json = HttpConnectionUtil.getHttp().postRequest(Constants.BASE_URL, postParams);
			JSONObject jsontoObject = new JSONObject(json);
			result.state = jsontoObject.optJSONObject("state");
			// A reply without a "state" object, or without a "code" in it, leaves code at 0 and is
			// treated as a failed report.
			int code = 0;
			if (result != null && result.state != null) {
				code = result.state.optInt("code", 0);
			}
			// 上报失败时重新上报
			if (code == 0 && ++initReportTries < INIT_REPORT_TRIES) {
				notifyInitSDK();
			}
			// Runs after the nested calls return, so each level of the recursion ends with the
			// counter back at 0.
			initReportTries = 0;
			YGLog.d("notifyInitSDK result: " + json);
		} catch (Exception e) {
			YGLog.e("notifyInitSDK result:Exception " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the account behind the given uid and returns its state and data; on any exception
	 * the result comes back as constructed, without the reply copied in.
	 */
	public HttpResultData getUserBindingEmail(Context context, String uid) {
		String json = "";
		HttpResultData result = new HttpResultData();
		try {
			BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
			String appKey = GlobalSettings.getInstance().getAppKey();
			String service = "sdk.user.getUserWithUid";
			String appId = GlobalSettings.getInstance().getAppId();
			// Writes the fallback into the shared BaseInfo, so later requests that read UUID
			// without a fallback of their own send this advertisingId too.
			if (TextUtils.isEmpty(baseInfo.UUID)) {
				baseInfo.UUID = baseInfo.advertisingId;
			}

			JSONObject jsonUserData = new JSONObject();
			jsonUserData.put("uid", uid);

			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("androidId", GlobalSettings.getInstance().getAndroidId());
			postParams.put("advertisingId", baseInfo.advertisingId);
			postParams.put("appsFlyerId", GlobalSettings.getInstance().getAppsflyerId());
			postParams.put("data", jsonUserData.toString());
			postParams.put("sign", sign);

			json = HttpConnectionUtil.getHttp().postRequest(Constants.BASE_URL, postParams);
			YGLog.d("getUserBindingEmail result: " + json);
			JSONObject jsontoObject = new JSONObject(json);
			result.state = jsontoObject.optJSONObject("state");
			result.data = jsontoObject.optJSONObject("data");
		} catch (Exception e) {
			YGLog.e("getUserBindingEmail result:Exception " + e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取游客登陆
	 */
	public HttpResultData loginVisitor(Context context) {
		// Logs in as a guest keyed only by device id, and fills an empty UUID first so that later
		// calls such as loginEmail and enterGame find a value in BaseInfo.
		String json = "";
		HttpResultData result = new HttpResultData();
		try {
			BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
			String appKey = GlobalSettings.getInstance().getAppKey();
			String service = "sdk.user.loginVisitor";
			String appId = GlobalSettings.getInstance().getAppId();
			String channel = GlobalSettings.getInstance().getChannel();
			// The configured channel read on the line before is replaced here, so this request
			// always sends this fixed channel value, whatever GlobalSettings holds.
			channel = "10000";
			if (TextUtils.isEmpty(baseInfo.UUID)) {
				baseInfo.UUID = baseInfo.advertisingId;
			}
			// Read after the fallback, so this is advertisingId whenever UUID was empty on entry.
			String udid = baseInfo.UUID;
			YGLog.d("udid: " + udid);
			JSONObject jsonUserData = new JSONObject();
			jsonUserData.put("channel", channel);
			jsonUserData.put("udid", udid);

			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("androidId", GlobalSettings.getInstance().getAndroidId());
			postParams.put("advertisingId", baseInfo.advertisingId);
			postParams.put("appsFlyerId", GlobalSettings.getInstance().getAppsflyerId());
			postParams.put("data", jsonUserData.toString());
			postParams.put("sign", sign);

			json = HttpConnectionUtil.getHttp().postRequest(Constants.BASE_URL, postParams);
			YGLog.d("loginVisitor result: " + json);
			JSONObject jsontoObject = new JSONObject(json);
			result.state = jsontoObject.optJSONObject("state");
			result.data = jsontoObject.optJSONObject("data");
		} catch (Exception e) {
			YGLog.e("loginVisitor result:Exception " + e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 邮箱登录
	 */
	public HttpResultData loginEmail(String account, String password) {

		// Logs in with email and password; the udid comes from BaseInfo.UUID without a fallback,
		// so it is whatever an earlier call such as loginVisitor or getGameInfo left there.
		YGLog.d("loginEmail.............");
		String json = "";
		HttpResultData result = new HttpResultData();
		try {
			BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
			String appKey = GlobalSettings.getInstance().getAppKey();
			String service = "sdk.user.login";
			String appId = GlobalSettings.getInstance().getAppId();
			String channel = GlobalSettings.getInstance().getChannel();
			String udid = baseInfo.UUID;

			JSONObject jsonUserData = new JSONObject();
			jsonUserData.put("channel", channel);
			jsonUserData.put("udid", udid);
			jsonUserData.put("email", account);
			// Only the MD5 digest of the password is put in the payload; the plain text is not
			// sent.
			jsonUserData.put("password", MD5.getMD5String(password));

			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("androidId", GlobalSettings.getInstance().getAndroidId());
			postParams.put("advertisingId", baseInfo.advertisingId);
			postParams.put("appsFlyerId", GlobalSettings.getInstance().getAppsflyerId());
			postParams.put("data", jsonUserData.toString());
			postParams.put("sign", sign);

			// Goes through postRequestWithOldVersion rather than postRequest, as do the social
			// logins, enterGame and most binding calls; the two methods share the same URL and
			// parameter map.
			json = HttpConnectionUtil.getHttp().postRequestWithOldVersion(Constants.BASE_URL, postParams);
			YGLog.d("loginEmail result: " + json);
			JSONObject jsontoObject = new JSONObject(json);
			result.state = jsontoObject.optJSONObject("state");
			result.data = jsontoObject.optJSONObject("data");
		} catch (Exception e) {
			YGLog.e("loginEmail result:Exception " + e);
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 邮箱注册
	 */
	public HttpResultData registerEmail(String account, String password) {

		// Creates an email account; the payload matches loginEmail field for field and only the
		// service name differs, but this post uses postRequest.
		String json = "";
		HttpResultData result = new HttpResultData();
		try {
			BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
			String appKey = GlobalSettings.getInstance().getAppKey();
			String service = "sdk.user.reg";
			String appId = GlobalSettings.getInstance().getAppId();
			String channel = GlobalSettings.getInstance().getChannel();
			String udid = baseInfo.UUID;

			JSONObject jsonUserData = new JSONObject();
			jsonUserData.put("channel", channel);
			jsonUserData.put("udid", udid);
			jsonUserData.put("email", account);
			jsonUserData.put("password", MD5.getMD5String(password));
			// Signed over the payload with the hashed password already in it, the same input the
			// server receives in "data".
			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);
			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("androidId", GlobalSettings.getInstance().getAndroidId());
			postParams.put("advertisingId", baseInfo.advertisingId);
			postParams.put("appsFlyerId", GlobalSettings.getInstance().getAppsflyerId());
			postParams.put("data", jsonUserData.toString());
			postParams.put("sign", sign);

			json = HttpConnectionUtil.getHttp().postRequest(Constants.BASE_URL, postParams);
			YGLog.d("registerEmail result: " + json);
			JSONObject jsontoObject = new JSONObject(json);
			result.state = jsontoObject.optJSONObject("state");
			result.data = jsontoObject.optJSONObject("data");
		} catch (Exception e) {
			YGLog.e("registerEmail result:Exception " + e);
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 验证账号密码是否正确
	 * 
	 * @param password_old
	 */
	public HttpResultData verifyPassword(String account, String password_old) {
		// Checks the old password of an account; it sends no channel or udid in the payload and no
		// androidId or advertisingId among the form fields.
		String json = "";
		HttpResultData result = new HttpResultData();
		try {
			BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
			String appKey = GlobalSettings.getInstance().getAppKey();
			String service = "sdk.user.checkPwd";
			String appId = GlobalSettings.getInstance().getAppId();

			JSONObject jsonUserData = new JSONObject();
			jsonUserData.put("email", account);
			jsonUserData.put("passwordOld", MD5.getMD5String(password_old));

			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("data", jsonUserData.toString());
			postParams.put("appsFlyerId", GlobalSettings.getInstance().getAppsflyerId());
			postParams.put("sign", sign);

			json = HttpConnectionUtil.getHttp().postRequest(Constants.BASE_URL, postParams);
			JSONObject jsontoObject = new JSONObject(json);
			result.state = jsontoObject.optJSONObject("state");
			result.data = jsontoObject.optJSONObject("data");
			// Logged only after the reply has parsed, so a reply that is not JSON shows up only in
			// the exception log.
			YGLog.e("verifyPassword result: " + json);
		} catch (Exception e) {
			YGLog.e("verifyPassword result:Exception " + e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 修改密码
	 */
	public HttpResultData modifyPassword(String account, String password_old, String password_new) {

		// Changes an account password; both the old and the new password are hashed with MD5
		// before they go into the payload.
		String json = "";
		HttpResultData result = new HttpResultData();
		try {
			BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
			String appKey = GlobalSettings.getInstance().getAppKey();
			String service = "sdk.user.updatePwd";
			String appId = GlobalSettings.getInstance().getAppId();
			String channel = GlobalSettings.getInstance().getChannel();
			String udid = baseInfo.UUID;

			JSONObject jsonUserData = new JSONObject();
			jsonUserData.put("channel", channel);
			jsonUserData.put("udid", udid);
			jsonUserData.put("email", account);
			// The server receives the old password in the same hashed form that verifyPassword
			// sends, so the two calls check the same value.
			jsonUserData.put("passwordOld", MD5.getMD5String(password_old));
			jsonUserData.put("passwordNew", MD5.getMD5String(password_new));

			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("data", jsonUserData.toString());
			postParams.put("appsFlyerId", GlobalSettings.getInstance().getAppsflyerId());
			postParams.put("sign", sign);

			json = HttpConnectionUtil.getHttp().postRequest(Constants.BASE_URL, postParams);
			JSONObject jsontoObject = new JSONObject(json);
			result.state = jsontoObject.optJSONObject("state");
			result.data = jsontoObject.optJSONObject("data");
			YGLog.e("modifyPassword result: " + json);
		} catch (Exception e) {
			YGLog.e("modifyPassword result:Exception " + e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * fb登陆
	 */
	public HttpResultData loginFacebook(String userId, String token) {
		// Logs in with a Facebook user id and token, which are sent both inside the signed "data"
		// and again as separate form fields.
		String json = "";

		HttpResultData result = new HttpResultData();
		// These settings are read before the try block, so an exception here reaches the caller
		// instead of being logged and turned into an empty result.
		BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
		String channel = GlobalSettings.getInstance().getChannel();
		String appKey = GlobalSettings.getInstance().getAppKey();
		String appId = GlobalSettings.getInstance().getAppId();
		String udid = baseInfo.UUID;
		String service = "sdk.user.facebookLogin";
		JSONObject jsonUserData = new JSONObject();
		try {
			jsonUserData.put("channel", channel);
			jsonUserData.put("udid", udid);
			jsonUserData.put("userId", userId);
			jsonUserData.put("token", token);

			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);
			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("androidId", GlobalSettings.getInstance().getAndroidId());
			postParams.put("advertisingId", baseInfo.advertisingId);
			postParams.put("appsFlyerId", GlobalSettings.getInstance().getAppsflyerId());
			// These two form fields sit outside jsonUserData and so are not part of the input to
			// getSignString.
			postParams.put("userId", userId);
			postParams.put("token", token);
			postParams.put("data", jsonUserData.toString());
			postParams.put("sign", sign);

			json = HttpConnectionUtil.getHttp().postRequestWithOldVersion(Constants.BASE_URL, postParams);
			YGLog.e("loginFacebook result: " + json);
			JSONObject jsontoObject = new JSONObject(json);
			result.state = jsontoObject.optJSONObject("state");
			result.data = jsontoObject.optJSONObject("data");
		} catch (Exception e) {
			YGLog.e("loginFacebook result:Exception " + e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * twitter登陆
	 */
	public HttpResultData loginTwitter(String twitterId, String token, String tokenSecret) {
		// Logs in with a Twitter id, token and token secret; the secret travels only inside the
		// signed payload.
		String json = "";

		HttpResultData result = new HttpResultData();
		BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
		String channel = GlobalSettings.getInstance().getChannel();
		String appKey = GlobalSettings.getInstance().getAppKey();
		String appId = GlobalSettings.getInstance().getAppId();
		String udid = baseInfo.UUID;
		String service = "sdk.user.twitterLogin";

		JSONObject jsonUserData = new JSONObject();
		try {
			jsonUserData.put("channel", channel);
			jsonUserData.put("udid", udid);
			jsonUserData.put("twitterId", twitterId);
			jsonUserData.put("token", token);
			jsonUserData.put("tokenSecret", tokenSecret);

			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);
			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("androidId", GlobalSettings.getInstance().getAndroidId());
			postParams.put("advertisingId", baseInfo.advertisingId);
			postParams.put("appsFlyerId", GlobalSettings.getInstance().getAppsflyerId());
			// The Twitter id is sent under the form name "userId", the same name loginFacebook
			// uses for its id.
			postParams.put("userId", twitterId);
			postParams.put("token", token);
			postParams.put("data", jsonUserData.toString());
			postParams.put("sign", sign);
			json = HttpConnectionUtil.getHttp().postRequestWithOldVersion(Constants.BASE_URL, postParams);
			YGLog.e("loginTwitter result: " + json);
			JSONObject jsontoObject = new JSONObject(json);
			result.state = jsontoObject.optJSONObject("state");
			result.data = jsontoObject.optJSONObject("data");
		} catch (Exception e) {
			YGLog.e("loginTwitter result:Exception " + e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 进入游戏
	 * 
	 * @param extraData
	 */
	public HttpResultData enterGame(UserExtraData extraData, SubmitCallback callback) {
		// Reports the player's role and server on entering the game and tells the callback the
		// outcome on the calling thread before returning; the returned result carries only
		// "state", since "data" is never copied from the reply.
		String json = "";

		HttpResultData result = new HttpResultData();
		try {
			BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
			String appKey = GlobalSettings.getInstance().getAppKey();
			String appId = GlobalSettings.getInstance().getAppId();
			String uid = extraData.getUid();
			String roleName = extraData.getRoleName();
			String roleID = extraData.getRoleID();
			String roleLV = extraData.getRoleLV();
			String serverID = extraData.getServerID();
			String serverName = extraData.getServerName();
			// The recharge level from UserExtraData goes out as "payLevel", and the level from
			// getRoleLV as "roleLevel".
			String payLV = extraData.getRechargeLV();
			String channel = GlobalSettings.getInstance().getChannel();
			String udid = baseInfo.UUID;
			String extendstr = extraData.getExtendstr();
			String service = "sdk.game.enterGame";

			JSONObject jsonUserData = new JSONObject();
			jsonUserData.put("uid", uid);
			jsonUserData.put("roleName", roleName);
			jsonUserData.put("roleID", roleID);
			jsonUserData.put("roleLevel", roleLV);
			jsonUserData.put("serverID", serverID);
			jsonUserData.put("serverName", serverName);
			jsonUserData.put("payLevel", payLV);
			jsonUserData.put("channel", channel);
			jsonUserData.put("udid", udid);
			// The extend string is sent under the key "extends".
			jsonUserData.put("extends", extendstr);

			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("androidId", GlobalSettings.getInstance().getAndroidId());
			postParams.put("advertisingId", baseInfo.advertisingId);
			postParams.put("appsFlyerId", GlobalSettings.getInstance().getAppsflyerId());
			postParams.put("data", jsonUserData.toString());
			postParams.put("sign", sign);

			json = HttpConnectionUtil.getHttp().postRequestWithOldVersion(Constants.BASE_URL, postParams);
			YGLog.e("enterGame result: " + json);
			JSONObject jsontoObject = new JSONObject(json);
			result.state = jsontoObject.optJSONObject("state");
			// As in notifyInitSDK, a missing state or code counts as 0, which here means failure.
			int code = 0;
			if (result.state != null) {
				code = result.state.optInt("code", 0);
			}
			// Only code 1 counts as success; 0 and every other value go to onFailure with
			// SUBMIT_ERROR.
			if (code == 1) {
				if (callback != null) {
					callback.onSuccess();
				}
			} else {
				if (callback != null) {
					callback.onFailure(SubmitCallback.SUBMIT_ERROR, "submitExtraData failed");
				}
			}
		} catch (Exception e) {
			YGLog.e("enterGame result:Exception " + e);
			// Also reached when onSuccess or onFailure itself throws, since the callbacks run
			// inside the try block, so one call can reach the callback twice.
			if (callback != null) {
				callback.onFailure(SubmitCallback.SUBMIT_ERROR, "submitExtraData exception" + e);
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * google登陆
	 */
	public HttpResultData loginGoogle(GoogleResult googleResult) {
		// Logs in with a Google account: only the id is in the signed payload, while the whole
		// GoogleResult goes as its toString text in a separate "googleInfo" field.
		String json = "";

		HttpResultData result = new HttpResultData();
		BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
		String channel = GlobalSettings.getInstance().getChannel();
		String appKey = GlobalSettings.getInstance().getAppKey();
		String appId = GlobalSettings.getInstance().getAppId();
		String udid = baseInfo.UUID;
		String service = "sdk.user.googleLogin";

		try {
			JSONObject jsonUserData = new JSONObject();

			jsonUserData.put("channel", channel);
			jsonUserData.put("udid", udid);
			// getId is called inside the try, so a null googleResult is logged and an empty result
			// returned; the settings read above the try are not covered.
			jsonUserData.put("id", googleResult.getId());

			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("androidId", GlobalSettings.getInstance().getAndroidId());
			postParams.put("advertisingId", baseInfo.advertisingId);
			postParams.put("appsFlyerId", GlobalSettings.getInstance().getAppsflyerId());
			postParams.put("data", jsonUserData.toString());
			// This field is not passed to getSignString, so its content is not part of the signed
			// input.
			postParams.put("googleInfo", googleResult.toString());
			postParams.put("sign", sign);
			json = HttpConnectionUtil.getHttp().postRequestWithOldVersion(Constants.BASE_URL, postParams);
			JSONObject jsontoObject = new JSONObject(json);
			YGLog.e("loginGoogle result: " + jsontoObject.toString());
			result.state = jsontoObject.optJSONObject("state");
			result.data = jsontoObject.optJSONObject("data");
		} catch (Exception e) {
			YGLog.e("loginGoogle result:Exception " + e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 绑定账号
	 */
	public HttpResultData bindEmail(String account, String password, String code) {

		// Binds an email, password and verification code to the account that is signed in now, and
		// needs a sign-in first.
		YGLog.e("bindEmail.............");
		String json = "";
		HttpResultData result = new HttpResultData();
		try {
			BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
			String appKey = GlobalSettings.getInstance().getAppKey();
			String service = "sdk.user.bindEmail";
			String appId = GlobalSettings.getInstance().getAppId();
			String channel = GlobalSettings.getInstance().getChannel();
			String udid = baseInfo.UUID;
			// BaseInfo.signInResult must be set by an earlier login; if reading it throws, the
			// exception is caught below and the result comes back without state or data.
			String uid = baseInfo.signInResult.getUid();

			JSONObject jsonUserData = new JSONObject();
			jsonUserData.put("channel", channel);
			jsonUserData.put("udid", udid);
			jsonUserData.put("uid", uid);
			jsonUserData.put("email", account);
			jsonUserData.put("password", MD5.getMD5String(password));
			jsonUserData.put("code", code);

			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("androidId", GlobalSettings.getInstance().getAndroidId());
			postParams.put("advertisingId", baseInfo.advertisingId);
			postParams.put("appsFlyerId", GlobalSettings.getInstance().getAppsflyerId());
			postParams.put("data", jsonUserData.toString());
			postParams.put("sign", sign);

			json = HttpConnectionUtil.getHttp().postRequestWithOldVersion(Constants.BASE_URL, postParams);
			YGLog.e("bindEmail result: " + json);
			JSONObject jsontoObject = new JSONObject(json);
			result.state = jsontoObject.optJSONObject("state");
			result.data = jsontoObject.optJSONObject("data");
		} catch (Exception e) {
			YGLog.e("bindEmail result:Exception " + e);
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 解绑账号
	 */
	public HttpResultData unBindEmail() {

		// Removes the email binding of the signed-in account; the payload carries only its uid.
		YGLog.e("unbindEmail.............");
		String json = "";
		HttpResultData result = new HttpResultData();
		try {
			BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
			String appKey = GlobalSettings.getInstance().getAppKey();
			String service = "sdk.user.unbindEmail";
			String appId = GlobalSettings.getInstance().getAppId();
			// Same precondition as bindEmail: the uid comes from the last sign-in kept in
			// BaseInfo.
			String uid = baseInfo.signInResult.getUid();

			JSONObject jsonUserData = new JSONObject();

			jsonUserData.put("uid", uid);

			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("androidId", GlobalSettings.getInstance().getAndroidId());
			postParams.put("advertisingId", baseInfo.advertisingId);
			postParams.put("appsFlyerId", GlobalSettings.getInstance().getAppsflyerId());
			postParams.put("data", jsonUserData.toString());
			postParams.put("sign", sign);

			json = HttpConnectionUtil.getHttp().postRequest(Constants.BASE_URL, postParams);
			YGLog.e("unBindEmail result: " + json);
			JSONObject jsontoObject = new JSONObject(json);
			result.state = jsontoObject.optJSONObject("state");
			result.data = jsontoObject.optJSONObject("data");
		} catch (Exception e) {
			YGLog.e("unBindEmail result:Exception " + e);
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 验证绑定邮箱信息
	 * 
	 * @param account
	 * @param code
	 */
	public HttpResultData verifyBindingEmail(String account, String code) {
		// Sends the signed-in uid with an email and code to the change-email verification service;
		// it needs the same earlier sign-in as bindEmail.
		String json = "";
		HttpResultData result = new HttpResultData();
		try {
			BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
			String appKey = GlobalSettings.getInstance().getAppKey();
			String service = "sdk.user.verifyChangeEmail";
			String appId = GlobalSettings.getInstance().getAppId();
			String uid = baseInfo.signInResult.getUid();

			JSONObject jsonUserData = new JSONObject();
			jsonUserData.put("uid", uid);
			jsonUserData.put("email", account);
			jsonUserData.put("code", code);

			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("androidId", GlobalSettings.getInstance().getAndroidId());
			postParams.put("advertisingId", baseInfo.advertisingId);
			postParams.put("appsFlyerId", GlobalSettings.getInstance().getAppsflyerId());
			postParams.put("data", jsonUserData.toString());
			postParams.put("sign", sign);

			json = HttpConnectionUtil.getHttp().postRequestWithOldVersion(Constants.BASE_URL, postParams);
			YGLog.e("verifyBindingEmail result: " + json);
			JSONObject jsontoObject = new JSONObject(json);
			result.state = jsontoObject.optJSONObject("state");
			result.data = jsontoObject.optJSONObject("data");
		} catch (Exception e) {
			YGLog.e("bindEmail result:Exception " + e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 切换绑定邮箱
	 * 
	 * @param account
	 * @param code
	 */
	public HttpResultData changeBindingEmail(String account, String code) {
		// Moves the signed-in account to a new email, given the code for that address; the payload
		// adds the udid that verifyBindingEmail does not send.
		String json = "";
		HttpResultData result = new HttpResultData();
		try {
			BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
			String appKey = GlobalSettings.getInstance().getAppKey();
			String service = "sdk.user.changeEmail";
			String appId = GlobalSettings.getInstance().getAppId();
			String udid = baseInfo.UUID;
			String uid = baseInfo.signInResult.getUid();

			JSONObject jsonUserData = new JSONObject();
			jsonUserData.put("uid", uid);
			jsonUserData.put("udid", udid);
			jsonUserData.put("email", account);
			jsonUserData.put("code", code);

			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("androidId", GlobalSettings.getInstance().getAndroidId());
			postParams.put("advertisingId", baseInfo.advertisingId);
			postParams.put("appsFlyerId", GlobalSettings.getInstance().getAppsflyerId());
			postParams.put("data", jsonUserData.toString());
			postParams.put("sign", sign);

			json = HttpConnectionUtil.getHttp().postRequestWithOldVersion(Constants.BASE_URL, postParams);
			YGLog.e("changeBindingEmail result: " + json);
			JSONObject jsontoObject = new JSONObject(json);
			result.state = jsontoObject.optJSONObject("state");
			result.data = jsontoObject.optJSONObject("data");
		} catch (Exception e) {
			YGLog.e("bindEmail result:Exception " + e);
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取注册邮箱验证码
	 * 
	 * @param email
	 */
	public HttpResultData getRegisterEmailAuthCode(String email) {
		// Asks the server for a registration code for an email address; the payload holds only
		// that address.
		String json = "";
		HttpResultData result = new HttpResultData();
		try {
			BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
			String appKey = GlobalSettings.getInstance().getAppKey();
			String service = "sdk.user.getRegEmailCode";
			String appId = GlobalSettings.getInstance().getAppId();
			JSONObject jsonUserData = new JSONObject();
			jsonUserData.put("email", email);

			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("data", jsonUserData.toString());
			postParams.put("appsFlyerId", GlobalSettings.getInstance().getAppsflyerId());
			postParams.put("sign", sign);

			json = HttpConnectionUtil.getHttp().postRequest(Constants.BASE_URL, postParams);
			YGLog.e("getRegisterEmailAuthCode result: " + json);
			JSONObject jsontoObject = new JSONObject(json);
			result.state = jsontoObject.optJSONObject("state");
			result.data = jsontoObject.optJSONObject("data");
		} catch (Exception e) {
			YGLog.e("getRegisterEmailAuthCode result:Exception " + e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取找回密码验证码
	 * 
	 * @param account
	 */
	public HttpResultData getEmailCode(String account) {
		// Asks for a password-recovery code for an email, sent along with channel and udid; the
		// code is then checked with checkEmailCode or used in retrievePassword.
		String json = "";
		HttpResultData result = new HttpResultData();
		try {
			BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
			String appKey = GlobalSettings.getInstance().getAppKey();
			String service = "sdk.user.getEmailCode";
			String appId = GlobalSettings.getInstance().getAppId();
			String channel = GlobalSettings.getInstance().getChannel();
			String udid = baseInfo.UUID;
			JSONObject jsonUserData = new JSONObject();

			jsonUserData.put("channel", channel);
			jsonUserData.put("udid", udid);
			jsonUserData.put("email", account);

			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("data", jsonUserData.toString());
			postParams.put("appsFlyerId", GlobalSettings.getInstance().getAppsflyerId());
			postParams.put("sign", sign);

			json = HttpConnectionUtil.getHttp().postRequest(Constants.BASE_URL, postParams);
			YGLog.e("getEmailCode result: " + json);
			JSONObject jsontoObject = new JSONObject(json);
			result.state = jsontoObject.optJSONObject("state");
			result.data = jsontoObject.optJSONObject("data");
		} catch (Exception e) {
			YGLog.e("getEmailCode result:Exception " + e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 验证邮箱信息
	 * 
	 * @param account
	 * @param code
	 */
	public HttpResultData checkEmailCode(String account, String code) {
		// Checks a recovery code against an email; unlike the other calls, a reply that parses is
		// not logged, only exceptions are.
		String json = "";
		HttpResultData result = new HttpResultData();
		try {
			BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
			String appKey = GlobalSettings.getInstance().getAppKey();
			String service = "sdk.user.checkEmail";
			String appId = GlobalSettings.getInstance().getAppId();
			String channel = GlobalSettings.getInstance().getChannel();
			String udid = baseInfo.UUID;
			JSONObject jsonUserData = new JSONObject();

			jsonUserData.put("channel", channel);
			jsonUserData.put("udid", udid);
			jsonUserData.put("email", account);
			jsonUserData.put("code", code);

			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("data", jsonUserData.toString());
			postParams.put("appsFlyerId", GlobalSettings.getInstance().getAppsflyerId());
			postParams.put("sign", sign);

			json = HttpConnectionUtil.getHttp().postRequest(Constants.BASE_URL, postParams);
			JSONObject jsontoObject = new JSONObject(json);
			result.state = jsontoObject.optJSONObject("state");
			result.data = jsontoObject.optJSONObject("data");
		} catch (Exception e) {
			YGLog.e("checkEmailCode result:Exception " + e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 忘记密码重置
	 * 
	 * @param account
	 * @param password_new
	 */
	public HttpResultData retrievePassword(String account, String password_new, String code) {
		// Sets a new password using a recovery code; only the new password is sent, hashed with
		// MD5 as in modifyPassword.
		String json = "";
		HttpResultData result = new HttpResultData();
		try {
			BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
			String appKey = GlobalSettings.getInstance().getAppKey();
			String service = "sdk.user.lookForPwd";
			String appId = GlobalSettings.getInstance().getAppId();
			String channel = GlobalSettings.getInstance().getChannel();
			String udid = baseInfo.UUID;
			JSONObject jsonUserData = new JSONObject();

			jsonUserData.put("channel", channel);
			jsonUserData.put("udid", udid);
			jsonUserData.put("email", account);
			jsonUserData.put("code", code);
			jsonUserData.put("passwordNew", MD5.getMD5String(password_new));

			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("data", jsonUserData.toString());
			postParams.put("appsFlyerId", GlobalSettings.getInstance().getAppsflyerId());
			postParams.put("sign", sign);

			json = HttpConnectionUtil.getHttp().postRequest(Constants.BASE_URL, postParams);
			YGLog.e("retrievePassword result: " + json);
			JSONObject jsontoObject = new JSONObject(json);
			result.state = jsontoObject.optJSONObject("state");
			result.data = jsontoObject.optJSONObject("data");
		} catch (Exception e) {
			YGLog.e("retrievePassword result:Exception " + e);
			e.printStackTrace();
		}
		return result;
	}

	// 获取游戏信息
	public JSONObject getGameInfo(Context context) {
		// Returns the reply's "data" object when state.code is 1, and null otherwise, so callers
		// test for null instead of reading an HttpResultData.
		String json = "";
		HttpResultData result = new HttpResultData();
		String service = "sdk.game.getGameInfo";
		BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
		String channel = GlobalSettings.getInstance().getChannel();
		// Fills an empty UUID with advertisingId in the shared BaseInfo before reading it, like
		// loginVisitor and getSdkInfo.
		if (TextUtils.isEmpty(baseInfo.UUID)) {
			baseInfo.UUID = baseInfo.advertisingId;
		}
		String udid = baseInfo.UUID;
		String appKey = GlobalSettings.getInstance().getAppKey();
		String appId = GlobalSettings.getInstance().getAppId();
		JSONObject jsonUserData = new JSONObject();
		try {
			jsonUserData.put("channel", channel);
			jsonUserData.put("udid", udid);

			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("data", jsonUserData.toString());
			// This request sends no androidId, advertisingId or appsFlyerId, only service, appid,
			// data and sign.
			postParams.put("sign", sign);

			json = HttpConnectionUtil.getHttp().postRequest(Constants.BASE_URL, postParams);
			YGLog.d("getGameInfo result: " + json);
			JSONObject jsontoObject = new JSONObject(json);
			result.state = jsontoObject.optJSONObject("state");
			// A reply without "state" makes result.state null, so this call throws; the catch
			// below swallows it and the method returns null, the same outcome as a non-1 code.
			if (result.state.optInt("code", 0) == 1) {
				return jsontoObject.optJSONObject("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on any non-1 code or any exception; nothing is logged on the non-1 path.
		return null;
	}

	// 获取SDK开关状态
	public JSONObject getSdkInfo(Context context) {
		// Fetches the SDK switch settings; request and result handling match getGameInfo, with
		// null for any failure and the "data" object when state.code is 1.
		String json = "";
		HttpResultData result = new HttpResultData();
		String service = "sdk.game.switchState";
		BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
		String channel = GlobalSettings.getInstance().getChannel();
		if (TextUtils.isEmpty(baseInfo.UUID)) {
			baseInfo.UUID = baseInfo.advertisingId;
		}
		String udid = baseInfo.UUID;
		String appKey = GlobalSettings.getInstance().getAppKey();
		String appId = GlobalSettings.getInstance().getAppId();
		JSONObject jsonUserData = new JSONObject();
		try {
			jsonUserData.put("channel", channel);
			jsonUserData.put("udid", udid);

			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("data", jsonUserData.toString());
			postParams.put("sign", sign);

			json = HttpConnectionUtil.getHttp().postRequest(Constants.BASE_URL, postParams);
			YGLog.d("getSdkInfo result: " + json);
			JSONObject jsontoObject = new JSONObject(json);
			result.state = jsontoObject.optJSONObject("state");
			if (result.state.optInt("code", 0) == 1) {
				return jsontoObject.optJSONObject("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 绑定google
	 */
	public HttpResultData bindGoogle(String id, String token) {
		// Binds a Google id and token to the signed-in account, passing BaseInfo.forceBind through
		// as it is.
		String json = "";

		HttpResultData result = new HttpResultData();
		BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
		// Read outside the try block, so a missing sign-in throws out of this method instead of
		// producing an empty result.
		String uid = baseInfo.signInResult.getUid();
		String appKey = GlobalSettings.getInstance().getAppKey();
		String appId = GlobalSettings.getInstance().getAppId();
		String udid = baseInfo.UUID;
		// Sent as a number in the payload; this method only passes it along and never changes it.
		int forceBind = baseInfo.forceBind;
		String service = "sdk.user.bindGoogle";

		YGLog.d("baseInfo.forceBind:" + baseInfo.forceBind);

		try {
			JSONObject jsonUserData = new JSONObject();

			jsonUserData.put("uid", uid);
			jsonUserData.put("udid", udid);
			jsonUserData.put("googleId", id);
			jsonUserData.put("token", token);
			jsonUserData.put("forceBind", forceBind);

			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("androidId", GlobalSettings.getInstance().getAndroidId());
			postParams.put("data", jsonUserData.toString());
			postParams.put("sign", sign);
			YGLog.d("sign:");
			// Logs only the form field names, not their values.
			YGLog.d("map:" + postParams.keySet());
			json = HttpConnectionUtil.getHttp().postRequest(Constants.BASE_URL, postParams);
			YGLog.d("resultStr:" + json);
			JSONObject jsontoObject = new JSONObject(json);
			YGLog.e("bindGoogle result: " + jsontoObject.toString());
			result.state = jsontoObject.optJSONObject("state");
			result.data = jsontoObject.optJSONObject("data");
		} catch (Exception e) {
			YGLog.e("bindGoogle result:Exception " + e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 绑定facebook
	 */
	public HttpResultData bindFacebook(String userId, String token) {
		// Binds a Facebook user id and token to the signed-in account; it has the same
		// preconditions and the same forceBind handling as bindGoogle, and the same form fields,
		// without advertisingId or appsFlyerId.
		String json = "";

		HttpResultData result = new HttpResultData();
		BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
		// As in bindGoogle, this read sits before the try, so a missing signInResult reaches the
		// caller as an exception.
		String uid = baseInfo.signInResult.getUid();
		String appKey = GlobalSettings.getInstance().getAppKey();
		String appId = GlobalSettings.getInstance().getAppId();
		String udid = baseInfo.UUID;
		int forceBind = baseInfo.forceBind;
		String service = "sdk.user.bindFacebook";

		JSONObject jsonUserData = new JSONObject();
		try {

			jsonUserData.put("uid", uid);
			jsonUserData.put("udid", udid);
			jsonUserData.put("userId", userId);
			jsonUserData.put("token", token);
			jsonUserData.put("forceBind", forceBind);

			String sign = CommonFunctionUtils.getSignString(service, appId, appKey, jsonUserData);
			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("service", service);
			postParams.put("appid", appId);
			postParams.put("androidId", GlobalSettings.getInstance().getAndroidId());
			postParams.put("data", jsonUserData.toString());
			postParams.put("sign", sign);

			json = HttpConnectionUtil.getHttp().postRequest(Constants.BASE_URL, postParams);
			YGLog.e("bindFacebook result: " + json);
			JSONObject jsontoObject = new JSONObject(json);

			result.state = jsontoObject.optJSONObject("state");
			result.data = jsontoObject.optJSONObject("data");
		} catch (Exception e) {
			YGLog.e("bindFacebook result:Exception " + e);
			e.printStackTrace();
		}
		return result;
	}
}
