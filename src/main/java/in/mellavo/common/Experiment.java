/*
 * Maps experiment names to chosen variants read from a JSON file in local storage. setContext must
 * be called before get(), which otherwise throws. get() creates the single instance lazily and
 * reloads the file on each call into a static map. The static lookups read that map directly.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.Constants;
import in.mellavo.GameSpecific;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Experiment {
	
	private static Context context = null;
	
	private static HashMap<String,String> map = new HashMap<String,String>();
	private String chosenVariant = null;
	private String chosenExp = null;
	
	
	private static Experiment experiment = null;
	
	private Experiment() { }
	
	public static Experiment get() throws Exception{
		if (context == null)
		{
			throw new Exception("Experiment context must be initialized before asking for Experiment object.");
		}
		if(experiment == null)
		{
			experiment = new Experiment();
		}
		// Each call reloads, overwriting existing keys; names missing from the file keep their
		// earlier values.
		experiment.load();
		return experiment;
	}
	
	public static void setContext(Context contextReference) {
		context = contextReference;
	}
	
	private boolean load() {
		//Dynamic Experiment Loading	
		try{
				String expData = GameSpecific.loadFromLocalStorage(Constants.EXPERIMENTS_FILE);
				// Expected shape: an object whose "arr" array holds objects with "expName" and
				// "chosenVariant" strings.
				JSONObject mainObject = new JSONObject(expData);
				JSONArray experimentArray = mainObject.getJSONArray("arr");
				for (int itr =0; itr < experimentArray.length(); itr++){
					JSONObject experimentObject = experimentArray.getJSONObject(itr);
					String exp = experimentObject.getString("expName");
					String var = experimentObject.getString("chosenVariant");
					map.put(exp, var);
				}
			}
			catch (Exception e) {
				// Any failure, such as a missing file or key, ends the load, and entries put
				// before it stay in the map.
				Log.i("Crossword 2.0", "No data for Experiment yet.");
				return false;
			}
		return true;
	}
	
	public static String getChosenVariant(String experimentName){
		if (map.containsKey(experimentName)){
			return map.get(experimentName);
		}
		// Unknown names, including every name before a successful load, fall back to "0".
		return "0";
	}
	
	public static HashMap getExpMap()
	{
		// The live map is returned, so changes made by a caller alter later lookups.
		return map;
	}
}
