/*
 * Runs six customer-service operations on background threads and delivers each outcome to a
 * caller's callback through a Handler: submitting an issue, listing issues, submitting a reply,
 * listing replies, and fetching the notice board and the FAQ. Each public method stores its
 * callback in a field and starts a new Thread. That thread calls CustomerService, turns the JSON
 * result into model objects and posts a Message whose what code names the operation and outcome.
 * WorkHandler.handleMessage dispatches on that code to the matching private success or failure
 * method, which invokes the stored callback. init() must run before any request, because every
 * worker thread sends through mHandler.
 */
package com.veldatix.sdk.ygbusinesslibs.customerservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veldatix.sdk.ygbusinesslibs.interfaces.OperateCallback;
import com.veldatix.sdk.ygcommonlibs.log.YGLog;
import com.veldatix.sdk.ygcommonlibs.network.HttpResultData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerServiceManager {

	/**
	 * Null until init() runs. The Handler is bound to the Looper of the thread that called init,
	 * so every callback below runs on that thread.
	 */
	private WorkHandler mHandler;

	/**
	 * Holds one callback per operation kind. A second newIssues call replaces it before the first
	 * finishes, so both results reach the newer callback; the same holds for the fields below.
	 */
	private OperateCallback<String> newIssuesCallback;

	private OperateCallback<List<Issues>> loadIssuesListCallback;

	private OperateCallback<String> newReplyCallback;

	private OperateCallback<List<Reply>> loadReplyListCallback;

	private OperateCallback<List<NoticeBoardItem>> noticeBoardCallback;

	private OperateCallback<List<FAQItem>> faqListCallback;

	private CustomerServiceManager() {
	}

	/**
	 * The holder class is loaded only on the first getInstance() call, and the JVM's class
	 * initialization creates the single instance exactly once without explicit locking.
	 */
	private static class SingletonHolder {
		static CustomerServiceManager instance = new CustomerServiceManager();
	}

	public static CustomerServiceManager getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * The Handler constructor with no Looper argument uses the calling thread's Looper and throws
	 * if that thread has none. Calling init again replaces mHandler, but messages already queued
	 * on the old handler are still delivered through its own weak reference.
	 */
	public void init() {
		mHandler = new WorkHandler(this);
	}

	/**
	 * Passing null removes every pending message, so results already queued never reach their
	 * callbacks. Worker threads still running will post their result after this call.
	 */
	public void clearHandlerQueue() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * The request runs off the calling thread. Its result returns only through newIssuesCallback,
	 * as an empty string on success or a message string on failure.
	 */
	public void newIssues(final Issues issues, OperateCallback<String> mOperateCallback) {
		newIssuesCallback = mOperateCallback;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 上报主线程
				Message mMessage = Message.obtain();
				// 封装消息
				Bundle data = new Bundle();
				// The Bundle is left empty, and handleMessage never reads it; results travel only
				// in what, obj and arg1.
				mMessage.setData(data);

				// resCode starts at 0, so a null result or a missing state counts as failure; only
				// code 1 is success.
				int resCode = 0;
				String resMsg = "";
				try {
					HttpResultData resultData = CustomerService.getInstance().newIssues(issues);
					if (resultData != null && resultData.state != null) {
						resCode = resultData.state.optInt("code", 0);
						resMsg = resultData.state.optString("msg");
					}
					if (resCode == 1) {
						mMessage.what = WorkHandler.NEW_ISSUES_SUCCESS;
						mHandler.sendMessage(mMessage);
					} else {
						mMessage.what = WorkHandler.NEW_ISSUES_FAILURE;
						// optString returns an empty string when the state has no "msg", so the
						// callback may receive "".
						mMessage.obj = resMsg;
						mHandler.sendMessage(mMessage);
					}
				} catch (Exception e) {
					// On any exception, including a failed send on the try path, the failure
					// carries this fixed identifier instead of a server message.
					resMsg = "com_veldatix_sdk_toast_new_issues_exception";
					YGLog.e(resMsg);
					mMessage.what = WorkHandler.NEW_ISSUES_FAILURE;
					mMessage.obj = resMsg;
					mHandler.sendMessage(mMessage);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Success carries no payload, only an empty string.
	 */
	private void onNewIssuesSuccess() {
		if (newIssuesCallback != null) {
			newIssuesCallback.onSuccess("");
		}
	}

	private void onNewIssuesFailure(String errorMsg) {
		if (newIssuesCallback != null) {
			newIssuesCallback.onFailure(errorMsg);
		}
	}

	/**
	 * pageNumber is passed unchanged to CustomerService. On success the callback receives the
	 * parsed page, and the total count travels in arg1 alongside it.
	 */
	public void loadIssuesList(final int pageNumber, OperateCallback<List<Issues>> mOperateCallback) {
		loadIssuesListCallback = mOperateCallback;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 上报主线程
				Message mMessage = Message.obtain();
				// 封装消息
				Bundle data = new Bundle();
				mMessage.setData(data);

				int resCode = 0;
				JSONObject object = null;
				String resMsg = "";
				try {
					HttpResultData resultData = CustomerService.getInstance().getIssuesList(pageNumber);
					if (resultData != null && resultData.state != null) {
						resCode = resultData.state.optInt("code", 0);
						resMsg = resultData.state.optString("msg");
					}
					if (resultData != null && resultData.data != null) {
						object = resultData.data;
					}

					// Both conditions are needed. A code of 1 with no data object is reported as
					// failure with the server's msg, possibly empty.
					if ((object != null) && (resCode == 1)) {
						int count = object.optInt("count");
						// If "list" is missing, optJSONArray returns null, and the length() call
						// below throws. The catch block then reports the fixed exception message.
						JSONArray issuesList = object.optJSONArray("list");
						List<Issues> list = new ArrayList<Issues>();
						for (int i = 0; i < issuesList.length(); i++) {
							// getJSONObject throws for an element that is not an object, so one
							// bad element fails the whole page through the catch block.
							JSONObject issueJson = issuesList.getJSONObject(i);
							Issues item = new Issues();
							item.setIssuesId(issueJson.optString("id"));
							item.setIssuesType(issueJson.optInt("questionType"));
							item.setTitle(issueJson.optString("title"));
							item.setStatus(issueJson.optString("status"));
							item.setContent(issueJson.optString("content"));
							item.setCreateTime(issueJson.optString("createTime"));

							// Collects up to three image URLs in field order and skips empty ones.
							// For example, contentImage1 "a", contentImage2 missing and
							// contentImage3 "c" give [a, c].
							ArrayList<String> mURLList = new ArrayList<String>();
							// 添加图片
							String image1URL = issueJson.optString("contentImage1");
							if (!TextUtils.isEmpty(image1URL)) {
								mURLList.add(image1URL);
							}
							String image2URL = issueJson.optString("contentImage2");
							if (!TextUtils.isEmpty(image2URL)) {
								mURLList.add(image2URL);
							}
							String image3URL = issueJson.optString("contentImage3");
							if (!TextUtils.isEmpty(image3URL)) {
								mURLList.add(image3URL);
							}
							item.setImgList(mURLList);
							list.add(item);
						}
						// 回调
						mMessage.what = WorkHandler.GET_ISSUES_LIST_SUCCESS;
						mMessage.obj = list;
						// The total from "count" rides in arg1; the handler copies it back out for
						// onIssuesListLoadSuccess.
						mMessage.arg1 = count;
						mHandler.sendMessage(mMessage);
					} else {
						mMessage.what = WorkHandler.GET_ISSUES_LIST_FAILURE;
						mMessage.obj = resMsg;
						mHandler.sendMessage(mMessage);
					}
				} catch (Exception e) {
					resMsg = "com_veldatix_sdk_toast_get_issues_list_exception";
					YGLog.e(resMsg);
					mMessage.what = WorkHandler.GET_ISSUES_LIST_FAILURE;
					mMessage.obj = resMsg;
					mHandler.sendMessage(mMessage);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * count is received but not forwarded; the callback gets only the list.
	 */
	private void onIssuesListLoadSuccess(int count, List<Issues> issuesList) {
		if (loadIssuesListCallback != null) {
			loadIssuesListCallback.onSuccess(issuesList);
		}
	}

	private void onIssuesListLoadFailure(String errorMsg) {
		if (loadIssuesListCallback != null) {
			loadIssuesListCallback.onFailure(errorMsg);
		}
	}

	public void newReply(final String issuesId, final Reply reply, OperateCallback<String> mOperateCallback) {
		newReplyCallback = mOperateCallback;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 上报主线程
				Message mMessage = Message.obtain();
				// 封装消息
				Bundle data = new Bundle();
				mMessage.setData(data);

				int resCode = 0;
				String resMsg = "";
				try {
					HttpResultData resultData = CustomerService.getInstance().newReply(issuesId, reply);
					if (resultData != null && resultData.state != null) {
						resCode = resultData.state.optInt("code", 0);
						resMsg = resultData.state.optString("msg");
					}
					if (resCode == 1) {
						mMessage.what = WorkHandler.NEW_REPLY_SUCCESS;
						mHandler.sendMessage(mMessage);
					} else {
						mMessage.what = WorkHandler.NEW_REPLY_FAILURE;
						mMessage.obj = resMsg;
						mHandler.sendMessage(mMessage);
					}
				} catch (Exception e) {
					resMsg = "com_veldatix_sdk_toast_new_reply_exception";
					YGLog.e(resMsg);
					mMessage.what = WorkHandler.NEW_REPLY_FAILURE;
					mMessage.obj = resMsg;
					mHandler.sendMessage(mMessage);
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void onNewReplySuccess() {
		if (newReplyCallback != null) {
			// Unlike newIssues, success here passes a fixed identifier string to the callback
			// rather than an empty one.
			newReplyCallback.onSuccess("com_veldatix_sdk_toast_submit_success");
		}
	}

	private void onNewReplyFailure(String errorMsg) {
		if (newReplyCallback != null) {
			newReplyCallback.onFailure(errorMsg);
		}
	}

	/**
	 * Same flow as loadIssuesList, but each entry is parsed into a Reply, and issuesId and
	 * pageNumber both go to CustomerService.
	 */
	public void loadReplyList(final String issuesId, final int pageNumber, OperateCallback<List<Reply>> mOperateCallback) {
		loadReplyListCallback = mOperateCallback;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 上报主线程
				Message mMessage = Message.obtain();
				// 封装消息
				Bundle data = new Bundle();
				mMessage.setData(data);

				int resCode = 0;
				String resMsg = "";
				JSONObject object = null;
				try {
					HttpResultData resultData = CustomerService.getInstance().getReplyList(issuesId, pageNumber);
					if (resultData != null && resultData.state != null) {
						resCode = resultData.state.optInt("code", 0);
						resMsg = resultData.state.optString("msg");
					}
					if (resultData != null && resultData.data != null) {
						object = resultData.data;
					}

					if ((object != null) && (resCode == 1)) {
						int count = object.optInt("count");
						JSONArray repliesList = object.optJSONArray("list");
						List<Reply> list = new ArrayList<Reply>();
						for (int i = 0; i < repliesList.length(); i++) {
							JSONObject replyJson = repliesList.getJSONObject(i);
							Reply item = new Reply();
							// The reply's name is read from "repalyUserName" only when the entry
							// has no "questionType" key. Otherwise the name keeps whatever default
							// Reply has.
							if (!replyJson.has("questionType")) {
								item.setName(replyJson.optString("repalyUserName"));
							}
							item.setReplyId(replyJson.optString("id"));
							item.setMessage(replyJson.optString("content"));
							item.setTimestamp(replyJson.optString("createTime"));
							// True only when "repalyUserType" is 1. A missing key gives optInt's
							// default 0, so the result is false.
							item.setUserReplied(1 == replyJson.optInt("repalyUserType"));

							ArrayList<String> mURLList = new ArrayList<String>();
							// 添加图片
							String image1URL = replyJson.optString("contentImage1");
							if (!TextUtils.isEmpty(image1URL)) {
								mURLList.add(image1URL);
							}
							String image2URL = replyJson.optString("contentImage2");
							if (!TextUtils.isEmpty(image2URL)) {
								mURLList.add(image2URL);
							}
							String image3URL = replyJson.optString("contentImage3");
							if (!TextUtils.isEmpty(image3URL)) {
								mURLList.add(image3URL);
							}
							item.setImgList(mURLList);

							list.add(item);
						}

						// 回调
						mMessage.what = WorkHandler.GET_REPLY_LIST_SUCCESS;
						mMessage.obj = list;
						mMessage.arg1 = count;
						mHandler.sendMessage(mMessage);
					} else {
						mMessage.what = WorkHandler.GET_REPLY_LIST_FAILURE;
						mMessage.obj = resMsg;
						mHandler.sendMessage(mMessage);
					}
				} catch (Exception e) {
					// Unlike the other failure paths, this one does not log through YGLog; only
					// the stack trace is printed.
					resMsg = "com_veldatix_sdk_toast_get_reply_list_exception";
					mMessage.what = WorkHandler.GET_REPLY_LIST_FAILURE;
					mMessage.obj = resMsg;
					mHandler.sendMessage(mMessage);
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void onReplyListLoadSuccess(int count, List<Reply> replyList) {
		if (loadReplyListCallback != null) {
			loadReplyListCallback.onSuccess(replyList);
		}
	}

	private void onReplyListLoadFailure(String errorMsg) {
		if (loadReplyListCallback != null) {
			loadReplyListCallback.onFailure(errorMsg);
		}
	}

	/**
	 * Takes no paging argument. The result is read from the top-level dataArray instead of a data
	 * object with "list" and "count".
	 */
	public void getNoticeBoardList(final OperateCallback<List<NoticeBoardItem>> mOperateCallback) {
		noticeBoardCallback = mOperateCallback;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 上报主线程
				Message mMessage = Message.obtain();
				// 封装消息
				Bundle data = new Bundle();
				mMessage.setData(data);

				int resCode = 0;
				String resMsg = "";
				JSONArray list = null;
				try {
					HttpResultData resultData = CustomerService.getInstance().getNoticeBoardList();
					if (resultData != null && resultData.state != null) {
						resCode = resultData.state.optInt("code", 0);
						resMsg = resultData.state.optString("msg");
					}
					if (resultData != null && resultData.dataArray != null) {
						list = resultData.dataArray;
					}

					// Success depends only on the code. If dataArray is absent, the callback
					// receives an empty list rather than a failure.
					if (resCode == 1) {
						List<NoticeBoardItem> itemList = new ArrayList<>();
						if (list != null) {
							int itemJsonArrayLength = list.length();
							for (int i = 0; i < itemJsonArrayLength; i++) {
								NoticeBoardItem item = new NoticeBoardItem();
								// optJSONObject returns null for a non-object element. The
								// optString call on it then throws, and the catch block turns the
								// whole request into a failure.
								JSONObject itemObj = list.optJSONObject(i);
								item.setType(itemObj.optString("type"));
								item.setExternalApp(itemObj.optString("externalApp"));
								item.setExternalLink(itemObj.optString("externalLink"));
								item.setImage(itemObj.optString("image"));
								// The JSON "link" field fills the internal link; "externalLink" is
								// read separately above.
								item.setInternalLink(itemObj.optString("link"));
								item.setCreateTime(itemObj.optString("createTime"));
								item.setUserId(itemObj.optString("userId"));
								item.setUserName(itemObj.optString("userName"));
								itemList.add(item);
							}
						}
						// 回调
						mMessage.what = WorkHandler.GET_NOTICE_BOARD_LIST_SUCCESS;
						mMessage.obj = itemList;
						mHandler.sendMessage(mMessage);
					} else {
						mMessage.what = WorkHandler.GET_NOTICE_BOARD_LIST_FAILURE;
						mMessage.obj = resMsg;
						mHandler.sendMessage(mMessage);
					}
				} catch (Exception e) {
					resMsg = "com_veldatix_sdk_toast_get_notice_board_list_exception";
					YGLog.e(resMsg);
					mMessage.what = WorkHandler.GET_NOTICE_BOARD_LIST_FAILURE;
					mMessage.obj = resMsg;
					mHandler.sendMessage(mMessage);
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void onGetNoticeBoardListSuccess(List<NoticeBoardItem> itemList) {
		if (noticeBoardCallback != null) {
			noticeBoardCallback.onSuccess(itemList);
		}
	}

	private void onGetNoticeBoardListFailure(String errorMsg) {
		if (noticeBoardCallback != null) {
			noticeBoardCallback.onFailure(errorMsg);
		}
	}

	/**
	 * Same shape as getNoticeBoardList: a top-level array, success decided by code alone, and each
	 * element mapped to an FAQItem with id, link and title.
	 */
	public void getFAQList(final OperateCallback<List<FAQItem>> mOperateCallback) {
		faqListCallback = mOperateCallback;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 上报主线程
				Message mMessage = Message.obtain();
				// 封装消息
				Bundle data = new Bundle();
				mMessage.setData(data);

				int resCode = 0;
				String resMsg = "";
				JSONArray list = null;
				try {
					HttpResultData resultData = CustomerService.getInstance().getFAQList();
					if (resultData != null && resultData.state != null) {
						resCode = resultData.state.optInt("code", 0);
						resMsg = resultData.state.optString("msg");
					}
					if (resultData != null && resultData.dataArray != null) {
						list = resultData.dataArray;
					}

					// As with the notice board, a code of 1 with no array yields an empty list,
					// not a failure.
					if (resCode == 1) {
						List<FAQItem> itemList = new ArrayList<>();
						if (list != null) {
							int itemJsonArrayLength = list.length();
							for (int i = 0; i < itemJsonArrayLength; i++) {
								FAQItem item = new FAQItem();
								// A non-object element makes itemObj null, so the next line throws
								// and the request is reported through the catch block as a
								// failure.
								JSONObject itemObj = list.optJSONObject(i);
								item.setId(itemObj.optString("id"));
								item.setLink(itemObj.optString("link"));
								item.setTitle(itemObj.optString("title"));
								itemList.add(item);
							}
						}
						// 回调
						mMessage.what = WorkHandler.GET_FAQ_LIST_SUCCESS;
						mMessage.obj = itemList;
						mHandler.sendMessage(mMessage);
					} else {
						mMessage.what = WorkHandler.GET_FAQ_LIST_FAILURE;
						mMessage.obj = resMsg;
						mHandler.sendMessage(mMessage);
					}
				} catch (Exception e) {
					resMsg = "com_veldatix_sdk_toast_get_faq_list_exception";
					YGLog.e(resMsg);
					mMessage.what = WorkHandler.GET_FAQ_LIST_FAILURE;
					mMessage.obj = resMsg;
					mHandler.sendMessage(mMessage);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs on the handler's thread after GET_FAQ_LIST_SUCCESS is dispatched; it does nothing if no
	 * callback was given.
	 */
	private void onGetFAQListSuccess(List<FAQItem> itemList) {
		if (faqListCallback != null) {
			faqListCallback.onSuccess(itemList);
		}
	}

	private void onGetFAQListFailure(String errorMsg) {
		if (faqListCallback != null) {
			faqListCallback.onFailure(errorMsg);
		}
	}

	/**
	 * Handler消息处理类
	 */
	private static class WorkHandler extends Handler {
		/**
		 * The worker threads set these codes and handleMessage reads them, so each value must stay
		 * unique within this handler. The set is not contiguous; 10 through 15 are not used.
		 */
		public static final int GET_ISSUES_LIST_SUCCESS = 1;
		public static final int GET_ISSUES_LIST_FAILURE = 2;
		public static final int NEW_ISSUES_SUCCESS = 3;
		public static final int NEW_ISSUES_FAILURE = 4;
		public static final int NEW_REPLY_SUCCESS = 5;
		public static final int NEW_REPLY_FAILURE = 6;
		public static final int GET_REPLY_LIST_SUCCESS = 7;
		public static final int GET_REPLY_LIST_FAILURE = 8;
		public static final int GET_NOTICE_BOARD_LIST_SUCCESS = 9;
		public static final int GET_NOTICE_BOARD_LIST_FAILURE = 16;
		public static final int GET_FAQ_LIST_SUCCESS = 17;
		public static final int GET_FAQ_LIST_FAILURE = 18;

		/**
		 * The manager is reached through a weak reference; if it has been cleared, handleMessage
		 * drops the message.
		 */
		private WeakReference<CustomerServiceManager> ref;
		public static final long DELAY_TIME = 500L;

		public WorkHandler(final CustomerServiceManager manager) {
			ref = new WeakReference<CustomerServiceManager>(manager);
		}

		/**
		 * The casts rely on each worker thread putting the matching type in obj for each code: a
		 * List on success and a String on failure. Changing one side without the other causes a
		 * ClassCastException here.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			CustomerServiceManager manager = ref.get();
			if (manager == null) {
				return;
			}
			// A what value with no case is ignored silently.
			switch (msg.what) {
				case GET_ISSUES_LIST_SUCCESS: {
					// Braces scope these locals to the case, so later cases can reuse the names
					// list and resMsg.
					List<Issues> list = (List<Issues>) msg.obj;
					int count = msg.arg1;
					manager.onIssuesListLoadSuccess(count, list);
					break;
				}
				case GET_ISSUES_LIST_FAILURE: {
					String resMsg = (String) msg.obj;
					manager.onIssuesListLoadFailure(resMsg);
					break;
				}
				case NEW_ISSUES_SUCCESS:
					manager.onNewIssuesSuccess();
					break;
				case NEW_ISSUES_FAILURE: {
					String resMsg = (String) msg.obj;
					manager.onNewIssuesFailure(resMsg);
					break;
				}
				case NEW_REPLY_SUCCESS:
					manager.onNewReplySuccess();
					break;
				case NEW_REPLY_FAILURE: {
					String resMsg = (String) msg.obj;
					manager.onNewReplyFailure(resMsg);
					break;
				}
				case GET_REPLY_LIST_SUCCESS: {
					List<Reply> list = (List<Reply>) msg.obj;
					int count = msg.arg1;
					manager.onReplyListLoadSuccess(count, list);
					break;
				}
				case GET_REPLY_LIST_FAILURE: {
					String resMsg = (String) msg.obj;
					manager.onReplyListLoadFailure(resMsg);
					break;
				}
				// This case and the FAQ case have no braces, so itemList and list are in scope for
				// the rest of the switch. A new unbraced case declaring either name would not
				// compile.
				case GET_NOTICE_BOARD_LIST_SUCCESS:
					List<NoticeBoardItem> itemList = (List<NoticeBoardItem>) msg.obj;
					manager.onGetNoticeBoardListSuccess(itemList);
					break;
				case GET_NOTICE_BOARD_LIST_FAILURE:
					// obj is the server's msg (possibly empty) or the fixed exception identifier
					// set by the worker thread.
					manager.onGetNoticeBoardListFailure((String) msg.obj);
					break;
				case GET_FAQ_LIST_SUCCESS:
					// This list is declared at switch scope; it does not clash with the braced
					// list locals in the issues and reply cases.
					List<FAQItem> list = (List<FAQItem>) msg.obj;
					manager.onGetFAQListSuccess(list);
					break;
				case GET_FAQ_LIST_FAILURE:
					manager.onGetFAQListFailure((String) msg.obj);
					break;
			}
		}

	}
}
