/*
 * Uploads queued tracking events in the background, handling one endpoint group at a time. For
 * each group it takes a capped batch of pending events, serializes and encodes them, and wraps
 * them with identifiers in a JSON envelope. It posts that as form data and waits for the reply
 * before moving on to the next group. Missing input, a missing device id or any exception ends the
 * run with failure, while a null TrackingController asks WorkManager to retry.
 */
package co.mellavo.crux_sdk_android.vitals.track

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters

import org.json.JSONObject

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

import core.CruxSdk
import util.DeviceInfo
import util.Diagnostics
import util.TimeZoneUtil

class TrackingControllerWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {
    private val headers =
        mapOf("Content-Type" to "application/x-www-form-urlencoded")
    private val maxAttempts = 4

    override suspend fun doWork(): Result {
        try {
            // runAttemptCount starts at 0, so the job runs with counts 0 to 4 and returns failure
            // at count 5.
            if (runAttemptCount > maxAttempts) {
                return Result.failure()
            }

            // A null controller returns retry, so the job is rescheduled rather than dropped.
            if (TrackingController.getInstance() == null) return Result.retry()

            if (Diagnostics.isEnabled()) CruxSdk.getInstance().getCrashReporter().log("CruxWorkManager", null)

            // get Api key
            val refId = inputData.getString("refId") ?: return Result.failure()
            // Both refId and psId are required; if either is missing, the job fails before
            // anything is sent.
            val psId = inputData.getString("psId") ?: return Result.failure()

            for (eventGroup in TrackingController.getInstance()!!.getEndpoints()) {
                val sizeLimitEvents = TrackingController.getInstance()!!.getPendingEvents(eventGroup)

                if (sizeLimitEvents.isEmpty()) continue
                // This caps the batch at the configured maximum. With 25 pending events and a
                // maximum of 10, sliceCount is 10 and events 0 to 9 go into this request.
                val sliceCount = if (sizeLimitEvents.size > TrackingController.getConfig().getMaxEventsPerRequest()) {
                    TrackingController.getConfig().getMaxEventsPerRequest()
                } else {
                    sizeLimitEvents.size
                }

                var stringEvent = ""
                for (event in sizeLimitEvents.slice(IntRange(0, sliceCount - 1))) {
                    var apiKey = event.getEvent().getRefId()
                    // An event without its own refId is serialized under the job's refId, and a
                    // session id of "0" or empty is replaced with the crash reporter's current
                    // session.
                    if (apiKey == "") apiKey = refId
                    if (event.getEvent().getSessionId() == "0" || event.getEvent().getSessionId() == "") {
                        event.getEvent().setSessionId(CruxSdk.getInstance().getCrashReporter().getSessionId())
                    }
                    stringEvent += event.getEvent().serialize(apiKey)
                }

                val trackingEvent = TrackingController.getInstance()!!.encode(stringEvent)
                val finalObj = JSONObject()

                finalObj.put("c", "track")
                finalObj.put("a", "sync")

                // get rid key here from the event
                val rid = if (sizeLimitEvents[0].getEvent().getRefId() != "")
                    sizeLimitEvents[0].getEvent().getRefId() else refId
                // rid follows the same fallback using the first event, and tr carries the already
                // encoded batch encoded a second time.
                val realTime = TrackingController.getInstance()!!.encode(trackingEvent)

                val obj = JSONObject()
                obj.put("rid", rid)

                obj.put("gps", psId)

                obj.put("gid", CruxSdk.getInstance().getGameId())
                obj.put("cli", CruxSdk.getInstance().getClientId())
                obj.put("or", "0")
                // Session id and tid come only from the first event, whose session id the loop
                // above may have filled in.
                obj.put("b", sizeLimitEvents[0].getEvent().getSessionId())
                obj.put("tr", realTime)
                obj.put("tid", sizeLimitEvents[0].getId().toString())

                obj.put("cc_tz", TimeZoneUtil.getOffset().toString())

                // A null device id fails the job even when earlier groups were already sent in
                // this run.
                if (CruxSdk.getInstance().getSettings().isDeviceIdEnabled()) {
                    val deviceId = DeviceInfo.getDeviceId(context)
                    if (deviceId == null) {
                        return Result.failure()
                    } else {
                        obj.put("di", deviceId)
                    }
                }
                finalObj.put("d", obj)
                val data = hashMapOf("data" to finalObj.toString())

                // This suspends until sendRequest calls resolve or reject; reject throws into the
                // outer catch, so later groups stay unsent.
                suspendCancellableCoroutine<String> { f ->
                    eventGroup.sendRequest(
                        context,
                        "track",
                        "sync",
                        data,
                        resolve = {
                            f.resume(it)
                        },
                        reject = { f.resumeWithException(it) },
                        headers = headers,
                        threadID = "CruxTracking"
                    )
                }
            }
            return Result.success()
        } catch (E: Exception) {
            // Recording is wrapped so that an error while reporting still ends in failure.
            try {
                CruxSdk.getInstance().getCrashReporter().recordException(E)
            } catch (_: Exception) {
            }
            return Result.failure()
        }
    }
}
