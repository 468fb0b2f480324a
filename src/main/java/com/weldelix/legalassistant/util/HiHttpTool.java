/*
 * Sends asynchronous POST requests through one xUtils HttpUtils instance and passes each outcome
 * to a HiRequestCallBack along with the integer key the caller supplied, so one callback can serve
 * several requests. It also checks whether the device has an available active network. A
 * net-error-check flag, on by default, is stored for callers to read and set.
 */
package com.weldelix.legalassistant.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Wraps HttpUtils POST requests so that one callback can tell requests apart by an integer key.
 */
public class HiHttpTool {
	
	private Context mContext;
	private int mHttpKey = 0;
	private boolean isOpenNetErrorCheck = true;
	
	private HttpUtils mHttpUtils;
	
	/**
	 * Receivers get the key given to sendPost for that request: on success with the response, and
	 * on failure with the library's error and message.
	 */
	public interface HiRequestCallBack{
		public void onSuccess(int httpKey, ResponseInfo<String> responseInfo);
		public void onFailure(int httpKey, HttpException error, String msg);
	}
	
	/**
	 * 类构造器，使用xUtils初始化，context必填
	 * @param context
	 */
	public HiHttpTool(Context context) {
		mHttpUtils = new HttpUtils();
		mContext = context;
	}
	
	/**
	 * Http请求，key必填，头标识字段，参数，地址，回调
	 * @param httpKey
	 * @param params
	 * @param completeUrl
	 * @param hiRequestCallBack
	 */
	public void sendPost(int httpKey, RequestParams params, 
			String completeUrl, final HiRequestCallBack hiRequestCallBack) {
		
		// The field keeps the last call's key; each callback reports the key of its own call.
		mHttpKey = httpKey;
		// The request runs asynchronously. The inner callback captures this call's httpKey
		// parameter and forwards results only when a receiver was given, so a null receiver just
		// drops them.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, completeUrl, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("onSuccess ---------------->" + responseInfo.result);
				
				if (hiRequestCallBack != null) {
					hiRequestCallBack.onSuccess(httpKey, responseInfo);
				}
			
			};
			
			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("onFailure ---------------->" + msg);
				
				if (hiRequestCallBack != null) {
					hiRequestCallBack.onFailure(httpKey, error, msg);
				}
			
			};
		});
	}
	
	/**
	 * 判断是否是连接状态
	 * @param context
	 * @return
	 */
    public boolean isNetworkConnected(Context context) {
        // A null context, no active network, or an active network that is not available all give
        // false.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if ((mNetworkInfo != null) && (mNetworkInfo.isAvailable()))
                return true;
        }
        return false;
    }

	public boolean isOpenNetErrorCheck() {
		return this.isOpenNetErrorCheck;
	}

	public void setOpenNetErrorCheck(boolean isOpenNetErrorCheck) {
		this.isOpenNetErrorCheck = isOpenNetErrorCheck;
	}
}
