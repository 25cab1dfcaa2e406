/*
 * Hosts the Flutter UI and forwards Android lifecycle, intent, activity-result and permission
 * callbacks to shared helper classes, publishing its Flutter engine through a static field on the
 * bridge class. On creation it registers itself with the game-specific handler, initializes the
 * utility layer with the engine, starts an install-referrer connection and logs an app-open
 * counter. Each resume keeps the screen awake for five minutes with a static countdown timer,
 * which each pause cancels and clears.
 */
package in.mellavo.wordle;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.WindowManager;

import in.mellavo.GameSpecific;
import in.mellavo.common.InstallReferrer;
import in.mellavo.common.PSNotifPermAndroid;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // request code used for the notification permission prompt
    if (requestCode == 3225) {
      boolean permissionStatus = false;
      // An empty result array, as when the prompt is interrupted, is reported as denied.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        permissionStatus = true;
      }
      PSNotifPermAndroid.callBackOnRequestPermissionResult(permissionStatus);
    }
  }

  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    GeneratedPluginRegistrant.registerWith(flutterEngine);
    Log.i("Crossword 2.0", "flutter - setting the engine");
    // Kept in a static field so bridge code outside this activity can reach the engine.
    FlutterBridge.flutterEngine = flutterEngine;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    GameSpecific.setActivity(this);
    GameSpecific.handleIntent(getIntent());

    // Runs after super.onCreate so that getFlutterEngine() returns the engine attached to this
    // activity.
    PSUtil.init(this, getFlutterEngine());
    PSUtil.onCreate(savedInstanceState);

    new InstallReferrer().startConnection(this);

    setup();
  }

  private void setup() {
    Track.trackCounterImmediate("debug", "app_open", "", "",
            PSUtil.getCurrentTimestamp() + "", PSUtil.getOsVersion(), "", "", "");
  }

  @Override
  protected void onPause() {
    super.onPause();
    PSUtil.onPause();

    try {
      // The null check covers a pause with no running timer, and clearing the field afterwards
      // stops a later pause from cancelling the same timer again.
      if (MainActivity.lockScreenTimer != null) {
        MainActivity.lockScreenTimer.cancel();
        MainActivity.lockScreenTimer = null;
      }
    } catch (IllegalArgumentException e) {

    }
  }

  public static CountDownTimer lockScreenTimer = null;

  @Override
  protected void onResume() {
    super.onResume();
    PSUtil.onResume();

    // keep the screen on for a few minutes after resuming
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    int minutes = 5;
    // 5 * 60 * 1000 gives 300000 ms with one-second ticks that do nothing; only onFinish matters,
    // clearing the flag so the screen can lock again.
    lockScreenTimer = new CountDownTimer(minutes * 60 * 1000, 1000) {
      public void onTick(long millisUntilFinished) {

      }

      public void onFinish() {
        MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    };
    lockScreenTimer.start();
  }

  @Override
  protected void onStop() {
    PSUtil.onStop();
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    PSUtil.onDestroy();
    super.onDestroy();
  }

  @Override
  protected void onStart() {
    super.onStart();
    PSUtil.onStart();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    PSUtil.onRestart(getContext());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    GameSpecific.handleIntent(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    PSUtil.onActivityResult(requestCode, resultCode, data);

  }

  /**
   * Stays 0 until setBackGroundTime is called; being static, one value is shared across every
   * instance of this activity in the process.
   */
  private static long backgroundTime = 0;

  public static void setBackGroundTime(long time) {
    MainActivity.backgroundTime = time;
  }

  public static long getBackGroundTime() {
    return backgroundTime;
  }

}
