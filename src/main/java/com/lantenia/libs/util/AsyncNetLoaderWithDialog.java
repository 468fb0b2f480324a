/*
 * One loader serves one call of startLoad. The caller picks a Context or a Fragment and may set
 * the two request hooks and the listener; startLoad then builds the request, shows the dialog and
 * queues it. The completion callback logs any error, closes the dialog and forwards the result.
 */
package com.lantenia.libs.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.volley.VolleyError;
import com.lantenia.libs.BaseUIApplication;
import com.lantenia.libs.R;
import com.lantenia.libs.volley.GsonRequestParam;
import com.lantenia.libs.volley.JsonRequestParam;
import com.lantenia.libs.volley.VolleyGsonRequest;

import org.json.JSONObject;

/**
 * Sends one JSON POST through GsonRequestParam and the application's queue, with a progress
 * dialog meanwhile unless setShowDialog(false). The typed answer, or null on failure, reaches the
 * listener on the main thread; the listener is read when the answer arrives, so it may be set
 * after startLoad, or never.
 */
public class AsyncNetLoaderWithDialog<T>
{

	private Context										mContext;
	/**
	 * Used only when the loader is built without a Context; its activity is looked up when
	 * startLoad runs.
	 */
	private Fragment									mFragment;
	private boolean										mShowDialog	= true;
	private ProgressDialog								mDialog;
	/**
	 * This and mOnAddParamListener are copied into the request inside startLoad, so unlike
	 * mListener they must be set before it.
	 */
	private GsonRequestParam.OnDealWithResponse<T>		mOnDealWithResponse;
	private JsonRequestParam.OnAddParamListener			mOnAddParamListener;
	private VolleyGsonRequest.OnLoadCompleteListener<T>	mListener;

	public AsyncNetLoaderWithDialog(Context context)
	{
		mContext = context;
	}

	public AsyncNetLoaderWithDialog(Fragment fragment)
	{
		mFragment = fragment;
	}

	public void setShowDialog(boolean showDialog)
	{
		mShowDialog = showDialog;
	}

	public void setOnDealWithResponse(GsonRequestParam.OnDealWithResponse<T> onDealWithResponse)
	{
		mOnDealWithResponse = onDealWithResponse;
	}

	public void setOnAddParamListener(JsonRequestParam.OnAddParamListener onAddParamListener)
	{
		mOnAddParamListener = onAddParamListener;
	}

	public void setOnLoadCompleteListener(VolleyGsonRequest.OnLoadCompleteListener<T> listener)
	{
		mListener = listener;
	}

	public void startLoad(String url, JSONObject params, Class<T> clazz)
	{
		// A fragment that is no longer attached gives a null activity; the request then still goes
		// out, but without a dialog.
		Context context = mContext != null ? mContext : mFragment.getActivity();
		if (mShowDialog && context != null)
		{
			// Indeterminate and cancelable: backing out closes only the dialog, and the callback
			// still runs and still reaches the listener.
			mDialog = ProgressDialog.show(context, null, context.getString(R.string.str_public_loading), true, true);
		}
		GsonRequestParam<T> request = new GsonRequestParam<T>(url, params, clazz, new JsonRequestParam.OnLoadCompleted<T>()
		{

			@Override
			public void onLoadCompleted(T result, VolleyError error)
			{
				if (error != null)
				{
					LogUtils.LOGD("error-->>" + error);
				}
				// Checked first because the dialog may never have been shown, or may already have
				// been cancelled.
				if (mDialog != null && mDialog.isShowing())
				{
					try
					{
						mDialog.dismiss();
					} catch (IllegalArgumentException e)
					{
						// the window is gone with its activity
					}
				}
				if (mListener != null)
				{
					mListener.onLoadComplete(result);
				}
			}
		});
		request.setOnDealWithResponse(mOnDealWithResponse);
		request.setOnAddParamListener(mOnAddParamListener);
		BaseUIApplication.getInstance().addToRequestQueue(request);
	}
}
