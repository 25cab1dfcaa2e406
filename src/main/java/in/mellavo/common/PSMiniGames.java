/*
 * Connects the game's JavaScript layer with the Flutter mini-games module in both directions.
 * Outbound, most methods split a colon-separated argument string, build a JSON message whose
 * "route" names a game or content target and whose "action" names the command, and pass its text
 * to FlutterBridge. Inbound, handleDartCall copies known arguments from a Flutter MethodCall into
 * a JSON object and dispatches on argument "a" to methods that raise psMiniGamesObj callbacks. In
 * most senders a parse failure is only logged, and the partly filled message is still sent.
 */
package in.mellavo.common;

import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONArray;
import org.json.JSONObject;

public class PSMiniGames {
	public static final String LB_LITE = "lbLite";
	public static final String ACTION_REFRESH_REQUEST = "refreshRequest";
	public static final String ACTION_FETCH_REQUEST = "fetchRequest";
	public static final String SHOW_TOASTER = "showToaster";
	public static final String LETTER_RUSH = "LetterRush";
	public static final String LETTER_HUNT = "LetterHunt";
	public static final String BOGGLE = "Boggle";
	public static final String WORD_SEARCH = "WordSearch";
	public static final String ANAGRAM = "anagram";
	public static final String BOGGLE_FOR_CONTENT = "boggle";
	public static final String WORD_SEARCH_FOR_CONTENT = "word_search";
	public static final String PSCONTENT = "PSContent";

	/**
	 * Sends one init message with route PSCONTENT, holding a key set to 1 for each colon-separated
	 * game name. For example, "LetterRush:Boggle" yields the keys anagram and boggle.
	 */
	public static void initPSContent(String miniGamesName) {
		Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side initPSContent");
		String[] miniGamesNamesArr = miniGamesName.split(":");
		JSONObject miniGameJson = new JSONObject();
		try {
			miniGameJson.put("route", PSCONTENT);
			miniGameJson.put("action", "init");
			for (int i = 0; i < miniGamesNamesArr.length; i++) {
				// The content key comes from the mapping below, so a duplicate name just puts the
				// same key again.
				miniGameJson.put(getContentNameFromGameName(miniGamesNamesArr[i]), 1);
			}
		} catch (Exception e) {
			Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and calling initPSContent catch");
		}
		FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
	}

	/**
	 * Maps the three game names that have content ids to those ids (LetterRush to anagram,
	 * WordSearch to word_search, Boggle to boggle). Any other name, such as LetterHunt, is
	 * returned unchanged.
	 */
	public static String getContentNameFromGameName(String miniGameName) {
		switch (miniGameName) {
			case LETTER_RUSH:
				miniGameName = ANAGRAM;
				break;
			case WORD_SEARCH:
				miniGameName = WORD_SEARCH_FOR_CONTENT;
				break;
			case BOGGLE:
				miniGameName = BOGGLE_FOR_CONTENT;
				break;
		}
		return miniGameName;
	}

	/**
	 * Unlike initPSContent, this sends a separate init message for each colon-separated name, with
	 * that name as the route.
	 */
	public static void initMiniGames(String miniGamesName) {
		Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and calling initMiniGames");
		String[] miniGamesNamesArr = miniGamesName.split(":");
		for (int i = 0; i < miniGamesNamesArr.length; i++) {
			JSONObject miniGameJson = new JSONObject();
			try {
				miniGameJson.put("route", miniGamesNamesArr[i]);
				miniGameJson.put("action", "init");
			} catch (Exception e) {
				Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and calling initMiniGames catch");
			}
			FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
		}
	}

	/**
	 * Returns the integer after the first hyphen, so "x-3" gives 3. Input with no hyphen or a
	 * non-numeric part throws, and the caller's catch handles it.
	 */
	public static int getRequiredTicketCount(String ticketString) {
		return Integer.parseInt(ticketString.split("-")[1]);
	}

