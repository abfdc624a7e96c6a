/*
 * Talks to the Play billing service over its AIDL interface for one app's in-app products.
 * startSetup must connect first: before that, mService is null and every later call reports
 * billing unavailable (3). A purchase stores its request code and listener. handleActivityResult
 * matches the returned result against them, checks the signature with the app key and builds a
 * Purchase. Queries and consumes share one single-thread executor, so they run one at a time in
 * submission order.
 */
package com.veldatix.sdk.ygbusinesslibs.payment.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.veldatix.sdk.ygcommonlibs.log.YGLog;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Google Play应用内支付（In-app Billing v3）助手：绑定Play的支付服务，发起购买，查询已拥有的商品并消耗。
 * 购买结果在宿主Activity的onActivityResult中经handleActivityResult回调；查询与消耗在工作线程中依次执行，
 * 其回调也在该线程中（回调里会做阻塞的网络请求）。
 */
public class IabHelper {
	// Play返回的结果码
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	// 本助手的结果码
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * Sent with every service call; setup reports OK only when Play supports this version.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Controls only logDebug; signature errors in verifyPurchase are logged either way.
	 */
	boolean mDebugLog = false;
	Context mContext;
	String mSignatureBase64;
	/**
	 * Null until onServiceConnected, and null again after a disconnect; each method checks it and
	 * falls back to code 3.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;

	// 进行中的购买
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	// 查询与消耗依次在此线程中执行
	ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * @param base64PublicKey 应用的Google Play公钥（Base64），用于校验购买数据的签名
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context lives as long as the process, so holding it does not keep an
		// Activity alive.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * 绑定Play的支付服务，连接后检查是否支持内购；失败后可再次调用
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// ServiceConnection callbacks come on the main thread, so the setup listener runs there,
		// unlike the query and consume listeners.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null) {
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("Billing setup: " + response);
				listener.onIabSetupFinished(new IabResult(response, null));
			}
		};
		// The package is set because Android 5.0 and later refuse to bind a service from an
		// implicit intent.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When binding fails, onServiceConnected never runs, so the listener is told 3 right here,
		// before startSetup returns.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null));
		}
	}

	/**
	 * 打开Play的购买界面，结果由handleActivityResult交给listener
	 *
	 * @param extraData 开发者数据，购买后由Purchase.getDeveloperPayload()原样返回
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		int response;
		try {
			if (mService == null) {
				response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
			} else {
				Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
				// A code other than 0, e.g. 7 when the item is already owned, skips the screen and
				// reaches the listener below.
				response = getResponseCode(buyIntentBundle.get("RESPONSE_CODE"));
				if (response == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					// Saved only once the buy intent is in hand, so handleActivityResult can match
					// the result that the screen returns later.
					mRequestCode = requestCode;
					mPurchaseListener = listener;
					act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					// Success is reported later by handleActivityResult, so the listener must not
					// be called here.
					return;
				}
			}
		} catch (IntentSender.SendIntentException e) {
			mPurchaseListener = null;
			response = IABHELPER_SEND_INTENT_FAILED;
		} catch (RemoteException e) {
			response = IABHELPER_REMOTE_EXCEPTION;
		}
		logDebug("Purchase flow of " + sku + " failed: " + response);
		// Every failure path reaches this one call, so the listener hears exactly once, with a
		// null purchase.
		listener.onIabPurchaseFinished(new IabResult(response, null), null);
	}

	/**
	 * 须由宿主Activity的onActivityResult调用；不是本次购买的结果时返回false
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for another request, e.g. 9001 while the purchase was started with 10001,
		// returns false so the caller can handle it.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the callback, so a repeated result for the same code is refused and the
		// listener may start a new purchase at once.
		mPurchaseListener = null;
		int response;
		Purchase purchase = null;
		// Checked before resultCode, so even RESULT_OK without an intent gives -1002.
		if (data == null) {
			response = IABHELPER_BAD_RESPONSE;
		} else if (resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			response = getResponseCode(extras == null ? null : extras.get("RESPONSE_CODE"));
			if (response == BILLING_RESPONSE_RESULT_OK) {
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
				try {
					if (!verifyPurchase(purchaseData, dataSignature)) {
						// Empty data or signature also land here, because verifyPurchase returns
						// false for them.
						response = IABHELPER_VERIFICATION_FAILED;
					} else {
						// The Purchase constructor can throw JSONException, which the catch below
						// turns into -1002.
						purchase = new Purchase(purchaseData, dataSignature);
					}
				} catch (JSONException e) {
					response = IABHELPER_BAD_RESPONSE;
				}
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			response = IABHELPER_USER_CANCELLED;
		} else {
			response = IABHELPER_UNKNOWN_PURCHASE_RESPONSE;
		}
		logDebug("Purchase result: " + response);
		// purchase is non-null only when the response is 0 and the signature checked out.
		listener.onIabPurchaseFinished(new IabResult(response, null), purchase);
		return true;
	}

	/**
	 * 在工作线程中查询已拥有（已购买未消耗）且签名有效的商品
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Inventory inv = new Inventory();
				// Stays 3 if mService is null, so the loop never runs and the listener gets 3 with
				// no inventory.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					String continueToken = null;
					// mService is checked again before each page, since the service can disconnect
					// while pages are fetched.
					while (mService != null) {
						Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
						response = getResponseCode(ownedItems.get("RESPONSE_CODE"));
						if (response != BILLING_RESPONSE_RESULT_OK) {
							break;
						}
						ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The two lists are read by the same index, so entry i of one signs entry
						// i of the other.
						for (int i = 0; i < purchaseDataList.size(); i++) {
							if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
								inv.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
							} else {
								logDebug("Skipped a purchase whose signature is not valid");
							}
						}
						continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
						// Null or empty ends paging; any other token fetches one more page into
						// the same Inventory.
						if (TextUtils.isEmpty(continueToken)) {
							break;
						}
					}
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				} catch (JSONException e) {
					response = IABHELPER_BAD_RESPONSE;
				}
				// The inventory is passed only with code 0; this call runs on the executor thread.
				listener.onQueryInventoryFinished(new IabResult(response, null),
						response == BILLING_RESPONSE_RESULT_OK ? inv : null);
			}
		});
	}

	/**
	 * 在工作线程中消耗该商品，使其可以再次购买
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null) {
						// The service returns the code directly, e.g. 8 when the item is not
						// owned.
						response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					}
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onConsumeFinished(purchase, new IabResult(response, null));
			}
		});
	}

	/**
	 * 结果码的说明
	 */
	public static String getResponseDesc(int code) {
		switch (code) {
			case BILLING_RESPONSE_RESULT_OK: return "0:OK";
			case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
			case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
			case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "4:Item unavailable";
			case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "5:Developer Error";
			case BILLING_RESPONSE_RESULT_ERROR: return "6:Error";
			case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "7:Item Already Owned";
			case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "8:Item not owned";
			case IABHELPER_REMOTE_EXCEPTION: return "-1001:Remote exception during initialization";
			case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
			case IABHELPER_VERIFICATION_FAILED: return "-1003:Purchase signature verification failed";
			case IABHELPER_SEND_INTENT_FAILED: return "-1004:Send intent failed";
			case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
			case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "-1006:Unknown purchase response";
			// Codes not listed, such as 2, come back as "2:Unknown".
			default: return code + ":Unknown";
		}
	}

	// Play以Integer或Long返回结果码，缺省表示成功
	int getResponseCode(Object o) {
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		} else if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		// Any other type, e.g. a String "0", is treated as a bad response.
		return IABHELPER_BAD_RESPONSE;
	}

	// 用应用公钥校验Play对购买数据的签名（SHA1withRSA）
	boolean verifyPurchase(String signedData, String signature) {
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			// Returns false instead of throwing, so callers treat missing data like a failed
			// check.
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			YGLog.e("Purchase signature check failed: " + e);
			return false;
		}
	}

	void logDebug(String msg) {
		if (mDebugLog) {
			YGLog.d(msg);
		}
	}
}
