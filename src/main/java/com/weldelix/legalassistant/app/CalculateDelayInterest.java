/*
 * A loan delay-interest calculator screen: the user enters a principal, an ordinary interest
 * period with a rate type and rate, a delay period and a list of repayments, and gets back the
 * paid amount, remaining principal, ordinary interest, delay interest and remaining total. Every
 * button goes through the one onClick dispatcher, which opens date or choice dialogs and updates
 * shared fields. Each period is kept twice, as a Calendar for the calculation and as a Joda
 * DateTime for the pickers and labels, and both must change together. The calculate branch checks
 * the inputs, passes them to DelayInterestHelper.calculate, then fills the result labels and
 * detail rows from what the helper returns.
 */
package com.weldelix.legalassistant.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qzone.QZone;

import com.lantenia.libs.util.LogUtils;
import com.lantenia.libs.util.Util_G;
import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.ConstsAble;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.modles.RepaymentItem;
import com.weldelix.legalassistant.util.DelayInterestHelper;
import com.weldelix.legalassistant.util.StringUtils;
import com.weldelix.legalassistant.view.AddRepaymentView;
import com.weldelix.legalassistant.widget.CheckAlterDialog;
import com.weldelix.legalassistant.widget.PaymentDetailDialog;
import com.weldelix.legalassistant.widget.ShowPickDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

import org.joda.time.DateTime;

/**
 * 延迟利息计算
 */
