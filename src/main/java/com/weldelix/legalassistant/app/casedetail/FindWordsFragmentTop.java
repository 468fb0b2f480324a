/*
 * Embedded, non-dialog form of the top search bar, which the CaseDetail activity shows and hides
 * under the tag "FindWordsFragment_top". Typing runs the search live through afterTextChanged,
 * which reuses onClick, and the arrows step through the matches of unchanged text. Tapping outside
 * the bar hides the fragment with a slide animation and resets the activity's search.
 * onHiddenChanged clears the text and the last searched word on every show or hide, so each visit
 * starts fresh.
 */
package com.weldelix.legalassistant.app.casedetail;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantenia.libs.util.LogUtils;
import com.lantenia.libs.util.Util_G;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.CaseDetail;
import com.weldelix.legalassistant.util.StringUtils;

public class FindWordsFragmentTop extends Fragment implements View.OnClickListener {
    /**
     * The last text passed to caseDetail.search. onHiddenChanged resets it to null, so the first
     * input after a show or hide always starts a fresh search.
     */
    private String tempWords;
    private EditText et_words;
    public TextView tv_title;
    private CaseDetail caseDetail;


    private ImageView iv_next;
    private ImageView iv_per;

    /**
     * Match-count label. It is visible only while the field holds non-blank text, and it is
     * emptied when the text becomes blank.
     */
    public TextView tv_num;

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onAttach(Activity activity) {
        caseDetail = (CaseDetail) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_words, container, false);
        tv_title = (TextView) view.findViewById(R.id.id_tv_default01);
        et_words = (EditText) view.findViewById(R.id.id_find_words_et_content);
        iv_next = (ImageView) view.findViewById(R.id.id_find_words_iv_next);
        iv_per = (ImageView) view.findViewById(R.id.id_find_words_iv_per);

        tv_num = (TextView) view.findViewById(R.id.id_tv_index);


        //点击外边缘的的时候隐藏
        view.setOnClickListener(new View.OnClickListener() {

            // The root view receives taps that fall outside the inner container. The fragment is
            // looked up by tag, so it must have been added as "FindWordsFragment_top" for the hide
            // to find it.
            @Override
            public void onClick(View v) {

                //点击退出的时候要取消匹配文字高亮
                Fragment ft = caseDetail.getSupportFragmentManager()
                        .findFragmentByTag("FindWordsFragment_top");
                FragmentTransaction fragmentTransaction = caseDetail
                        .getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(
                        R.anim.translate_up_in,
                        R.anim.translate_up_out);
                fragmentTransaction.hide(ft);
                fragmentTransaction.commit();
                Util_G.hideSoftInput(getActivity(), et_words);
                caseDetail.reset();
            }
        });


        iv_next.setOnClickListener(this);
        iv_per.setOnClickListener(this);

        tv_title.setText(R.string.str_caseDetail_07);
        // Clearing the text also runs afterTextChanged, which hides and empties tv_num.
        et_words.setText(null);

        // 标题栏点了之后不退出,事件到这里就不往下传了
        view.findViewById(R.id.id_layout_fragment_container2)
                .setOnClickListener(new View.OnClickListener() {

                    // This empty listener consumes taps on the container, so they never reach the
                    // root view's hide handler.
                    @Override
                    public void onClick(View v) {

                    }
                });

        // 文字变化->搜索
        et_words.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {


                // The blank check trims the text, but onClick reads it untrimmed, so "court " and
                // "court" count as different searches.
                String str = s.toString().trim();
                if (!StringUtils.isBlank(str) && caseDetail != null) {
                    tv_num.setVisibility(View.VISIBLE);
                    // This reuses the next-button path, but keeps the keyboard up. Each edit changes
                    // the text, so every keystroke starts a new search rather than stepping.
                    onClick(et_words);

                } else {
                    tv_num.setVisibility(View.INVISIBLE);
                    tv_num.setText("");
                }


            }
        });
        return view;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        String words = et_words.getText().toString();

        et_words.setError(null);

        if (!TextUtils.isEmpty(words)) {

            if (!words.equals(tempWords)) {
                LogUtils.LOG_D("javascript:search-->>" + tempWords);
                tempWords = words;
                caseDetail.search(tempWords);
            } else {
                // This branch covers the next arrow and also et_words from the text watcher.
                // Watcher calls normally carry changed text, though, so they take the search
                // branch above instead.
                if (v.getId() != R.id.id_find_words_iv_per) {
                    caseDetail.findNext();
                } else
                    caseDetail.findLast();
            }


            // Keeps the keyboard open while the user types; only the arrow taps hide it.
            if (v != et_words) {
                Util_G.hideSoftInput(getActivity(), et_words);
            }

        } else {
            et_words.setError(getString(R.string.str_caseDetail_09));
            et_words.requestFocus();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // iv_next is null until onCreateView has run, so a hide or show that arrives earlier skips
        // the reset.
        if (iv_next != null) {
            // Forgetting the last word makes the next input start a new search instead of stepping
            // through old matches.
            tempWords = null;
            iv_next.setOnClickListener(this);
            iv_per.setOnClickListener(this);
            tv_title.setText(R.string.str_caseDetail_07);
            // Runs afterTextChanged with empty text, which hides tv_num.
            et_words.setText(null);

            // Only a show requests focus and the keyboard; a hide leaves them as they are.
            if (!hidden) {
                et_words.requestFocus();
                Util_G.showSoftInput(getActivity(), et_words);
            }

            // The activity's search is reset on both a hide and a show.
            caseDetail.reset();
        }

        et_words.setError(null);
    }
}
