/*
 * Calculates a case application fee from a typed amount. onCreate parses two lists from assets
 * with Gson. applyFeeList, from CaseApplyFee.json, supplies the picker labels and the selected
 * item, and itemList, from AcceptanceFee.json, is passed along unchanged. Calculation checks
 * et_money, then calls CaseFeeHelper.calculateApplyFee with itemList, the selected applyFeeList
 * item, the parsed amount and a constant false flag, and shows the result in tv_legal. Tapping
 * tv_cost opens the law text, and reset restores the first item, an empty amount and a "0" result.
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
 * R.layout.fragment_application_fee  申请费
 */
public class ApplicationFeeFragment extends Fragment implements View.OnClickListener {

    /**
     * Items that fill the picker; currentValues is taken from this list in onCreate, onChange and
     * setDefalt.
     */
    private ArrayList<AcceptanceFeeItem> applyFeeList;
    /**
     * Labels index-aligned with applyFeeList.
     */
    private String[] mDisplayedValues;// 显示的类型数组名
    /**
     * Selected label; it is shown on btn_type and sent to the picker as "sortID".
     */
    private String value;// 选中类型数组名

    // 选中的实体类
    private AcceptanceFeeItem currentValues;

    private Button btn_type;// 类型
    /**
     * Holds the calculated fee text; on this screen tv_cost serves as the link to the law text.
     */
    private TextView tv_legal;
    private TextView tv_cost;
    private TextView tv_type;
    private EditText et_money;
    private String money;

    /**
     * Items from AcceptanceFee.json. They are only passed to CaseFeeHelper.calculateApplyFee along
     * with the item selected from applyFeeList.
     */
    private ArrayList<AcceptanceFeeItem> itemList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gson mGson = new Gson();
        Type listType = new TypeToken<ArrayList<AcceptanceFeeItem>>() {
        }.getType();
        // Both assets are parsed with the same list type. CaseApplyFee.json must hold at least one
        // item, because index 0 is read below.
        applyFeeList = mGson.fromJson(
                Util_File.getAssetsFileString("CaseApplyFee.json"), listType);
        itemList = mGson.fromJson(
                Util_File.getAssetsFileString("AcceptanceFee.json"), listType);
        // The labels run parallel to applyFeeList, not itemList, and onChange selects from
        // applyFeeList by the same index.
        mDisplayedValues = new String[applyFeeList.size()];
        int size = applyFeeList.size();
        for (int i = 0; i < size; i++) {
            AcceptanceFeeItem item = applyFeeList.get(i);
            // An item with type X and content Y gives the label "X：Y".
            mDisplayedValues[i] = item.type + "：" + item.content;
        }
        value = mDisplayedValues[0];
        currentValues = applyFeeList.get(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_application_fee,
                container, false);

        btn_type = (Button) view.findViewById(R.id.id_calculate_cost_btn_type);
        tv_legal = (TextView) view
                .findViewById(R.id.id_calculate_cost_tv_legal);
        tv_cost = (TextView) view.findViewById(R.id.id_calculate_cost_tv_cost);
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
                // -1 means there is no dot and 0 means a leading dot; such text is not trimmed.
                if (posDot <= 0)
                    return;
                // Trace: for "1.005" posDot is 1 and 5 - 1 - 1 = 3 digits follow, so index 4 is
                // deleted, giving "1.00"; the re-fired watcher then finds two digits and stops.
                if (temp.length() - posDot - 1 > 2) {
                    edt.delete(posDot + 3, posDot + 4);
                }
            }
        });
        tv_type = (TextView) view.findViewById(R.id.id_calculate_cost_tv_type);
        view.findViewById(R.id.id_calculate_cost_btn_calculate)
                .setOnClickListener(this);
        view.findViewById(R.id.id_calculate_cost_btn_reset).setOnClickListener(
                this);
        // tv_cost is made clickable here and is routed to the law-text case in onClick.
        view.findViewById(R.id.id_calculate_cost_tv_cost).setOnClickListener(
                this);
        btn_type.setOnClickListener(this);
        btn_type.setText(value);
        // Starts the result at "0"; setDefalt writes the same text.
        tv_legal.setText(Html.fromHtml(getString(
                R.string.str_calculate_cost_101, "0")));
        // Waits for the first layout so tv_type has a width, then gives btn_type the screen width
        // minus that width and 30 dp. The listener removes itself, so this happens once.
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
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
                        params.width = widths;
                        btn_type.setLayoutParams(params);
                    }
                });
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_calculate_cost_btn_type:
                ShowPickDialog dialog = new ShowPickDialog();
                dialog.setOnChange(new ShowPickDialog.onTypeChange() {

                    @Override
                    public void onChange(String item) {
                        // Maps the picked label to its applyFeeList item by position. If nothing
                        // matches, the previous item stays selected. If labels repeat, the last
                        // match wins.
                        ApplicationFeeFragment.this.value = item;
                        btn_type.setText(value);
                        int size = mDisplayedValues.length;
                        for (int i = 0; i < size; i++) {
                            String label = mDisplayedValues[i];
                            if (label.equals(item)) {
                                currentValues = applyFeeList.get(i);
                            }
                        }
                    }
                });
                // The dialog gets every label and the current one, and reports the choice back
                // through onChange.
                Bundle args = new Bundle();
                args.putStringArray("pick", mDisplayedValues);
                args.putString("sortID", value);
                dialog.setArguments(args);
                dialog.show(getChildFragmentManager(), "cuisinesDialog");
                break;
            case R.id.id_calculate_cost_btn_calculate:
                // Logs an analytics event whose "type" value is a fixed prefix plus the current
                // label before calculating.
                HashMap<String, String> ymHm = new HashMap<String, String>();
                ymHm.put("type",
                        "诉讼费用计算-案件申请费-"
                                + btn_type.getText().toString());
                MobclickAgent.onEvent(getActivity(), "calculate", ymHm);
                attemptCalculate();
                break;
            case R.id.id_calculate_cost_btn_reset:
                setDefalt();

                break;
            case R.id.id_calculate_cost_tv_cost:
                // Opens LawBookDetail with the law name from a string resource as the "name"
                // extra.
                Intent intent = new Intent();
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
     * Returns to the onCreate defaults and clears the amount; this screen has no radio state to
     * reset.
     */
    void setDefalt() {
        value = mDisplayedValues[0];
        currentValues = applyFeeList.get(0);
        btn_type.setText(value);

        et_money.setText("");
        tv_legal.setText(Html.fromHtml(getString(
                R.string.str_calculate_cost_101, "0")));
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

        boolean cancel = false;
        View focusView = null;
        // Only an empty amount or a lone decimal point is rejected. The error stays on the field
        // and the field gets focus.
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
            // The last argument is always false here, whereas on the acceptance fee screen it
            // follows the half button. The result fills the placeholder of the formatted text in
            // tv_legal.
            fee = CaseFeeHelper.calculateApplyFee(itemList, currentValues, Double.parseDouble(money), false);
            tv_legal.setText(Html.fromHtml(getString(
                    R.string.str_calculate_cost_101, fee)));

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics page timing, which onPause ends under the same name.
        MobclickAgent.onPageStart("诉讼费用计算-案件申理费");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("诉讼费用计算-案件申理费");
    }
}