public class CalculateDelayInterest extends BaseActivity implements
		android.view.View.OnClickListener {
	/**
	 * Holds the repayment rows the user adds; the whole view is handed to
	 * DelayInterestHelper.calculate, and the add-repayment button checks its items before adding
	 * another.
	 */
	AddRepaymentView addRepaymentView;


	// View
	private TextView tv_title,tv_leftPrincipal,tv_delayInterest,tv_normalInterest,tv_interest_alreadyReturn;
	private ImageView iv_normalInterest,iv_interestDelay;
	private TextView tv_leftTotalPrincipal/*剩余本金*/,tv_interest_return,/*已还利息*/tv_total_return/*已还金额*/;
	private Button btn_date_from, btn_date_to, btn_interestType, btn_interestMultiple/*利息乘数*/,
			btn_detail, btn_delayDate_from, btn_delayDate_to;
	private EditText et_money, et_interestValue;
	private View view_container1, view_container2, view_noDetail, view_totalContaner;
	private LinearLayout view_contaner;// 利息,依次显示利息
	/**
	 * Only one date dialog is kept at a time; each date button checks it first so a second dialog
	 * cannot open over one already showing.
	 */
	private DatePickerDialog datePicker;
	ScrollView mScrollView;
	TextView mTvSource;

	// Time
	private DateTime mDateFrom, mDateTo, mMinDate, mDateDelayFrom, mDateDelayTo;

	
	private final DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private int levelnterest = 0;// 定期利率下标

	String[] array_interestType, array_interestMultiple;
	String interestTypeValue, interestMultipleValue;

	/**
	 * 标准输出日期格式
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd";// 日期格式
	
	public static SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
	/**
	 * These Calendars are what calculate receives. They are created at the current time and
	 * initDate then sets only year, month and day, so the time of day stays whatever it was at
	 * creation.
	 */
	private Calendar mCalFromDay = Calendar.getInstance(), mCalToDay = Calendar
			.getInstance(), mCalDelayFromDay = Calendar.getInstance(),
			mCalDelayToDay = Calendar.getInstance();// 开始结束日期
	/**
	 * The two flags follow the period switches; when a flag is false, calculate gets null
	 * Calendars for that period, and if both are false the calculation is refused.
	 */
	private boolean isCalDelayInt = true;// 是否计算延迟利息
	private boolean isCalNorInt = true;// 是否计算正常利息
	/**
	 * Index into array_interestType; indexes 0 to 2 need a rate typed into et_interestValue, while
	 * higher indexes hide that field and pass a rate of 0.
	 */
	private int mRateType = 0;// 利率类型
	/**
	 * Divisor sent with the entered rate: 100 for "%" and 1000 for "‰".
	 */
	private int mRatePercent = 100;// 利率百分比
	private final String FILE_NAME = "ic_launcher1.png"; // 分享用图片

	DelayInterestHelper mDelayInterestHelper;
	
	/**
	 * The arrays are filled before initView because initView calls doDateDefault, which reads the
	 * first entry of each array.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculate_delay_interest);
		array_interestType = getResources().getStringArray(
				R.array.array_interestType);
		// Fixed two-entry list for the rate unit picker; the listener for that picker maps "%" to
		// 100 and any other entry to 1000.
		array_interestMultiple = new String[] { "%", "‰" };
		mDelayInterestHelper = new DelayInterestHelper();
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		// The inflater has to be set here because addInterestItemView uses it for every detail
		// row.
		mLayoutInflater = LayoutInflater.from(instance);
		addRepaymentView = (AddRepaymentView)findViewById(R.id.id_calculateDelayInterest_addRepaymentView);
		// The repayment view needs the fragment manager before it can show its own dialogs, so
		// this is set right after the view is found.
		addRepaymentView.setFragmentManager(getSupportFragmentManager()); 
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		btn_date_from = (Button) findViewById(R.id.id_calculateDelayInterest_btn_date_from);
		btn_date_to = (Button) findViewById(R.id.id_calculateDelayInterest_btn_date_to);
		btn_detail = (Button) findViewById(R.id.id_calculate_interest_btn_detail);
		btn_interestType = (Button) findViewById(R.id.id_calculateDelayInterest_btn_interestType);
		iv_normalInterest = (ImageView) findViewById(R.id.id_calculateDelayInterest_iv_normal_interest);
		iv_interestDelay = (ImageView) findViewById(R.id.id_calculateDelayInterest_iv_interestDelay);
		et_interestValue = (EditText) findViewById(R.id.id_calculateDelayInterest_btn_interestValue);
		btn_delayDate_from = (Button) findViewById(R.id.id_calculateDelayInterest_btn_delayDate_from);
		btn_delayDate_to = (Button) findViewById(R.id.id_calculateDelayInterest_btn_delayDate_to);
		btn_interestMultiple = (Button) findViewById(R.id.id_calculateDelayInterest_btn_interestMultiple);
		btn_interestMultiple.setOnClickListener(this);
		btn_delayDate_from.setOnClickListener(this);
		btn_delayDate_to.setOnClickListener(this);
		btn_detail.setOnClickListener(this);
		tv_interest_alreadyReturn = (TextView) findViewById(R.id.id_calculateDelayInterest_tv_interest_alreadyReturn);
		tv_leftPrincipal = (TextView) findViewById(R.id.id_calculateDelayInterest_tv_leftPrincipal);
		tv_normalInterest = (TextView) findViewById(R.id.id_calculateDelayInterest_tv_normalInterest);
		tv_delayInterest = (TextView) findViewById(R.id.id_calculateDelayInterest_tv_delayInterest);
		tv_leftTotalPrincipal = (TextView) findViewById(R.id.id_calculateDelayInterest_tv_leftTotalPrincipal);
		et_money = (EditText) findViewById(R.id.id_calculateDelayInterest_et_money);
		// Limits the amount to two decimal places by deleting the third digit after the dot as it
		// is typed.
		et_money.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable edt) {
				String temp = edt.toString();
				
				// With "12.345", posDot is 2 and 6 - 2 - 1 = 3 digits follow it, so delete(5, 6)
				// removes the last "5" and leaves "12.34".
				int posDot = temp.indexOf(".");
				// A missing dot (-1) or a leading dot (0) ends the check, so a value like ".123"
				// is not trimmed.
				if(posDot <= 0) return;
				// Only one character is removed per call; the delete fires this watcher again, so
				// a pasted longer fraction is cut one digit at a time until two remain.
				if(temp.length()-posDot-1>2){
					edt.delete(posDot+3, posDot+4);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
		});

		mTvSource = (TextView) findViewById(R.id.tv_source);
		tv_title = (TextView) findViewById(R.id.id_layout_title_bar_tv_title);
		tv_title.setText(getTitle());
		view_contaner = (LinearLayout) findViewById(R.id.id_layout_fragment_container2);
		view_totalContaner = findViewById(R.id.id_layout_fragment_container3);
		view_noDetail = findViewById(R.id.id_calculate_interest_tv_no_detail);
		view_container1 = findViewById(R.id.id_layout_fragment_container1);
		view_container2 = findViewById(R.id.id_layout_fragment_container6);
		mTvSource.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CalculateDelayInterest.this,
						CaseDetail.class);
				// Opens CaseDetail with a fixed id extra, so the source link always shows the same
				// case.
				intent.putExtra("id", "292474");
				startActivity(intent);
			}
		});

		// Lower limit applied to all four date pickers through setMinDate.
		mMinDate = new DateTime(1989, 2, 1, 0, 0, 0, 0);
		doDateDefault();
		initDate();
	}

	public void doDateDefault() {
		// Only the result texts and the two pickers' labels, with the rate type and unit they show,
		// are reset here. No dates are changed.
		tv_interest_alreadyReturn.setText(Html.fromHtml(getString(R.string.str_calculate_interest_24, "0.00")));
		tv_leftPrincipal.setText(Html.fromHtml(getString(R.string.str_calculate_interest_24, "0.00")));
		tv_delayInterest.setText(Html.fromHtml(getString(R.string.str_calculate_interest_24, "0.00")));
		tv_normalInterest.setText(Html.fromHtml(getString(R.string.str_calculate_interest_24, "0.00")));
		tv_leftTotalPrincipal.setText(Html.fromHtml(getString(R.string.str_calculate_interest_24, "0.00")));
		// Entry 0 of each list is the default, so a reset sets mRateType to 0 (a typed rate is
		// required) and mRatePercent to 100 to match "%".
		interestTypeValue = array_interestType[0];
		interestMultipleValue = array_interestMultiple[0];
		btn_interestMultiple.setText(interestMultipleValue);
		btn_interestType.setText(interestTypeValue);
		mRateType = 0;
		mRatePercent = 100;
		showNorRateBtn(interestTypeValue);
	}

	@Override
	protected void initDate() {
		super.initDate();
		// Calendar months are 0-based and Joda months are 1-based: Calendar.SEPTEMBER is 8, and the
		// same day is DateTime(2013, 9, 1). Each Calendar and its DateTime must be changed together:
		// the Calendars go to the calculation, and the DateTimes feed the pickers and button
		// labels.
		mCalFromDay.set(2013, Calendar.SEPTEMBER, 1);
		mCalToDay.set(2014, Calendar.JANUARY, 1);
		mDateFrom = new DateTime(2013, 9, 1, 0, 0, 0, 0);
		mDateTo = new DateTime(2014, 1, 1, 0, 0, 0, 0);

		mCalDelayFromDay.set(2014, Calendar.JANUARY, 1);
		mCalDelayToDay.set(2014, Calendar.SEPTEMBER, 1);
		mDateDelayFrom = new DateTime(2014, 1, 1, 0, 0, 0, 0);
		mDateDelayTo = new DateTime(2014, 9, 1, 0, 0, 0, 0);

		btn_date_from.setText(mDateFrom.toString(DATE_FORMAT));
		btn_date_to.setText(mDateTo.toString(DATE_FORMAT));

		btn_delayDate_from.setText(mDateDelayFrom.toString(DATE_FORMAT));
		btn_delayDate_to.setText(mDateDelayTo.toString(DATE_FORMAT));
	}

	/**
	 * Shows the rate field and unit button when str matches one of the first three rate types, and
	 * hides them otherwise.
	 */
	private void showNorRateBtn(String str) {
		int length = array_interestType.length;
		for (int i = 0; i < length; i++) {
			// For a type at index 4, indexes 0 to 2 fail to match and at i = 3 the fields are
			// hidden. If the array had three or fewer entries and nothing matched, visibility
			// would stay as it was.
			if (i > 2) {
				et_interestValue.setVisibility(View.INVISIBLE);
				btn_interestMultiple.setVisibility(View.INVISIBLE);
				break;
			}
			// For a type at index 1, i = 0 does not match, i = 1 does, and both fields become
			// visible.
			if (array_interestType[i].equals(str)) {
				et_interestValue.setVisibility(View.VISIBLE);
				btn_interestMultiple.setVisibility(View.VISIBLE);
				break;
			}
		}

	}

	/**
	 * All buttons of the screen are handled here by view id, so a new button needs both a listener
	 * and a case in this switch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_layout_title_bar_iv_back:
			finish();
			break;
		case R.id.id_layout_title_bar_iv_share:
			showGrid();
			break;
		// The switch state is taken from the container's visibility, not from isCalNorInt; isShown
		// is also false when an ancestor is hidden, and in that case a tap turns the period on.
		case R.id.id_calculateDelayInterest_iv_normal_interest:
			// 是否计算正常利息
			if (!view_container1.isShown()) {
				view_container1.setVisibility(View.VISIBLE);
				iv_normalInterest
						.setImageResource(R.drawable.btn_switch_select);
				isCalNorInt = true;
			} else {
				view_container1.setVisibility(View.GONE);
				iv_normalInterest
						.setImageResource(R.drawable.btn_switch_normal);

				isCalNorInt = false;
			}
			break;
		// Same toggle as for the ordinary period, for the delay container and isCalDelayInt.
		case R.id.id_calculateDelayInterest_iv_interestDelay:
			// 是否计算滞期或延迟利息
			if (!view_container2.isShown()) {
				view_container2.setVisibility(View.VISIBLE);
				iv_interestDelay
						.setImageResource(R.drawable.btn_switch_select);
				isCalDelayInt = true;
			} else {
				view_container2.setVisibility(View.GONE);
				iv_interestDelay.setImageResource(R.drawable.btn_switch_normal);

				isCalDelayInt = false;
			}
			break;
		case R.id.id_calculateDelayInterest_btn_date_from:
			// A tap while any date dialog is open is ignored, since all four buttons share the
			// datePicker field.
			if (datePicker != null && datePicker.isShowing()) {
				return;
			}

			DatePickerDialog.OnDateSetListener mDateFromSetListener = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// The picker reports a 0-based month, so it is raised by one for Joda, while
					// mCalFromDay is given the raw value; both then name the same day.
					mDateFrom = new DateTime(year, monthOfYear + 1, dayOfMonth,
							0, 0, 0, 0);
					
					LogUtils.LOGD("mDateFrom=----->>" + mDateFrom.toString(DATE_FORMAT));
					mCalFromDay.set(year, monthOfYear, dayOfMonth);
					btn_date_from.setText(mDateFrom.toString(DATE_FORMAT));

				}
			};
			// The dialog opens on the current start date, turning the 1-based Joda month back into
			// the 0-based month the picker expects.
			datePicker = new DatePickerDialog(instance, mDateFromSetListener,
					mDateFrom.getYear(), mDateFrom.getMonthOfYear() - 1,
					mDateFrom.getDayOfMonth());
			// Only the spinner is shown, and days before mMinDate cannot be picked.
			datePicker.getDatePicker().setCalendarViewShown(false);
			datePicker.getDatePicker().setMinDate(
					mMinDate.getMillis());

			datePicker.show();
			break;
		case R.id.id_calculateDelayInterest_btn_date_to:
			if (datePicker != null && datePicker.isShowing()) {
				return;
			}
			// Refuses to open the end-date picker while no start date is set, showing an alert
			// instead.
			if (mDateFrom == null) {
				CheckAlterDialog checkAlterDialog = CheckAlterDialog
						.newInstance(instance, 3,
								getString(R.string.str_calculate_interest_16));
				checkAlterDialog.show(getSupportFragmentManager(),
						"NOT_NEGATIVE_ALTER_DIALOG");
				return;
			}

			DatePickerDialog.OnDateSetListener mDateToSetListener = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					mDateTo = new DateTime(year, monthOfYear + 1, dayOfMonth,
							0, 0, 0, 0);
					mCalToDay.set(year, monthOfYear, dayOfMonth);
					btn_date_to.setText(mDateTo.toString(DATE_FORMAT));
				}
			};
			datePicker = new DatePickerDialog(instance, mDateToSetListener,
					mDateTo.getYear(), mDateTo.getMonthOfYear() - 1,
					mDateTo.getDayOfMonth());
			datePicker.getDatePicker().setCalendarViewShown(false);
			datePicker.getDatePicker().setMinDate(
					mMinDate.getMillis());

			datePicker.show();
			break;
		case R.id.id_calculateDelayInterest_btn_delayDate_from:
			if (datePicker != null && datePicker.isShowing()) {
				return;
			}

			DatePickerDialog.OnDateSetListener mDelayFromSetListener = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					mDateDelayFrom = new DateTime(year, monthOfYear + 1,
							dayOfMonth, 0, 0, 0, 0);
					mCalDelayFromDay.set(year, monthOfYear, dayOfMonth);
					btn_delayDate_from
							.setText(mDateDelayFrom.toString(DATE_FORMAT));

				}
			};
			datePicker = new DatePickerDialog(instance,
					mDelayFromSetListener, mDateDelayFrom.getYear(),
					mDateDelayFrom.getMonthOfYear() - 1,
					mDateDelayFrom.getDayOfMonth());
			datePicker.getDatePicker().setCalendarViewShown(false);
			datePicker.getDatePicker().setMinDate(
					mMinDate.getMillis());

			datePicker.show();
			break;
		case R.id.id_calculateDelayInterest_btn_delayDate_to:
			if (datePicker != null && datePicker.isShowing()) {
				return;
			}

			DatePickerDialog.OnDateSetListener mDelayToSetListener = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					mDateDelayTo = new DateTime(year, monthOfYear + 1,
							dayOfMonth, 0, 0, 0, 0);
					mCalDelayToDay.set(year, monthOfYear, dayOfMonth);
					btn_delayDate_to.setText(mDateDelayTo.toString(DATE_FORMAT));

				}
			};
			datePicker = new DatePickerDialog(instance,
					mDelayToSetListener, mDateDelayTo.getYear(),
					mDateDelayTo.getMonthOfYear() - 1,
					mDateDelayTo.getDayOfMonth());
			datePicker.getDatePicker().setCalendarViewShown(false);
			datePicker.getDatePicker().setMinDate(
					mMinDate.getMillis());

			datePicker.show();
			break;
		// The interest type dialog receives the full list and the current choice under the "pick"
		// and "sortID" keys, and reports the chosen text back through onChange.
		case R.id.id_calculateDelayInterest_btn_interestType:

			ShowPickDialog dialog = new ShowPickDialog();

			dialog.setOnChange(new ShowPickDialog.onTypeChange() {

				@Override
				public void onChange(String item) {

					btn_interestType.setText(item);
					interestTypeValue = item;
					showNorRateBtn(item);
					// mRateType
					for (int i = 0; i < array_interestType.length; i++) {
						if (interestTypeValue
								.equals(array_interestType[i])) {
							mRateType = i;
							break;
						}
					}
				}
			});
			Bundle args = new Bundle();
			args.putStringArray("pick", array_interestType);
			args.putString("sortID", interestTypeValue);
			dialog.setArguments(args);
			dialog.show(getSupportFragmentManager(), "cuisinesDialog");
			break;
		case R.id.id_calculate_interest_btn_detail:
			// 显示详情
			if (view_totalContaner.isShown()) {
				view_noDetail.setVisibility(View.GONE);
				view_totalContaner.setVisibility(View.GONE);
			} else {
				// The empty message is shown only when no detail rows were added by the last
				// calculation.
				view_noDetail.setVisibility(view_contaner.getChildCount() == 0 ? View.VISIBLE
						: View.GONE);
				view_totalContaner.setVisibility(View.VISIBLE);
				// The scroll is posted so it runs after the newly shown list has been laid out and
				// the bottom position includes it.
				mScrollView.post(new Runnable() {
					@Override
					public void run() {
						mScrollView.scrollTo(0, mScrollView.getBottom());
					}
				});
			}

			break;

		case R.id.id_calculate_interest_tv_interest_rate:
			Util_G.DisplayToast(R.string.str_calculate_interest_28, Toast.LENGTH_LONG);
			break;
		case R.id.id_calculate_interest_btn_reset:
			view_totalContaner.setVisibility(View.GONE);
			// Reset clears the amount, the result list and the labels, but keeps the chosen dates
			// and the on/off state of both periods.
			et_money.setText("");
			view_contaner.removeAllViews();
			// 重置
			doDateDefault();
			break;

		// Picker for the rate unit; it stores the unit text and the matching divisor used by
		// calculate.
		case R.id.id_calculateDelayInterest_btn_interestMultiple:
			ShowPickDialog multipleDialog = new ShowPickDialog();

			multipleDialog.setOnChange(new ShowPickDialog.onTypeChange() {

				@Override
				public void onChange(String item) {

					btn_interestMultiple.setText(item);

					interestMultipleValue = item;
					// "%" gives 100 and any other choice, which is "‰", gives 1000. This is the
					// only unit information passed to calculate together with the entered rate.
					if (item.equals("%")) {
						mRatePercent = 100;
					} else {
						mRatePercent = 1000;
					}

				}
			});
			Bundle multipleArgs = new Bundle();
			multipleArgs.putStringArray("pick", array_interestMultiple);
			multipleArgs.putString("sortID", interestMultipleValue);
			multipleDialog.setArguments(multipleArgs);
			multipleDialog.show(getSupportFragmentManager(), "cuisinesDialog");
			break;

		case R.id.id_calculateDelayInterest_btn_addRepaymentView:
			// A new repayment row is added only when every existing row has a non-zero amount, so
			// at most one empty row exists at a time.
			ArrayList<RepaymentItem> items = addRepaymentView.getRepaymentItems();
			for(RepaymentItem item:items){
				if(item.money == 0){
					Util_G.DisplayToast(R.string.str_calculateDelayInterest_17, Toast.LENGTH_LONG);
					return;
				}
			}
			addRepaymentView.addViewItem();
			break;
		case R.id.id_calculate_interest_btn_calculate:
			// An analytics event is sent on every tap of calculate, before any input is checked.
			HashMap<String, String> ymHm = new HashMap<String, String>(); 
			ymHm.put("type", "延迟利息计算"); 
			MobclickAgent.onEvent(this, "calculate", ymHm);  
			// An empty amount or a lone dot stops the calculation with an alert.
			if(TextUtils.isEmpty(et_money.getText()) || ".".equals(et_money.getText().toString())){
				CheckAlterDialog checkAlterDialog = CheckAlterDialog.newInstance(instance, 3, getString(R.string.str_calculate_interest_19),false);
				checkAlterDialog.show(getSupportFragmentManager(),
					"NOT_NEGATIVE_ALTER_DIALOG");
				return;
			}
			
			// The checks run in a fixed order and each one stops at the first failure, so only one
			// alert is shown per tap.
			if(!isCalDelayInt && !isCalNorInt){
				CheckAlterDialog checkAlterDialog = CheckAlterDialog.newInstance(instance, 3, "请设置计息期间或(并)延迟期间!");
				checkAlterDialog.show(getSupportFragmentManager(),
					"NOT_NEGATIVE_ALTER_DIALOG");
				return;
			}
			
			// A period is checked only when it is switched on; a start equal to the end passes,
			// and only a start after the end fails.
			if(isCalNorInt && !isNorDateRight()){
				CheckAlterDialog checkAlterDialog = CheckAlterDialog.newInstance(instance, 3, "计息期间设置错误，请重新设置");
				checkAlterDialog.show(getSupportFragmentManager(),
					"NOT_NEGATIVE_ALTER_DIALOG");
				return;
			}
			
			if(isCalDelayInt && !isDelayDateRight()){
				CheckAlterDialog checkAlterDialog = CheckAlterDialog.newInstance(instance, 3, "延迟期间设置错误，请重新设置");
				checkAlterDialog.show(getSupportFragmentManager(),
					"NOT_NEGATIVE_ALTER_DIALOG");
				return;
			}
			
			//计算正常利息且利率类型下标小于3时，须填写利率值
			if(isCalNorInt && mRateType < 3){
				// A blank rate or a lone dot is refused while the period is on and the rate type
				// requires a typed value.
				if(StringUtils.isBlank(et_interestValue.getText().toString().trim()) || ".".equals(et_interestValue.getText().toString().trim())){
					CheckAlterDialog checkAlterDialog = CheckAlterDialog.newInstance(instance, 3, "请填写利率值");
					checkAlterDialog.show(getSupportFragmentManager(),
						"NOT_NEGATIVE_ALTER_DIALOG");
					return;
				} 
			}
			
			// The amount text is known to be a number here because of the earlier check.
			double money = Double.parseDouble(et_money.getText().toString().trim());
			float userInterest = 0;
			Calendar calFromDate = mCalFromDay,calToDate = mCalToDay,calDelayFromDate = mCalDelayFromDay,calDelayToDate = mCalDelayToDay;
			// A period that is switched off is passed to calculate as null Calendars instead of its
			// dates.
			if(!isCalNorInt){calFromDate=null;calToDate=null;}
			if(!isCalDelayInt){
				calDelayFromDate = null;
				calDelayToDate = null;
			}
			// The typed rate is read only in the same case the previous check covered, so
			// parseFloat never sees a blank or a lone dot here.
			if(isCalNorInt && mRateType < 3){
				userInterest = Float.parseFloat(et_interestValue.getText().toString().trim());
			}
			
			// The result map is read by key below: "payMoney", "money", "norIntMoney",
			// "delayIntMoney" and "remainingMoney" must all be present, or the labels show the
			// text of a null value.
			HashMap<String, String> resultHm = mDelayInterestHelper.calculate(money, calFromDate, calToDate, mRateType, userInterest, calDelayFromDate, calDelayToDate, addRepaymentView, mRatePercent);
			
			// The detail rows come from a field of the helper that calculate fills, so they must be
			// read after calculate is called.
			addInterestItemView(mDelayInterestHelper.details);
			// Each amount is put into the same HTML string resource used for the "0.00" defaults
			// in doDateDefault.
			tv_interest_alreadyReturn.setText(Html.fromHtml(getString(R.string.str_calculate_interest_24, resultHm.get("payMoney"))));
			tv_leftPrincipal.setText(Html.fromHtml(getString(R.string.str_calculate_interest_24, resultHm.get("money"))));
			tv_normalInterest.setText(Html.fromHtml(getString(R.string.str_calculate_interest_24, resultHm.get("norIntMoney"))));
			tv_delayInterest.setText(Html.fromHtml(getString(R.string.str_calculate_interest_24, resultHm.get("delayIntMoney"))));
			tv_leftTotalPrincipal.setText(Html.fromHtml(getString(R.string.str_calculate_interest_24, resultHm.get("remainingMoney"))));
			
			int[] location = new int[2];
			mTvSource.getLocationOnScreen(location);
			// This scrolls so the source link ends up near the bottom of the visible area. For
			// example, a link at screen y 1800 in a 1200-high scroll view not yet scrolled gives an
			// offset of 600; the current scroll is added to it. Negative values are clamped to 0.
			int offset = location[1] + mScrollView.getScrollY() - mScrollView.getMeasuredHeight();
			if(offset < 0) offset = 0;
			mScrollView.smoothScrollTo(0, offset);
			break;
		default:
			break;
		}
	}

	private LayoutInflater mLayoutInflater;

	/**
	 * 动态添加利息列表 利息明细
	 */
	private void addInterestItemView(ArrayList<HashMap<String, Object>> details) {
		// Old rows are removed first so that each calculation replaces the list rather than adding
		// to it.
		view_contaner.removeAllViews();
		// A null or empty list shows the "no detail" message and adds no rows.
		if (details == null || details.size() <= 0) {
			// 默认为显示无利息明细
			view_noDetail.setVisibility(View.VISIBLE);
			return;
		}
		view_noDetail.setVisibility(View.GONE);

		// Every map gives its fields as "label,value" strings; the part before the first comma
		// becomes the label and the part after it the value text.
		for (final HashMap<String, Object> item : details) {
			// The row is inflated without a parent, so its own root layout parameters are replaced
			// by the container's defaults when it is added.
			View view = mLayoutInflater.inflate(
					R.layout.list_item_interest_detail, null);
			TextView tv_time = (TextView) view
					.findViewById(R.id.id_calculate_interest_tv_time);
			TextView tv_days = (TextView) view
					.findViewById(R.id.id_calculate_interest_tv_total_days);
			TextView tv_rate = (TextView) view
					.findViewById(R.id.id_calculate_interest_tv_rate);
			TextView tv_interest = (TextView) view
					.findViewById(R.id.id_calculate_interest_tv_interest);
			TextView tv_label_time = (TextView) view.findViewById(R.id.tv_label_time);
			TextView tv_label_days  = (TextView) view.findViewById(R.id.tv_label_days);
			TextView tv_label_rate  = (TextView) view.findViewById(R.id.tv_label_rate);
			TextView tv_label_money  = (TextView) view.findViewById(R.id.tv_label_money);
			RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.btn_info);
			
			// A type of "1" marks a repayment row; a missing type or any other value is handled as
			// an interest row.
			String type = (String)item.get("type");//区别是还款和正常利息列表
			if(type != null && type.equals("1")){//还款
				tv_label_rate.setVisibility(View.GONE);
				tv_label_money.setVisibility(View.GONE);
				tv_rate.setVisibility(View.GONE);
				tv_interest.setVisibility(View.GONE);
				relativeLayout.setVisibility(View.VISIBLE);
				// For a repayment, "value" such as "label,500.00" shows "label" as the days label
				// and "500.00元" in the days field, and the info button opens PaymentDetailDialog
				// with the whole map.
				String [] valueArray = ((String)item.get("value")).split(",");
				tv_days.setText(valueArray[1]+"元");
				tv_label_days.setText(valueArray[0]);
				relativeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PaymentDetailDialog.show(CalculateDelayInterest.this, item);
					}
				});
				
			}else{
				// Interest rows need "days", "rate" and "value" keys, each with a comma; without a
				// comma, index 1 does not exist and the split throws.
				String [] daysArray = ((String)item.get("days")).split(",");
				String [] rateArray = ((String)item.get("rate")).split(",");
				tv_label_rate.setText(rateArray[0]);
				tv_label_days.setText(daysArray[0]);
				tv_days.setText(getString(R.string.str_calculate_interest_18,
						daysArray[1]));
				tv_rate.setText(rateArray[1]);
				String [] valueArray = ((String)item.get("value")).split(",");
				tv_interest.setText(valueArray[1]+"元");
				tv_label_money.setText(valueArray[0]);
			}
			
			// Both row kinds need a "time" entry in "label,value" form.
			String [] timeArray = ((String)item.get("time")).split(",");
			tv_time.setText(timeArray[1]);
			tv_label_time.setText(timeArray[0]);

			// Rows are added in the order of the list, so the helper decides their order on
			// screen.
			view_contaner.addView(view);
		}

	}

	/**
	 * The start date must not be after the end date; equal dates pass.
	 */
	private boolean isNorDateRight() {
		if(mCalFromDay == null || mCalToDay == null || mCalFromDay.after(mCalToDay) )return false;
		return true;
	}
	
	/**
	 * Same rule for the delay period: the start must not be after the end.
	 */
	private boolean isDelayDateRight() {
		if(mCalDelayFromDay == null || mCalDelayToDay == null || mCalDelayFromDay.after(mCalDelayToDay) )return false;
		return true;
	}
	
	/**
	 * Needs mDateFrom to be set. When mDateTo is set and equal to or after mDateFrom, an alert is
	 * shown whose button clears mDateTo and its label; otherwise the end label is redrawn from
	 * mDateTo if one exists.
	 */
	private void updateFromDisplay() {
		if (mDateTo != null && (mDateFrom.equals(mDateTo) || mDateTo.isAfter(mDateFrom))) {
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mDateTo = null;
					btn_date_to.setText("");
					dialog.dismiss();
				}
			};

			CheckAlterDialog checkAlterDialog = CheckAlterDialog.newInstance(
					instance, 3, getString(R.string.str_calculate_interest_17));
			checkAlterDialog.setOnClickListener(onClickListener);
			checkAlterDialog.show(getSupportFragmentManager(),
					"NOT_NEGATIVE_ALTER_DIALOG");
		} else {
			if (mDateTo != null)
				btn_date_to.setText(mDateTo.toString(DATE_FORMAT));
		}

	}

	/**
	 * Both dates must be set before the call. An end equal to or before the start clears the end
	 * date and its label and shows an alert; a later end is written to its button.
	 */
	private void updateToDisplay() {
		if (mDateFrom.equals(mDateTo) || mDateTo.isBefore(mDateFrom)) {
			mDateTo = null;
			btn_date_to.setText("");

			CheckAlterDialog checkAlterDialog = CheckAlterDialog.newInstance(
					instance, 3, getString(R.string.str_calculate_interest_17), false);
			checkAlterDialog.show(getSupportFragmentManager(),
					"NOT_NEGATIVE_ALTER_DIALOG");

		} else {
			btn_date_to.setText(mDateTo.toString(DATE_FORMAT));
		}
	}

	/**
	 *	分享
	 */
	
	public String TEST_IMAGE;
	
	/**
	 * The share image path has to be prepared first, because TEST_IMAGE is null after a failed
	 * write and is then passed to the share dialog as it is.
	 */
	private void showGrid() {
		initImagePath();
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		String shareText = getString(R.string.str_calculate_cost_22);

		oks.setTitle(getString(R.string.app_name));
		oks.setAddress(" ");
		oks.setText(shareText);
		oks.setUrl("http://www.app-home.example");
		// 去掉qzone分享
		oks.addHiddenPlatform(QZone.NAME);
		// QZone is hidden from the list of platforms the user can share to.
		oks.setImagePath(TEST_IMAGE);
		oks.show(this);
		
	}

	/**
	 * 准备SharerSDK需要分享的图片
	 */
	private void initImagePath() {
		try {
			String cachePath = ConstsAble.LOCAL_TEMPIMG_DIR;
			// The file name is appended directly to the directory string, so that string must
			// already end with a separator.
			TEST_IMAGE = cachePath + FILE_NAME;
			File file = new File(TEST_IMAGE);
			
			// The share image is written only once and then reused from the temp directory for
			// later shares; a failed write removes it below, so the next share writes it again.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(
						getResources(), R.drawable.ic_launcher_);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					// The stream is closed in finally even if compress or flush throws; the outer
					// catch then removes the file.
					pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			}
		} catch (Throwable t) {
			// Any failure, including one thrown before the file exists, deletes what may have been
			// written and clears the path so no broken image is shared.
			t.printStackTrace();
			new File(TEST_IMAGE).delete();
			TEST_IMAGE = null;
		}
	}

	/**
	 * The share library is started on every resume and stopped only in onDestroy; the analytics
	 * page start here is paired with the page end in onPause under the same page name.
	 */
	protected void onResume() {
		super.onResume();
		// shareSDK
		ShareSDK.initSDK(this);
		// umeng
		MobclickAgent.onPageStart("延迟利息计算");
		MobclickAgent.onResume(this); // 此代码放置于Activity的onResume()函数当中
	};

	/**
	 * Stops the share library that onResume started.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止ShareSDK并释放资源
		ShareSDK.stopSDK(this);
	}

	/**
	 * Closes the analytics page opened in onResume; both calls must use the same page name for the
	 * visit to be counted.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("延迟利息计算");
		MobclickAgent.onPause(this); // 此代码放置于Activity的onPause()函数当中
	}
}
