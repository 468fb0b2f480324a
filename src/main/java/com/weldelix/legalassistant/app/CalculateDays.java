/*
 * Computes the span between two dates and shows it three ways: total days, months plus leftover
 * days, and years plus remaining months plus leftover days. initView fixes the earliest pickable
 * date and today at midnight, then doDateDefault fills in a range covering the last 30 days. Each
 * date button opens a DatePickerDialog. Its listener stores a Calendar set to midnight and the
 * picked year, month and day, then calls updateFromDisplay or updateToDisplay. Those methods
 * reject an end date that is not after the start and otherwise call doneCalculateDays. The reset
 * button reruns the defaults, the calculate button reruns the calculation, and share writes an
 * image once and opens a share panel.
 */
package com.weldelix.legalassistant.app;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qzone.QZone;

import com.lantenia.libs.util.LogUtils;
import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.ConstsAble;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.widget.CheckAlterDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;
import org.joda.time.Years;

/**
 * Calculate Days 计算天数
 */
public class CalculateDays extends BaseActivity implements View.OnClickListener {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    
    private Button             btn_date_from;
    private Button             btn_date_to;

    private TextView           tv_days;
    private TextView           tv_years;
    private TextView           tv_years_day;
    private TextView           tv_months;
    private TextView           tv_months_day;
    private TextView           tv_days_days; // 天
    private TextView           tv_days_month;
    private TextView           tv_days_year;

    private DatePickerDialog   dateFromPicker;
    private Calendar           mDateFrom;
    /**
     * mToYear, mToMonth and mToDay seed the end-date picker each time it opens; when an end date
     * is cleared, they move to the day after the start.
     */
    private int                mToYear;
    private int                mToMonth;
    private int                mToDay;

    private DatePickerDialog   dateToPicker;
    /**
     * mDateTo is null while no valid end date is chosen; in that state doneCalculateDays skips the
     * calculation and updateFromDisplay skips the order check.
     */
    private Calendar           mDateTo;
    /**
     * These fields seed the start-date picker; the month is zero-based, as in Calendar and
     * DatePickerDialog.
     */
    private int                mFromYear;
    private int                mFromMonth;
    private int                mFromDay;
    
    /**
     * mMinDate is the lower bound for both pickers; mMaxDate is today at midnight and becomes the
     * default end date.
     */
    private Calendar           mMinDate, mMaxDate;

    // date and time
    private final DateFormat   mDateFormat = new SimpleDateFormat(DATE_FORMAT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up the views by id.
        setContentView(R.layout.activity_calculate_days);
        initView();
    }

