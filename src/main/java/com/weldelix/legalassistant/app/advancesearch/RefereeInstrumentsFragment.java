/*
 * Collects advanced-search criteria for judgment documents: seven text fields, two pick-list
 * buttons and a from/to date range. The criteria are then sent as JSON to the SearchResult
 * activity. onCreate loads the option arrays and builds mMaxDate. onCreateView binds the views,
 * and onActivityCreated applies the defaults once, so doDateDefault has filled both dates before
 * onResume formats them. Both date buttons share one datePicker field, and their listeners read
 * its calendar back. doneSearch, called through DoneSearchListener, either shows a toast when
 * every text field is empty or builds the query and launches the results screen.
 */
package com.weldelix.legalassistant.app.advancesearch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lantenia.libs.util.Util_G;
import com.weldelix.legalassistant.ConstsAble;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.SearchResult;
import com.weldelix.legalassistant.interfaces.DoneSearchListener;
import com.weldelix.legalassistant.widget.CheckAlterDialog;
import com.weldelix.legalassistant.widget.ShowPickDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefereeInstrumentsFragment extends Fragment implements View.OnClickListener, DoneSearchListener,ConstsAble {
	private final static String DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * One formatter both writes dates to the button text and parses that text back in
	 * updateFromDisplay and updateToDisplay, so each button's text always holds the last accepted
	 * date.
	 */
	private final DateFormat mDateFormat = new SimpleDateFormat(DATE_FORMAT);

	private Button btn_datefrom, btn_dateTo, btn_showMore, btn_fileType,
			btn_caseType;
	/**
	 * Filled by doDateDefault, then replaced by the picker's calendar; onResume and attemptSubmit
	 * format both with no null check.
	 */
	private Calendar mDateFrom, mDateTo;
	/**
	 * Shared by both date buttons; each listener reads datePicker.getCalendar() instead of its own
	 * arguments, so the field must still hold the dialog that fired.
	 */
	private DatePickerDialog datePicker;
	/**
	 * The day each date picker opens on; the month is 0-based, as in Calendar.MONTH.
	 */
	private int mYearTo, mMonthTo, mDayTo, mYearFrom, mMonthFrom, mDayFrom;
	/**
	 * Today at midnight, built once in onCreate; it is the upper bound of both pickers and the
	 * default end date.
	 */
	private Calendar mMaxDate;
	private GridLayout gridLayout;
	private EditText et_title, et_trialCourt, et_document, et_judgedContent,
			et_Officers, et_lawyer;
	private AutoCompleteTextView et_cause;
	/**
	 * Current pick-list selections; null until onActivityCreated first runs, and that null is what
	 * makes the defaults apply only once per fragment instance, so a recreated view keeps earlier
	 * choices.
	 */
	private String paperTypeValve, caseTypeValve;
	/**
	 * Element 0 of paperType and caseType is the default entry, and attemptSubmit treats it as no
	 * filter.
	 */
	private String[] paperType,  causeActions ,caseType;

    private CauseAutoCompleteAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		causeActions = getResources().getStringArray(
				R.array.array_advanceSearch_causeAction);
		paperType = getResources().getStringArray(R.array.array_paperType);
		caseType = getResources().getStringArray(R.array.array_caseType);
        adapter = new CauseAutoCompleteAdapter(getActivity());
		// Clearing the time fields turns, say, 15:42 today into 00:00:00.000 today, so day
		// comparisons with the midnight-based picked dates line up.
		mMaxDate = Calendar.getInstance();
		mMaxDate.set(Calendar.HOUR_OF_DAY, 0);
		mMaxDate.set(Calendar.SECOND, 0);
		mMaxDate.set(Calendar.MINUTE, 0);
		mMaxDate.set(Calendar.MILLISECOND, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_referee_instruments,
				container, false);

		btn_datefrom = (Button) view
				.findViewById(R.id.id_refereeInstrument_btn_date_from);
		btn_dateTo = (Button) view
				.findViewById(R.id.id_refereeInstrument_btn_date_to);
		btn_showMore = (Button) view
				.findViewById(R.id.id_refereeInstrument_btn_showMore);
		btn_fileType = (Button) view
				.findViewById(R.id.id_refereeInstrument_btn_fileType);
		btn_caseType = (Button) view
				.findViewById(R.id.id_refereeInstrument_btn_caseType);

		gridLayout = (GridLayout) view
				.findViewById(R.id.id_refereeInstrument_grid_content);

		et_title = (EditText) view
				.findViewById(R.id.id_refereeInstrument_et_title);
		et_cause = (AutoCompleteTextView) view
				.findViewById(R.id.id_refereeInstrument_et_cause);
		et_trialCourt = (EditText) view
				.findViewById(R.id.id_refereeInstrument_et_trialCourt);
		et_document = (EditText) view
				.findViewById(R.id.id_refereeInstrument_et_document);
		et_judgedContent = (EditText) view
				.findViewById(R.id.id_refereeInstrument_et_judgedContent);
		et_Officers = (EditText) view
				.findViewById(R.id.id_refereeInstrument_et_Officers);
		et_lawyer = (EditText) view
				.findViewById(R.id.id_refereeInstrument_et_lawyer);
     
		btn_caseType.setOnClickListener(this);
		btn_fileType.setOnClickListener(this);
		btn_showMore.setOnClickListener(this);

		btn_datefrom.setOnClickListener(this);
		btn_dateTo.setOnClickListener(this);
		// Used as the label width when sizing the inputs below.
		final View textView = view.findViewById(R.id.id_tv_default01);
		ViewTreeObserver vto = view.getViewTreeObserver();
		// Once laid out, stretch every input to fill the row beside its label
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed first so the resizing runs once; each setLayoutParams asks for a new
				// layout, which would otherwise fire this listener again.
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Root width minus label width minus Util_G.dip2px(10); for example 720 − 200 − 20
				// = 500 px if dip2px(10) returns 20.
				int width = view.getWidth() - textView.getWidth()
						- Util_G.dip2px(10);

				ViewGroup.LayoutParams params = et_title.getLayoutParams();
				params.width = width;
				et_title.setLayoutParams(params);
				params = et_cause.getLayoutParams();
				params.width = width;
				et_cause.setLayoutParams(params);
				params = et_trialCourt.getLayoutParams();
				params.width = width;
				et_trialCourt.setLayoutParams(params);
				params = et_document.getLayoutParams();
				params.width = width;
				et_document.setLayoutParams(params);
				params = et_judgedContent.getLayoutParams();
				params.width = width;
				et_judgedContent.setLayoutParams(params);
				params = et_lawyer.getLayoutParams();
				params.width = width;
				et_lawyer.setLayoutParams(params);
				params = et_Officers.getLayoutParams();
				params.width = width;
				et_Officers.setLayoutParams(params);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        et_cause.setAdapter(adapter);
        et_cause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The Handler binds to the looper of the main thread that runs this click, and the
                // list opens 500 ms later.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
	
					@Override
					public void run() {
						et_cause.showDropDown();
					}
				}, 500);
              
            }
        });
        
        // Gaining focus shows the suggestions at once; later clicks in an already focused field go
        // through the delayed path above.
        et_cause.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	et_cause.showDropDown();
                }
            }
        });
        
        
		// Only the first run sets defaults; later runs just restore the stored selections to the
		// buttons.
		if (paperTypeValve == null) {
			paperTypeValve = paperType[0];
			caseTypeValve =caseType[0];
			doDateDefault();
		}

		btn_fileType.setText(paperTypeValve);
		btn_caseType.setText(caseTypeValve);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_refereeInstrument_btn_date_from:
			// A new picker opens only if none is showing, so a double tap cannot stack two
			// dialogs.
			if ((datePicker == null) || (!datePicker.isShowing())) {
				DatePickerDialog.OnDateSetListener mDateFromSetListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Reset to midnight so the before() checks in updateFromDisplay compare
						// whole days only.
						mDateFrom = datePicker.getCalendar();
						mDateFrom.set(Calendar.HOUR_OF_DAY, 0);
						mDateFrom.set(Calendar.SECOND, 0);
						mDateFrom.set(Calendar.MINUTE, 0);
						mDateFrom.set(Calendar.MILLISECOND, 0);
						mYearFrom = year;
						mMonthFrom = monthOfYear;
						mDayFrom = dayOfMonth;
						updateFromDisplay();
					}
				};
				datePicker = new DatePickerDialog(getActivity(),
						mDateFromSetListener, mYearFrom, mMonthFrom, mDayFrom);
				datePicker.getDatePicker().setCalendarViewShown(false);
				datePicker.getDatePicker().setMaxDate(
						mMaxDate.getTime().getTime());
				datePicker.show();

			}
			break;
		case R.id.id_refereeInstrument_btn_date_to:
			if ((datePicker == null) || (!datePicker.isShowing())) {
				// An end date can be picked only after mDateFrom exists; otherwise an alert shows
				// and no picker opens.
				if (mDateFrom == null) {
					CheckAlterDialog checkAlterDialog = CheckAlterDialog
							.newInstance(getActivity(),
									3,
									getString(R.string.str_calculate_interest_16));
					checkAlterDialog.show(getChildFragmentManager(),
							"NOT_NEGATIVE_ALTER_DIALOG");
				} else {
					DatePickerDialog.OnDateSetListener mDateToSetListener = new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							mDateTo = datePicker.getCalendar();
							mDateTo.set(Calendar.HOUR_OF_DAY, 0);
							mDateTo.set(Calendar.SECOND, 0);
							mDateTo.set(Calendar.MINUTE, 0);
							mDateTo.set(Calendar.MILLISECOND, 0);
							mYearTo = year;
							mMonthTo = monthOfYear;
							mDayTo = dayOfMonth;
							updateToDisplay();
						}
					};

					datePicker = new DatePickerDialog(getActivity(),
							mDateToSetListener, mYearTo, mMonthTo, mDayTo);
					datePicker.getDatePicker().setCalendarViewShown(false);
					datePicker.getDatePicker().setMaxDate(
							mMaxDate.getTime().getTime());
					datePicker.show();
				}
			}
			break;
		case R.id.id_refereeInstrument_btn_caseType:
			// The dialog gets the options under "pick" and the current choice under "sortID";
			// onChange writes the choice back to both the field and the button.
			final ShowPickDialog dialog = new ShowPickDialog();
			dialog.setOnChange(new ShowPickDialog.onTypeChange() {

				@Override
				public void onChange(String item) {
					caseTypeValve = item;
					btn_caseType.setText(caseTypeValve);
				}
			});
			Bundle args = new Bundle();
			args.putStringArray("pick", caseType);
			args.putString("sortID", caseTypeValve);
			dialog.setArguments(args);
			dialog.show(getChildFragmentManager(), "cuisinesDialog");
			break;
		case R.id.id_refereeInstrument_btn_fileType:
			final ShowPickDialog mdialog = new ShowPickDialog();
			mdialog.setOnChange(new ShowPickDialog.onTypeChange() {

				@Override
				public void onChange(String item) {
					paperTypeValve = item;
					btn_fileType.setText(paperTypeValve);
				}
			});
			Bundle margs = new Bundle();
			margs.putStringArray("pick", paperType);
			margs.putString("sortID", paperTypeValve);
			mdialog.setArguments(margs);
			mdialog.show(getChildFragmentManager(), "cuisinesDialog");

			break;
		case R.id.id_refereeInstrument_btn_showMore:
			// isShown is true only when the grid and all its ancestors are visible, and each tap
			// flips the grid and the button label.
			if (gridLayout.isShown()) {
				gridLayout.setVisibility(View.GONE);
				btn_showMore.setText(R.string.str_advance_search_19);
			} else {
				gridLayout.setVisibility(View.VISIBLE);
				btn_showMore.setText(R.string.str_advance_search_20);
			}
			break;
		
		default:
			break;
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes both buttons from the stored calendars each time the page returns.
		btn_datefrom.setText(mDateFormat.format(mDateFrom.getTime()));
		btn_dateTo.setText(mDateFormat.format(mDateTo.getTime()));
		// Page tracking; paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("高级搜索-裁判文书");
	}
	
	/**
	 * Sets the range from one year ago at midnight to mMaxDate; on the 10th of a month the range
	 * starts on the 10th a year earlier, and on 29 February Calendar.add lands on the 28th.
	 */
	public void doDateDefault() {
		mDateFrom = Calendar.getInstance();
		mDateTo = Calendar.getInstance();
		Calendar oneYearAgo = Calendar.getInstance();
		oneYearAgo.add(Calendar.YEAR, -1);
		oneYearAgo.set(Calendar.HOUR_OF_DAY, 0);
		oneYearAgo.set(Calendar.SECOND, 0);
		oneYearAgo.set(Calendar.MINUTE, 0);
		oneYearAgo.set(Calendar.MILLISECOND, 0);
		mDateFrom.setTime(oneYearAgo.getTime());

		btn_datefrom.setText(mDateFormat.format(mDateFrom.getTime()));
		btn_dateTo.setText(mDateFormat.format(mMaxDate.getTime()));

		mYearFrom = oneYearAgo.get(Calendar.YEAR);
		mMonthFrom = oneYearAgo.get(Calendar.MONTH);
		mDayFrom = oneYearAgo.get(Calendar.DAY_OF_MONTH);

		// setTime copies the instant, so mDateTo stays a separate Calendar from mMaxDate.
		mDateTo.setTime(mMaxDate.getTime());
		mYearTo = mMaxDate.get(Calendar.YEAR);
		mMonthTo = mMaxDate.get(Calendar.MONTH);
		mDayTo = mMaxDate.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void doneSearch() {
		// checkContent is true only when all seven text fields are empty; pick lists and dates
		// alone do not count as criteria.
		if (checkContent()) {
			Util_G.DisplayToast(R.string.str_advance_search_28, Toast.LENGTH_SHORT);
		} else {
			attemptSubmit();
		}
	}

	boolean checkContent() {
		if(TextUtils.isEmpty(et_Officers.getText())
				&& TextUtils.isEmpty(et_title.getText())
				&& TextUtils.isEmpty(et_cause.getText())
				&& TextUtils.isEmpty(et_trialCourt.getText())
				&& TextUtils.isEmpty(et_document.getText())
				&& TextUtils.isEmpty(et_judgedContent.getText())
				&& TextUtils.isEmpty(et_lawyer.getText()))
			return true;
		return false;
	}
	
	private void updateFromDisplay()
	  {
	    // If the new start falls after the end, mDateFrom is restored by parsing the button text
	    // and an alert shows. For example, with the end on the 5th, picking the 6th is rejected,
	    // while picking the same day as the end passes because before() is false.
	    if ((this.mDateTo != null) && (this.mDateTo.before(this.mDateFrom)))
	    {
	    	  mDateFrom.setTime(mDateFormat.parse(btn_datefrom.getText().toString(), new ParsePosition(0)));
	    	  CheckAlterDialog checkAlterDialog = CheckAlterDialog.newInstance(getActivity(), 3, getString(R.string.str_calculate_interest_17));
	      checkAlterDialog.show(getChildFragmentManager(), "NOT_NEGATIVE_ALTER_DIALOG");
	    }
	    else if (this.mDateFrom != null)
	      btn_datefrom.setText(mDateFormat.format(this.mDateFrom.getTime()));
	  }
	  private void updateToDisplay() {
		// No null check is needed because the end-date picker opens only once mDateFrom is set; a
		// rejected end date is restored from the button text the same way.
		if (mDateTo.before(mDateFrom)) {
			mDateTo.setTime(mDateFormat.parse(btn_dateTo.getText().toString(), new ParsePosition(0)));
			CheckAlterDialog checkAlterDialog = CheckAlterDialog.newInstance(
					getActivity(), 3,
					getString(R.string.str_calculate_interest_17), false);
			checkAlterDialog.show(getChildFragmentManager(),
					"NOT_NEGATIVE_ALTER_DIALOG");
		} else {
			btn_dateTo.setText(mDateFormat.format(mDateTo.getTime()));
		}
	}
      
  	/**
  	 * Builds {"search": {...}} and adds each key only when its field is filled or its pick list is
  	 * off the default entry.
  	 */
  	private void attemptSubmit() {
		Intent mIntent = new Intent();
		try {
			JSONObject jsonParams = new JSONObject();
			JSONObject jsonParams_search = new JSONObject();
			String[] titles;
			String title = et_title.getText().toString();
			// Keywords are split on ASCII or full-width semicolons, otherwise on spaces
			if (title.contains(";") || title.contains("；")) {
				if (title.contains(";")) {
					titles =title.split(";");
				}else{
					titles =title.split("；");
				}
			}else{
				titles = title.split(" ");
			}
			// The check is on the raw text, so an empty title adds no "content" key, even though
			// split returned [""].
			if(!TextUtils.isEmpty(title)){
				JSONArray jsonArray = new JSONArray();
				for (String titleStr: titles) {
					jsonArray.put(titleStr);
				}
				jsonParams_search.put("content",jsonArray);
			}
			if (!TextUtils.isEmpty(et_cause.getText())) {
				jsonParams_search.put("reason", et_cause.getText().toString());
			}
			if (!TextUtils.isEmpty(et_trialCourt.getText())) {
				jsonParams_search.put("org", et_trialCourt.getText().toString());
			}
			// The default entry means no filter, so "program" is left out.
			if(!btn_caseType.getText().equals(caseType[0])){
				jsonParams_search.put("program",  btn_caseType.getText().toString());
			}
			if (!TextUtils.isEmpty(et_Officers.getText())) {
				jsonParams_search.put("officers", et_Officers.getText().toString());
			}
			if (!TextUtils.isEmpty(et_judgedContent.getText())) {
				jsonParams_search.put("referee_content",
						et_judgedContent.getText().toString());
			}
			if (!TextUtils.isEmpty(et_lawyer.getText())) {
				jsonParams_search.put("lawyer", et_lawyer.getText().toString());
			}
			// Same rule for the document type under "book_type".
			if(!btn_fileType.getText().equals(paperType[0])){
				jsonParams_search.put("book_type",btn_fileType.getText().toString());
			}
			if (!TextUtils.isEmpty(et_document.getText())) {
				jsonParams_search.put("word", et_document.getText().toString());
			}
			// "endDate" always carries both bounds, formatted as yyyy-MM-dd, in the order [from,
			// to].
			JSONArray exeDate = new JSONArray();
			exeDate.put(mDateFormat.format(mDateFrom.getTime()));
			exeDate.put(mDateFormat.format(mDateTo.getTime()));
			jsonParams_search.put("endDate", exeDate);

			 jsonParams.put("search", jsonParams_search);
			mIntent.putExtra("jsonParams", jsonParams.toString());
			mIntent.putExtra("SearchType", 1);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mIntent.setClass(getActivity(), SearchResult.class);
		startActivity(mIntent);
	}
  	
  	@Override
  	public void onPause() {
  		super.onPause();
  		// Closes the page-tracking span opened in onResume with the same name.
  		MobclickAgent.onPageEnd("高级搜索-裁判文书"); 
  	}
}
