/*
 * Runs a repeating upload loop on a Handler. Each pass takes stored events marked READY_TO_UPLOAD,
 * marks them UPLOADING and groups them by session into JSON arrays. It then sends one protobuf
 * message per session, signed with an HS256 JWT, to that session's configured tracking URI. The
 * pass interval and the on/off switch come from ConfigureHelper, and a pass only sends while the
 * device is online. Row status is the shared state: the HTTP callbacks move each session's rows to
 * UPLOADED or back to READY_TO_UPLOAD, and an exception inside a pass returns every UPLOADING row
 * to the queue. Each upload result is also saved as an EventUpload record.
 */
package norroren.com.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;

import norroren.com.Constant;
import norroren.com.helper.ConfigureHelper;
import norroren.com.helper.DBHelper;
import norroren.com.helper.EventTrackerHelper;
import norroren.com.helper.GeneralHelper;
import norroren.com.helper.SessionHelper;
import norroren.com.model.EventUpload;
import norroren.com.model.SessionEventTracker;
import norroren.com.proto.MessageFactory;
import norroren.com.task.HTTPTask;

import com.google.protobuf.ByteString;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * onStartCommand must run before the loop, since it sets the configureHelper that every pass
 * reads.
 */
public final class EventUploader extends Service {
    ConfigureHelper configureHelper;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the service, and each pass runs on that thread.
     */
    Handler delayHandler = new Handler();

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        Timber.d("Event Upload Service Start");
        this.configureHelper = ConfigureHelper.getInstance(getBaseContext());
        // A repeated start keeps one polling loop.
        delayHandler.removeCallbacks(eventUploadDaemon);
        // Runs the first pass at once; every later pass is scheduled by the runnable itself.
        eventUploadDaemon.run();
        // With START_STICKY the system may recreate the service after killing it and call this
        // method again with a null intent, which this method never reads.
        return START_STICKY;

    }


    private Runnable eventUploadDaemon = new Runnable() {
        public void run() {

            // Read on every pass, so a configuration change takes effect on the next pass without
            // restarting the service.
            boolean isEventUploadingEnabled = (boolean) configureHelper.getConfiguration("behaviorConfig.enabled");
            try {
                // The next pass is posted first, so a pass that fails does not end the loop.
                int eventUploadInterval = (int) configureHelper.getConfiguration("behaviorConfig.eventUploadInterval");
                // The interval is configured in seconds: a value of 30 posts the next pass after
                // 30000 ms.
                delayHandler.postDelayed(this, eventUploadInterval * 1000);
                Timber.d("Event Upload Start. ");
                GeneralHelper generalHelper = GeneralHelper.getInstance(getApplication());
                // When offline or disabled, the pass only reschedules and logs, and the rows stay
                // READY_TO_UPLOAD.
                if (generalHelper.isOnline() && isEventUploadingEnabled) {
                    final List<SessionEventTracker> sessionEventTrackers =
                            DBHelper.getEventsByStatus(Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
                    final HashMap<String, JSONArray> sessionEventMapper = new HashMap<>();
                    for (SessionEventTracker sessionEventTracker : sessionEventTrackers) {
                        // Saving UPLOADING before the request keeps the next pass from selecting
                        // these rows again while their request is pending, because a pass selects
                        // only READY_TO_UPLOAD rows.
                        sessionEventTracker.status = Constant.EVENT.STATUS.UPLOADING.name();
                        sessionEventTracker.save();
                        // An array is created only when a session's first event arrives, so every
                        // array in the map holds at least one event, which the read of element 0
                        // below relies on.
                        if (!sessionEventMapper.containsKey(sessionEventTracker.sessionId)) {
                            sessionEventMapper.put(sessionEventTracker.sessionId, new JSONArray());
                        }
                        JSONArray sessionEvents = sessionEventMapper.get(sessionEventTracker.sessionId);
                        // Each event carries its index as id, fixed x of 1 and p of 0, its stored
                        // details parsed back into an object as d, and its absolute timestamp as
                        // t. A details string that does not parse throws and sends the pass to the
                        // catch block.
                        JSONObject e = new JSONObject();
                        e.put("id", sessionEventTracker.eventIndex);
                        e.put("x", 1);
                        e.put("p", 0);
                        JSONObject d = new JSONObject(sessionEventTracker.eventDetails);
                        e.put("d", d);
                        e.put("t", sessionEventTracker.eventTimestamp);
                        sessionEvents.put(e);
                    }
                    Iterator<Map.Entry<String, JSONArray>> it = sessionEventMapper.entrySet().iterator();
                    while (it.hasNext()) {
                        String sessionId;
                        long baseTs;
                        long averageTs = 0;
                        Map.Entry<String, JSONArray> pair = it.next();
                        sessionId = pair.getKey();
                        // Each session's callbacks read its own array.
                        final JSONArray events = pair.getValue();
                        // The first event in the order DBHelper returned becomes the session's
                        // base time.
                        baseTs = events.getJSONObject(0).getLong("t");
                        // Sums the absolute times and rewrites each t relative to the base; for
                        // times 1000, 1250 and 1600 the array becomes 0, 250 and 600, and the sum
                        // is 3850.
                        for (int i = 0; i < events.length(); i++) {
                            JSONObject e = events.getJSONObject(i);
                            averageTs = averageTs + e.getLong("t");
                            long ts = e.getLong("t") - baseTs;
                            e.put("t", ts);
                            events.put(i, e);
                        }
                        // Integer division, so the example gives 3850 / 3 = 1283.
                        averageTs = averageTs / events.length();
                        // The device event is tracked at the session's average time and appended
                        // last, after averaging, so it does not count toward that average; its t
                        // is relative to the same base.
                        SessionEventTracker nativeDeviceEvent = EventTrackerHelper.getInstance().trackNativeDeviceEvent(sessionId, averageTs);
                        JSONObject e = new JSONObject();
                        e.put("id", nativeDeviceEvent.eventIndex);
                        e.put("x", 1);
                        e.put("p", 0);
                        JSONObject d = new JSONObject(nativeDeviceEvent.eventDetails);
                        e.put("d", d);
                        e.put("t", nativeDeviceEvent.eventTimestamp - baseTs);
                        events.put(e);
                        Timber.d("Session Id: " + sessionId + " has " + events.length() + " events.");
                        Timber.d(events.toString());
                        SessionHelper sessionHelper = SessionHelper.getInstance(getApplication());
                        String identifier = sessionHelper.getIdentifier();
                        String token = sessionHelper.getToken();
                        String userID = sessionHelper.getUserId();
                        long epochTime = System.currentTimeMillis();
                        // Rounds the current time up to whole seconds and subtracts 120; for
                        // 1,000,500 ms this gives ceil(1000.5) - 120 = 881 s, used both as the
                        // issued-at date and as the iat claim.
                        long epochTimeInSecForJWT = Math.round(Math.ceil(epochTime / 1000.0)) - 120;
                        // The issuer is set both through setIssuer and as an explicit claim, the
                        // id is a random UUID, and the session token's bytes are the HMAC key.
                        final String jwt = Jwts.builder().setSubject("Norroren-Android-sdk")
                                .setIssuedAt(new Date(epochTimeInSecForJWT * 1000))
                                .setId(UUID.randomUUID().toString())
                                .setIssuer(identifier).claim("iss", identifier).claim("iat", epochTimeInSecForJWT)
                                .signWith(SignatureAlgorithm.HS256, token.getBytes())
                                .compact();
                        // The UTF-8 bytes of the JSON array become the packet payload, so the size
                        // field counts bytes, not characters.
                        byte[] eventData = events.toString().getBytes("UTF-8");
                        ByteString data = ByteString.copyFrom(eventData);
                        // Each message carries exactly one packet, whose ts is the base time that
                        // the event offsets are measured from.
                        final MessageFactory.Message.MessagePacket sessionMessagePacket = MessageFactory.Message.MessagePacket
                                .newBuilder()
                                .setVid("view-id-1")
                                .setTs(baseTs)
                                .setStatus(0)
                                .setData(data)
                                .setSize(data.size())
                                .build();
                        Timber.d("Message Packet: " + sessionMessagePacket.toString());
                        final MessageFactory.Message.MessageContext sessionMessageContext = MessageFactory.Message
                                .MessageContext
                                .newBuilder()
                                .setLn("Android")
                                .setLv(generalHelper.getSDKVersion())
                                .build();
                        Timber.d("Message Context: " + sessionMessageContext.toString());
                        final MessageFactory.Message sessionMessage =
                                MessageFactory.Message
                                        .newBuilder()
                                        .setCid(identifier)
                                        .setUid(userID)
                                        .setSid(sessionId)
                                        .setContext(sessionMessageContext)
                                        .addPacket(sessionMessagePacket)
                                        .build();
                        Timber.d("Message: " + sessionMessage.toString());
                        // The serialized message is the request body, and its byte length also
                        // fills the Content-Length header.
                        byte[] message = sessionMessage.toByteArray();
                        Timber.d(message.toString());
                        HashMap<String, String> headerMap = new HashMap<String, String>();
                        headerMap.put("Authorization", jwt);
                        headerMap.put("Content-Type", "application/x-protobuf" + ";" + "charset=utf-8");
                        headerMap.put("Content-Length", message.length + "");
                        final Headers headers = Headers.of(headerMap);
                        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-protobuf;charset=utf-8"), message);
                        Timber.d("Message length:" + message.length);
                        // The upload address is looked up per session, so sessions with different
                        // configurations can post to different URIs.
                        String eventUploadUrl = (String) configureHelper.getSessionConfiguration(sessionId, "baseConfig.eventTrackingUri");
                        // The callbacks capture this iteration's sessionId, events, jwt and
                        // baseTs, so each settles only its own session.
                        HTTPTask.getInstance().rawPost(eventUploadUrl, requestBody, headers, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                if (Constant.Build.TYPE.DEV.name().contentEquals(Constant.Build.TYPE.DEV.name())) {
                                    e.printStackTrace();
                                }
                                Timber.d("Error: " + e.getMessage());
                                // On failure the exception message is stored in the record in
                                // place of a response body.
                                EventUpload eventUpload = new EventUpload(sessionId, jwt, events.toString(), sessionMessage.toString(), e.getMessage(), baseTs);
                                eventUpload.save();
                                // The session's events go back in the queue for a later pass.
                                for (SessionEventTracker sessionEventTracker : sessionEventTrackers) {
                                    if (sessionEventTracker.sessionId.equals(sessionId)) {
                                        sessionEventTracker.status = Constant.EVENT.STATUS.READY_TO_UPLOAD.name();
                                        sessionEventTracker.save();
                                    }
                                }
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body is read in full for the record; the status code alone
                                // decides the rows' new status.
                                String result = response.body().string();
                                Timber.d("result: " + result);
                                EventUpload eventUpload = new EventUpload(sessionId, jwt, events.toString(), sessionMessage.toString(), result, baseTs);
                                eventUpload.save();
                                // Only this session's rows: UPLOADED on a successful status, else
                                // back in the queue.
                                for (SessionEventTracker sessionEventTracker : sessionEventTrackers) {
                                    if (sessionEventTracker.sessionId.equals(sessionId)) {
                                        // isSuccessful is true only for 2xx status codes.
                                        sessionEventTracker.status = response.isSuccessful()
                                                ? Constant.EVENT.STATUS.UPLOADED.name()
                                                : Constant.EVENT.STATUS.READY_TO_UPLOAD.name();
                                        sessionEventTracker.save();
                                    }
                                }
                            }
                        });
                    }
                }
                Timber.d("Event Upload Halt ");
            } catch (Exception e) {
                if (Constant.Build.TYPE.DEV.name().contentEquals(Constant.Build.TYPE.DEV.name())) {
                    e.printStackTrace();
                }
                // Rows left UPLOADING go back in the queue; a request already sent still settles
                // its own.
                for (SessionEventTracker sessionEventTracker : DBHelper.getEventsByStatus(Constant.EVENT.STATUS.UPLOADING.name())) {
                    sessionEventTracker.status = Constant.EVENT.STATUS.READY_TO_UPLOAD.name();
                    sessionEventTracker.save();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        delayHandler.removeCallbacks(eventUploadDaemon);
        Timber.d("Event Upload Destroyed. ");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
