/*
 * Collects every object in a reply's "data" array into one shared list and keeps the last parsed
 * array, both read through static getters. A single eager instance serves as the callback.
 */
package com.pelsatra.app.fragment;

import android.util.Log;

import com.pelsatra.app.i.NetCallbackI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetCallBackls implements NetCallbackI {
	private static NetCallBackls instance = new 	NetCallBackls();
	/**
	 * Never cleared, so rows from every parsed reply pile up here in arrival order.
	 */
	private ArrayList list = new ArrayList();
	private JSONArray array =null;
		
	@Override
	public void jsonParse(JSONObject obj) {
		Log.e("error","成功,obj:"+obj);
		// A null reply throws here instead of returning.
		if(obj==null){
			throw new NullPointerException("json为空！");
		}else{
			// optString gives an empty string when "data" is missing. The JSONArray constructor
			// then throws, which is caught, and array keeps its old value.
			String data = obj.optString("data");
			Log.e("error","data:"+data);
			 
			try {
				 array = new JSONArray(data);
				 for(int i=0;i<array.length();i++){
					 JSONObject jobj = array.getJSONObject(i);
					 list.add(jobj);
				 }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		
		
	}

	@Override
	public void afterFailure() {
		Log.e("error","失败");


		
	}
	public static final NetCallBackls getNetCallBackls(){
		
		return instance;
	}
	
	/**
	 * Returns the live list held by the instance.
	 */
	public static List getData(){
		
		return instance.list;
		
	}
	/**
	 * Null until a reply has been parsed.
	 */
	public static JSONArray getArray(){
		Log.e("error","array:"+instance.array);
		
		
		return instance.array;
		
	}
	
	

}
