/*
 * Shows an alert dialog fragment with a message and up to three buttons. The static newInstance
 * factories pack the texts and flags into the argument Bundle. onCreate reads the flags,
 * onCreateView looks up the views, and onActivityCreated wires the buttons, caps the message
 * height and fills in the texts. A button press reports BUTTON_POSITIVE, BUTTON_NEUTRAL or
 * BUTTON_NEGATIVE to the listener, which must dismiss the dialog itself. The custom view and the
 * listeners live in fields, not in the arguments, so they are lost if the framework recreates the
 * fragment.
 */
package com.weldelix.legalassistant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lantenia.libs.util.Util_G;
import com.weldelix.legalassistant.ConstsAble;
import com.weldelix.legalassistant.R;

@SuppressLint("ValidFragment")
public class CheckAlterDialog extends DialogFragment implements
		View.OnClickListener, ConstsAble {
	private RelativeLayout contentPanel;
	private FrameLayout customPanel;
	private Button btn_neutral;

	/**
	 * Called after the framework's own dismiss handling in onDismiss.
	 */
	DialogInterface.OnDismissListener mOnDismissListener;
	
	public void setOnDismissListener(
			DialogInterface.OnDismissListener onDismissListener) {
		this.mOnDismissListener = onDismissListener;
	}
	/**
	 * A public no-argument constructor lets the framework recreate the fragment; all configuration
	 * arrives through the arguments.
	 */
	public CheckAlterDialog() {

	}
	private View customView;
	private ScrollView scrollView_content;
	/**
	 * Must be set before onActivityCreated for the view to be added to the custom panel.
	 */
	public void setCustomView(View view) {
		this.customView = view;
	}

	/**
	 * These are the keys of the argument Bundle, shared by the factories and by onCreate and
	 * getText.
	 */
	public static final String DIALOG_ALTER_TITLE = "title";
	public static final String DIALOG_ALTER_NEUTRAL_TEXT = "Neutral";
	public static final String DIALOG_ALTER_OK_TEXT = "ok";
	public static final String DIALOG_ALTER_CANCEL_TEXT = "cancel";
	public static final String DIALOG_ALTER_MESSAGE = "message";
	public static final String DIALOG_ALTER_CANCELABLE = "cancelable";
	public static final String DIALOG_ALTER_ISHTMLTEXT = "isHtmlText";

	protected String mMessage;
	protected TextView content;

	private boolean mCancelable;
	private Button btn_ok;
	private Button btn_cancle;
	private String mPositiveButtonText;
	private String mNeutralButtonText;
	private String mNegativeButtonText;
	private boolean ishtmltext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setStyle(R.style.ThemeCustomDialog, R.style.ThemeCustomDialog);
		// Expects arguments to be set, as every factory does. A missing cancelable key reads as
		// false.
		Bundle bundle = this.getArguments();
		mCancelable = bundle.getBoolean(DIALOG_ALTER_CANCELABLE);
		ishtmltext = bundle.getBoolean(DIALOG_ALTER_ISHTMLTEXT);
	}

	/**
	 * Only ever makes views visible. A null or empty text leaves a view with whatever visibility
	 * the layout gives it, which is how unused buttons stay out of sight.
	 */
	private void getText(Bundle bundle) {
		mMessage = bundle.getString(DIALOG_ALTER_MESSAGE);
		mPositiveButtonText = bundle.getString(DIALOG_ALTER_OK_TEXT);
		mNeutralButtonText = bundle.getString(DIALOG_ALTER_NEUTRAL_TEXT);
		mNegativeButtonText = bundle.getString(DIALOG_ALTER_CANCEL_TEXT);

		content.setText(ishtmltext ? Html.fromHtml(mMessage) : mMessage);
		btn_ok.setText(mPositiveButtonText);
		btn_neutral.setText(mNeutralButtonText);
		btn_cancle.setText(mNegativeButtonText);
		if (!TextUtils.isEmpty(mPositiveButtonText)) {			
			btn_ok.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(mNeutralButtonText)) {
			btn_neutral.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(mNegativeButtonText)) {
			btn_cancle.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(mMessage)) {
			content.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * When set, button presses are only reported and the dialog stays open until the listener
	 * dismisses it.
	 */
	private DialogInterface.OnClickListener mOnClickListener;
	
	public void setOnClickListener(
			DialogInterface.OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dlg_alert_style,
				container, false);	
		content = (TextView) view.findViewById(R.id.message);
		btn_ok = (Button) view.findViewById(R.id.button1);
		btn_neutral = (Button) view.findViewById(R.id.button2);
		btn_cancle = (Button) view.findViewById(R.id.button3);
		contentPanel = (RelativeLayout) view.findViewById(R.id.parentPanel);
		customPanel = (FrameLayout) view.findViewById(R.id.customPanel);
		scrollView_content = (ScrollView) view.findViewById(R.id.scrollView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only a false flag is applied to the dialog; a true flag leaves the default behaviour in
		// place.
		if (!mCancelable) {
			getDialog().setCancelable(mCancelable);
		}

		if (customView != null) {
			customPanel.addView(customView);
			customPanel.setVisibility(View.VISIBLE);
		}
		btn_ok.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
		btn_neutral.setOnClickListener(this);
		ViewTreeObserver viewTreeObserver = scrollView_content.getViewTreeObserver();
		// This one-shot layout listener removes itself on the first pass. If the scroll area is
		// taller than 250 dp it caps it at 250 dp, so a 400 dp message becomes 250 dp and scrolls.
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {			
			@Override
			public void onGlobalLayout() {
				scrollView_content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if(scrollView_content.getHeight() > Util_G.dip2px(250.0F)){
					android.view.ViewGroup.LayoutParams layoutParams = scrollView_content.getLayoutParams();
					layoutParams.height = Util_G.dip2px(250.0F);
					scrollView_content.setLayoutParams(layoutParams);
				}
			}
		});		
		// The texts are set after the layout listener is registered, so the height check measures
		// the filled-in message.
		getText(getArguments());
	}

	@Override
	public void onClick(View v) {
		// With no listener, any button simply dismisses the dialog.
		if (mOnClickListener == null) {
			dismiss();
		} else {
			switch (v.getId()) {
			case R.id.button1:
				mOnClickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
				break;
			case R.id.button2:
				mOnClickListener.onClick(getDialog(), DialogInterface.BUTTON_NEUTRAL);
				break;
			case R.id.button3:
				mOnClickListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
				break;
			}

		}
	}

	/**
	 * Delegates with a null message, so only the types that supply their own message show any
	 * text.
	 */
	public static CheckAlterDialog newInstance(Context mContext, int type) {
		return newInstance(mContext, type, null);
	}
	
	
	
	
	/**
	 * Ignores type. It sets no neutral text and no cancelable key, so the dialog cannot be
	 * cancelled.
	 */
	public static CheckAlterDialog newInstance(Context mContext, int type,boolean isHtmlText,String message) {
		CheckAlterDialog checkDialog = new CheckAlterDialog();
		String positive = mContext.getString(R.string.str_public_ok);
		String negative = mContext.getString(R.string.str_public_cancel);

		Bundle args = new Bundle();
		args.putString(DIALOG_ALTER_MESSAGE, message);
		args.putString(DIALOG_ALTER_OK_TEXT, positive);
		args.putString(DIALOG_ALTER_CANCEL_TEXT, negative);
		args.putBoolean(DIALOG_ALTER_ISHTMLTEXT, isHtmlText);
		checkDialog.setArguments(args);
		return checkDialog;
	}
	
	
	/**
	 * Type 3 drops the cancel button. Type 5 uses quit and OK labels and replaces the caller's
	 * message with the no-network text. Types 7 and 8 use fixed positive labels. Any other type
	 * keeps OK and Cancel. The dialog is always cancelable.
	 */
	public static CheckAlterDialog newInstance(Context mContext, int type,String message) {

		CheckAlterDialog checkDialog = new CheckAlterDialog();
		String neutral = null;
		boolean cancelable = true;
		String positive = mContext.getString(R.string.str_public_ok);
		String negative = mContext.getString(R.string.str_public_cancel);
		switch (type) {
		case 3:
			negative = null;
			break;
		case 5:
			negative = mContext.getString(R.string.str_public_quit);
			positive = mContext.getString(R.string.str_public_ok);
			message = mContext.getString(R.string.str_logo_can_not_networking);
			break;
		case 7:
			positive = "马上升级";
			break;	
		case 8:
			positive = "确定";
			break;	
		}
		Bundle args = new Bundle();
		args.putString(DIALOG_ALTER_MESSAGE, message);
		args.putString(DIALOG_ALTER_OK_TEXT, positive);
		args.putString(DIALOG_ALTER_NEUTRAL_TEXT, neutral);
		args.putString(DIALOG_ALTER_CANCEL_TEXT, negative);
		args.putBoolean(DIALOG_ALTER_CANCELABLE, cancelable);
		checkDialog.setArguments(args);
		return checkDialog;
	}
	
	
	/**
	 * Takes the positive label from okStr and uses a fixed cancel label, with no neutral button,
	 * and the dialog is always cancelable.
	 */
	public static CheckAlterDialog newInstance(Context mContext, String okStr,String message) {

		CheckAlterDialog checkDialog = new CheckAlterDialog();
		String neutral = null;
		boolean cancelable = true;
		String positive = mContext.getString(R.string.str_public_ok);
		String negative = mContext.getString(R.string.str_public_cancel);
		
		Bundle args = new Bundle();
		args.putString(DIALOG_ALTER_MESSAGE, message);
		args.putString(DIALOG_ALTER_OK_TEXT, okStr);
		args.putString(DIALOG_ALTER_NEUTRAL_TEXT, neutral);
		args.putString(DIALOG_ALTER_CANCEL_TEXT, "取消");
		args.putBoolean(DIALOG_ALTER_CANCELABLE, cancelable);
		checkDialog.setArguments(args);
		return checkDialog;
	}

	public static CheckAlterDialog newInstance(Context mContext, int type,
			boolean cancelable) {
		return newInstance(mContext, type, null, cancelable);
	}

	/**
	 * Type 6 replaces the message with the quit prompt, type 5 is handled as in the three-argument
	 * overload, and type 3 drops the cancel button. No neutral key is stored, so the neutral
	 * button stays hidden.
	 */
	public static CheckAlterDialog newInstance(Context mContext, int type,
			String message, boolean cancelable) {

		CheckAlterDialog checkDialog = new CheckAlterDialog();
		String positive = mContext.getString(R.string.str_public_ok);
		String negative = mContext.getString(R.string.str_public_cancel);
		switch (type) {
		case 6:
			message = mContext.getString(R.string.str_public_is_quit);
			break;
		case 5:
			negative = mContext.getString(R.string.str_public_quit);
			positive = mContext.getString(R.string.str_public_ok);
			message = mContext.getString(R.string.str_logo_can_not_networking);
			break;
		case 3:
			negative = null;
			break;
		}
		Bundle args = new Bundle();
		args.putString(DIALOG_ALTER_MESSAGE, message);
		args.putString(DIALOG_ALTER_OK_TEXT, positive);
		args.putString(DIALOG_ALTER_CANCEL_TEXT, negative);
		args.putBoolean(DIALOG_ALTER_CANCELABLE, cancelable);
		checkDialog.setArguments(args);
		return checkDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		if(mOnDismissListener != null){
			mOnDismissListener.onDismiss(dialog);
		}
	}
}
