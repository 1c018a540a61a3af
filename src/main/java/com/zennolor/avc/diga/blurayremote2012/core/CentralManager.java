/*
 * Keeps app-wide settings in one lazily created instance, made up of two caches keyed by integers.
 * One cache holds arbitrary objects. The other holds strings that mirror the private preferences
 * file "Remote2012-n", while "Remote2012-f" holds the first-start destination used as a fallback.
 * reload fills the string cache from both files, getSaveData and setSaveData read and change it,
 * and save writes it back. Tabs are described by comma-separated strings such as
 * "T:...,V:...,I:...". getTagString pulls out one field, getResourceName maps its prefix to a
 * resource type, and convertToLocationId resolves the id.
 */
package com.zennolor.avc.diga.blurayremote2012.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;
import com.zennolor.avc.diga.blurayremote2012.widget.GestureLayout;
import com.zennolor.avc.diga.blurayremote2012.widget.ShuttleLayout;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class CentralManager {
	static private CentralManager sInstance = null;
	
	static private final String mFileName = "Remote2012-n";
	static private final String mFileNameF = "Remote2012-f";
	
	/**
	 * These keys must stay consecutive, because setCurrentTopButtonAttr adds the slot index to
	 * sTab1Key.
	 */
	static private final Integer sTab1Key = 100001;
	static private final Integer sTab2Key = 100002;
	static private final Integer sTab3Key = 100003;
	static private final Integer sTab4Key = 100004;
	static private final Integer sTab5Key = 100005;
	
	static private final String sBDPlayback = "T:tabview_btn_bdplayback,V:bdplayback_view,I:tab_bdplayback";
	static private final String sCursor = "T:tabview_btn_cursor,V:cursor_view,I:tab_cursor";
	static private final String sGesture = "T:tabview_btn_gesture,V:gesture_view,I:tab_gesture";
	static private final String sController = "T:tabview_btn_controller,V:controller_view,I:tab_controller";
	static private final String sKeypad = "T:tabview_btn_keypad,V:keypad_view,I:tab_keypad";
	static private final String sMacroRemote = "T:tabview_btn_macroremote,V:macroremote_view,I:tab_macroremote";
	static private final String sMenu = "T:tabview_btn_menu,V:menu_view,I:tab_menu";
	static private final String sMore = "T:tabview_btn_more,V:more_view,I:tab_more";
	static private final String sPlayback = "T:tabview_btn_playback,V:playback_view,I:tab_playback";
	static private final String sShake = "T:tabview_btn_shake,V:shake_view,I:tab_shake";
	static private final String sShuttle = "T:tabview_btn_shuttle,V:shuttle_view,I:tab_shuttle";
	static private final String sSlope = "T:tabview_btn_slope,V:slope_view,I:tab_slope";
	static private final String sTenkeys = "T:tabview_btn_tenkeys,V:tenkeys_view,I:tab_tenkeys";
	static private final String sTimer = "T:tabview_btn_timer,V:timer_view,I:tab_timer";
	static private final String sUser = "T:tabview_btn_user,V:user_view,I:tab_user";
	static private final String sVieraConnect = "T:tabview_btn_VieraConnect,V:vieraconnect_view,I:tab_vieraconnect";
	static private final String sVcCursor = "V:vc_cursor_view";
	
	/**
	 * Hashtable rejects null values, which is why both setters remove a key rather than store
	 * null.
	 */
	private Hashtable<Integer, Object> mCurrentData = new Hashtable<Integer, Object>();
	private Hashtable<Integer, String> mSaveData = new Hashtable<Integer, String>();
	
	
	private CentralManager() {
	}
	
	static public CentralManager getInstance() {
		if(sInstance==null) {
			sInstance = new CentralManager();
		}
		
		return sInstance;
	}
	
	public void setCurrentObject(Integer key, Object o) {
		// Passing null for o just clears the entry.
		if(mCurrentData.containsKey(key))mCurrentData.remove(key);
		if(o != null)mCurrentData.put(key, o);
	}
	public Object getCurrentObject(Integer key) {
		return mCurrentData.get(key);
	}
	
	public synchronized void reload(Context context) {
		// The "-f" file is loaded first, so any key also present in "-n" ends up with the "-n"
		// value.
		SharedPreferences pref = context.getSharedPreferences(mFileNameF, Context.MODE_PRIVATE);
		Map<String, ?> data = pref.getAll();
		if(data!=null) {
			Set<String> keys = data.keySet();
			for(String key : keys) {
				String sdata = data.get(key).toString();
				if(sdata != null) {
					setSaveData(Integer.valueOf(key), sdata);
				}
			}
		}
		
		pref = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		data = pref.getAll();
		if(data!=null) {
			Set<String> keys = data.keySet();
			for(String key : keys) {
				String sdata = data.get(key).toString();
				if(sdata != null) {
					setSaveData(Integer.valueOf(key), sdata);
				}
			}
		}
	}
	
	public synchronized String getSaveData(Context context, Integer key, String defValue) {
		String result = null;
		
		if(mSaveData.containsKey(key)) {
			result = mSaveData.get(key);
		} else {
			SharedPreferences pref = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
			result = pref.getString(key.toString(), key.equals(DefineValues.SAVEDATA_DESTINATION) ? "" : defValue);
			// Whatever comes back, including defValue, is cached, so the next call skips the
			// preferences.
			if(result!=null) setSaveData(key, result);
			// For key 1 (destination), an empty or absent "-n" value falls back to the "-f" file.
			// If that is empty too, the cache entry is dropped and defValue is returned.
			if(key.equals(DefineValues.SAVEDATA_DESTINATION)) {
				if( (result == null) || (result.length() == 0) ) {
					pref = context.getSharedPreferences(mFileNameF, Context.MODE_PRIVATE);
					result = pref.getString(String.valueOf(DefineValues.SAVEDATA_DESTINATION), "");
					if( (result != null) && (result.length() > 0) ) {
						setSaveData(key, result);
					} else {
						setSaveData(key, null);
						result = defValue;
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Unlike the public overload, a miss stores defValue in the cache, so the next save writes
	 * that default to "-n".
	 */
	private String getSaveData(Integer key, String defValue) {
		String result = null;
		
		if(mSaveData.containsKey(key)) {
			result = mSaveData.get(key);
		} else {
			setSaveData(key, defValue);
			result = defValue;
		}
		
		return result;
	}

	public void setSaveData(Integer key, String value) {
		if(mSaveData.containsKey(key)) mSaveData.remove(key);
		if(value != null) mSaveData.put(key, value);
	}
	
	public synchronized void save(Context context) {
		SharedPreferences pref = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		
		// The file is cleared first, so a key removed from the cache also disappears from storage.
		// Keys that reload took from "-f" are written into "-n" too. commit writes synchronously.
		e.clear();
		Set<Integer> keys = mSaveData.keySet();
		for(Integer key : keys) {
			String value = mSaveData.get(key);
			if(value != null) {
				e.putString(key.toString(), value);
			}
		}
		
		e.commit();
	}
	
	public synchronized void reset(Context context) {
		mSaveData.clear();
		
		SharedPreferences pref = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		
		Map<String, ?> data =  pref.getAll();
		Set<String> keys = data.keySet();
		SharedPreferences.Editor e = pref.edit();
		for(String key : keys) {
			// On SharedPreferences.Editor, putting a null value removes the key.
			e.putString(key, null);
		}
		e.commit();
	}
	
	public synchronized boolean verifySaveDataOfMemory() {
		boolean result = true;
		
		// The do/while(false) gives the checks one exit through break; true needs a non-empty
		// cache holding both the destination and autoconnect keys.
		do {
			if(mSaveData.size() <= 0) {
				result = false;
				break;
			}
			if(!mSaveData.containsKey(Integer.valueOf(DefineValues.SAVEDATA_DESTINATION))) {
				result = false;
				break;
			}
			if(!mSaveData.containsKey(Integer.valueOf(DefineValues.SAVEDATA_AUTOCONNECT))) {
				result = false;
				break;
			}
		} while (false);
		
		return result;
	}
	
	public String getTagString(String src, String indString) {
		if(src == null) return null;
		if(indString == null) return null;
		
		// A limit of -1 keeps trailing empty fields. For example, sGesture with "V:" yields
		// "gesture_view", and with "C:" yields null.
		String[] tmp = src.split(",", -1);
		
		for(int i=0; i<tmp.length; i++) {
			if(tmp[i].startsWith(indString)) return tmp[i].replaceFirst(indString, "");
		}
		
		return null;
	}
	
	public String getResourceName(String indString) {
		// Any unknown prefix gives "".
		return indString.equals("T:") ?	"string" :
			indString.equals("V:") ?	"layout" :
			indString.equals("I:") ?	"drawable" :
			indString.equals("C:") ?	"string" :
			indString.equals("A:") ?	"array" :
			"";
	}
	
	public int getResourceId(Context context, String src, String indString) {
		int result = -1;
		String resString = null;
		
		resString = getTagString(src, indString);
		// -1 means the tag is absent. getIdentifier itself returns 0 when nothing matches, so
		// callers can see either value.
		if(resString == null) return result;
		
		result = convertToLocationId(context, resString, indString);
		
		return result;
	}

	public int convertToLocationId(Context context, String src, String indString) {
		int result = -1;
		int retryResult = -1;
		
		if( indString.equals("V:") || indString.equals("A:") ) {
			// Uses the private overload, so with no destination cached, "dest_na" is stored and
			// used. For example, "gesture_view" with "V:" first tries layout
			// "gesture_view_dest_na", then plain "gesture_view".
			String dest = getSaveData(Integer.valueOf(DefineValues.SAVEDATA_DESTINATION), "dest_na");
			if(dest!=null) {
				String extention = src + "_" + dest;
				retryResult = context.getResources().getIdentifier(extention, getResourceName(indString), context.getPackageName());
				if(retryResult > 0) {
					return retryResult;
				}
			}
		}
		
		result = context.getResources().getIdentifier(src, getResourceName(indString), context.getPackageName());
		
		return result;
	}
	
	public String[] getCurrentTopButtonAttr(int orientation) {
		String[] result = new String[5];
		String defString;
		
		// Only portrait reads the saved slots, caching the defaults on first use. Other
		// orientations get four vc_cursor entries and the more tab.
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			result[0] = getSaveData(sTab1Key, sGesture);
			result[1] = getSaveData(sTab2Key, sMenu);
			result[2] = getSaveData(sTab3Key, sBDPlayback);
			result[3] = getSaveData(sTab4Key, sShuttle);
			result[4] = getSaveData(sTab5Key, sMore);
			
		} else {
			defString = sVcCursor;
			result[0] = defString;
			result[1] = defString;
			result[2] = defString;
			result[3] = defString;
			result[4] = sMore;
		}
		
		return result;
	}
	
	public void setCurrentTopButtonAttr(int index, String info) {
		// Indexes outside 0–4 and null info are ignored, so a slot cannot be cleared here.
		if((0<=index)&&(index<5)) {
			if(info != null)
				setSaveData(sTab1Key+index, info);
		}
	}
	
	public void recycleInImageView(ImageView iv) {
		if(iv!=null) {
			Drawable df = iv.getDrawable();
			// The exact class check skips subclasses of BitmapDrawable. The image is cleared
			// afterwards so the view no longer holds the recycled bitmap.
			if( (df != null) && ( df.getClass() == BitmapDrawable.class ) ) {
				((BitmapDrawable)df).getBitmap().recycle();
			}
			iv.setImageBitmap(null);
		}
	}
	
	public String[] getAllFuncButtonAttr() {
		// Fifteen selectable tabs, leaving out sUser and sVcCursor; the first five match the
		// portrait defaults.
		String[] result = new String[15];
		result[0] = sGesture;
		result[1] = sMenu;
		result[2] = sBDPlayback;
		result[3] = sShuttle;
		result[4] = sPlayback;
		result[5] = sCursor;
		result[6] = sTenkeys;
		result[7] = sController;
		result[8] = sSlope;
		result[9] = sShake;
		result[10] = sTimer;
		result[11] = sKeypad;
		result[12] = sVieraConnect;
		result[13] = sMacroRemote;
		result[14] = sMore;
		
		return result;
	}
	
	public String getEditAttr() {
		return "V:main_edit_view,I:icon";
	}
	
	public static void initAppFlags() {
		GestureLayout.setInitParameter();
		
		ShuttleLayout.setInitParameter();
	}
	
	public String getDestinationName( Context context ) {
		String destText = getSaveData(context, Integer.valueOf(DefineValues.SAVEDATA_DESTINATION), "dest_na");
		// The stored destination is itself a string resource name. Its text is returned, or ""
		// when no such resource exists.
		int resId = context.getResources().getIdentifier(destText, "string", context.getPackageName());
		if(resId > 0) {
			destText = context.getResources().getString(resId);
		} else {
			destText = "";
		}
		
		return destText;
	}
	
	public String getDestination( Context context ) {
		return getSaveData(context, Integer.valueOf(DefineValues.SAVEDATA_DESTINATION), "dest_na");
	}
	
	public synchronized boolean isFirstStart(Context context) {
		boolean isFirstStart = false;

		// True when "-f" has no non-empty destination. setDefaultDestination writes that entry,
		// and getSaveData also uses it as its fallback.
		SharedPreferences pref = context.getSharedPreferences(mFileNameF, Context.MODE_PRIVATE);
		if( pref != null ) {
			String destination = pref.getString( String.valueOf(DefineValues.SAVEDATA_DESTINATION), "" );
			if( destination.length() == 0 ) {
				isFirstStart = true;
			}
		}

		return isFirstStart;
	}
	
	public synchronized void setDefaultDestination(Context context, String destination) {
		SharedPreferences pref = context.getSharedPreferences(mFileNameF, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();

		e.putString( String.valueOf(DefineValues.SAVEDATA_DESTINATION), destination );
		e.commit();
	}
	
	public String[] getInputSelectorItems() {

		// Builds a new array on each call; each C: field names a string resource, as
		// getResourceName maps it.
		String[] list = new String[] {
			"T:inputselector_bd,I:input_bddvd_n,C:COMMAND_INPUT_BD" ,
			"T:inputselector_usb,I:input_usb_n,C:COMMAND_INPUT_USB" ,
			"T:inputselector_sd,I:input_sd_n,C:COMMAND_INPUT_SD" ,
			"T:inputselector_viera,I:input_vieraconnect_n,C:COMMAND_INPUT_VIERA" ,
			"T:inputselector_dlna,I:input_dlna_n,C:COMMAND_INPUT_DLNA" ,
			"T:inputselector_ipod,I:input_ipod_n,C:COMMAND_INPUT_IPOD"	,
			"T:inputselector_arc,I:input_arc_n,C:COMMAND_INPUT_ARC"		,
			"T:inputselector_hdmi1,I:input_hdmi1_n,C:COMMAND_INPUT_HDMI1"	,
			"T:inputselector_hdmi2,I:input_hdmi2_n,C:COMMAND_INPUT_HDMI2"
		};

		return list;
	}
}
