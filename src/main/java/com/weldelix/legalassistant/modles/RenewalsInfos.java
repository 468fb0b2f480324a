/*
 * Response listing packages. RenewalsInfo holds PackageItem entries, each with an id, a title,
 * orig_price and pref_price as doubles, and limit_length kept as a string.
 */
package com.weldelix.legalassistant.modles;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RenewalsInfos extends BaseModel {
    RenewalsInfo data;

    public RenewalsInfo getData() {
        return data;
    }

    public static class RenewalsInfo {
        /**
         * Gson fills packageItems from the JSON key taocans.
         */
        @SerializedName("taocans")
        ArrayList<PackageItem> packageItems;

        public ArrayList<PackageItem> getPackageItems() {
            return packageItems;
        }
    }

    /**
     * Serializable, so an item can be written with Java serialization. toString lists all five
     * fields.
     */
    public static class PackageItem implements Serializable {
        public String id;
        public String title;
        public double orig_price;
        public double pref_price;
        public String limit_length;

        @Override
        public String toString() {
            return "PackageItem{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", orig_price=" + orig_price +
                    ", pref_price=" + pref_price +
                    ", limit_length='" + limit_length + '\'' +
                    '}';
        }
    }
}
