/*
 * Maps a Volley error to a user-facing message from string resources. getMessage tests the error
 * type in a fixed order: parse errors, timeouts, server or auth failures, then connectivity, with
 * a generic text as the fallback. Server errors with status 401, 404 or 422 can carry their own
 * text in an "error" field of a JSON body, and handleServerError extracts it.
 */
package com.lantenia.libs.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantenia.libs.R;

import java.util.Map;

/**
 * VolleyError解析
 */
public class VolleyErrorHelper {

    /**
     * Returns appropriate message which is to be displayed to the user against
     * the specified error object.
     */
    public static String getMessage(Object error, Context context) {
        if (error instanceof ParseError) {
            return context.getResources().getString(R.string.generic_parse_error);
        } else if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.generic_server_down);
        } else if (isServerProblem(error)) {
            // Only ServerError and AuthFailureError reach this call, so the VolleyError cast in
            // handleServerError holds.
            return handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            return context.getResources().getString(R.string.no_internet);
        }
        // Any other object, including null or a non-Volley type, gets the generic message.
        return context.getResources().getString(R.string.generic_error);
    }

    /**
     * Determines whether the error is related to network
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError)
                || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError)
                || (error instanceof AuthFailureError);
    }

    /**
     * Handles the server error, tries to determine whether to show a stock
     * message or to show a message retrieved from the server.
     */
    private static String handleServerError(Object err, Context context) {
        VolleyError error = (VolleyError) err;

        String result;

        NetworkResponse response = error.networkResponse;

        if (response != null) {
            switch (response.statusCode) {
                case 401:
                case 404:
                case 422:

                    try {
                        // new String uses the platform default charset. A body such as
                        // {"error":"Invalid token"} yields "Invalid token". A nested object value
                        // or a non-object body throws and falls back to the server-down text.
                        Map<String, String> dict = new Gson().fromJson(new String(response.data), new TypeToken<Map<String, String>>() {
                        }.getType());

                        if (dict != null && dict.containsKey("error")) {
                            result = dict.get("error");
                        } else {
                            // Without an "error" key, the message comes from the VolleyError
                            // itself, which can be null.
                            result = error.getMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = context.getResources().getString(R.string.generic_server_down);
                    }
                    break;
                // Any other status, for example 500, shows the server-down text.
                default:
                    result = context.getResources().getString(R.string.generic_server_down);
                    break;
            }
        } else {
            // An error with no network response gets the generic text.
            result = context.getResources().getString(R.string.generic_error);
        }

        return result;
    }
}