	/**
	 * LetterHunt passes every colon-separated field on unparsed as a JSON array. Other games need
	 * five fields in order: ticket token, tournament name, coins, event time and first-play delay.
	 * For example, "x-3:Weekly:50:1200:5" gives tickets 3, coins 50, eventTime 1200 and
	 * ftuePlayDelay 5.
	 */
	public static void configData(String gameName, String configDetails) {
		Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and calling configData" + " " + configDetails);
		String[] config = configDetails.split(":");
		JSONObject miniGameJson = new JSONObject();
		try {
			miniGameJson.put("route", gameName);
			miniGameJson.put("action", "config");
			if (gameName.equals(LETTER_HUNT)) {
				miniGameJson.put("config", new JSONArray(config));
			} else {
				miniGameJson.put("ticketsRequiredToPlay", getRequiredTicketCount(config[0]));
				miniGameJson.put("tournamentName", config[1]);
				miniGameJson.put("coinsRequiredToPlay", Integer.parseInt(config[2]));
				miniGameJson.put("eventTime", Integer.parseInt(config[3]));
				miniGameJson.put("ftuePlayDelay", Integer.parseInt(config[4]));
			}
		} catch (Exception e) {
			Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and calling configData catch");
		}
		FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
	}

	/**
	 * Expects "route:icon:coins" with two integers, such as "Boggle:4:250". A missing or
	 * non-numeric field stops filling, and the message is sent without the remaining keys.
	 */
	public static void sendIconForOutro(String params) {
		Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and calling sendIconForOutro" + " " + params);
		String[] outroInformation = params.split(":");
		JSONObject miniGameJson = new JSONObject();
		try {
			miniGameJson.put("route", outroInformation[0]);
			miniGameJson.put("action", "update_data");
			miniGameJson.put("icon", Integer.parseInt(outroInformation[1]));
			miniGameJson.put("curCoins", Integer.parseInt(outroInformation[2]));
		} catch (Exception e) {
			Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and calling sendIconForOutro catch");
		}
		FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
	}

	public static void onRewardVideoComplete(String gameName) {
		Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and calling onRewardVideoComplete");
		JSONObject miniGameJson = new JSONObject();
		try {
			miniGameJson.put("route", gameName);
			miniGameJson.put("action", "onreward_complete");
		} catch (Exception e) {
			Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and calling sendIconForOutro catch");
		}
		FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
	}

