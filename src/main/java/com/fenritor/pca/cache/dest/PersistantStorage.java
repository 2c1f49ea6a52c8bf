/*
 * Wraps one SharedPreferences file as process-wide static key-value storage and keeps the chat
 * login fields in ChatData in step with it. init(Context) records the context and at once loads
 * login, password and lastSuccessLogin into ChatData. The preferences and one shared editor are
 * obtained lazily on first access, and every write commits immediately. flush writes those fields
 * back from ChatData, and eraseLoginData removes the stored credentials.
 */
package com.fenritor.pca.cache.dest;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.utils.PCAUtils;

public class PersistantStorage
{
	public final static String	STORAGE_NAME	= "POWERCHAT_PERSISTANT_STORAGE";
	private static final String	TAG	= "PersistantStorage";
	/**
	 * Stays null until a context is set and the preferences load; every accessor calls init()
	 * while it is null, so a failed load is retried on the next call.
	 */
	private static SharedPreferences settings = null;
	private static SharedPreferences.Editor editor = null;
	private static android.content.Context context = null;

	public static void init(Context context) {
		PersistantStorage.context = context;
		updateModel();
	}
	
	public static boolean isContextInited() {
		return context != null;
	}
	
	/**
	 * Needs the context set by init(Context); with a null context the exception is caught and
	 * logged, leaving settings and editor null, so puts do nothing and gets return their defaults.
	 */
	private static void init() {
		try {
			settings = context.getSharedPreferences( STORAGE_NAME, 0 );
			editor = settings.edit();
		} catch(Throwable t) {
			PCAUtils.log(TAG, t);
		}
	}
	
	public static void putString(String name, String value) {
		if(settings == null) 
			init();
		
		if(editor != null) {
			editor.putString(name, value);
			// commit writes synchronously on the calling thread, so each put is saved before the
			// method returns.
			editor.commit();
		}
	}
	
	public static void putBoolean(String name, boolean value) {
		if(settings == null) 
			init();

		if(editor != null) {
			editor.putBoolean(name, value);
			editor.commit();
		}
	}

	public static void putFloat(String name, float value) {
		if(settings == null) 
			init();

		if(editor != null) {
			editor.putFloat(name, value);
			editor.commit();
		}
	}

	public static void putInt(String name, int value) {
		if(settings == null) 
			init();

		if(editor != null) {
			editor.putInt(name, value);
			editor.commit();
		}
	}

	public static void putLong(String name, long value) {
		if(settings == null) 
			init();

		if(editor != null) {
			editor.putLong(name, value);
			editor.commit();
		}
	}
	
	public static String getString(String name) {
		if(settings == null) 
			init();

		// Returns null for a missing key but an empty string when the preferences could not be
		// loaded; callers here check for both null and empty.
		return settings != null ? settings.getString( name, null) : "";
	}
	
	public static String getString(String name, String defaultValue) {
		if(settings == null) 
			init();

		return settings != null ? settings.getString( name, defaultValue) : defaultValue;
	}
	
	public static boolean getBoolean(String name, boolean defaultValue) {
		if(settings == null) 
			init();

		return settings != null ? settings.getBoolean( name, defaultValue ) : defaultValue;
	}
	
	public static float getFloat(String name, float defaultValue) {
		if(settings == null) 
			init();

		return settings != null ? settings.getFloat( name, defaultValue ) : defaultValue;
	}
	
	public static int getInt( String name, int defaultValue ) {
		if(settings == null) 
			init();

		return settings != null ? settings.getInt( name, defaultValue ) : defaultValue;
	}
	
	public static long getLong( String name, long defaultValue ) {
		if(settings == null) 
			init();

		return settings != null ? settings.getLong( name, defaultValue ) : defaultValue;
	}
	
	public static void removeProperty(String name) {
		if(settings == null) 
			init();

		if(editor != null) {
			editor.remove(name);
			editor.commit();
		}
	}
	
	public static void flush(boolean isNeedSaveLoginPassword) {
	    try {
            if (settings == null)
                init();
    
            if (settings != null && editor != null) {
                // When saving is off the stored credentials are removed; lastSuccessLogin is
                // written either way.
                if (isNeedSaveLoginPassword) {
                    editor.putString("login", ChatData.getInstance().getLogin());
                    editor.putString("password", ChatData.getInstance().getPassword());
                }
                else {
                    editor.remove("login");
                    editor.remove("password");
                }
                editor.putString("lastSuccessLogin", ChatData.getLastSuccessLogin());
                // All edits made in this method are saved together by this single commit.
                editor.commit();
            }
	    } catch (Exception e) {
	        PCAUtils.log(e);
	    }
	}
	
	public static void updateModel() {
		
		String login = PersistantStorage.getString("login");
		String password = PersistantStorage.getString("password");
		// An empty stored value becomes null in ChatData, so the empty string returned by an
		// unloaded store reads as no login.
		ChatData.getInstance().setLogin("".equals(login) ? null : login);
		ChatData.getInstance().setPassword("".equals(password) ? null : password);
		ChatData.setLastSuccessLogin(PersistantStorage.getString("lastSuccessLogin"));
	}
	
	public static void eraseLoginData() {
        try {
            if (settings == null)
                init();
    
            if (editor != null) {
                editor.remove("login");
                editor.remove("password");
                editor.commit();
            }
        } catch (Exception e) {
            PCAUtils.log(e);
        }
	}
}
