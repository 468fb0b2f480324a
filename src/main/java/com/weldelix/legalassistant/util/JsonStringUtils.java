/*
 * Converts between JSON text or org.json objects and String-keyed maps or lists of maps, turning
 * every value into a string one level deep.
 */
package com.weldelix.legalassistant.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonStringUtils {
	public static HashMap<String, String> jsonToHmParser(
			String jsonStr) {
		HashMap<String, String> resultHm = new HashMap<String, String>();
		
		JSONObject object = null ;
		try {
			object = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
			// Text that is not a JSON object gives an empty map.
			return resultHm;
		}
		
		Iterator<?> iterator = object.keys();
        while(iterator.hasNext()){
    			String keyStr = iterator.next().toString();
    			String valueStr = null;
    			try {
					// getString gives nested objects and arrays as their JSON text. If it throws,
					// the key is kept with a null value.
					valueStr = object.getString(keyStr);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
    			resultHm.put(keyStr, valueStr);
        }
		
		return resultHm;
	}
	
	public static List<HashMap<String, String>> jsonArrayToListHmParser(
			String arrayStr){
		List<HashMap<String, String>> resultList = new ArrayList<HashMap<String,String>>();
		
		// Blank text or the literal "null" gives an empty list, as does text that fails to parse
		// as an array.
		if(StringUtils.isBlank(arrayStr) || arrayStr.equals("null")){
			return resultList;
		}
		
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(arrayStr);
			int length = jsonArray.length();
			HashMap<String, String> hm = null;
			for(int i =0; i < length; i++){
				// Each element is turned back into text and parsed as an object, so an element
				// that is not an object yields an empty map.
				hm = jsonToHmParser(jsonArray.get(i).toString());
				resultList.add(hm);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultList;
	}
	
	public static JSONObject hmToJsonObjectParser(HashMap<String, String> hm){
		JSONObject jsonObject = new JSONObject();
		
		String keyStr;
		Set<String> set = hm.keySet();
		Iterator<String> iterator = set.iterator();
		while(iterator.hasNext()){
			keyStr = iterator.next().toString();
			try {
				// org.json removes a key when it is put with null, so null map values leave no
				// entry.
				jsonObject.put(keyStr, hm.get(keyStr));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}
	
	public static JSONArray listToJsonArrayParser(List<HashMap<String, String>> list){
		JSONArray jsonArray = new JSONArray();
		
		HashMap<String, String>tempHm = null;
		JSONObject jsonObject = null;
		// Element order is kept, and each map becomes one object.
		for(int i =0, size = list.size(); i < size; i++){
			tempHm = list.get(i);
			jsonObject = hmToJsonObjectParser(tempHm);
			jsonArray.put(jsonObject);
		}
		return jsonArray;
	}
}