	/**
	 * For games other than LetterHunt, expects "tickets:endTime:eventId:theme", such as
	 * "5:900:e7:space". endTimeStamp is parsed as an int, so a value above Integer.MAX_VALUE fails
	 * and the message goes out without it. LetterHunt gets the whole string as "info".
	 */
	public static void playGame(String gameName, String params) {
		Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and calling playGame" + " " + gameName + params);
		JSONObject miniGameJson = new JSONObject();
		String[] gameRelatedInfo = params.split(":");
		try {
			miniGameJson.put("route", gameName);
			miniGameJson.put("action", "open");
			if (gameName.equals(LETTER_HUNT)) {
				miniGameJson.put("info", params);
			} else {
				miniGameJson.put("currentTickets", Integer.parseInt(gameRelatedInfo[0]));
				miniGameJson.put("endTimeStamp", Integer.parseInt(gameRelatedInfo[1]));
				miniGameJson.put("miniEventID", gameRelatedInfo[2]);
				miniGameJson.put("puzzleTheme", gameRelatedInfo[3]);
			}
		} catch (Exception e) {
			Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and calling playGame catch");
		}
		// The banner position is set before the open message is sent. This is the only sender that
		// uses the four-argument overload of sendDataToFlutterModule.
		setFlutterBannerPosition(gameName);
		FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), true, false, false);
	}

	/**
	 * Only the first colon-separated field is read. Boolean.parseBoolean treats anything other
	 * than a case-insensitive "true" as false.
	 */
	public static void updatePlayAnotherStatus(String gameName, String params) {
		Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and calling updatePlayAnotherStatus");
		JSONObject miniGameJson = new JSONObject();
		String[] gameRelatedInfo = params.split(":");
		try {
			miniGameJson.put("route", gameName);
			miniGameJson.put("action", "updatePlayAnotherStatus");
			miniGameJson.put("enablePlayAnother", Boolean.parseBoolean(gameRelatedInfo[0]));
		} catch (Exception e) {
			Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and calling updatePlayAnotherStatus catch");
		}
		FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
	}

	/**
	 * The route is always LetterRush, whatever game made the request. The same holds for the
	 * refresh variant below.
	 */
	public static void sendRequestDataToFlutterForFetch(String data) {
		Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and sendRequestDataToFlutterForFetch" + data);
		JSONObject miniGameJson = new JSONObject();
		try {
			miniGameJson.put("route", LETTER_RUSH);
			miniGameJson.put("action", ACTION_FETCH_REQUEST);
			miniGameJson.put("data", data);
		} catch (Exception e) {
			Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and calling sendRequestDataToFlutterForFetch catch");
		}
		FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
	}

	public static void sendRequestDataToFlutterForRefresh(String data, String refreshEndPoint) {
		Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and sendRequestDataToFlutterForRefresh" + data);
		JSONObject miniGameJson = new JSONObject();
		try {
			miniGameJson.put("route", LETTER_RUSH);
			miniGameJson.put("action", ACTION_REFRESH_REQUEST);
			miniGameJson.put("data", data);
			miniGameJson.put("refreshEndPoint", refreshEndPoint);
		} catch (Exception e) {
			Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and calling sendRequestDataToFlutterForRefresh catch");
		}
		FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
	}

	public static void checkAndShowLBLiteOnFlutter(String gameName, String data) {
		Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and checkAndShowLBLiteOnFlutter" + data);
		JSONObject miniGameJson = new JSONObject();
		try {
			miniGameJson.put("route", gameName);
			miniGameJson.put("action", LB_LITE);
			miniGameJson.put("data", data);
		} catch (Exception e) {
			Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and calling checkAndShowLBLiteOnFlutter catch");
		}
		FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
	}

	public static void showTicketGrantToasterOnFlutter(String gameName, String data) {
		Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and showTicketGrantToasterOnFlutter" + data);
		JSONObject miniGameJson = new JSONObject();
		try {
			miniGameJson.put("route", gameName);
			miniGameJson.put("action", SHOW_TOASTER);
			miniGameJson.put("data", data);
		} catch (Exception e) {
			Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and calling showTicketGrantToasterOnFlutter catch");
		}
		FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
	}
	

	/**
	 * The JSON built in handleDartCall is passed as text to the JavaScript handler. closeGame
	 * below does the same with a different callback name.
	 */
	public static void handleMiniGamesData(JSONObject jObj) {
		Log.i("Crossword 2.0", "PSMiniGames -> control reached on Native side and calling handleMiniGamesData");
		Util.sendJSCallBack("psMiniGamesObj.handleMiniGamesData", jObj.toString());
	}

	public static void closeGame(JSONObject jObj) {
		Log.i("Crossword 2.0", "PSMiniGames -> control reached on Native side and calling closeGame");
		Util.sendJSCallBack("psMiniGamesObj.closeGame", jObj.toString());
	}

	public static void startRewardedVideo(String gameName) {
		Log.i("Crossword 2.0", "PSMiniGames -> control reached on Native side and calling startRewardedVideo");
		Util.sendJSCallBack("psMiniGamesObj.startRewardedVideo", gameName);
	}

	public static void initComplete(String gameName) {
		Util.sendJSCallBack("psMiniGamesObj.miniGameInitComplete", gameName);
	}

	/**
	 * The next three callbacks carry no payload, so an empty string is sent as the argument.
	 */
	public static void updatePSContentCheckAndDownloadStatus(){
		Util.sendJSCallBack("psMiniGamesObj.updatePSContentCheckAndDownloadStatus", "");
	}

	public static void onPlayAnotherAction(){
		Util.sendJSCallBack("psMiniGamesObj.onPlayAnotherAction", "");
	}

	public static void playInterstitial(){
		Util.sendJSCallBack("psMiniGamesObj.playInterstitial", "");
	}

	/**
	 * Every backslash is doubled before forwarding, so a response holding a\b reaches the callback
	 * as a\\b.
	 */
	public static void respHandler(String params) {
		String newParams = params.replace("\\", "\\\\");
		Log.d("Crossword 2.0", "PSMiniGames -> control reached on Native side and calling respHandler" + " " + newParams);
		try {
			Util.sendJSCallBack("psMiniGamesObj.respHandler", newParams);
		} catch (Exception e) {
			Log.d("Crossword 2.0","PSMiniGames -> control reached on Native side and calling respHandler catch " + e.toString());
		}
	}

	/**
	 * Returns true for every action, including unknown ones, which are ignored. The listed
	 * optional arguments are copied into jObj only when present, so an absent key is left out
	 * rather than set to null.
	 */
	public static boolean handleDartCall(MethodCall call) {
		boolean result = true;
		String action = call.argument("a");
		JSONObject jObj = new JSONObject();
		try {
			if (call.hasArgument("eventType")) {
				// The cast to Object makes put use the generic overload, so numbers, strings and
				// booleans keep their types.
				jObj.put("eventType", (Object)call.argument("eventType"));
			}
			if (call.hasArgument("ticketsLeft")) {
				jObj.put("ticketsLeft", (Object)call.argument("ticketsLeft"));
			}
			if (call.hasArgument("score")) {
				jObj.put("score", (Object)call.argument("score"));
			}
			if (call.hasArgument("wordsSolved")) {
				jObj.put("wordsSolved", (Object)call.argument("wordsSolved"));
			}
			if (call.hasArgument("longestWordFound")) {
				jObj.put("longestWordFound", (Object)call.argument("longestWordFound"));
			}
			if (call.hasArgument("invalidWordsCount")) {
				jObj.put("invalidWordsCount", (Object)call.argument("invalidWordsCount"));
			}

			if (call.hasArgument("objectIndex")) {
				jObj.put("objectIndex", (Object)call.argument("objectIndex"));
			}
			if (call.hasArgument("objectsRevealedInSceneCount")) {
				jObj.put("objectsRevealedInSceneCount", (Object)call.argument("objectsRevealedInSceneCount"));
			}
			if (call.hasArgument("objectsRevealedInStageCount")) {
				jObj.put("objectsRevealedInStageCount", (Object)call.argument("objectsRevealedInStageCount"));
			}
		} catch (Exception e) {}
		switch (action) {
			case "handleMiniGamesData":
				handleMiniGamesData(jObj);
				break;
			case "closeGame":
				closeGame(jObj);
				break;
			case "initComplete":
				// initComplete and respHandler read their own arguments instead of using jObj.
				initComplete(call.argument("gameName"));
				break;
			case "startRewardedVideo":
				// The value passed here is the MethodCall's method name, not a game-name argument.
				startRewardedVideo(call.method);
				break;
			case "objectRevealed": {
				// The two LetterHunt events go through GameSpecific.sendCallBack rather than
				// Util.sendJSCallBack.
				GameSpecific.sendCallBack("psMiniGamesObj.letterHuntObjectRevealed", jObj.toString());
				break;
			}
			case "assetsDownloaded": {
				GameSpecific.sendCallBack("psMiniGamesObj.letterHuntAssetsDownloaded", jObj.toString());
				break;
			}
			case "updatePSContentCheckAndDownloadStatus":
				updatePSContentCheckAndDownloadStatus();
				break;
			case "respHandler": {
				respHandler(call.argument("resp"));
				break;
			}
			case "onPlayAnotherAction" :
				onPlayAnotherAction();
				break;
			case "playInterstitial" :
				playInterstitial();
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * The banner goes on top for LetterRush, Boggle and WordSearch. Every other name, LetterHunt
	 * included, gets false.
	 */
	public static void setFlutterBannerPosition(String gameName) {
		boolean flutterBannerPositionTop;
		switch (gameName) {
			case LETTER_RUSH:
				flutterBannerPositionTop = true;
				break;
			case BOGGLE:
				flutterBannerPositionTop = true;
				break;
			case WORD_SEARCH:
				flutterBannerPositionTop = true;
				break;
			default:
				flutterBannerPositionTop = false;
		}
		FlutterBridge.setFlutterBannerPositionTop(flutterBannerPositionTop);
	}

	/**
	 * The whole config string is sent as one "config" value. Unlike the other senders, the send is
	 * inside the try, so a failure sends nothing.
	 */
	public static void initLetterHunt(String data){
		try  {
			JSONObject miniGameJson = new JSONObject();
			miniGameJson.put("route", LETTER_HUNT);
			miniGameJson.put("action", "init");
			miniGameJson.put("config", data);
			Log.d("Crossword 2.0", "initLetterHunt init call ");
			FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
		} catch (Exception e) {}
	}

	/**
	 * Passes already-built message text through unchanged, with the caller choosing the flag.
	 */
	public static void passMinigamesDataToFlutter(String data,boolean isActivity){
		FlutterBridge.sendDataToFlutterModule(data,isActivity);
	}

}
