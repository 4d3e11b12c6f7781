/*
 * Reads the event rows queued for upload, marks them as uploading, groups them by session and
 * sends each session's batch as one protobuf message signed with a JWT. One HTTP request goes out
 * per session. Each response or failure is logged as an EventUpload row, and that session's rows
 * are set to UPLOADED or back to READY_TO_UPLOAD. A shared counter keeps the job open until the
 * run itself and every request it sent have settled. Whichever of them brings the counter to zero
 * calls jobFinished.
 */
package norroren.com.job;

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

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.protobuf.ByteString;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class UploadEvents extends JobService {
  /**
   * Set in onStartJob before the daemon runs, and read by the daemon and its callbacks.
   */
  ConfigureHelper configureHelper;
  JobParameters parameters;

  @Override
  public boolean onStartJob(JobParameters jobParameters) {
    Timber.d("Events Upload Job Started.");
    configureHelper = ConfigureHelper.getInstance(getBaseContext());
    parameters = jobParameters;
    // Runs synchronously on the calling thread; returning true keeps the job open until a callback
    // or the end of the run calls jobFinished.
    eventUploadDaemon.run();

    return true;
  }

  @Override
  public boolean onStopJob(JobParameters jobParameters) {
    Timber.d("Events Upload Job Ended.");
    return true;
    /*
     * Answers whether this job should be retried or not
     *
     * If it's true then a job service will get rescheduled again.
     */
  }

  private Runnable eventUploadDaemon = new Runnable() {

    public void run() {
        boolean isEventUploadingEnabled =
                (Boolean) configureHelper.getConfiguration("behaviorConfig.enabled");
        // The job is finished once this run and every request it sent are done.
        final AtomicInteger unfinished = new AtomicInteger(1);

      try {
        Timber.d("Event Upload Start. ");


        GeneralHelper gh = GeneralHelper.getInstance(getApplication());
        // If the device is offline or uploading is disabled, no rows are touched, and the counter
        // drop at the end finishes the job.
        if (gh.isOnline() && isEventUploadingEnabled) {
          List<SessionEventTracker> sessionEventTrackers =
                  SessionEventTracker.find(
                          SessionEventTracker.class,
                          "STATUS = ?",
                          new String[]{Constant.EVENT.STATUS.READY_TO_UPLOAD.name()},
                          null,
                          null,
                          null
                  );
          // Arrange Sessions with Their Events
          HashMap<String, JSONArray> sessionEventMapper = new HashMap<>();
          // Statuses are saved one row at a time, so an exception part way through leaves earlier
          // rows UPLOADING; the catch block sets those back to READY_TO_UPLOAD.
          for (SessionEventTracker sessionEventTracker : sessionEventTrackers) {
            // Update Status to Prevent re-uploading the events.
            sessionEventTracker.status = Constant.EVENT.STATUS.UPLOADING.name();
            sessionEventTracker.save();

            if (!sessionEventMapper.containsKey(sessionEventTracker.sessionId)) {
              sessionEventMapper.put(sessionEventTracker.sessionId, new JSONArray());
            }

            JSONArray sessionEvents = sessionEventMapper.get(sessionEventTracker.sessionId);

            // "d" parses the stored details as JSON, and a malformed value throws into the outer
            // catch. "t" still holds the absolute timestamp here and is made relative below.
            JSONObject eventJsonObject = new JSONObject();
            eventJsonObject.put("id", sessionEventTracker.eventIndex);
            eventJsonObject.put("x", 1);
            eventJsonObject.put("p",0);
            eventJsonObject.put("d", new JSONObject(sessionEventTracker.eventDetails));
            eventJsonObject.put("t", sessionEventTracker.eventTimestamp);

            sessionEvents.put(eventJsonObject);
          }


          // One request per session; HashMap iteration gives no defined order between sessions.
          for (Map.Entry<String, JSONArray> pair : sessionEventMapper.entrySet()) {
            final String sessionId = pair.getKey();
            // Each session's callbacks read its own array.
            final JSONArray events = pair.getValue();

            // Find Base Timestamp
            long baseTimestamp = events.getJSONObject(0).getLong("t");

            // Each array holds at least one event, because a key is only created when a row is
            // added to it. Example: timestamps 1000, 1300 and 1600 give base 1000, are rewritten
            // to 0, 300 and 600, and sum to 3900.
            long sumOfTimestamp = 0L;

            for (int iterator = 0; iterator < events.length(); iterator++) {
              JSONObject jsonObject = events.getJSONObject(iterator);
              sumOfTimestamp += jsonObject.getLong("t");

              // Update event timestamp as per base timestamp
              long timestamp = (jsonObject.getLong("t") - baseTimestamp);
              jsonObject.put("t", timestamp);
              // Update back the json object to it's array
              events.put(iterator, jsonObject);

            }

            // Long division truncates; the example above gives 3900 / 3 = 1300.
            long averageTimestamp = sumOfTimestamp / events.length();

            // The device event is stamped with the average and appended after the loop, so it is
            // not counted in the sum.
            SessionEventTracker eventTracker = EventTrackerHelper.getInstance().trackNativeDeviceEvent(sessionId, averageTimestamp);

            JSONObject nativeDeviceInfo = new JSONObject();
            nativeDeviceInfo.put("id", eventTracker.eventIndex);
            nativeDeviceInfo.put("x", 1);
            nativeDeviceInfo.put("p",0);
            nativeDeviceInfo.put("d", new JSONObject(eventTracker.eventDetails));
            // Made relative to the same base as the other events; with the example average of 1300
            // this gives 300.
            nativeDeviceInfo.put("t", (eventTracker.eventTimestamp - baseTimestamp));

            events.put(nativeDeviceInfo);


            Timber.d("Session Id: " + sessionId + " has " + events.length() + " events.");
            Timber.d(events.toString());

            SessionHelper sessionHelper = SessionHelper.getInstance(getApplication());
            final String customerID = sessionHelper.getIdentifier();
            String secretSessionKey = sessionHelper.getToken();
            final String userID = sessionHelper.getUserId();


            // Example: 500 001 ms becomes 500.001 s, which rounds up to 501 s, and 381 s after
            // subtracting two minutes.
            long issueTime = System.currentTimeMillis();
            // issueTime is turned into whole seconds, rounded up, less two minutes.
            long issuedAtSeconds = (Math.round(Math.ceil(issueTime / 1000D)));
            // The same seconds value sets both the issued-at Date, in milliseconds, and the
            // explicit "iat" claim, in seconds. The token is signed with HS256 using the session
            // token's bytes in the platform default charset.
            issuedAtSeconds -= 60 * 2/* 2 min in seconds*/;
            final String jwt = Jwts.builder()
                .setSubject("Norroren-Android-sdk")
                .setIssuedAt(new Date(issuedAtSeconds * 1000))
                .setId(UUID.randomUUID().toString())
                .setIssuer(customerID)
                .claim("iss", customerID)
                .claim("iat", issuedAtSeconds)
                .signWith(SignatureAlgorithm.HS256, secretSessionKey.getBytes())
                .compact();

            Timber.d("JWT created");

            // This is the array with relative timestamps; the packet size is its UTF-8 byte count.
            byte[] data = events.toString().getBytes("UTF-8");
            ByteString dataByteString = ByteString.copyFrom(data);

            // The packet carries the base timestamp, so absolute times can be rebuilt by adding it
            // to each relative "t".
            final MessageFactory.Message.MessagePacket messagePacket = MessageFactory.Message.MessagePacket.newBuilder()
                .setVid("view-id-1")
                .setTs(baseTimestamp)
                .setStatus(0)
                .setData(dataByteString)
                .setSize(dataByteString.size())
                .build();

            Timber.d("Message Packet: " + messagePacket.toString());

            MessageFactory.Message.MessageContext msgCtx = MessageFactory.Message.MessageContext.newBuilder()
                .setLn("Android")
                .setLv(gh.getSDKVersion())
                .build();

            Timber.d("Message Context: " + msgCtx.toString());

            final MessageFactory.Message norroren = MessageFactory.Message.newBuilder()
                .setCid(customerID)
                .setUid(userID)
                .setSid(sessionId)
                .setContext(msgCtx)
                .addPacket(messagePacket)
                .build();
            Timber.d("Message: " + norroren.toString());
            byte[] messageLite = norroren.toByteArray();
            Timber.d(messageLite.toString());

            // The JWT goes in the Authorization value with no scheme prefix, and Content-Length
            // matches the serialized message bytes.
            HashMap<String, String> headersMap = new HashMap<>();
            headersMap.put("Authorization", jwt);
            headersMap.put("Content-Type", "application/x-protobuf;charset=utf-8");
            headersMap.put("Content-Length", messageLite.length + "");
            Timber.d("Message length:" + messageLite.length);
            // The upload URL comes from the session's own configuration, and the cast assumes it
            // is stored as a String.
            String eventUploadUrl = (String) configureHelper.getSessionConfiguration(sessionId, "baseConfig.eventTrackingUri");

            // The count is raised before the request is sent, so its callback can never bring the
            // counter to zero ahead of it.
            unfinished.incrementAndGet();
            HTTPTask.getInstance().rawPost(
              eventUploadUrl,
              RequestBody.create(MediaType.parse("application/x-protobuf;charset=utf-8"), messageLite),
              Headers.of(headersMap),

              new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {

                  if(Constant.Build.TYPE.DEV.name().contentEquals(Constant.Build.TYPE.DEV.name())){
                    e.printStackTrace();
                  }

                  Timber.d("Error: " + e.getMessage());

                  // The failure message is recorded in place of a server response.
                  EventUpload eventUpload = new EventUpload(sessionId,
                      jwt, events.toString(), norroren.toString(), e.getMessage(), baseTimestamp);
                  eventUpload.save();

                  // The session's events go back in the queue for a later run.
                  for (SessionEventTracker sessionEventTracker : sessionEventTrackers) {
                    if (sessionEventTracker.sessionId.equals(sessionId)) {
                      sessionEventTracker.status = Constant.EVENT.STATUS.READY_TO_UPLOAD.name();
                      sessionEventTracker.save();
                    }
                  }
                  if (unfinished.decrementAndGet() == 0) {
                    jobFinished(parameters, false);
                  }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                  // Reads the whole body whatever the status code, and the body is logged with the
                  // attempt.
                  String result = response.body().string();
                  Timber.d("result: " + result);

                  EventUpload eventUpload = new EventUpload(sessionId,
                      jwt, events.toString(), norroren.toString(), result, baseTimestamp);
                  eventUpload.save();

                  // Only this session's rows are marked: UPLOADED on a successful status, else
                  // back in the queue.
                  for (SessionEventTracker sessionEventTracker : sessionEventTrackers) {
                    if (sessionEventTracker.sessionId.equals(sessionId)) {
                      // Update Status to Prevent re-uploading the events.
                      sessionEventTracker.status = response.isSuccessful()
                          ? Constant.EVENT.STATUS.UPLOADED.name()
                          : Constant.EVENT.STATUS.READY_TO_UPLOAD.name();
                      sessionEventTracker.save();
                    }
                  }
                  if (unfinished.decrementAndGet() == 0) {
                    jobFinished(parameters, false);
                  }
                }
              });
          }
        }
        Timber.d("Event Upload Halt ");
        // Releases the run's own count. With no requests sent, it goes from 1 to 0 here. With two
        // sessions it goes 1, 2, 3, then back to 2, and the last callback finishes the job.
        if (unfinished.decrementAndGet() == 0) {
          jobFinished(parameters, false);
        }
      } catch (Exception e) {
        if(Constant.Build.TYPE.DEV.name().contentEquals(Constant.Build.TYPE.DEV.name())){
          e.printStackTrace();
        }
        // Rows left UPLOADING go back in the queue; a request already sent still settles its own.
        for (SessionEventTracker sessionEventTracker : DBHelper.getEventsByStatus(Constant.EVENT.STATUS.UPLOADING.name())) {
          sessionEventTracker.status = Constant.EVENT.STATUS.READY_TO_UPLOAD.name();
          sessionEventTracker.save();
        }
        // Called directly, because the run's own count was never released on this path.
        jobFinished(parameters, false);
      }
    }
  };
}
