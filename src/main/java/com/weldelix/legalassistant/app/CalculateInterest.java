package com.weldelix.legalassistant.app;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qzone.QZone;

import com.lantenia.libs.util.LogUtils;
import com.lantenia.libs.util.MathExtend;
import com.lantenia.libs.util.Util_G;
import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.ConstsAble;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.util.CaseFeeHelper;
import com.weldelix.legalassistant.widget.CheckAlterDialog;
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

public class CalculateInterest extends BaseActivity implements View.OnClickListener {

	/** 时间格式 **/
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Used only to format timestamps in debug log lines, never for text the user sees.
	 */
	public static SimpleDateFormat logDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss:SSS");

	// 分享图片的本地路径
	public String TEST_IMAGE;

	private final String FILE_NAME = "ic_launcher1.png";

	private Button btn_date_from;// 开始日期

	private Button btn_date_to;// 结束日期

	private RadioGroup rGroup;// 倍率

	private TextView tv_interest_rate;// 利率

	private TextView tv_interest_return;// 利息

	private TextView tv_total_return;// 总金额

	private EditText et_money;// 欠款金额

	private DatePickerDialog datePicker;// 时间选择框

	private LayoutInflater mLayoutInflater;// 明细条目的布局加载器

	/** 结束年 **/
	private int mToYear;

	/** 结束月 **/
	private int mToMonth;

	/** 结束日 **/
	private int mToDay;

	/** 开始年 **/
	private int mFromYear;

	/** 开始月 **/
	private int mFromMonth;

	/** 开始日 **/
	private int mFromDay;

	private RadioButton rb1;

	private RadioButton rb2;

	private RadioButton rb4;

	private LinearLayout view_contaner;// view添加位置

	private View view_noDetail;// 无明细提示

	private View view_totalContaner;// 明细面板

	/** ￣ 时间最大数值 ￣ **/
	private Calendar mMaxDate;

	/** ￣ 时间最小数值 ￣ **/
	private Calendar mMinDate;

	private TextView tv_title;

	/**
	 * Start of the interval; each picker result is truncated to midnight so that equals and before
	 * compare whole days only.
	 */
	private Calendar mDateFrom;

	/**
	 * Set to null when an end date not after the start is rejected, which blocks calculation until
	 * a new end date is picked.
	 */
	private Calendar mDateTo;

	private String[] array_years_interest;

	/**
	 * Formats the date button labels; the same pattern as DATE_FORMAT.
	 */
	private final DateFormat mDateFormat = new SimpleDateFormat(DATE_FORMAT);

