/*
 * Calculates a case acceptance fee from an amount the user types. onCreate parses the fee items
 * from the AcceptanceFee.json asset with Gson and builds one "type：content" label per item.
 * Picking a label in the dialog selects the item at the same index into currentValues. The
 * calculate button and a change of the radio group both read et_money and pass the item list, the
 * selected item, the parsed amount and an appeal flag (true when the half button is checked) to
 * CaseFeeHelper.calculateAcceptanceFee, then show the returned string in tv_cost. Reset restores
 * the first item, an empty amount and the "all" choice.
 */
package com.weldelix.legalassistant.app.calculatecost;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantenia.libs.util.Util_File;
import com.lantenia.libs.util.Util_G;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.UIApplication;
import com.weldelix.legalassistant.app.LawBookDetail;
import com.weldelix.legalassistant.modles.AcceptanceFeeItem;
import com.weldelix.legalassistant.util.CaseFeeHelper;
import com.weldelix.legalassistant.widget.ShowPickDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 案件受理费
 * <p/>
 * R.layout.fragment_acceptance_fee
 */
public class AcceptanceFeeFragment extends Fragment implements
        View.OnClickListener {

    /**
     * Labels for the picker, index-aligned with itemList, so a label's position gives its item.
     */
    private String[] mDisplayedValues;// 显示的类型数组名
    /**
     * Label of the selected item; it is shown on btn_type and passed to the picker under "sortID".
     */
    private String value;// 选中类型数组名
    private AcceptanceFeeItem currentValues;// 选中的实体类

    private Button btn_type;// 类型
    private Button btn_legal;
    private TextView tv_cost;
    private TextView tv_type;
    private EditText et_money;
    /**
     * Amount text as read at the last calculation or radio change.
     */
    private String money;
    private RadioGroup groupRadio_all;
    private RadioButton rb_half, rb_all;

    /**
     * Fee items parsed from the asset; the whole list goes to CaseFeeHelper on every calculation.
     */
    private ArrayList<AcceptanceFeeItem> itemList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gson mGson = new Gson();
        Type listType = new TypeToken<ArrayList<AcceptanceFeeItem>>() {
        }.getType();
        // The asset must hold at least one item, because index 0 is read below for the default
        // selection.
        itemList = mGson.fromJson(
                Util_File.getAssetsFileString("AcceptanceFee.json"), listType);
        mDisplayedValues = new String[itemList.size()];
        int size = itemList.size();
        for (int i = 0; i < size; i++) {
            AcceptanceFeeItem item = itemList.get(i);
            // An item with type X and content Y gives the label "X：Y", joined by a full-width
            // colon.
            mDisplayedValues[i] = item.type.toString() + "：" + item.content;
        }
        // Defaults to the first item; setDefalt repeats these two assignments on reset.
        value = mDisplayedValues[0];
        currentValues = itemList.get(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_acceptance_fee,
                container, false);

        btn_type = (Button) view.findViewById(R.id.id_calculate_cost_btn_type);
        btn_legal = (Button) view
                .findViewById(R.id.id_calculate_cost_btn_legal);
        tv_cost = (TextView) view.findViewById(R.id.id_calculate_cost_tv_cost);
        tv_type = (TextView) view.findViewById(R.id.id_calculate_cost_tv_type);
        et_money = (EditText) view
                .findViewById(R.id.id_calculate_cost_et_money);
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                String temp = edt.toString();

                // Keep at most two digits after the decimal point
                int posDot = temp.indexOf(".");
                // A result of -1 means there is no dot and 0 means the dot is the first character;
                // in both cases the text is left as typed.
                if (posDot <= 0)
                    return;
                // Trace: for "12.345" posDot is 2 and 6 - 2 - 1 = 3 digits follow, so the
                // character at index 5 is deleted, giving "12.34". The delete fires this watcher
                // again, which then finds two digits and stops.
                if (temp.length() - posDot - 1 > 2) {
                    edt.delete(posDot + 3, posDot + 4);
                }
            }
        });
        groupRadio_all = (RadioGroup) view
                .findViewById(R.id.id_calculate_cost_groupRadio_all);
        groupRadio_all
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Recomputes on a toggle only when an amount is present; an empty field or
                        // a lone dot leaves tv_cost as it was, using the same test as
                        // attemptCalculate.
                        money = et_money.getText().toString();
                        String fee = "";
                        if (!TextUtils.isEmpty(money) && !".".equals(money)) {
                            boolean appeal = false;
                            // The half button marks an appeal for CaseFeeHelper; any other checked
                            // id counts as no appeal.
                            if (groupRadio_all.getCheckedRadioButtonId() == R.id.id_calculate_cost_rBtn_half) {
                                appeal = true;
                            }
                            fee = CaseFeeHelper.calculateAcceptanceFee(itemList, currentValues, Double.parseDouble(money), appeal);
                            tv_cost.setText(Html.fromHtml(getString(
                                    R.string.str_calculate_cost_10, fee)));
                        }
                    }
                });
        view.findViewById(R.id.id_calculate_cost_btn_calculate)
                .setOnClickListener(this);
        view.findViewById(R.id.id_calculate_cost_btn_reset).setOnClickListener(
                this);
        view.findViewById(R.id.id_calculate_cost_btn_legal).setOnClickListener(
                this);
        btn_type.setOnClickListener(this);
        btn_legal.setOnClickListener(this);

        btn_type.setText(value);
        // This runs after the listener is attached, but et_money is still empty here, so the
        // listener computes nothing and tv_cost keeps the "0" set next.
        groupRadio_all.check(R.id.id_calculate_cost_rBtn_all);
        tv_cost.setText(Html.fromHtml(getString(R.string.str_calculate_cost_10,
                "0")));

        // Sizing needs tv_type's measured width, which is known only after layout, so this waits
        // for the first global layout pass.
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removed at once so the width is set a single time, not on every later
                        // layout pass.
                        view.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);

                        // Let the type button fill the rest of the row
                        int widths = UIApplication.getInstance()
                                .getScreenWidth()
                                - tv_type.getWidth()
                                - Util_G.dip2px(20)
                                - Util_G.dip2px(10);
                        ViewGroup.LayoutParams params = btn_type
                                .getLayoutParams();
                        // Example: with a 1080 px screen, a 200 px label and 30 dp at density 3
                        // (90 px), the button gets 1080 - 200 - 90 = 790 px.
                        params.width = widths;
                        btn_type.setLayoutParams(params);
                    }
                });
        rb_half = (RadioButton) view
                .findViewById(R.id.id_calculate_cost_rBtn_half);
        rb_all = (RadioButton) view.findViewById(R.id.id_calculate_cost_rBtn_all);
        // The two radio buttons recolour on click, the chosen one white and the other gray.
        rb_half.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rb_half.setTextColor(getResources().getColor(R.color.nor_white_1));
                rb_all.setTextColor(getResources().getColor(R.color.nor_gray_1));
            }
        });
        rb_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rb_half.setTextColor(getResources().getColor(R.color.nor_gray_1));
                rb_all.setTextColor(getResources().getColor(R.color.nor_white_1));
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_calculate_cost_btn_type:

                // The picker gets every label under "pick" and the current label under "sortID";
                // its callback stores the chosen label and looks up its item.
                ShowPickDialog dialog = new ShowPickDialog();
                dialog.setOnChange(new ShowPickDialog.onTypeChange() {

                    @Override
                    public void onChange(String item) {
                        AcceptanceFeeFragment.this.value = item;
                        btn_type.setText(value);
                        int size = mDisplayedValues.length;
                        // Index search over the parallel labels. An unmatched label keeps the
                        // previous item, and if labels repeat the last match wins.
                        for (int i = 0; i < size; i++) {
                            String label = mDisplayedValues[i];
                            if (label.equals(item)) {
                                currentValues = itemList.get(i);
                            }
                        }
                    }
                });
                Bundle args = new Bundle();
                args.putStringArray("pick", mDisplayedValues);
                args.putString("sortID", value);
                dialog.setArguments(args);
                dialog.show(getChildFragmentManager(), "cuisinesDialog");
                break;
            case R.id.id_calculate_cost_btn_calculate:
                // Logs an analytics event whose "type" value is a fixed prefix plus the current
                // label, then runs the calculation.
                HashMap<String, String> ymHm = new HashMap<String, String>();
                ymHm.put("type",
                        "诉讼费用计算-案件受理费-"
                                + btn_type.getText().toString());
                MobclickAgent.onEvent(getActivity(), "calculate", ymHm);
                attemptCalculate();
                break;
            case R.id.id_calculate_cost_btn_reset:
                setDefalt();

                break;
            case R.id.id_calculate_cost_btn_legal:
                Intent intent = new Intent();
                // Opens LawBookDetail, naming the text to show through the "name" extra.
                intent.setClass(getActivity(), LawBookDetail.class);
                intent.putExtra("name",
                        getString(R.string.str_calculate_cost_14));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Restores the state that onCreate and onCreateView set up. et_money is cleared before the
     * group is checked, so if check fires the radio listener, that listener sees an empty amount
     * and leaves the "0" result alone. The colours are set by hand because check does not run the
     * buttons' click listeners.
     */
    void setDefalt() {
        value = mDisplayedValues[0];
        currentValues = itemList.get(0);
        btn_type.setText(value);

        et_money.setText("");
        groupRadio_all.check(R.id.id_calculate_cost_rBtn_all);
        rb_half.setTextColor(getResources().getColor(R.color.nor_gray_1));
        rb_all.setTextColor(getResources().getColor(R.color.nor_white_1));
        tv_cost.setText(Html.fromHtml(getString(R.string.str_calculate_cost_10,
                "0")));
    }

    /**
     * Calculates the fee for the entered amount. If the amount is missing,
     * the error is shown and no calculation is made.
     */
    public void attemptCalculate() {
        // Reset errors.
        et_money.setError(null);

        // Store values at the time of the calculate attempt.

        money = et_money.getText().toString();

        // Only an empty amount or a lone decimal point is rejected. The error stays on the field
        // and the field gets focus.
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(money) || ".".equals(money)) {
            et_money.setError(getString(R.string.str_calculate_cost_09));
            focusView = et_money;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't calculate and focus the form
            // field with the error.
            focusView.requestFocus();
        } else {
            String fee = "";
            boolean appeal = false;
            // Same appeal rule as the radio listener: only the half button sets it.
            if (groupRadio_all.getCheckedRadioButtonId() == R.id.id_calculate_cost_rBtn_half) {
                appeal = true;
            }
            // Only an amount that passed the check above reaches parseDouble; the returned fee
            // string fills the placeholder in the formatted result text.
            fee = CaseFeeHelper.calculateAcceptanceFee(itemList, currentValues, Double.parseDouble(money), appeal);
            tv_cost.setText(Html.fromHtml(getString(
                    R.string.str_calculate_cost_10, fee)));

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd under the same name in onPause so the analytics library can time
        // this page.
        MobclickAgent.onPageStart("诉讼费用计算-案件受理费");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("诉讼费用计算-案件受理费");
    }
}