    @Override
    protected void initView() {
        // Views are bound first, then the date bounds are fixed; doDateDefault comes last because
        // it reads mMaxDate.
        super.initView();
        // Title bar
        TextView tv_title = (TextView) findViewById(R.id.id_layout_title_bar_tv_title);
        tv_title.setText(getTitle());
        // init view
        btn_date_from = (Button) findViewById(R.id.id_calculate_days_btn_date_from);    // date from
        btn_date_to = (Button) findViewById(R.id.id_calculate_days_btn_date_to);        // date to
        tv_days = (TextView) findViewById(R.id.id_calculate_day_tv_days);
        tv_years = (TextView) findViewById(R.id.id_calculate_days_tv_years);
        tv_years_day = (TextView) findViewById(R.id.id_calculate_days_tv_years_day);
        tv_months = (TextView) findViewById(R.id.id_calculate_days_tv_months);
        tv_months_day = (TextView) findViewById(R.id.id_calculate_days_tv_months_day);
        tv_days_days = (TextView) findViewById(R.id.id_calculate_days_tv_days);
        tv_days_month = (TextView) findViewById(R.id.id_calculate_days_tv_days_month);
        tv_days_year = (TextView) findViewById(R.id.id_calculate_days_tv_days_year);
        
        // 日期起始点
        mMinDate = Calendar.getInstance();
        mMinDate.set(1969, Calendar.JANUARY, 1);
        // Clearing the time fields makes the bound a pure date, so day counts measured against it
        // come out as whole days.
        mMinDate.set(Calendar.HOUR_OF_DAY, 0);
        mMinDate.set(Calendar.SECOND, 0);
        mMinDate.set(Calendar.MINUTE, 0);
        mMinDate.set(Calendar.MILLISECOND, 0);
        
        mMaxDate = Calendar.getInstance(); // 最大截止日期为当前系统日期
        mMaxDate.set(Calendar.HOUR_OF_DAY, 0);
        mMaxDate.set(Calendar.SECOND, 0);
        mMaxDate.set(Calendar.MINUTE, 0);
        mMaxDate.set(Calendar.MILLISECOND, 0);

        // defaultValue
        doDateDefault();
    }
 
    
    /**
     * 初始化日期控件值
     */
    public void doDateDefault() {
        // Fresh Calendar objects replace any taken from a picker, so a reset drops the earlier
        // picks.
        mDateFrom = Calendar.getInstance();
        mDateTo = Calendar.getInstance();

        Calendar defaultFrom = Calendar.getInstance();
        defaultFrom.add(Calendar.DATE, -30);             // 初始起始日期为当前系统日期 30天前
        // The time is zeroed the same way the picker listeners do it, so the default range
        // compares and counts in whole days.
        defaultFrom.set(Calendar.HOUR_OF_DAY, 0);
        defaultFrom.set(Calendar.SECOND, 0);
        defaultFrom.set(Calendar.MINUTE, 0);
        defaultFrom.set(Calendar.MILLISECOND, 0);
        mDateFrom.setTime(defaultFrom.getTime());
        btn_date_from.setText(mDateFormat.format(defaultFrom.getTime()));

        btn_date_to.setText(mDateFormat.format(mMaxDate.getTime()));

        // These stored parts make the start picker reopen on the default date.
        mFromYear = defaultFrom.get(Calendar.YEAR);
        mFromMonth = defaultFrom.get(Calendar.MONTH);
        mFromDay = defaultFrom.get(Calendar.DAY_OF_MONTH);

        mDateTo.setTime(mMaxDate.getTime());
        mToYear = mMaxDate.get(Calendar.YEAR);
        mToMonth = mMaxDate.get(Calendar.MONTH);
        mToDay = mMaxDate.get(Calendar.DAY_OF_MONTH);

        DateTime start = new DateTime(mDateFrom.getTime()); 
        DateTime end = new DateTime(mDateTo.getTime()); 
        // The same day count fills every day field first; doneCalculateDays at the end then splits
        // the default range into months and years as a calculation does.
        int intervalDays = Days.daysBetween(start, end).getDays(); // 天数差
        tv_days.setText(String.valueOf(intervalDays));
        tv_days_days.setText(String.valueOf(intervalDays));
        tv_months_day.setText(String.valueOf(intervalDays));
        tv_years_day.setText(String.valueOf(intervalDays));

        // Month and year counts start at 0.
        tv_months.setText("0");
        tv_years.setText("0");
        tv_days_month.setText("0");
        tv_days_year.setText("0");
        // Example: if today is 2021-03-15, the start is 2021-02-13, and the screen ends up showing
        // 30 days, 1 month 2 days, and 0 years 1 month 2 days.
        doneCalculateDays();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_layout_title_bar_iv_back: // back
            finish();
            break;
        case R.id.id_layout_title_bar_iv_share:
            showGrid();
            break;
        case R.id.id_calculate_days_btn_date_from: // date from
            // A new dialog is built only when none is showing, so a second tap cannot stack two
            // pickers; each new dialog is seeded from the stored year, month and day.
            if (dateFromPicker == null || !dateFromPicker.isShowing()) {
                DatePickerDialog.OnDateSetListener mDateFromSetListener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The listener takes the dialog's own Calendar rather than the three ints,
                        // then clears the time so that the equals and before checks and the day
                        // counts work on whole dates.
                        mDateFrom = dateFromPicker.getCalendar();
                        mDateFrom.set(Calendar.HOUR_OF_DAY, 0);
                        mDateFrom.set(Calendar.SECOND, 0);
                        mDateFrom.set(Calendar.MINUTE, 0);
                        mDateFrom.set(Calendar.MILLISECOND, 0);
                        LogUtils.LOGD("mDateFrom=----->>" + logDateFormat.format(mDateFrom.getTime()));
                        mFromYear = year;
                        mFromMonth = monthOfYear;
                        mFromDay = dayOfMonth;
                        updateFromDisplay();

                    }
                };
                dateFromPicker = new DatePickerDialog(instance, mDateFromSetListener, mFromYear, mFromMonth, mFromDay);
                dateFromPicker.getDatePicker().setCalendarViewShown(false); // hide calendar chooser
                // Only a minimum is applied here; the end picker gets the same 1969 bound, not the
                // start date.
                dateFromPicker.getDatePicker().setMinDate(mMinDate.getTime().getTime());
                dateFromPicker.show();
            }
            break;
        case R.id.id_calculate_days_btn_date_to: // date to
            if (dateToPicker == null || !dateToPicker.isShowing()) {
                // A start date is needed before an end date can be picked; without one, an alert
                // is shown and no picker opens.
                if (mDateFrom == null) {
                    CheckAlterDialog checkAlterDialog = CheckAlterDialog.newInstance(instance,
                            3, getString(R.string.str_calculate_interest_16));
                    checkAlterDialog.show(getSupportFragmentManager(), "NOT_NEGATIVE_ALTER_DIALOG");
                    return;
                }
                DatePickerDialog.OnDateSetListener mDateToSetListener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The time fields are zeroed here as for the start date, so that an end on
                        // the same day compares equal to the start.
                        mDateTo = dateToPicker.getCalendar();
                        mDateTo.set(Calendar.HOUR_OF_DAY, 0);
                        mDateTo.set(Calendar.SECOND, 0);
                        mDateTo.set(Calendar.MINUTE, 0);
                        mDateTo.set(Calendar.MILLISECOND, 0);
                        LogUtils.LOGD("mDateFrom=----->>" + logDateFormat.format(mDateTo.getTime()));
                        mToYear = year;
                        mToMonth = monthOfYear;
                        mToDay = dayOfMonth;
                        updateToDisplay();
                    }
                };
                dateToPicker = new DatePickerDialog(instance, mDateToSetListener, mToYear, mToMonth, mToDay);
                dateToPicker.getDatePicker().setCalendarViewShown(false); // hide calendar chooser
                dateToPicker.getDatePicker().setMinDate(mMinDate.getTime().getTime());
                dateToPicker.show();
            }
            break;
        case R.id.id_calculate_days_btn_reset: // reset
            doDateDefault(); // default value
            break;
        case R.id.id_calculate_days_btn_calculate: // calculate days
            // 友盟统计 计算点击
            HashMap<String, String> ymHm = new HashMap<String, String>();
            ymHm.put("type", "天数计算");
            MobclickAgent.onEvent(this, "calculate", ymHm);
            doneCalculateDays();
            break;
        default:
            break;
        }
    }

    private void updateFromDisplay() {
        btn_date_from.setText(mDateFormat.format(mDateFrom.getTime()));
        // An end date equal to or earlier than the new start is cleared only by the alert's button
        // handler, so until that button is pressed the end button still shows the old date and no
        // calculation runs.
        if (mDateTo != null && (mDateFrom.equals(mDateTo) || mDateTo.before(mDateFrom))) {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing mDateTo turns doneCalculateDays into a no-op until a new end date
                    // is picked, and the end picker is reseeded to one day after the start.
                    mDateTo = null;
                    btn_date_to.setText("");
                    mToYear = mFromYear;
                    mToMonth = mFromMonth;
                    mToDay = mFromDay + 1;
                    dialog.dismiss();
                }
            };
            CheckAlterDialog checkAlterDialog = CheckAlterDialog.newInstance(instance,
                    3, getString(R.string.str_calculate_interest_17));
            checkAlterDialog.setOnClickListener(onClickListener);
            checkAlterDialog.show(getSupportFragmentManager(), "NOT_NEGATIVE_ALTER_DIALOG");
        } else if (mDateTo != null) {
            btn_date_to.setText(mDateFormat.format(mDateTo.getTime()));
            doneCalculateDays();
        }
    }

    private void updateToDisplay() {
        // Here an invalid end date is cleared before the alert is shown, unlike the start-date
        // path, which waits for the alert's button.
        if (mDateFrom.equals(mDateTo) || mDateTo.before(mDateFrom)) {
            mDateTo = null;
            btn_date_to.setText("");
            mToYear = mFromYear;
            mToMonth = mFromMonth;
            mToDay = mFromDay + 1;
            CheckAlterDialog checkAlterDialog = CheckAlterDialog.newInstance(instance,
                    3, getString(R.string.str_calculate_interest_17), false);
            checkAlterDialog.show(getSupportFragmentManager(), "NOT_NEGATIVE_ALTER_DIALOG");
        } else {
            btn_date_to.setText(mDateFormat.format(mDateTo.getTime()));
            doneCalculateDays();
        }
    }
    
    /**
     * Joda counts whole units between start and end. For example, 2020-01-15 to 2021-03-20 gives
     * 430 days, 14 months and 1 year. Start plus 14 months is 2021-03-15, which leaves 5 days. The
     * screen then shows 430 days, 14 months 5 days, and 1 year 2 months 5 days.
     */
    public void doneCalculateDays() {
        if (mDateTo == null) { // 未选截止日期时不计算
            return;
        }
        DateTime start = new DateTime(mDateFrom.getTime()); 
        DateTime end = new DateTime(mDateTo.getTime()); 
        int intervalDays = Days.daysBetween(start, end).getDays(); // 天数差
        int intervalMonths = Months.monthsBetween(start, end).getMonths(); // 月数差
        int intervalYears = Years.yearsBetween(start, end).getYears(); // 年数 差
        
        // Adding the whole months back onto the start and counting what remains gives the leftover
        // days shared by the month and year views, instead of repeating the total.
        DateTime afterMonths = start.plusMonths(intervalMonths);
        Days daysLeft = Days.daysBetween(afterMonths, end);
        tv_days.setText(String.valueOf(intervalDays));
        // The same leftover fills the day field of the month view and of the year view.
        tv_days_days.setText(String.valueOf(daysLeft.getDays()));
        tv_months_day.setText(String.valueOf(daysLeft.getDays()));
        tv_years_day.setText(String.valueOf(daysLeft.getDays()));

        tv_months.setText(String.valueOf(intervalMonths));
        tv_years.setText(String.valueOf(intervalYears));
        // The year view shows whole years, then the months beyond them as the month count modulo
        // 12, then the leftover days.
        tv_days_month.setText(String.valueOf(intervalMonths % 12));
        tv_days_year.setText(String.valueOf(intervalYears));
    }
    
    private void showGrid() {
        initImagePath();
        OnekeyShare onekeyShare = new OnekeyShare();
        onekeyShare.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        final String shareText = getString(R.string.str_calculate_cost_22);

        // title标题，微信、人人网、QQ空间和QQ微博的字段
        onekeyShare.setTitle(getString(R.string.app_name));
        onekeyShare.setAddress(" ");
        onekeyShare.setText(shareText);
        onekeyShare.setUrl("http://www.app.example");
        onekeyShare.addHiddenPlatform(QZone.NAME);
        onekeyShare.setImagePath(TEST_IMAGE);
        onekeyShare.show(this);
    }

    /**
     * 分享时的配图
     */

    private final String FILE_NAME = "ic_launcher1.png";
    public String        TEST_IMAGE;

    private void initImagePath() {
        try {
            String cachePath = ConstsAble.LOCAL_TEMPIMG_DIR;
            TEST_IMAGE = cachePath + FILE_NAME;
            File file = new File(TEST_IMAGE);
            // The image is written only when the file is missing, so later shares reuse the
            // existing file.
            if (!file.exists()) {
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_);
                FileOutputStream fos = new FileOutputStream(file);
                // The finally block closes the stream even if compress or flush throws, before the
                // catch below deletes the file.
                try {
                    pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            new File(TEST_IMAGE).delete(); // a part-written image goes, so the next share writes it again
            TEST_IMAGE = null;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Only time on screen is tracked here; this screen makes no page start or page end calls.
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * Used only in the debug logs of picked dates; its millisecond field shows whether the time
     * fields were cleared.
     */
    public static SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
}
