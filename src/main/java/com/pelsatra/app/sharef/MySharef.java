/*
 * Wraps one preferences file named mysharef for storing, reading and clearing string values by
 * key. Instances come from getInstance, which records the context the constructor uses to open the
 * file, and writes go through the Editor created there.
 */
package com.pelsatra.app.sharef;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自定义一个操作SharePrefrence类
 *
 */
public class MySharef {

    private static Context mContext;

    private static final String SHAREF_NAME = "mysharef";

    private static MySharef mSharef;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEdit;

    private MySharef() {
        if (mSharef == null) {
            mPreferences = mContext.getSharedPreferences(SHAREF_NAME, Context.MODE_APPEND);
            mEdit = mPreferences.edit();
        }
    }

    public static MySharef getInstance(Context context) {
        // The context must be stored before constructing, because the constructor reads mContext
        // to open the preferences file.
        mContext = context;
        return mSharef == null ? new MySharef() : mSharef;
    }

    /**
     * 存数据
     *
     * @param map
     * @return
     */
    public boolean putDatas(Map<String, String> map) {
        // Commits after each entry, so a failure partway leaves earlier entries written; the
        // method returns true whatever the commits report.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            mEdit.putString(entry.getKey(), entry.getValue());
            mEdit.commit();
        }
        return true;
    }

    public boolean putDatas(String key, String data) {
        String val = mPreferences.getString(key, "");
        // An existing non-empty value is removed and committed before the new value is put, and
        // the result is the final commit's success.
        if (!TextUtils.isEmpty(val)) {
            mEdit.remove(key);
            mEdit.commit();
        }
        mEdit.putString(key, data);
        return mEdit.commit();
    }

    /**
     * 取一组数据
     *
     * @param key
     * @return
     */
    public List<String> getDatas(String... key) {
        List<String> result = null;
        // Null or empty key arrays give null; otherwise one value per key in order, with an empty
        // string for a missing key.
        if (key != null && key.length > 0) {
            result = new ArrayList<String>();
            for (int i = 0; i < key.length; i++) {
                result.add(mPreferences.getString(key[i], ""));
            }
        }
        return result;
    }

    /**
     * 取数据
     *
     * @param key
     * @return
     */
    public String getData(String key) {
        String result = null;
        // A null or empty key gives null, while a missing key gives an empty string.
        if (null != key && !"".equals(key)) {
            result = mPreferences.getString(key, "");
        }
        return result;
    }

    /**
     * 清除本地缓存
     */
    public void clearCache() {
        // Removes every key in this preferences file, not only ones written through this class.
        mEdit.clear();
        mEdit.commit();
    }
}
