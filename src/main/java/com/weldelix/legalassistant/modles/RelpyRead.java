/*
 * Response wrapping an Info that holds error and feedback status strings.
 */
package com.weldelix.legalassistant.modles;

public class RelpyRead extends BaseModel {
    Info data;

    public Info getData() {
        return data;
    }

    public static class Info {
        public String errorStatus;
        public String feedbackStatus;
    }
}
