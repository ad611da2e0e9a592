/*
 * Reads values from one current JSONObject and maps JSON objects onto model classes by reflection,
 * matching JSON keys to declared field names. newJsonUtil parses a text, and setjsonObject swaps
 * the current object that the getters, getObject(key, c), getList and getMultiList read. getList
 * and getMultiList build their elements through getObject(JSONObject, String, Class). getMultiList
 * briefly points the current object at each outer element so getList reads that element's inner
 * array. Lookups fail softly, with defaults or null and a logged trace.
 */
package com.dalsaza.project.json;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.dalsaza.project.json.response.WeiboModel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Null when the text given to newJsonUtil was not a JSON object; every getter then returns its
	 * default.
	 */
	private JSONObject jsonObject;
	private static final String TAG = "jsonUtil";

	private JsonUtil(String json) {
		Log.e(TAG, "json=" + json);
		jsonObject = getJsonObject(json);
		if (jsonObject == null)
			Log.e(TAG, "jsonobject is null");

	}

	private JsonUtil() {
	}

	public void setjsonObject(JSONObject jsObject) {
		jsonObject = jsObject;

	}

	public static JsonUtil newJsonUtil(String json) {
		return new JsonUtil(json);
	}

	/**
	 * Returns null instead of throwing when the text is not a JSON object.
	 */
	public JSONObject getJsonObject(String json) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			Log.e(TAG, "create jsonobject exception");
			e.printStackTrace();
		}
		return jsonObject;
	}

	public String getString(String key) {
		String str = null;
		if (jsonObject != null) {
			try {
				str = jsonObject.getString(key);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return str;
	}

	/**
	 * A missing key and a null object both give 0, so callers such as the ErrCode check cannot
	 * tell absent from zero.
	 */
	public int getInt(String key) {
		int num = 0;
		if (jsonObject != null) {
			try {
				num = jsonObject.getInt(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return num;
	}

	public double getDouble(String key) {
		double num1 = 0;
		if (jsonObject != null) {
			try {
				num1 = jsonObject.getDouble(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return num1;
	}

	/**
	 * Uses the lower-cased simple class name as the key, e.g. BannerResponse reads the nested
	 * object "bannerresponse".
	 */
	public Object getObject(Class<?> c) {
		Object object = null;
		if (jsonObject != null) {
			try {
				object = getObject(c.getSimpleName().toLowerCase(), c);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	public Object getObject(String key, Class<?> c) {
		Object object = null;
		if (jsonObject != null) {
			try {
				object = getObject(jsonObject, key, c);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return object;
	}

	public Object getObject(JSONObject jsonObject, Class<?> c) {

		Object object = null;
		try {
			object = getObject(jsonObject, c.getSimpleName().toLowerCase() ,c);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Returns null when the object is null or the named nested object is missing; a null or empty
	 * key maps jo itself. The class needs a no-argument constructor that newInstance can call.
	 */
	public Object getObject(JSONObject jsonObject, String key, Class<?> c) throws IllegalAccessException,
			Fragment.InstantiationException, InstantiationException {
		Log.e(TAG, "key == " + " " + key);
		Object bean = null;
		if (jsonObject != null) {
			JSONObject jo = null;
			if (key == null || key.equals("")) {
				jo = jsonObject;
			} else {
				try {
					jo = jsonObject.getJSONObject(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (jo != null) {
				if (c.equals(null)) {
					Log.e(TAG, "class is null");
					try {
						bean = jo.get(key);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					bean = c.newInstance();
					Field[] fs = c.getDeclaredFields();

					for (int i = 0; i < fs.length; i++) {
						Field f = fs[i];
						f.setAccessible(true);

						Type type = f.getGenericType();
						String value = null;
						try {
							// A missing key leaves value null; org.json gives numbers as text,
							// e.g. 12 becomes "12".
							value = jo.getString(f.getName());
						} catch (Exception e) {
						}
						Log.e(TAG, f.getName() + "=" + value + "type:" + type);
						// int and double fields get 0 when the value is missing or empty (Count
						// absent gives 0, "5" gives 5). Non-numeric text throws, and the caller's
						// catch then drops the whole object.
						if (type.equals(int.class)) {
							f.setInt(bean,
									value == null || "".equals(value) ? 0 : Integer
											.valueOf(value));
						} else if (type.equals(double.class)) {
							f.setDouble(bean,
									value == null || "".equals(value) ? 0.0
											: Double.valueOf(value));
						} else if (List.class.isAssignableFrom(f.getType())) {
							Log.e(TAG, "this type is list");
						} else if (f.getType().equals(WeiboModel.class)) {
							Log.e(TAG, "this type is LocalWeiboModel");
						} else if (Modifier.isStatic(f.getModifiers())) {
							Log.e(TAG, "skip static field " + f.getName());
						} else if (!f.getType().isAssignableFrom(String.class)
								&& (value == null || "".equals(value))) {
							Log.e(TAG, "no value for " + f.getName());
						} else {
							f.set(bean, toFieldValue(f.getType(), value));
						}

					}
				}
			} else {
				Log.e(TAG, "in jsonobject not key ");

			}
		} else {
			Log.e(TAG, "current param jsonobject is null");
		}
		return bean;

	}

	/**
	 * Maps each element of the array under key in the current object; total is only logged. An
	 * empty array gives an empty list. A null current object or any error (missing key, non-object
	 * element, failed mapping) gives null. Elements that map to null are dropped.
	 */
	@SuppressWarnings("unchecked")
	public List<Object> getList(String key, Class<?> c, int total) {
		Log.e(TAG, "key=" + key + "   Class=" + c + "    total=" + total
				);
		List<Object> list = null;

		try {
			if (jsonObject != null) {
				list = new ArrayList<Object>();
				JSONArray jsonArray = jsonObject.getJSONArray(key);
				if (!jsonArray.isNull(0)) {
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsObject = jsonArray.getJSONObject(i);
						Object object = getObject(jsObject, null , c);
						if (object != null) {
							list.add(object);
						}

					}
				}

			} else {
				list = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}

		return list;
	}

	/**
	 * Builds c1 objects from the key1 array and gives each one the c2 list read from its own key2
	 * array through setAudiosList. c1 must declare setAudiosList as public and taking a List. key3
	 * must be an int in every element, though getList only logs it.
	 */
	public List<Object> getMultiList(String key1, String key2, String key3,
			Class<?> c1, Class<?> c2, int total) {
		Log.e(TAG, "key1=" + key1 + "   Class=" + c1 + "    total=" + total);
		List<Object> list1 = null;
		JSONObject root = jsonObject;
		try {
			if (jsonObject != null) {
				list1 = new ArrayList<Object>();
				// Instantiating c1 once up front makes a class without a usable no-argument
				// constructor fail before any parsing.
				c1.newInstance();
				JSONArray jsonArray = jsonObject.getJSONArray(key1);
				if (!jsonArray.isNull(0)) {
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsObject = jsonArray.getJSONObject(i);
						// getList reads from the current object, so it points at this element only
						// for that call.
						setjsonObject(jsObject);
						List<Object> list2 = getList(key2, c2,
								jsObject.getInt(key3));
						setjsonObject(root);
						Object object = getObject(jsObject, null,
								c1);

						Method method = c1.getMethod("setAudiosList",
								List.class);
						method.invoke(object, list2);
						if (object != null) {
							list1.add(object);
						}
					}
				}

			} else {
				list1 = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The root is restored here as well, because the failure may come while an element is
			// current; the whole result is then null.
			setjsonObject(root);
			list1 = null;
		}

		return list1;

	}

	/**
	 * Lists public fields, inherited ones included, as name=value lines; e.g. fields a=1 and b=x
	 * give "a=1\nb=x\n".
	 */
	public static String getFieldValue(Class<?> c, Object classObject)
			throws IllegalArgumentException, IllegalAccessException {
		StringBuffer sb = new StringBuffer();
		// 获取实体类所有的公共字段
		Field[] fs = c.getFields();
		for (int i = 0; i < fs.length; i++) {
			String s = fs[i].getName() + "=" + fs[i].get(classObject);
			sb.append(s).append("\n");
		}

		return sb.toString();
	}

	/**
	 * int and double fields never reach this method. String and any unlisted type get the text
	 * unchanged, so for an unlisted non-String type f.set throws. Boolean.valueOf gives true only
	 * for "true", in any case.
	 */
	private static Object toFieldValue(Class<?> t, String value) {
		if (t == long.class || t == Long.class) return Long.valueOf(value);
		if (t == boolean.class || t == Boolean.class) return Boolean.valueOf(value);
		if (t == Integer.class) return Integer.valueOf(value);
		if (t == Double.class) return Double.valueOf(value);
		if (t == float.class || t == Float.class) return Float.valueOf(value);
		return value;
	}

}
