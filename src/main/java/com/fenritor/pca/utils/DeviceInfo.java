/*
 * Gathers phone, build, memory and storage facts into a string map and hands them out as a JSON
 * object. getJSON reaches a lazily created single instance, whose init fills the map only when
 * MainActivity's instance exists. Each value is read in its own try block, so one failing source
 * leaves only its key missing. Numbers and booleans are stored as text by concatenating them with
 * "".
 */
package com.fenritor.pca.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.deviceinfo.ram.InternalStorage;
import com.fenritor.pca.utils.deviceinfo.ram.MeminfoParser;
import com.fenritor.pca.utils.deviceinfo.ram.MeminfoProperty;
import com.fenritor.pca.utils.deviceinfo.ram.SdCard;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

	/**
	 * Shared by all callers; getInstance creates it on first use and only assigns it while it is
	 * null.
	 */
	private static DeviceInfo instance = null;
	/**
	 * Set false when init finds no activity; nothing here sets it true.
	 */
	private boolean inited = false;
	
	/**
	 * Keyed by the constants below; a later init overwrites entries that have the same key.
	 */
	private HashMap<String, String> info = new HashMap<String, String>();
	
	public static final String DEVICE_SOFTWARE_VERSION = "deviceSoftwareVersion";
	public static final String LINE1_NUMBER = "line1Number";
	public static final String NETWORK_OPERATOR = "networkOperator";
	public static final String NETWORK_OPERATOR_NAME = "networkOperatorName";
	public static final String NETWORK_COUNTRY_ISO = "networkCountryIso";
	public static final String SIM_OPERATOR = "simOperator";
	public static final String SIM_OPERATOR_NAME = "simOperatorName";
	public static final String SIM_COUNTRY_ISO = "simCountryIso";
	public static final String IS_NETWORK_ROAMING = "isNetworkRoaming";
	public static final String BUILD_VERSION = "buildVersion";
	public static final String DEVICE_BRAND = "deviceBrand";
	public static final String DEVICE_MANUFACTURER = "deviceManufacturer";
	public static final String DEVICE_MODEL = "deviceModel";
	public static final String DEVICE_PRODUCT = "deviceProduct";
	public static final String FIRMWARE_RELEASE = "firmwareRelease";
	public static final String FIRMWARE_SDK = "firmwareSdk";
	public static final String RAM_MEMORY_TOTAL = "ramTotal";
	public static final String RAM_MEMORY_FREE = "ramFree";
	public static final String SD_CARD_TOTAL = "sdCardTotal";
	public static final String SD_CARD_FREE = "sdCardFree";
	public static final String INTERNAL_STORAGE_TOTAL = "internalStorageTotal";
	public static final String INTERNAL_STORAGE_FREE = "internalStorageFree";
	
	private DeviceInfo() {
		init();
	}
	
	/**
	 * The constructor already runs init once, and because inited stays false this check runs init
	 * again on every call, so the first call fills the map twice and later calls refresh the
	 * values.
	 */
	private static DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		if (instance.inited == false) {
			instance.init();
		}
		return instance;
	}
	
	/**
	 * Builds a new JSONObject from every map entry on each call; a put that throws is logged and
	 * only that key is skipped.
	 */
	public static JSONObject getJSON() {
		JSONObject json = new JSONObject();
		HashMap<String, String> info = DeviceInfo.getInstance().info;
		for (String key : info.keySet()) {
			try {
				json.put(key, info.get(key));
			} catch (JSONException e) {
				PCAUtils.log(e);
			}
		}
		return json;
	}
	
	private void init() {
		
		Activity activity = ActivityUtils.getActivity();
		// Without an activity there is no context for TelephonyManager, so the map is left as it
		// was and a later getInstance call tries again.
		if (activity == null) {
			inited = false;
			return;
		}
		
		// Info from TelephonyManager
		TelephonyManager tm = (TelephonyManager)ActivityUtils.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		
		// Catching Throwable per value means that, for example, a SecurityException from a
		// telephony call or a NullPointerException when tm is null drops only that one key.
		try {
			info.put(DEVICE_SOFTWARE_VERSION, tm.getDeviceSoftwareVersion());
		} catch (Throwable e) {
			PCAUtils.log(e);
		}
			
		try {
			info.put(LINE1_NUMBER, tm.getLine1Number());
		} catch (Throwable e) {
			PCAUtils.log(e);
		}
		
		try {
			info.put(NETWORK_OPERATOR, tm.getNetworkOperator());
		} catch (Throwable e) {
			PCAUtils.log(e);
		}
		
		try {
			info.put(NETWORK_OPERATOR_NAME, tm.getNetworkOperatorName());
		} catch (Throwable e) {
			PCAUtils.log(e);
		}
		
		try {
			info.put(NETWORK_COUNTRY_ISO, tm.getNetworkCountryIso());
		} catch (Throwable e) {
			PCAUtils.log(e);
		}
		
		try {
			info.put(SIM_OPERATOR, tm.getSimOperator());
		} catch (Throwable e) {
			PCAUtils.log(e);
		}
		
		try {
			info.put(SIM_OPERATOR_NAME, tm.getSimOperatorName());
		} catch (Throwable e) {
			PCAUtils.log(e);
		}
		
		try {
			info.put(SIM_COUNTRY_ISO, tm.getSimCountryIso());
		} catch (Throwable e) {
			PCAUtils.log(e);
		}
		
		try {
			// Concatenating with "" stores the boolean as "true" or "false".
			info.put(IS_NETWORK_ROAMING, "" + tm.isNetworkRoaming());
		} catch (Throwable e) {
			PCAUtils.log(e);
		}
		
		// App version and info from Build
		try {
			info.put(BUILD_VERSION, RequestMaker.version);
		} catch (Throwable e) {
			PCAUtils.log(e);
		}

		try {
			info.put(DEVICE_BRAND, Build.BRAND);
		} catch (Throwable e) {
			PCAUtils.log(e);
		}
			
		try {
			info.put(DEVICE_MANUFACTURER, Build.MANUFACTURER);
		} catch (Throwable e) {
			PCAUtils.log(e);
		}
			
		try {
			info.put(DEVICE_MODEL, Build.MODEL);
		} catch (Throwable e) {
			PCAUtils.log(e);
		}
			
		try {
			info.put(DEVICE_PRODUCT, Build.PRODUCT);
		} catch (Throwable e) {
			PCAUtils.log(e);
		}
			
		try {
			info.put(FIRMWARE_RELEASE, Build.VERSION.RELEASE);
		} catch (Throwable e) {
			PCAUtils.log(e);
		}
			
		try {
			info.put(FIRMWARE_SDK, "" + Build.VERSION.SDK_INT);
		} catch (Throwable e) {
			PCAUtils.log(e);
		}
		
		// Info from RAM Memory parsing
		try {
			// This outer try covers a failure of the parse itself, which skips both RAM keys.
			HashMap<String, MeminfoProperty> memmap = MeminfoParser.parseProcMeminfo();
			
			try {
				// A missing MemTotal entry makes metric null and the call throws; the inner catch
				// lets the MemFree attempt still run. For example, a count of 1024 with measure
				// "kB" is stored as "1024kB".
				MeminfoProperty metric = memmap.get("MemTotal");
				info.put(RAM_MEMORY_TOTAL, "" + metric.getAmountCount() + metric.getAmountMeasure());
			} catch (Throwable e) {
				PCAUtils.log(e);
			}

			try {
				MeminfoProperty metric = memmap.get("MemFree");
				info.put(RAM_MEMORY_FREE, "" + metric.getAmountCount() + metric.getAmountMeasure());
			} catch (Throwable e) {
				PCAUtils.log(e);
			}
		} catch (Throwable e) {
			PCAUtils.log(e);
		}
		
		// Info from SDCard parsing
		try {
			info.put(SD_CARD_TOTAL, "" + SdCard.getTotalSize());
		} catch (Throwable e) {
			PCAUtils.log(e);
		}
		
		try {
			info.put(SD_CARD_FREE, "" + SdCard.getAvailableSize());
		} catch (Throwable e) {
			PCAUtils.log(e);
		}
	
		// Info from internal storage parsing
		try {
			info.put(INTERNAL_STORAGE_TOTAL, "" + InternalStorage.getTotalSize());
		} catch (Throwable e) {
			PCAUtils.log(e);
		}
		
		try {
			info.put(INTERNAL_STORAGE_FREE, "" + InternalStorage.getAvailableSize());
		} catch (Throwable e) {
			PCAUtils.log(e);
		}
		
	}
	
}
