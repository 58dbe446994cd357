/*
 * Appends each object of a response's "data" JSON array to a static list that is shared by every
 * instance and read through getData. Items from all parsed responses accumulate, because nothing
 * clears the list.
 */
package com.pelsatra.app.fragment;

import android.util.Log;

import com.pelsatra.app.i.NetCallbackI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDataCallBack implements NetCallbackI {
	
	private static ArrayList list = new ArrayList();
	
	@Override
	public void jsonParse(JSONObject jsonObj) {
		if(jsonObj == null){
			throw new NullPointerException("json为空！");
		}
		String data = jsonObj.optString("data");
		JSONArray array;
		try {
			// A data value that does not parse as an array throws JSONException, which is logged;
			// if it fails midway, earlier items stay added.
			array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {

				JSONObject json = array.getJSONObject(i);
				list.add(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void afterFailure() {
		Log.e("error", "失败");
	}
	public static List getData(){
		return list;
	}
}
