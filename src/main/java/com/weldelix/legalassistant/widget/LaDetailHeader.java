/*
 * Wraps a title and a content text view, inflated from one layout into this LinearLayout, behind
 * two text setters. Both constructors do the same inflation and lookup, so the setters work
 * whether the header is created in code or from XML.
 */
package com.weldelix.legalassistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldelix.legalassistant.R;

public class LaDetailHeader extends LinearLayout {

	public LaDetailHeader(Context context) {
		super(context);
		
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's views directly under this LinearLayout.
        inflater.inflate(R.layout.activity_law_article_detail_at, this);
		
        mTvCont = (TextView) findViewById(R.id.tv_content);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
	}
	
	
	public LaDetailHeader(Context context, AttributeSet attrs){
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_law_article_detail_at, this);
		
        mTvCont = (TextView) findViewById(R.id.tv_content);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
	}
	
	/**
	 * Assigned in both constructors right after inflation and used by the setters.
	 */
	private TextView mTvCont;
	private TextView mTvTitle;
	
	public void setTvCont(String content){
		mTvCont.setText(content);
	}
	
	public void setTvTitle(String title){
		mTvTitle.setText(title);
	}

}
