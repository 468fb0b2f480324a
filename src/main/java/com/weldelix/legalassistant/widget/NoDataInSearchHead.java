/*
 * Builds the header view shown when a search finds nothing. The int constructor inflates one of
 * two layouts into this LinearLayout. For layout 0 it makes the email text inside the tip string a
 * clickable link and makes the button open FeedbackActivity. The link is an inner span that reads
 * the outer view's stored context to launch an email chooser with a prefilled recipient, subject
 * and body. Only the int constructor stores that context.
 */
package com.weldelix.legalassistant.widget;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.FeedbackActivity;
import com.weldelix.legalassistant.util.Util_Configuration;

public class NoDataInSearchHead extends LinearLayout {

	public TextView tv;
	public Button btn;
	/**
	 * Both the button listener and the span's onClick start activities from this context.
	 */
	Context mContext;
	
	public NoDataInSearchHead(Context context, AttributeSet attrs) {
		super(context);
	}
	
	/**
	 * pos picks the layout: 1 inflates no_data_header_layout_1 and 0 inflates
	 * no_data_header_layout. Only 0 gets the link and button handling below.
	 */
	public NoDataInSearchHead(Context context,int pos) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = null;
		if (pos == 1) {
			// With a non-null root, inflate attaches the layout to this view and returns the root,
			// so v is this header itself.
			v = inflater.inflate(R.layout.no_data_header_layout_1, this);
		}else if(pos == 0) {
			v = inflater.inflate(R.layout.no_data_header_layout, this);
		}
		tv = (TextView) v.findViewById(R.id.tv_tip);
		btn = (Button) v.findViewById(R.id.btn_feekback);
		
		if (pos == 0) {
			//set tip
			String tip = context.getString(R.string.no_data_tip);
			String emailStr = context.getString(R.string.law_email_str);
			SpannableString spStr = new SpannableString(tip);
			MyClickSpan myClickSpan = new MyClickSpan(emailStr);
			int start = tip.indexOf(emailStr);
			spStr.setSpan(myClickSpan, start, emailStr.length() + start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			tv.append(spStr);
			// Without LinkMovementMethod, touches on the clickable span never reach its onClick.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			
			//set button
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, FeedbackActivity.class));
				}
			});
		}
		
	}
	
	/**
	 * Draws its text in the link colour with an underline, and on click offers an email chooser.
	 */
	private class MyClickSpan extends ClickableSpan{
		String text;
		public MyClickSpan(String text) {
			this.text = text;
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {
			Util_Configuration.getInstance().getEmail();
	    	Intent intent=new Intent(Intent.ACTION_SEND);    //启动分享发送的属性   
	    	intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });    //收件人   
	    	intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.email_title));
	    	intent.putExtra(Intent.EXTRA_TEXT,
	    				"<p>您好，我在使用法律宝的过程中，搜索关键词时没有找到相关的法律法规。</p>" +
	    				"<p>我建议补充如下的法律法规：</p>" +
	    				"\n\n\n" +
	    				"发自我的 Android 手机");
	    	intent.setType("application/octet-stream");  
	    	intent.setType("plain/text");   //分享发送的数据类型   
	    	// createChooser lets the user pick an email client instead of going straight to a
	    	// default handler.
	    	mContext.startActivity(Intent.createChooser(intent, "请选择邮件客户端"));
			
		}
	}
}
