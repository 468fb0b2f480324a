/*
 * Builds an advanced-search form for laws and regulations: title and content keyword inputs plus a
 * grid of level check boxes headed by an "all" box. Every box toggle goes through onCheckedChanged
 * to doneViewChecked, which keeps "all" and the level boxes in step. When the host calls
 * doneSearch, the inputs are validated, split into keyword lists, packed with the checked levels
 * into a JSON object under "search", and handed to SearchResult as an Intent extra. onResume and
 * onPause report the page start and end to the analytics agent.
 */
package com.weldelix.legalassistant.app.advancesearch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.lantenia.libs.util.Util_G;
import com.weldelix.legalassistant.ConstsAble;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.SearchResult;
import com.weldelix.legalassistant.interfaces.DoneSearchListener;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LawsAndRegulationsFragment extends Fragment implements
        ConstsAble, CheckBox.OnCheckedChangeListener, DoneSearchListener {

    /**
     * These view fields stay null until onCreateView runs, so doneSearch, doDateDefault and
     * doneViewChecked depend on the view having been created first.
     */
    private CheckBox cBtn_all;
    private CheckBox rBtn_lays;
    private CheckBox rBtn_judicial;
    private CheckBox rBtn_regulations;
    private CheckBox rBtn_rules;

    /**
     * Its children are visited by index in doDateDefault and doneViewChecked, and each one is cast
     * to CheckBox.
     */
    private GridLayout gridLayout;

    private EditText et_title;
    private EditText et_content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(
                R.layout.fragment_laws_and_regulations, container, false);

        cBtn_all = (CheckBox) view.findViewById(R.id.id_advanceSearch_rBtn_all);
        // Registering this fragment on every box means that setChecked calls made from code also
        // pass through onCheckedChanged, not just user taps.
        cBtn_all.setOnCheckedChangeListener(this);
        rBtn_lays = (CheckBox) view
                .findViewById(R.id.id_advanceSearch_rBtn_lays);
        rBtn_lays.setOnCheckedChangeListener(this);
        rBtn_judicial = (CheckBox) view
                .findViewById(R.id.id_advanceSearch_rBtn_judicial);
        rBtn_judicial.setOnCheckedChangeListener(this);
        rBtn_regulations = (CheckBox) view
                .findViewById(R.id.id_advanceSearch_rBtn_regulations);
        rBtn_regulations.setOnCheckedChangeListener(this);
        rBtn_rules = (CheckBox) view
                .findViewById(R.id.id_advanceSearch_rBtn_rules);
        rBtn_rules.setOnCheckedChangeListener(this);

        gridLayout = (GridLayout) view
                .findViewById(R.id.id_advanceSearch_grid_content);

        et_title = (EditText) view
                .findViewById(R.id.id_advanceSearch_et_title);
        et_content = (EditText) view
                .findViewById(R.id.id_advanceSearch_et_content);

        // This label's width is subtracted below, so the inputs take up whatever width the label
        // leaves free.
        final View textView = view.findViewById(R.id.id_tv_default01);

        // Once laid out, stretch both inputs to fill the width beside the label
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener is removed first so the resize runs only once; otherwise it would
                // run again on each later layout pass, including the pass requested by its own
                // setLayoutParams calls.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // For example, a 1080 px view, a 200 px label and a 30 px margin leave 850 px for
                // each input.
                int viewWidth = view.getWidth() - textView.getWidth()
                        - Util_G.dip2px(10.0F);
                ViewGroup.LayoutParams params = et_title.getLayoutParams();
                params.width = viewWidth;
                et_title.setLayoutParams(params);

                params = et_content.getLayoutParams();
                params.width = viewWidth;
                et_content.setLayoutParams(params);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Defaults are applied only on first creation; after a restore the boxes keep their saved
        // states.
        if (savedInstanceState == null)
            doDateDefault();
    }

    public void doDateDefault() {
        // With four level boxes as children 1 to 4, this checks 1 and 2 and unchecks 3 and 4. Each
        // change fires doneViewChecked(false, false), which recounts and leaves "all" unchecked.
        int grid_size = gridLayout.getChildCount();

        // Child 0 is the "all" box; check only the first two levels by default
        for (int i = 1; i < grid_size; i++) {
            CheckBox view = (CheckBox) gridLayout.getChildAt(i);
            view.setChecked(i == 1 || i == 2);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.id_advanceSearch_rBtn_all:
                // Only for "all" is the second argument used; the level boxes pass false, which
                // doneViewChecked ignores in counting mode.
                doneViewChecked(true, buttonView.isChecked());
                break;
            case R.id.id_advanceSearch_rBtn_lays:
                doneViewChecked(false, false);
                break;
            case R.id.id_advanceSearch_rBtn_judicial:
                doneViewChecked(false, false);
                break;
            case R.id.id_advanceSearch_rBtn_regulations:
                doneViewChecked(false, false);
                break;
            case R.id.id_advanceSearch_rBtn_rules:
                doneViewChecked(false, false);
                break;

            default:
                break;
        }
    }

    /**
     * With allToggled true, "all" was toggled, so allChecked, its state, is copied to every level
     * box. With allToggled false, the level boxes are counted to sync "all". This assumes grid
     * child 0 is "all" and every child is a CheckBox.
     */
    void doneViewChecked(boolean allToggled, boolean allChecked) {
        int grid_size = gridLayout.getChildCount();
        int checkedSize = 0;
        for (int i = 1; i < grid_size; i++) {
            CheckBox view = (CheckBox) gridLayout.getChildAt(i);
            if (allToggled) {
                if (allChecked) {
                    // Each setChecked here fires onCheckedChanged for that box and re-enters with
                    // allToggled false. Once every box is checked, "all" is already checked, so
                    // no further event fires.
                    view.setChecked(true);
                } else {
                    view.setChecked(false);
                }
            } else {
                // The count is taken only in counting mode; in copy mode checkedSize stays 0 and
                // is never read.
                checkedSize += view.isChecked() ? 1 : 0;
            }
        }
        if (!allToggled) {
            // grid_size - 1 is the number of level boxes, since child 0 is left out. For example,
            // with 5 children and 4 checked, "all" is checked; if "all" was already checked,
            // nothing changes and no event fires.
            if (checkedSize == grid_size - 1) {
                CheckBox view = (CheckBox) gridLayout.getChildAt(0);
                view.setChecked(true);
            } else {
                // Uncheck "all" without clearing the other boxes
                CheckBox view = (CheckBox) gridLayout.getChildAt(0);
                // Detaching the listener stops onCheckedChanged from calling doneViewChecked(true,
                // false), which would uncheck every level box.
                view.setOnCheckedChangeListener(null);
                view.setChecked(false);
                view.setOnCheckedChangeListener(this);
            }
        }
    }

    @Override
    public void doneSearch() {
        // The trimmed copies serve only the emptiness check; attemptSubmit reads the text again
        // from the inputs.
        String title = et_title.getText().toString().trim();
        String content = et_content.getText().toString().trim();

        et_title.setError(null);
        boolean cancel = false;
        View focusView = null;
        // Only when both fields are empty does the title get focus; the level check below shows
        // its message and returns at once without moving focus.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            focusView = et_title;
            Toast.makeText(getActivity(), "请输入关键词", Toast.LENGTH_SHORT).show();
            cancel = true;
        } else if(!checkLevels()){
        	// This is reached only when at least one keyword is present but no box, including
        	// "all", is checked.
        	Util_G.DisplayToast(R.string.str_advance_search_27,Toast.LENGTH_SHORT);
        	return;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            attemptSubmit();
        }
    }

    private void attemptSubmit() {
        String title = et_title.getText().toString();
        String[] titles;
        // The ASCII semicolon takes priority, so "a;b；c" splits into "a" and "b；c". Text with
        // neither semicolon splits on single spaces, so "tax law" becomes "tax" and "law".
        if (title.contains(";") || title.contains("；")) {
            if (title.contains(";"))
                titles = title.split(";");
            else
                titles = title.split("；");
        } else {
            titles = title.split(" ");
        }

        String content = et_content.getText().toString();
        String[] contents;
        if (content.contains(";") || content.contains("；")) {
            if (content.contains(";"))
                contents = content.split(";");
            else
                contents = content.split("；");
        } else {
            contents = content.split(" ");
        }

        Intent mIntent = new Intent();
        try {
            JSONObject jsonParams = new JSONObject();
            JSONObject jsonParams_search = new JSONObject();
            JSONArray jsonArray;

            // A field whose raw text is empty leaves its key out of the search object entirely.
            if (!TextUtils.isEmpty(title)) {
                jsonArray = new JSONArray();
                for (String titleStr : titles) {
                    jsonArray.put(titleStr);
                }
                jsonParams_search.put("name", jsonArray);
            }
            if (!TextUtils.isEmpty(content)) {
                jsonArray = new JSONArray();
                for (String contStr : contents) {
                    jsonArray.put(contStr);
                }
                jsonParams_search.put("content", jsonArray);
            }

            // getLevels returns an empty array when "all" is checked, so in that case "level" is
            // omitted and no level filter is sent. The put below calls getLevels again and builds
            // an equal array.
            jsonArray = getLevels();

            if (jsonArray.length() > 0) {
                jsonParams_search.put("level", getLevels());
            }
            jsonParams.put("search", jsonParams_search);

            // The extras are set only if the JSON is built without error; on JSONException
            // SearchResult is still started, but without them.
            mIntent.putExtra("jsonParams", jsonParams.toString());
            mIntent.putExtra("SearchType", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIntent.setClass(getActivity(), SearchResult.class);
        startActivity(mIntent);
    }
    
    /**
     * Returns true when any one box, "all" included, is checked; doneSearch uses it to block a
     * search with no levels.
     */
    boolean checkLevels(){
    	return (cBtn_all.isChecked() || rBtn_lays.isChecked() || rBtn_judicial.isChecked() || 
        		rBtn_regulations.isChecked() || rBtn_rules.isChecked());
    }

    /**
     * Level values are the boxes' visible labels, in a fixed order. For example, with only the
     * first and last level boxes checked, the array holds those two labels.
     */
    private JSONArray getLevels() {
        JSONArray jsonArray = new JSONArray();
        String lays = rBtn_lays.getText().toString();
        String judicial = rBtn_judicial.getText().toString();
        String regulations = rBtn_regulations.getText().toString();
        String rules = rBtn_rules.getText().toString();
        if (!cBtn_all.isChecked()) {
            if (rBtn_lays.isChecked()) {
                jsonArray.put(lays);
            }
            if (rBtn_judicial.isChecked()) {
                jsonArray.put(judicial);
            }
            if (rBtn_regulations.isChecked()) {
                jsonArray.put(regulations);
            }
            if (rBtn_rules.isChecked()) {
                jsonArray.put(rules);
            }
        }
        return jsonArray;
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so the analytics agent
		// pairs the start and end of the visit.
		MobclickAgent.onPageStart("高级搜索-法律法规");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("高级搜索-法律法规");
	}
}
