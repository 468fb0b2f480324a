/*
 * Article detail response: a title and content, plus a list of Book records, each made of name,
 * id, org, end_date and word strings.
 */
package com.weldelix.legalassistant.modles;

import java.util.ArrayList;

public class LawArticleDetail extends BaseModel {

	private LawArticleData data;

    public LawArticleData getData() {
        return data;
    }

    public static class LawArticleData {
		public String title;
		public String content;
        public ArrayList<Book> book;
    }

    public static class Book {
        public String name;
        public String id;
        public String org;
        public String end_date;
        public String word;

    }

}
