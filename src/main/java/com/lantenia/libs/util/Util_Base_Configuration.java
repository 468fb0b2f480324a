/*
 * Keeps the signed-in member's id and JSON profile, contact fields, an update string and capped
 * search histories in one private SharedPreferences file named "userInfo", opened from the
 * application instance when the object is built. Every member getter parses the stored
 * "member_info" text through getMemberInfo and falls back to a default when the profile is absent,
 * malformed or lacks the key, so callers never see a JSONException. Browse history is serialized
 * with ObjectOutputStream to a private app file, while keyword history is a Gson JSON array kept
 * under a preference key. Writes use commit, so they finish before the method returns.
 */
package com.lantenia.libs.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantenia.libs.BaseUIApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Util_Base_Configuration {

    private SharedPreferences preferences;

    private static Util_Base_Configuration instance;

    /**
     * Lazily creates the shared instance on first call; because every instance opens the same
     * "userInfo" preferences, a separately constructed one sees the same data.
     */
    public static Util_Base_Configuration getInstance() {

        if (instance == null) {
            instance = new Util_Base_Configuration();
        }
        return instance;
    }

    public Util_Base_Configuration() {
        // BaseUIApplication must already be running before the first instance is made, since the
        // preferences come from its instance.
        preferences = BaseUIApplication.getInstance().getSharedPreferences("userInfo", BaseUIApplication.MODE_PRIVATE);
    }

    /**
     * Lets subclasses read and write their own keys in the same preferences file.
     */
    protected SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * 存储member id
     * @param member_id
     * @param member_info
     */
    public void SaveMemberId(String member_id, String member_info) {
        // Both keys go into one editor, so the id and the profile are written together on commit.
        SharedPreferences.Editor mEditor = preferences.edit();
        mEditor.putString("member_id", member_id);
        mEditor.putString("member_info", member_info);
        mEditor.commit();
    }

    /**
     * 存储member信息
     * @param member_info
     */
    public void SaveMemberInfo(String member_info) {
        SharedPreferences.Editor mEditor = preferences.edit();
        mEditor.putString("member_info", member_info);
        mEditor.commit();
    }

    /**
     * 请取member id
     * @return
     */
    public String getMemberId() {
        return preferences.getString("member_id", null);
    }

    /**
     * 获取member info
     * @return
     */
    public JSONObject getMemberInfo() {
        // A missing or empty string skips parsing; text that is not valid JSON is logged and also
        // yields null.
        String member_info = preferences.getString("member_info", null);
        if(!TextUtils.isEmpty(member_info)) {
            try {
                return new JSONObject(member_info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 获取member head img
     * @return
     */
    public String getMemberHeadImg() {
        JSONObject json = getMemberInfo();

        if(json != null) {
            try {
                // getString throws when "head_img" is missing; the catch turns that into the ""
                // returned below, the same pattern the other member getters follow.
                return json.getString("head_img");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * 获取member end_date 用于显示
     * @return
     */
    public String getMemberEndDate() {
        JSONObject json = getMemberInfo();

        if(json != null) {
            try {
                return json.getString("tc_end_format");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * 获取member 是否超限
     * @return
     */
    public int getMemberOverLimit() {
        JSONObject json = getMemberInfo();

        if(json != null) {
            try {
                // getInt also accepts a numeric string such as "0"; a missing or non-numeric value
                // falls through to the default.
                return json.getInt("over_limit");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // No profile, a missing key and an unconvertible value all return 1, so an unknown state
        // reads the same as over_limit = 1.
        return 1;
    }

    /**
     * 获取member name
     * @return
     */
    public String getMemberName() {
        JSONObject json = getMemberInfo();

        if(json != null) {
            try {
                return json.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * 获取member nickname
     * @return
     */
    public String getMemberNickname() {
        JSONObject json = getMemberInfo();

        if(json != null) {
            try {
                return json.getString("nickname");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * 获取member email
     * @return
     */
    public String getEmail() {
        JSONObject json = getMemberInfo();

        if(json != null) {
            try {
                return json.getString("email");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * 判断是否登录
     * @return
     */
    public boolean isLogin() {
        // Login depends only on a non-empty "member_id"; SaveMemberInfo alone never makes this
        // true.
        String member_id = preferences.getString("member_id", null);
        if (!TextUtils.isEmpty(member_id)) {
            return true;
        } else {
            return  false;
        }
    }

    /**
     * These keys sit apart from the profile JSON, so the "email" stored here is not what getEmail
     * returns.
     */
    public void SaveInfo(String userName, String email, String mobile) {

        SharedPreferences.Editor mEditor = preferences.edit();
        mEditor.putString("email", email);
        mEditor.putString("mobile", mobile);
        mEditor.putString("userName", userName);
        mEditor.commit();

    }

    /**
     * 記錄流覽歷史，當自動更新保留10筆資料
     * @param fialeName
     * @param hashMap
     * @param mList
     */
    public void SaveHistory(String fialeName, HashMap<String, Object> hashMap, List<HashMap<String, Object>> mList) {

        // A null list starts a new history; a non-null one is changed in place, so the caller's
        // list reflects the update.
        if (mList == null) {
            mList = new ArrayList<HashMap<String, Object>>();
        }

        // remove uses HashMap.equals, so an entry with the same key-value pairs moves to the end
        // instead of appearing twice; the newest item is always last.
        mList.remove(hashMap);
        mList.add(hashMap);
        // Example: 10 entries plus a new one gives 11, so index 0, the oldest, is dropped and 10
        // remain.
        if (mList.size() > 10) {
            mList.remove(0);
        }

        // The whole list replaces the file on each call; an exception while opening or writing is
        // caught without a report.
        ObjectOutputStream out = null;
        try {
            FileOutputStream os = BaseUIApplication.getInstance().openFileOutput(fialeName,
                    BaseUIApplication.MODE_PRIVATE);
            out = new ObjectOutputStream(os);
            out.writeObject(mList);
        } catch (Exception e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads back what SaveHistory wrote; a missing file, or content that cannot be read or cast to
     * a list, returns null.
     */
    ArrayList<HashMap<String, Object>> getHistory(String fialeName) {
        ObjectInputStream in = null;
        try {
            InputStream is = BaseUIApplication.getInstance().openFileInput(fialeName);
            in = new ObjectInputStream(is);
            return (ArrayList<HashMap<String, Object>>) in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public ArrayList<String> getFromJsonHistory(String fialeName) {

        ArrayList<String> keywordList = null;

        try {
            // With no value under this key json is null and Gson returns null, so the result can
            // be null rather than an empty list; text Gson cannot parse yields an empty list
            // instead.
            String json = preferences.getString(fialeName, null);

            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();

            keywordList = new Gson().fromJson(json, listType);
        } catch (Exception e) {
            keywordList = new ArrayList<String>();
        }

        return keywordList;
    }

    /**
     * 保存回圈edit text搜寻的keyword
     * @param fileName
     * @param keyword
     * @param isClear
     */
    public void SaveJsonHistory(String fileName, String keyword, boolean isClear) {

        // Clearing stores an empty string rather than removing the key, and the keyword argument
        // is not used on this path.
        if (isClear) {
            if (!TextUtils.isEmpty(fileName)) {
                SharedPreferences.Editor mEditor = preferences.edit();
                try {
                    mEditor.putString(fileName, "");
                } catch (Exception e) {
                }
                mEditor.commit();
            }
        } else {
            if ((TextUtils.isEmpty(keyword) || TextUtils.isEmpty(fileName))) {
                return;
            }

            ArrayList<String> keywordList = null;

            if (!TextUtils.isEmpty(fileName)) {
                keywordList = getFromJsonHistory(fileName);
            }

            if (keywordList == null) {
                keywordList = new ArrayList<String>();
            }

            // Removing before inserting at the front moves a repeated keyword to the front:
            // ["a","b"] saving "b" gives ["b","a"].
            keywordList.remove(keyword);

            keywordList.add(0, keyword);

            // newest keyword is at the front, so drop the oldest one at the end
            if (keywordList.size() > 10) {
                keywordList.remove(keywordList.size() - 1);
            }

            // getPreferences returns the same field, so this writes to the file read above.
            SharedPreferences.Editor mEditor = getPreferences().edit();

            try {
                mEditor.putString(fileName, new Gson().toJson(keywordList));
            } catch (Exception e) {
            }

            mEditor.commit();
        }

    }

    public String getUpdateInfo() {
        // Before saveUpdateInfo has ever run, callers get "" rather than null.
        return preferences.getString("UpdateInfo", "");
    }

    public void saveUpdateInfo(String updateInfo) {
        SharedPreferences.Editor mEditor = preferences.edit();
        mEditor.putString("UpdateInfo", updateInfo);
        mEditor.commit();
    }

}
