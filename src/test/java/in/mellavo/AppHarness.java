/*
 * Base for Robolectric tests that run the real MainActivity against a GameServer and play Dart's
 * end of the method channel. Before each test it points Controller at the server through the
 * game.server.url property. launch then builds and resumes the activity, which opens the channel.
 * The helpers call native routes as Dart would and read back what native sent to Dart. They also
 * wait on the main looper and write or read the Flutter files and the pending tracking file.
 */
package in.mellavo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import gameserver.GameServer;

import in.mellavo.common.Controller;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.wordle.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android would, with the game server stand-in, and plays Dart's end. */
public abstract class AppHarness {
    /**
     * One server for the whole run, made by the first test and reused after that.
     */
    protected static GameServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new GameServer();
        }
        // Reset before each test so that a test that changed it does not affect the next.
        server.completeReplies = true;
        // Set before launch, because each Controller reads the property when it is built.
        System.setProperty(Controller.SERVER_URL_PROPERTY, server.url());
    }

    protected MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, as a normal launch
        // does.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    protected MainActivity launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Valid only after launch, which leaves FlutterBridge.flutterEngine set.
     */
    protected static DartExecutor dart() {
        return FlutterBridge.flutterEngine.getDartExecutor();
    }

    /** Calls native as Dart does: route as the method, then argument names and values. */
    protected static Object callFromDart(String route, Object... arguments) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate name and value, so callFromDart("psUtil", "a", "getDeviceId") sends
        // {"a":"getDeviceId"}. An odd count throws on the missing value.
        for (int i = 0; i < arguments.length; i += 2) {
            map.put((String) arguments[i], arguments[i + 1]);
        }
        // Tests compare this return value with native's answer, or with
        // DartExecutor.NOT_IMPLEMENTED for an unknown route.
        return dart().invokeFromDart(FlutterBridge.CHANNEL, route, map);
    }

    /** The data that native sent to Dart, as sent. */
    protected static List<String> rawDataToDart() {
        List<String> data = new ArrayList<>();
        // Iterates over a copy, so calls that native adds meanwhile do not disturb the loop.
        for (MethodCall call : new ArrayList<>(dart().callsToDart)) {
            if (call.method.equals("nativeData")) {
                data.add(call.argument("data"));
            }
        }
        return data;
    }

    /** The JSON messages that native sent to Dart. */
    protected static List<JSONObject> dataToDart() throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (String data : rawDataToDart()) {
            // Only JSON-object data is parsed; plain string data is skipped.
            if (data.startsWith("{")) {
                messages.add(new JSONObject(data));
            }
        }
        return messages;
    }

    protected static String lastRawDataToDart() {
        List<String> data = rawDataToDart();
        // Throws when native has sent no data yet.
        return data.get(data.size() - 1);
    }

    /**
     * Keeps overwriting found, so a repeated action yields the newest message; null means no
     * message had that action.
     */
    protected static JSONObject lastDataToDart(String action) throws Exception {
        JSONObject found = null;
        for (JSONObject message : dataToDart()) {
            if (action.equals(message.optString("action"))) {
                found = message;
            }
        }
        return found;
    }

    protected static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of running the main looper's posted work and sleeping 20 ms, about five
        // seconds in all, so that work from other threads can land. False means the condition
        // never held.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    protected static File flutterFile(String name) {
        // Builds <app data dir>/app_flutter/flutter-<name>, the parent of getFilesDir being the
        // app's data dir.
        return new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "app_flutter/flutter-" + name);
    }

    protected static void writeFlutterFile(String name, String text) throws Exception {
        File file = flutterFile(name);
        // Creates app_flutter if it is missing, so the first write succeeds.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes the two game state files that Game reads; install time and last login as given. */
    protected static void writeGameState(long installSeconds, int lastLogin, JSONObject extra) throws Exception {
        // cl is always 4 here. extra is changed in place and gains "pi": "p-1".
        writeFlutterFile(Constants.NATIVE_DATA_MAIN_FILE, new JSONObject().put("ist", installSeconds)
                .put("ll", lastLogin).put("cl", 4).toString());
        writeFlutterFile(Constants.NATIVE_DATA_FILE, extra.put("pi", "p-1").toString());
    }

    /** The tracking events waiting in the pending file, in order. */
    protected static List<JSONArray> pendingEventsArrays() throws Exception {
        List<JSONArray> events = new ArrayList<>();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), Constants.NATIVE_TRACK_FILE);
        // No pending file means no events yet, not an error.
        if (file.exists()) {
            for (String line : Files.readAllLines(file.toPath())) {
                events.add(new JSONArray(line));
            }
        }
        return events;
    }

    /** The pending tracking events as "kind/name". */
    protected static List<String> pendingEvents() throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONArray event : pendingEventsArrays()) {
            // Joins the first two fields, so a successful install referrer event reads
            // "install_referrer/ok".
            names.add(event.getString(0) + "/" + event.getString(1));
        }
        return names;
    }

    protected static List<JSONArray> pendingEventsNamed(String name) throws Exception {
        List<JSONArray> events = new ArrayList<>();
        for (JSONArray event : pendingEventsArrays()) {
            // Matches on the second field only.
            if (event.getString(1).equals(name)) {
                events.add(event);
            }
        }
        return events;
    }
}
