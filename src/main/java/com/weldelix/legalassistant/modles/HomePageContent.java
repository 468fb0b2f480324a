/*
 * Home-page response with HomeInfo counts and id arrays, plus RateItem. RateItem holds a date
 * string and float interest values, and reads the date two ways: a cached java.util.Date through
 * SimpleDateFormat, and an uncached Joda DateTime.
 */
package com.weldelix.legalassistant.modles;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.joda.time.DateTime;

public class HomePageContent extends BaseModel {
	HomeInfo data;

	public HomeInfo getData() {
		return data;
	}

	public static class HomeInfo {
		public String lawCount; // 法律统计
		public String bookCount;// 法律库统计
		public String[] law_ids;
		public String[] book_ids;

        /**
         * Arrays.toString prints the contents of the id arrays, and a null array prints as null.
         */
        @Override
        public String toString() {
            return "HomeInfo{" +
                    "lawCount='" + lawCount + '\'' +
                    ", bookCount='" + bookCount + '\'' +
                    ", law_ids=" + Arrays.toString(law_ids) +
                    ", book_ids=" + Arrays.toString(book_ids) +
                    '}';
        }
    }

	public static class RateItem {
        private static final String DATE_FORMAT = "yyyy-MM-dd";
        /**
         * Each RateItem gets its own SimpleDateFormat, because that class is not thread-safe.
         */
        private final DateFormat mDateFormat = new SimpleDateFormat(DATE_FORMAT);
        private String date;
        /**
         * This field is public, so a value set here from outside is returned by getDate without
         * any parsing.
         */
        public Date parsedDate;
        public float[] interest;

        public String getDateStr() {
            return date;
        }

        /**
         * Parses date once and caches it in parsedDate. If parsing fails, the error is printed,
         * null is returned and the next call tries again.
         */
        public Date getDate() {
            try {
                if (parsedDate == null) {
                    parsedDate = mDateFormat.parse(date);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return parsedDate;
        }

        /**
         * Parses date with Joda's ISO parser on every call, with no caching. A parse failure
         * prints the stack trace and returns null.
         */
        public DateTime getDateTime() {
            DateTime t = null;
            try {
                t = DateTime.parse(date);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return t;
        }

        @Override
        public String toString() {
            return "RateItem{" +
                    "date='" + date + '\'' +
                    ", interest=" + Arrays.toString(interest) +
                    '}';
        }
    }

}
