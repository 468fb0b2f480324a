/*
 * ORMLite entity for the case_Type table that stores one saved case: an id, name, unit, date,
 * word, a numeric caseType and the case text. The three-argument constructor builds a record from
 * a search LawsItem.
 */
package com.weldelix.legalassistant.modles;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "case_Type")
public class CaseType implements Serializable {
	/**
	 * These public column names let other code refer to the id and case_type columns.
	 */
	public static final String ID_FIELD_NAME = "caseTypeId";
	public static final String CASE_TYPE_FIELD_NAME = "case_type";
	@DatabaseField(columnName = ID_FIELD_NAME, id = true)
	public String id;
	@DatabaseField
	public String caseName;
	@DatabaseField
	public String unit;
	@DatabaseField
	public String e_date;
	@DatabaseField
	public String word;
	@DatabaseField(defaultValue = "0", columnName = CASE_TYPE_FIELD_NAME)
	public int caseType;
	@DatabaseField
	public String caseContent;

	/**
	 * ORMLite needs this no-argument constructor to build the rows it reads.
	 */
	public CaseType() {
	}

	public CaseType(String caseContent, SearchResultInfo.LawsItem item, int caseType) {
		this.caseType = caseType;
		this.caseContent = caseContent;
		// With a null item, only caseType and caseContent are set. Otherwise unit, e_date and word
		// come from getUnit, getDate and getWord, so they already carry those getters' fallbacks.
		if (item != null) {
			this.id = item.id;
			this.caseName = item.name;
			this.unit = item.getUnit();
			this.e_date = item.getDate();
			this.word = item.getWord();
		}
	}

    @Override
    public String toString() {
        return "CaseType{" +
                "id='" + id + '\'' +
                ", caseName='" + caseName + '\'' +
                ", unit='" + unit + '\'' +
                ", e_date='" + e_date + '\'' +
                ", caseType=" + caseType +
                '}';
    }
}
