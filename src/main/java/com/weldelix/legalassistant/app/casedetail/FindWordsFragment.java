/*
 * Runs an in-page word search as a dialog pinned full-width to the top of the screen, using the
 * search methods of the host CaseDetail activity. Pressing either arrow with new text starts a
 * search. Pressing again with the same text steps forward or back through the matches. Dismissing
 * the dialog hides the keyboard and tells the activity to reset its search.
 */
package com.weldelix.legalassistant.app.casedetail;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lantenia.libs.util.LogUtils;
import com.lantenia.libs.util.Util_G;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.CaseDetail;

public class FindWordsFragment extends DialogFragment implements View.OnClickListener {
    /**
     * The last text passed to caseDetail.search. It is null until the first search, so the first
     * press always starts a new search.
     */
    private String tempWords;
    private EditText et_words;
    public TextView tv_title;
    CaseDetail caseDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.ThemeTopDialog, R.style.ThemeTopDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_words, container, false);
        tv_title = (TextView) view.findViewById(R.id.id_tv_default01);
        et_words = (EditText) view.findViewById(R.id.id_find_words_et_content);
        view.findViewById(R.id.id_find_words_iv_next).setOnClickListener(this);
        view.findViewById(R.id.id_find_words_iv_per).setOnClickListener(this);
        getDialog().getWindow().setGravity(Gravity.TOP | Gravity.LEFT | Gravity.RIGHT);
        WindowManager.LayoutParams param = getDialog().getWindow().getAttributes();
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(param);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onAttach(Activity activity) {
        // Assigned before super.onAttach. The cast throws if the host is not a CaseDetail.
        caseDetail = (CaseDetail) activity;
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called here because et_words is assigned in onCreateView, which runs earlier in the
        // lifecycle.
        Util_G.showSoftInput(getActivity(), et_words);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Util_G.hideSoftInput(getActivity(), et_words);

        caseDetail.reset();
    }

    @Override
    public void onClick(View v) {

        String words = et_words.getText().toString();

        et_words.setError(null);

        if (!TextUtils.isEmpty(words)) {

            // Example: typing "court" and pressing next starts a search, and pressing next again
            // calls findNext. Editing the text to "courts" makes the next press search anew.
            if (!words.equals(tempWords)) {
                LogUtils.LOG_D("javascript:search-->>" + tempWords);
                tempWords = words;
                caseDetail.search(tempWords);
            } else {
                // Only two views have this listener, so any click that is not on the next arrow
                // comes from the previous arrow and steps backward.
                if (v.getId() == R.id.id_find_words_iv_next) {
                    caseDetail.findNext();
                } else
                    caseDetail.findLast();
            }


            Util_G.hideSoftInput(getActivity(), et_words);

        } else {
            // Empty text shows an error and refocuses the field; nothing is sent to the activity.
            et_words.setError(getString(R.string.str_caseDetail_09));
            et_words.requestFocus();
        }
    }


}