	/**
	 * Index into array_years_interest and a parameter of calculateInterest; it must stay within
	 * the array's bounds.
	 */
	private int levelnterest = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculate_interest);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();

		mLayoutInflater = LayoutInflater.from(instance);

		btn_date_from = (Button) findViewById(R.id.id_calculate_interest_btn_date_from);
		btn_date_to = (Button) findViewById(R.id.id_calculate_interest_btn_date_to);

		tv_interest_rate = (TextView) findViewById(R.id.id_calculate_interest_tv_interest_rate);
		tv_interest_rate.setOnClickListener(this);

		tv_interest_return = (TextView) findViewById(R.id.id_calculate_interest_tv_interest_return);
		tv_total_return = (TextView) findViewById(R.id.id_calculate_interest_tv_total_return);

		et_money = (EditText) findViewById(R.id.id_calculate_interest_et_money);
		// Caps the amount at two decimal places by deleting the third digit after the point, for
		// example "12.345" has posDot 2 and 3 decimals, so delete(5, 6) gives "12.34".
		et_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable edt) {
				// 小数点后最多保留两位
				String temp = edt.toString();
				int posDot = temp.indexOf(".");
				if (posDot > 0 && (temp.length() - posDot - 1) > 2) {
					// The delete fires afterTextChanged again, so a pasted "1.23456" is trimmed
					// one character per pass down to "1.23"; a leading "." (posDot 0) is never
					// trimmed.
					edt.delete(posDot + 3, posDot + 4);
				}
			}
		});

		rGroup = (RadioGroup) findViewById(R.id.id_calculate_interest_rGroup_multiples);
		// Recomputes at once when the multiplier changes, using the same guard and steps as the
		// calculate button; when the guard fails it does nothing, with no toast.
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A lone "." is excluded because Double.parseDouble would throw on it; "5." still
				// parses as 5.0.
				if (!TextUtils.isEmpty(et_money.getText())
						&& !".".equals(et_money.getText().toString())
						&& (mDateFrom != null && mDateTo != null)) {
					double money = Double.parseDouble(et_money.getText()
							.toString());
					HashMap<String, Object> hashMap = CaseFeeHelper
							.calculateInterest(money, mDateFrom, mDateTo,
									levelnterest, getmultiples());
					tv_interest_return.setText(Html.fromHtml(getString(
							R.string.str_calculate_interest_24,
							MathExtend.getFormatString(Double
									.parseDouble(hashMap.get("totalInterest")
											.toString())))));
					tv_total_return.setText(Html.fromHtml(getString(
							R.string.str_calculate_interest_24,
							MathExtend.getFormatString(Double
									.parseDouble(hashMap.get("totalFee")
											.toString())))));

					LogUtils.LOGD("hashMap-->>" + hashMap);
					// The detail entry is cast unchecked to a list of maps; addInterestItemView
					// also accepts null.
					addInterestItemView((ArrayList<HashMap<String, Object>>) hashMap
							.get("detail"));
				}
			}
		});

		view_contaner = (LinearLayout) findViewById(R.id.id_layout_fragment_container2);
		view_totalContaner = findViewById(R.id.id_layout_fragment_container3);
		view_noDetail = findViewById(R.id.id_calculate_interest_tv_no_detail);

		mMinDate = Calendar.getInstance();
		// This is 1 February 1989, the earliest date either picker allows.
		mMinDate.set(1989, Calendar.FEBRUARY, 1);
		mMinDate.set(Calendar.HOUR_OF_DAY, 0);
		mMinDate.set(Calendar.SECOND, 0);
		mMinDate.set(Calendar.MINUTE, 0);
		mMinDate.set(Calendar.MILLISECOND, 0);

		// Today at midnight, which serves both as the pickers' upper bound and as the default end
		// date.
		mMaxDate = Calendar.getInstance();
		mMaxDate.set(Calendar.HOUR_OF_DAY, 0);
		mMaxDate.set(Calendar.SECOND, 0);
		mMaxDate.set(Calendar.MINUTE, 0);
		mMaxDate.set(Calendar.MILLISECOND, 0);

		tv_title = (TextView) findViewById(R.id.id_layout_title_bar_tv_title);
		tv_title.setText(getTitle());

		array_years_interest = getResources().getStringArray(
				R.array.array_years_interest);

		// Must come after the date buttons, rate label, radio group, rate array and mMaxDate are
		// set, because doDateDefault reads all of them.
		doDateDefault();

		initDate();

		rb1 = (RadioButton) findViewById(R.id.id_calculate_interest_rBtn_1);
		rb2 = (RadioButton) findViewById(R.id.id_calculate_interest_rBtn_2);
		rb4 = (RadioButton) findViewById(R.id.id_calculate_interest_rBtn_4);

		// The radio buttons are recoloured by hand: the clicked one turns white and the other two
		// grey; these click listeners run alongside the group's checked-change listener.
		rb1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rb2.setTextColor(getResources().getColor(R.color.nor_gray_1));
				rb4.setTextColor(getResources().getColor(R.color.nor_gray_1));
				rb1.setTextColor(getResources().getColor(R.color.nor_white_1));
			}
		});

		rb2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rb1.setTextColor(getResources().getColor(R.color.nor_gray_1));
				rb4.setTextColor(getResources().getColor(R.color.nor_gray_1));
				rb2.setTextColor(getResources().getColor(R.color.nor_white_1));
			}
		});

		rb4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rb1.setTextColor(getResources().getColor(R.color.nor_gray_1));
				rb2.setTextColor(getResources().getColor(R.color.nor_gray_1));
				rb4.setTextColor(getResources().getColor(R.color.nor_white_1));
			}
		});
	}

	/**
	 * Restores the default interval, from one month before today to today, both at midnight.
	 * Calendar clamps the day, so a 31st whose previous month is shorter lands on that month's
	 * last day. It also resets the rate label and the zero totals and selects the x1 multiplier.
	 */
	public void doDateDefault() {
		// Fresh instances are used, so a reset never shares objects with calendars taken from a
		// picker.
		mDateFrom = Calendar.getInstance();
		mDateTo = Calendar.getInstance();

		Calendar defaultFrom = Calendar.getInstance();
		defaultFrom.add(Calendar.MONTH, -1);
		defaultFrom.set(Calendar.HOUR_OF_DAY, 0);
		defaultFrom.set(Calendar.SECOND, 0);
		defaultFrom.set(Calendar.MINUTE, 0);
		defaultFrom.set(Calendar.MILLISECOND, 0);

		mDateFrom.setTime(defaultFrom.getTime());

		btn_date_from.setText(mDateFormat.format(defaultFrom.getTime()));
		btn_date_to.setText(mDateFormat.format(mMaxDate.getTime()));

		// These seed the start picker. mToYear, mToMonth and mToDay below seed the end picker.
		mFromYear = defaultFrom.get(Calendar.YEAR);
		mFromMonth = defaultFrom.get(Calendar.MONTH);
		mFromDay = defaultFrom.get(Calendar.DAY_OF_MONTH);

		// Copies only the time value, so later changes to mDateTo leave the picker's upper bound
		// untouched.
		mDateTo.setTime(mMaxDate.getTime());

		mToYear = mMaxDate.get(Calendar.YEAR);
		mToMonth = mMaxDate.get(Calendar.MONTH);
		mToDay = mMaxDate.get(Calendar.DAY_OF_MONTH);

		levelnterest = CaseFeeHelper.intervalInterest(mDateFrom, mDateTo);
		Log.d("hero-->>", "  " + mToYear + "    mDateFrom-->>" + mToMonth + "  "
				+ mToDay);
		Log.d("hero-->>", "  " + levelnterest + "    mDateFrom-->>"
				+ logDateFormat.format(mDateFrom.getTime()) + "  "
				+ logDateFormat.format(mDateTo.getTime()) + "  "
				+ logDateFormat.format(mMinDate.getTime()));

		tv_interest_rate.setText(array_years_interest[levelnterest]);

		// Both totals show "0.00" until a calculation runs.
		tv_interest_return.setText(Html.fromHtml(getString(
				R.string.str_calculate_interest_24, "0.00")));
		tv_total_return.setText(Html.fromHtml(getString(
				R.string.str_calculate_interest_24, "0.00")));

		// If the x1 button is already checked this causes no change event; otherwise the group
		// listener fires, and with the amount empty after a reset it does nothing.
		rGroup.check(R.id.id_calculate_interest_rBtn_1);
	}

	/**
	 * 取得 倍数
	 */
	private int getmultiples() {
		// Defaults to 1, which also covers the case where no button is checked.
		int multiple = 1;
		switch (rGroup.getCheckedRadioButtonId()) {
		case R.id.id_calculate_interest_rBtn_1:
			break;
		case R.id.id_calculate_interest_rBtn_2:
			multiple = 2;
			break;
		case R.id.id_calculate_interest_rBtn_4:
			multiple = 4;
			break;
		}
		return multiple;
	}

	@Override
	protected void initDate() {
		super.initDate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// ￣ 计算 ￣
		case R.id.id_calculate_interest_btn_calculate:
			
			//Event_ID
			HashMap<String,String> ymHm = new HashMap<String,String>();
			// Records a calculation event with Umeng analytics before validation, so invalid
			// attempts are counted too.
			ymHm.put("type", "利息计算");
			MobclickAgent.onEvent(this, "calculate",ymHm);
			
			// A calculation needs a non-empty amount other than "." and both dates; if any is
			// missing the else branch shows a centred toast.
			if (!TextUtils.isEmpty(et_money.getText()) && mDateFrom != null
					&& mDateTo != null && !".".equals(et_money.getText().toString())) {
				
				double money = Double.parseDouble(et_money.getText()
						.toString());
				HashMap<String, Object> hashMap = CaseFeeHelper
						.calculateInterest(money, mDateFrom, mDateTo,
								levelnterest, getmultiples());
				tv_interest_return.setText(Html.fromHtml(getString(
						R.string.str_calculate_interest_24,
						MathExtend.getFormatString(Double.parseDouble(hashMap
								.get("totalInterest").toString())))));
				tv_total_return.setText(Html.fromHtml(getString(
						R.string.str_calculate_interest_24,
						MathExtend.getFormatString(Double.parseDouble(hashMap
								.get("totalFee").toString())))));

				LogUtils.LOGD("hashMap-->>" + hashMap);
				addInterestItemView((ArrayList<HashMap<String, Object>>) hashMap
						.get("detail"));
			} else {
				Toast toast = Toast.makeText(CalculateInterest.this,
						R.string.str_calculate_interest_20, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			break;

		case R.id.id_calculate_interest_btn_reset:
			// Hides the detail panel, clears the amount and the old rows, and restores the default
			// dates; the colours are reset by hand because rGroup.check does not invoke the radio
			// buttons' click listeners.
			view_totalContaner.setVisibility(View.GONE);
			et_money.setText("");
			view_contaner.removeAllViews();
			doDateDefault();
			rb1.setTextColor(getResources().getColor(R.color.nor_white_1));
			rb2.setTextColor(getResources().getColor(R.color.nor_gray_1));
			rb4.setTextColor(getResources().getColor(R.color.nor_gray_1));
			break;

		case R.id.id_calculate_interest_btn_detail:
			// Toggles the detail panel; the "no detail" hint appears only when it opens with no
			// rows in the container.
			if (view_totalContaner.isShown()) {
				view_noDetail.setVisibility(View.GONE);
				view_totalContaner.setVisibility(View.GONE);
			} else {
				view_noDetail.setVisibility(view_contaner.getChildCount() == 0 ? View.VISIBLE
						: View.GONE);
				view_totalContaner.setVisibility(View.VISIBLE);
			}
			break;

		// ￣ 开始 ￣
		case R.id.id_calculate_interest_btn_date_from:
			// Both pickers share the datePicker field, and each listener reads
			// datePicker.getCalendar() when it fires, so a second dialog must not replace the
			// field while one is open.
			if (datePicker != null && datePicker.isShowing()) {
				return;
			}
			DatePickerDialog.OnDateSetListener mDateFromSetListener = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {

					// Takes the picker's calendar instead of rebuilding one from the callback
					// arguments, then zeroes its time fields so the range checks compare days
					// only.
					mDateFrom = datePicker.getCalendar();

					mDateFrom.set(Calendar.HOUR_OF_DAY, 0);
					mDateFrom.set(Calendar.SECOND, 0);
					mDateFrom.set(Calendar.MINUTE, 0);
					mDateFrom.set(Calendar.MILLISECOND, 0);

					LogUtils.LOGD("mDateFrom=----->>"
							+ logDateFormat.format(mDateFrom.getTime()));

					mFromYear = year;
					mFromMonth = monthOfYear;
					mFromDay = dayOfMonth;

					updateFromDisplay();
				}
			};

			// Opens on the last chosen start date, or on the default from doDateDefault.
			datePicker = new DatePickerDialog(instance, mDateFromSetListener,
					mFromYear, mFromMonth, mFromDay);

			datePicker.getDatePicker().setCalendarViewShown(false);

			datePicker.getDatePicker().setMinDate(mMinDate.getTime().getTime());
			datePicker.getDatePicker().setMaxDate(mMaxDate.getTime().getTime());
			datePicker.show();
			break;

		// ￣ 结束 ￣
		case R.id.id_calculate_interest_btn_date_to:
			if (datePicker != null && datePicker.isShowing()) {
				return;
			}
			// Shows an alert and opens no picker when there is no start date to compare against.
			if (mDateFrom == null) {
				CheckAlterDialog checkAlterDialog = CheckAlterDialog
						.newInstance(
								instance,
								3,
								getString(R.string.str_calculate_interest_16));
				checkAlterDialog.show(getSupportFragmentManager(),
						"NOT_NEGATIVE_ALTER_DIALOG");
				return;
			}
			DatePickerDialog.OnDateSetListener mDateToSetListener = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					mDateTo = datePicker.getCalendar();

					mDateTo.set(Calendar.HOUR_OF_DAY, 0);
					mDateTo.set(Calendar.SECOND, 0);
					mDateTo.set(Calendar.MINUTE, 0);
					mDateTo.set(Calendar.MILLISECOND, 0);

					LogUtils.LOGD("mDateFrom=----->>"
							+ logDateFormat.format(mDateTo.getTime()));

					mToYear = year;
					mToMonth = monthOfYear;
					mToDay = dayOfMonth;

					updateToDisplay();
				}
			};

			// After a rejected end date the mTo* fields hold the start date plus one day, for
			// example a start on day 10 opens the end picker on day 11 of the same month.
			datePicker = new DatePickerDialog(instance, mDateToSetListener,
					mToYear, mToMonth, mToDay);
			datePicker.getDatePicker().setCalendarViewShown(false);
			datePicker.getDatePicker().setMinDate(mMinDate.getTime().getTime());
			datePicker.getDatePicker().setMaxDate(mMaxDate.getTime().getTime());
			datePicker.show();
			break;

		case R.id.id_layout_title_bar_iv_back:
			finish();
			break;

		case R.id.id_layout_title_bar_iv_share:
			showGrid();
			break;

		case R.id.id_calculate_interest_tv_interest_rate:

			// Tapping the rate label only shows an explanatory toast; it does not change the rate.
			Util_G.DisplayToast(R.string.str_calculate_interest_28,
					Toast.LENGTH_LONG);

			break;
		}
	}

	/**
	 * 添加 利息明细
	 */
	private void addInterestItemView(
			ArrayList<HashMap<String, Object>> details) {
		// Clears the previous rows first, so repeated calculations never stack duplicate rows.
		view_contaner.removeAllViews();
		if (details != null && details.size() > 0) {
			view_noDetail.setVisibility(View.GONE);
			for (HashMap<String, Object> item : details) {
				// Each item map supplies "fromDate", "toDate", "days", "money" and "interestRate";
				// the row is inflated with no parent and added to the container below.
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
				tv_time.setText(item.get("fromDate")
						+ getString(R.string.str_calculate_interest_04)
						+ item.get("toDate"));
				tv_days.setText(getString(R.string.str_calculate_interest_18,
						item.get("days")));
				tv_interest
						.setText(getString(
								R.string.str_calculate_interest_26,
								MathExtend.getFormatString(Double
										.parseDouble(item.get("money")
												.toString()))));
				// The rate is formatted by MathExtend and then suffixed with "%".
				tv_rate.setText(MathExtend.getFormatString(Double
						.parseDouble(item.get("interestRate").toString()))
						+ "%");

				view_contaner.addView(view);
			}
		} else {
			view_noDetail.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Updates the start label; if the new start is on or after the end, it shows an alert that
	 * clears the end date only once the user presses its button. The rate is recalculated only
	 * when a valid end date exists.
	 */
	private void updateFromDisplay() {
		btn_date_from.setText(mDateFormat.format(mDateFrom.getTime()));
		// mDateTo is null here after an earlier rejection; in that case only the start label
		// changes.
		if (mDateTo != null
				&& (mDateFrom.equals(mDateTo) || mDateTo.before(mDateFrom))) {
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mDateTo = null;
					btn_date_to.setText("");
					mToYear = mFromYear;
					mToMonth = mFromMonth;
					// Seeds the end picker one day after the start, the earliest end date that
					// passes the check.
					mToDay = mFromDay + 1;
					dialog.dismiss();
				}
			};

			CheckAlterDialog checkAlterDialog = CheckAlterDialog
					.newInstance(instance,
							3,
							getString(R.string.str_calculate_interest_17));
			checkAlterDialog.setOnClickListener(onClickListener);
			checkAlterDialog.show(getSupportFragmentManager(),
					"NOT_NEGATIVE_ALTER_DIALOG");
		} else if (mDateTo != null) {
			btn_date_to.setText(mDateFormat.format(mDateTo.getTime()));

			levelnterest = CaseFeeHelper.intervalInterest(mDateFrom, mDateTo);
			tv_interest_rate.setText(array_years_interest[levelnterest]);
		}
	}

	private void updateToDisplay() {
		// Unlike updateFromDisplay, the bad end date is cleared right away, before the alert is
		// shown.
		if (mDateFrom.equals(mDateTo) || mDateTo.before(mDateFrom)) {
			mDateTo = null;
			btn_date_to.setText("");
			mToYear = mFromYear;
			mToMonth = mFromMonth;
			mToDay = mFromDay + 1;

			CheckAlterDialog checkAlterDialog = CheckAlterDialog.newInstance(
					instance, 3,
					getString(R.string.str_calculate_interest_17), false);
			checkAlterDialog.show(getSupportFragmentManager(),
					"NOT_NEGATIVE_ALTER_DIALOG");
		} else {
			btn_date_to.setText(mDateFormat.format(mDateTo.getTime()));
			// Both dates are valid here, so the rate index and its label are refreshed.
			levelnterest = CaseFeeHelper.intervalInterest(mDateFrom, mDateTo);
			tv_interest_rate.setText(array_years_interest[levelnterest]);
		}
	}

	/**
	 * 显示分享选择界面
	 */
	private void showGrid() {
		// Must run first so that TEST_IMAGE holds the path, or null, before it is handed to the
		// share dialog.
		initImagePath();
		OnekeyShare onekeyShare = new OnekeyShare();
		onekeyShare.setNotification(R.drawable.ic_launcher,
				getString(R.string.app_name));

		String shareText = getString(R.string.str_calculate_cost_22);

		onekeyShare.setTitle(getString(R.string.app_name));
		onekeyShare.setAddress(" ");
		onekeyShare.setUrl("http://www.app-share.example");
		onekeyShare.setText(shareText);
		// Hides the QZone platform from the share grid.
		onekeyShare.addHiddenPlatform(QZone.NAME);

		onekeyShare.setImagePath(TEST_IMAGE);

		onekeyShare.show(this);
	}

	/**
	 * 初始化分享所用的 图片路径
	 */
	private void initImagePath() {

		try {
			String cachePath = ConstsAble.LOCAL_TEMPIMG_DIR;
			TEST_IMAGE = cachePath + FILE_NAME;

			// The path joins ConstsAble.LOCAL_TEMPIMG_DIR and FILE_NAME, so the directory constant
			// is expected to end with a separator.
			File file = new File(TEST_IMAGE);
			// The image is written only once. Later shares reuse the existing file; a failed write
			// removes it below, so the next share writes it again.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher_);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					// Encodes the launcher drawable as JPEG at quality 100; the finally block
					// closes the stream even if compress throws.
					pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			new File(TEST_IMAGE).delete();
			TEST_IMAGE = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng Analytics
		MobclickAgent.onPageStart("利息计算");
		ShareSDK.initSDK(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("利息计算");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}
}
