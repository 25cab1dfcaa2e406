/*
 * Holds the runtime configuration, read as JSON from local storage, in a static object shared by
 * the whole process. init stores the context and then loads. Getters return null or 0 for a
 * missing or mistyped key and log the exception.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.Constants;
import in.mellavo.GameSpecific;

import org.json.JSONObject;

public class PSRuntime 
{
	private static Context context = null;
	/**
	 * Starts as an empty object, so lookups made before a successful load return the defaults.
	 */
	private static JSONObject rawRuntime = new JSONObject();
	
	public static void init(Context c)
	{
		setContext(c);
		load();
	}
	
	public static void setContext(Context c)
	{
		context = c;
	}
	
	public static boolean load()
	{
		try
		{
			String runtimeData = GameSpecific.loadFromLocalStorage(Constants.RUNTIME_CONFIG_FILE);
			Log.d("Crossword 2.0",runtimeData);
			// This is assigned only after parsing succeeds, so a missing or malformed file leaves
			// the previous object in place and load returns false.
			rawRuntime = new JSONObject(runtimeData);
			return true;
		}
		catch(Exception e)
		{
			Log.i("Crossword 2.0","No data for PSRuntime yet.");
		}
		return false;
	}
	
	public static String getRawRuntimeString(String key)
	{
		String val = null;
		Log.d("Crossword 2.0","calling getRawRuntime PSRuntime" + key);
		try
		{
			val = rawRuntime.getString(key);
			Log.d("Crossword 2.0","value getRawRuntime PSRuntime" + val);
		}
		catch(Exception e)
		{
			Analytics.logException(e);
		}
		return val;
	}

	/**
	 * A value of 0 means either a stored zero or a failed lookup, and the two cannot be told
	 * apart.
	 */
	public static int getRawRuntimeInt(String key)
	{
		int val =0;
		Log.d("Crossword 2.0","calling getRawRuntime PSRuntime" + key);
		try
		{
			val = rawRuntime.getInt(key);
			Log.d("Crossword 2.0","value getRawRuntime PSRuntime" + val);
		}
		catch(Exception e)
		{
			Analytics.logException(e);
		}
		return val;
	}
	
}
