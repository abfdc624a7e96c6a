/*
 * Sends customer-support calls to one server endpoint and wraps each JSON reply in an
 * HttpResultData: creating a question, listing questions, viewing a question's replies, posting a
 * reply, and fetching notices and FAQs. Each method reads the app id and app key from
 * GlobalSettings, builds a JSON payload, signs it with the service name through
 * CommonFunctionUtils.getSignString, and posts service, appid, data and sign to
 * Constants.BASE_URL. The two write calls also send an image list. Any exception is logged and
 * swallowed, so callers always get a result object whose fields were set only if the reply parsed.
 */
package com.veldatix.sdk.ygbusinesslibs.customerservice;

import com.veldatix.sdk.ygbusinesslibs.common.BaseInfo;
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.Constants;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygcommonlibs.log.YGLog;
import com.veldatix.sdk.ygcommonlibs.network.HttpConnectionUtil;
import com.veldatix.sdk.ygcommonlibs.network.HttpResultData;
import com.veldatix.sdk.ygcommonlibs.utils.StringHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomerService {

	/**
	 * The private constructor leaves getInstance as the only way to obtain the object.
	 */
	private CustomerService() {
	}

	public static CustomerService getInstance() {
		return CustomerService.SingletonHolder.instance;
	}

	/**
	 * The holder class is initialised only on the first getInstance call, so the instance is
	 * created lazily and the JVM's class initialisation guarantees it is built once, even with
	 * concurrent callers.
	 */
	private static class SingletonHolder {
		static CustomerService instance = new CustomerService();
	}

	/**
	 * Creates a question from the issue's title, content and type for the signed-in user,
	 * uploading its images with it.
	 */
	public HttpResultData newIssues(Issues issues) {

		HttpResultData result = new HttpResultData();

		try {
			BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
			String appkey = GlobalSettings.getInstance().getAppKey();
			String interfaceType = "sdk.user.createQuestion";
			String appid = GlobalSettings.getInstance().getAppId();

			// If no sign-in result is present, the NullPointerException falls into the catch and
			// the caller gets the untouched result.
			String uid = baseInfo.signInResult.getUid();

			JSONObject jsonParam = new JSONObject();
			jsonParam.put("title", issues.getTitle());
			jsonParam.put("content", issues.getContent());
			jsonParam.put("uid", uid);
			jsonParam.put("questionType", issues.getIssuesType());

			// The posted copy carries unicode-escaped text; the signature uses the raw values
			JSONObject jsonParam_post = new JSONObject();
			jsonParam_post.put("title",
					StringHelper.getUnicodeString(issues.getTitle()));
			jsonParam_post.put("content",
					StringHelper.getUnicodeString(issues.getContent()));
			jsonParam_post.put("uid", uid);
			jsonParam_post.put("questionType", issues.getIssuesType());

			// The signature is taken over the unescaped payload while the escaped copy is sent, so
			// both objects must hold the same keys and values; editing only one breaks
			// verification.
			String signString = CommonFunctionUtils.getSignString(
					interfaceType, appid, appkey, jsonParam);

			Map<String, String> inpList = new HashMap<String, String>();
			inpList.put("service", interfaceType);
			inpList.put("appid", appid);
			inpList.put("data",
					jsonParam_post.toString().replace("\\\\", "\\"));
			inpList.put("sign", signString);

			// The form post carries the four fields together with the issue's image list.
			String resultStr = HttpConnectionUtil.getHttp()
					.postRequestViaForm(Constants.BASE_URL, inpList,
							issues.getImgList());
			YGLog.d("newIssues result: " + resultStr);

			// A null or non-JSON reply throws here and ends in the catch. optJSONObject yields
			// null when a key is missing or is not an object, so callers must check state and
			// data.
			JSONObject jsonObj = new JSONObject(resultStr);
			result.state = jsonObj.optJSONObject("state");
			result.data = jsonObj.optJSONObject("data");

		} catch (Exception e) {
			YGLog.e("newIssues result:Exception " + e);
			e.printStackTrace();
		}

		return result;
	}

	// 获取问题列表
	public HttpResultData getIssuesList(int pageNum) {

		// Lists the user's questions one page at a time. The payload holds no free text, so the
		// same object is both signed and sent.
		HttpResultData result = new HttpResultData();

		try {
			BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
			String appid = GlobalSettings.getInstance().getAppId();
			String appkey = GlobalSettings.getInstance().getAppKey();

			String interfaceType = "sdk.user.questionList";

			String uid = baseInfo.signInResult.getUid();

			JSONObject jsonParam = new JSONObject();
			jsonParam.put("uid", uid);
			// The page number goes out as a string, and the signature covers that string form.
			jsonParam.put("page", Integer.toString(pageNum));

			String signString = CommonFunctionUtils.getSignString(
					interfaceType, appid, appkey, jsonParam);

			Map<String, String> inpList = new HashMap<String, String>();
			inpList.put("service", interfaceType);
			inpList.put("appid", appid);
			inpList.put("data", jsonParam.toString());
			inpList.put("sign", signString);

			String resultStr = HttpConnectionUtil.getHttp().postRequest(
					Constants.BASE_URL, inpList);
			YGLog.d("getIssuesList result: " + resultStr);

			JSONObject jsonObj = new JSONObject(resultStr);
			result.state = jsonObj.optJSONObject("state");
			result.data = jsonObj.optJSONObject("data");

		} catch (Exception e) {
			YGLog.e("getIssuesList result:Exception " + e);
			e.printStackTrace();
		}

		return result;
	}

	// 获取回复列表
	public HttpResultData getReplyList(String questionId, int pageNum) {

		// Fetches one page of replies for a question. The request fields mirror getIssuesList,
		// with the question id added.
		HttpResultData result = new HttpResultData();

		try {
			BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
			String appkey = GlobalSettings.getInstance().getAppKey();
			String interfaceType = "sdk.user.viewQuestion";
			String appid = GlobalSettings.getInstance().getAppId();

			String uid = baseInfo.signInResult.getUid();

			JSONObject jsonParam = new JSONObject();
			jsonParam.put("uid", uid);
			// With org.json, putting a null value removes the key, so a null questionId is simply
			// left out of both the signed and the posted data.
			jsonParam.put("questionId", questionId);
			jsonParam.put("page", Integer.toString(pageNum));

			String signString = CommonFunctionUtils.getSignString(
					interfaceType, appid, appkey, jsonParam);

			Map<String, String> inpList = new HashMap<String, String>();
			inpList.put("service", interfaceType);
			inpList.put("appid", appid);
			inpList.put("data", jsonParam.toString());
			inpList.put("sign", signString);

			String resultStr = HttpConnectionUtil.getHttp().postRequest(
					Constants.BASE_URL, inpList);
			YGLog.d("getReplyList result: " + resultStr);

			JSONObject jsonObj = new JSONObject(resultStr);
			result.state = jsonObj.optJSONObject("state");
			result.data = jsonObj.optJSONObject("data");

		} catch (Exception e) {
			YGLog.e("getReplyList result:Exception " + e);
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Posts a reply to a question. It follows the same two-payload scheme as newIssues, escaping
	 * only the message text in the copy that is sent.
	 */
	public HttpResultData newReply(String questionId, Reply reply) {

		HttpResultData result = new HttpResultData();

		try {
			BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
			String appkey = GlobalSettings.getInstance().getAppKey();
			String interfaceType = "sdk.user.createQuestionReply";
			String appid = GlobalSettings.getInstance().getAppId();

			String uid = baseInfo.signInResult.getUid();

			JSONObject jsonParam = new JSONObject();
			jsonParam.put("uid", uid);
			jsonParam.put("questionId", questionId);
			jsonParam.put("content", reply.getMessage());

			// The posted copy carries unicode-escaped text; the signature uses the raw values
			JSONObject jsonParam_post = new JSONObject();
			jsonParam_post.put("uid", uid);
			jsonParam_post.put("questionId", questionId);
			jsonParam_post.put("content",
					StringHelper.getUnicodeString(reply.getMessage()));

			String signString = CommonFunctionUtils.getSignString(
					interfaceType, appid, appkey, jsonParam);

			Map<String, String> inpList = new HashMap<String, String>();
			inpList.put("service", interfaceType);
			inpList.put("appid", appid);
			// As in newIssues, doubled backslashes from JSON serialisation are collapsed so the
			// server sees single escape sequences.
			inpList.put("data",
					jsonParam_post.toString().replace("\\\\", "\\"));
			inpList.put("sign", signString);

			// The reply's image list is uploaded with the form fields.
			String resultStr = HttpConnectionUtil.getHttp()
					.postRequestViaForm(Constants.BASE_URL, inpList,
							reply.getImgList());
			YGLog.d("newReply result: " + resultStr);

			JSONObject jsonObj = new JSONObject(resultStr);
			result.state = jsonObj.optJSONObject("state");
			result.data = jsonObj.optJSONObject("data");

		} catch (Exception e) {
			YGLog.e("newReply result:Exception " + e);
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Fetches the notice list. The request carries no parameters, so an empty JSON object is both
	 * signed and posted as "{}".
	 */
	public HttpResultData getNoticeBoardList() {

		HttpResultData result = new HttpResultData();

		try {
			BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
			String appkey = GlobalSettings.getInstance().getAppKey();
			String interfaceType = "sdk.game.noticeList";
			String appid = GlobalSettings.getInstance().getAppId();

			String uid = baseInfo.signInResult.getUid();

			JSONObject jsonParam = new JSONObject();

			String signString = CommonFunctionUtils.getSignString(
					interfaceType, appid, appkey, jsonParam);

			Map<String, String> inpList = new HashMap<String, String>();
			inpList.put("service", interfaceType);
			inpList.put("appid", appid);
			inpList.put("data", jsonParam.toString());
			inpList.put("sign", signString);

			String resultStr = HttpConnectionUtil.getHttp().postRequest(
					Constants.BASE_URL, inpList);
			YGLog.d("getNoticeBoardList result: " + resultStr);

			JSONObject jsonObj = new JSONObject(resultStr);
			result.state = jsonObj.optJSONObject("state");
			// The notice data is a JSON array, so it goes to dataArray and result.data is left
			// unset. optJSONArray gives null if data is missing or is not an array.
			result.dataArray = jsonObj.optJSONArray("data");

		} catch (Exception e) {
			YGLog.e("getNoticeBoardList result:Exception " + e);
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Fetches the FAQ list with the same empty, signed payload as the notice list.
	 */
	public HttpResultData getFAQList() {

		HttpResultData result = new HttpResultData();

		try {
			BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
			String appkey = GlobalSettings.getInstance().getAppKey();
			String interfaceType = "sdk.game.faqList";
			String appid = GlobalSettings.getInstance().getAppId();

			String uid = baseInfo.signInResult.getUid();

			JSONObject jsonParam = new JSONObject();

			String signString = CommonFunctionUtils.getSignString(
					interfaceType, appid, appkey, jsonParam);

			Map<String, String> inpList = new HashMap<String, String>();
			inpList.put("service", interfaceType);
			inpList.put("appid", appid);
			inpList.put("data", jsonParam.toString());
			inpList.put("sign", signString);

			String resultStr = HttpConnectionUtil.getHttp().postRequest(
					Constants.BASE_URL, inpList);
			YGLog.d("getFAQList result: " + resultStr);

			JSONObject jsonObj = new JSONObject(resultStr);
			result.state = jsonObj.optJSONObject("state");
			// Like the notice list, the FAQ reply's data is read as an array into dataArray.
			result.dataArray = jsonObj.optJSONArray("data");

		} catch (Exception e) {
			YGLog.e("getFAQList result:Exception " + e);
			e.printStackTrace();
		}

		return result;
	}

}
