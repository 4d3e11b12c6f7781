/*
 * Builds analytics event records for a session and stores each one as a SessionEventTracker row,
 * with a public tracker method for each event kind. Every tracker follows the same path. It reads
 * the session id and takes the event name and numeric id from Constant.EVENT.TYPE. It counts the
 * rows already stored for that session to get the event index, puts the event's fields into a JSON
 * object under short keys with the numeric id under "et", then builds and saves the record.
 * Records are saved as READY_TO_UPLOAD, except the native device record, which is saved as TEMP
 * and returned; some trackers take the timestamp from the caller, others stamp the current
 * wall-clock milliseconds. The custom event and both property trackers first pass their map
 * through validatePayload, which caps and filters entries and removes the accepted ones from the
 * caller's map.
 */
package norroren.com.helper;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import norroren.com.Constant;
import norroren.com.norroren_interface.Session;
import norroren.com.model.SessionEventTracker;
import norroren.com.model.SessionProperty;
import norroren.com.module.session.SDKSession;
import norroren.com.module.session.SDKSessionProperty;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Holds no per-call state; its only field is the shared instance, so every tracker works from its
 * arguments and the rows already stored.
 */
public class EventTrackerHelper {

	/**
	 * The shared instance handed out by getInstance; it stays null until the first call.
	 */
	private static EventTrackerHelper instance;

	/**
	 * Creates the instance on the first call and returns that same object on each later call.
	 */
	public static EventTrackerHelper getInstance () {
		if (instance == null) {
			instance = new EventTrackerHelper ();
		}
		return instance;
	}

	/** This method is used to track the session start event detail
	 */
	public void trackSessionStartEvent (Session session, long eventRelativeTimestamp) {
		Timber.d("Track Session Start Event");
		// If getSessionProperty returns null, the next line throws outside the try and nothing is
		// saved.
		SDKSessionProperty sessionProperty = session.getSessionProperty();
		String sessionID = sessionProperty.getSessionId();
		String eventName = Constant.EVENT.TYPE.SESSION_START.name();
		int eventID = Constant.EVENT.TYPE.SESSION_START.getValue();
		// The index is the number of rows already stored for this session, read before the save
		// below, so it counts only earlier events: with three rows saved, this record gets index 3
		// and the next call gets 4.
		int eventIndex = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?",
				sessionID).size();
		JSONObject eventDetail = new JSONObject();
		try {
			eventDetail.put("et", eventID);
		} catch (Exception exception) {
			// Any exception while building the detail is swallowed here, with the stack trace
			// printed only when the DEV build type's name reads "DEV"; the record below is still
			// saved with whatever keys were put.
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
		// The detail is stored as its JSON text, e.g. {"et":N} with N the SESSION_START value, and
		// the status is passed as the enum's name string.
		SessionEventTracker sessionEventTracker =
				new SessionEventTracker(sessionID, eventName, eventID,
						eventDetail.toString(), eventIndex, eventRelativeTimestamp,
						Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
		// Once saved, this row is counted by the next tracker call for the same session, which is
		// what moves the index forward.
		sessionEventTracker.save();
	}

	/** This method is used to track the session stop event detail
	 */
	public void trackSessionStopEvent (Session session, long eventRelativeTimestamp) {
		Timber.d("Track Session Stop Event");
		// Same steps as the start tracker, differing only in the SESSION_END name and id; the
		// Session argument is read only through getSessionProperty.
		SDKSessionProperty sessionProperty = session.getSessionProperty();
		String sessionID = sessionProperty.getSessionId();
		String eventName = Constant.EVENT.TYPE.SESSION_END.name();
		int eventID = Constant.EVENT.TYPE.SESSION_END.getValue();
		int eventIndex = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?",
				sessionID).size();
		JSONObject eventDetail = new JSONObject();
		try {
			eventDetail.put("et", eventID);
		} catch (Exception exception) {
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
		SessionEventTracker sessionEventTracker =
				new SessionEventTracker(sessionID, eventName, eventID,
						eventDetail.toString(), eventIndex, eventRelativeTimestamp,
						Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
		sessionEventTracker.save();
	}

	/** This method is used to track the view start event detail
	 */
	public void trackViewStartEvent (SDKSession session, long eventRelativeTimestamp) {
		// Takes an SDKSession rather than the Session interface, but otherwise builds the same
		// one-key detail, here for VIEW_START.
		Timber.d("Track View Start Event");
		SDKSessionProperty sessionProperty = session.getSessionProperty();
		String sessionID = sessionProperty.getSessionId();
		String eventName = Constant.EVENT.TYPE.VIEW_START.name();
		int eventID = Constant.EVENT.TYPE.VIEW_START.getValue();
		int eventIndex = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?",
				sessionID).size();
		JSONObject eventDetail = new JSONObject();
		try {
			eventDetail.put("et", eventID);
		} catch (Exception exception) {
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
		SessionEventTracker sessionEventTracker =
				new SessionEventTracker(sessionID, eventName, eventID,
						eventDetail.toString(), eventIndex, eventRelativeTimestamp,
						Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
		sessionEventTracker.save();
	}

	/** This method is used to track the view stop event detail
	 */
	public void trackViewStopEvent (SDKSession session, long eventRelativeTimestamp) {
		Timber.d("Track View Stop Event");
		// Mirrors the view start tracker with the VIEW_END name and id, so a start and end pair
		// for one view get consecutive indexes only if nothing else is saved between them.
		SDKSessionProperty sessionProperty = session.getSessionProperty();
		String sessionID = sessionProperty.getSessionId();
		String eventName = Constant.EVENT.TYPE.VIEW_END.name();
		int eventID = Constant.EVENT.TYPE.VIEW_END.getValue();
		int eventIndex = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?",
				sessionID).size();
		JSONObject eventDetail = new JSONObject();
		try {
			eventDetail.put("et", eventID);
		} catch (Exception exception) {
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
		SessionEventTracker sessionEventTracker =
				new SessionEventTracker(sessionID, eventName, eventID,
						eventDetail.toString(), eventIndex, eventRelativeTimestamp,
						Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
		sessionEventTracker.save();
	}

	/** This method is used to track the native page event detail
	 */
	public void trackNativePageViewEvent (SDKSession session, String className,
										  String methodName, long eventRelativeTimestamp) {
		Timber.d("Track Page View Event");
		SDKSessionProperty sessionProperty = session.getSessionProperty();
		String sessionID = sessionProperty.getSessionId();
		String eventName = Constant.EVENT.TYPE.NATIVE_PAGE_VIEW.name();
		int eventID = Constant.EVENT.TYPE.NATIVE_PAGE_VIEW.getValue();
		int eventIndex = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?",
				sessionID).size();
		JSONObject eventDetail = new JSONObject();
		try {
			eventDetail.put("et", eventID);
			// The url joins the two names with a dot, e.g. className "Home" and methodName
			// "onResume" give "Home.onResume", while "t" carries the method name alone.
			eventDetail.put("url", className + "." + methodName);
			eventDetail.put("t", methodName);
		} catch (Exception exception) {
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
		SessionEventTracker sessionEventTracker =
				new SessionEventTracker(sessionID, eventName, eventID,
						eventDetail.toString(), eventIndex, eventRelativeTimestamp,
						Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
		sessionEventTracker.save();
	}

	/** This method is used to track the native device event detail
	 */
	public SessionEventTracker trackNativeDeviceEvent (String sessionID, long eventRelativeTimestamp) {
		Timber.d("Track Native Device Event");
		// Reads the first stored SessionProperty row for this id; get(0) sits outside the try, so
		// with no matching row the call throws before any record is built or saved.
		SessionProperty sessionProperty = SessionProperty.find(SessionProperty.class,
				"SESSION_ID = ? ", sessionID)
				.get(0);
		String eventName = Constant.EVENT.TYPE.NATIVE_DEVICE.name();
		int eventID = Constant.EVENT.TYPE.NATIVE_DEVICE.getValue();
		int eventIndex = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?",
				sessionID).size();
		JSONObject eventDetail = new JSONObject();
		try {
			eventDetail.put("et", eventID);
			eventDetail.put("dt", "Smartphone"); //device type
			eventDetail.put("df", android.os.Build.MODEL); //device family
			// The model string comes first and the manufacturer second, joined by a single space.
			eventDetail.put("dm", android.os.Build.MODEL + " " + android.os.Build.MANUFACTURER); //device model
			eventDetail.put("on", "Android"); //operating system name
			// The name of the VERSION_CODES constant whose value is SDK_INT. If the lookup throws,
			// the catch below swallows it and "sw", "sh", "longitude" and "latitude" are never
			// added, but the record is still saved with the keys put so far.
			for (Field versionCode : Build.VERSION_CODES.class.getFields()) {
				// Scans every public field of VERSION_CODES; each int field whose value equals
				// SDK_INT writes its own name to "ov", so when several names share that value the
				// last one scanned wins, and with no match "ov" is absent.
				if (versionCode.getType() == int.class
						&& versionCode.getInt(null) == android.os.Build.VERSION.SDK_INT) {
					eventDetail.put("ov", versionCode.getName()); //operating system version
				}
			}
			// Width and height are raw pixel counts from the system Resources' display metrics,
			// read at the moment of the call.
			eventDetail.put("sw", Resources.getSystem().getDisplayMetrics().widthPixels);
			eventDetail.put("sh", Resources.getSystem().getDisplayMetrics().heightPixels);
			// Location is sent as the fixed strings "0.0", not as numbers.
			eventDetail.put("longitude", "0.0");
			eventDetail.put("latitude", "0.0");
		} catch (Exception exception) {
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
		// Unlike the other trackers this record is saved with the TEMP status and the saved object
		// is returned to the caller.
		SessionEventTracker sessionEventTracker =
				new SessionEventTracker(sessionID, eventName, eventID,
						eventDetail.toString(), eventIndex, eventRelativeTimestamp,
						Constant.EVENT.STATUS.TEMP.name());
		sessionEventTracker.save();
		return sessionEventTracker;
	}

	/** This method is used to track the click event detail
	 */
	public void trackClickEvent (SDKSession session, float pX, float pY, String text, String source,
								 long eventRelativeTimestamp) {
		Timber.d("Track Click Event");
		SDKSessionProperty sessionProperty = session.getSessionProperty();
		String sessionID = sessionProperty.getSessionId();
		String eventName = Constant.EVENT.TYPE.CLICK.name();
		int eventID = Constant.EVENT.TYPE.CLICK.getValue();
		int eventIndex = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?",
				sessionID).size();
		// Text longer than 60 characters is cut to its first 60 characters. substring throws if
		// text is null, and this line sits outside the try, so a null label aborts the call before
		// anything is saved.
		text = text.length() > 60 ? text.substring(0, 60) : text;
		JSONObject eventDetail = new JSONObject();
		try {
			eventDetail.put("et", eventID);
			JSONObject sourceJsonObject = new JSONObject();
			// The source is nested as {"elements": source}, the same shape the swipe and pinch
			// trackers use.
			sourceJsonObject.put("elements", source);

			eventDetail.put("source", sourceJsonObject);
			JSONObject psJsonObject = new JSONObject();
			// Coordinates are cast to int, which drops the fraction toward zero: 120.9 becomes 120
			// and -0.5 becomes 0.
			psJsonObject.put("x", (int) pX);
			psJsonObject.put("y", (int) pY);
			eventDetail.put("ps", psJsonObject);
			// The label is the value after the 60-character cut above; an 80-character label keeps
			// only characters 0 through 59.
			eventDetail.put("v", text);
			eventDetail.put("x", 2);
		} catch (Exception exception) {
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
		SessionEventTracker sessionEventTracker =
				new SessionEventTracker(sessionID, eventName, eventID,
						eventDetail.toString(), eventIndex, eventRelativeTimestamp,
						Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
		sessionEventTracker.save();
	}

	/** This method is used to track the session internal property event detail
	 */
	public void trackSessionInternalPropertiesEvent (SDKSession session, long eventRelativeTimestamp) {
		// The session's context feeds both helpers, which supply the network type, the app version
		// and the configured replay quality.
		Context context = session.getContext();
		GeneralHelper generalHelper = GeneralHelper.getInstance(context);
		ConfigureHelper configureHelper = ConfigureHelper.getInstance(context);
		Timber.d("Track Session Internal Property Event");
		SDKSessionProperty sessionProperty = session.getSessionProperty();
		String sessionID = sessionProperty.getSessionId();
		String eventName = Constant.EVENT.TYPE.SESSION_INTERNAL_PROPERTIES.name();
		int eventID = Constant.EVENT.TYPE.SESSION_INTERNAL_PROPERTIES.getValue();
		int eventIndex = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?",
				sessionID).size();
		JSONObject eventDetail = new JSONObject();
		try {
			String videoQuality = "L";
			// The configured value is read as text and lower-cased, so a missing one falls back
			// to "L" as well.
			String configVideoQuality = String.valueOf(configureHelper.getSessionConfiguration(sessionID,
					"replayConfig.videoQuality")).toLowerCase();
			// Only an exact "medium" or "high" after lower-casing changes the default: "High" maps
			// to "H", while "hi" or "ultra" stay "L".
			if (configVideoQuality.contentEquals("medium")) {
				videoQuality = "M";
			} else if (configVideoQuality.contentEquals("high")) {
				videoQuality = "H";
			}
			// "et" is put only after the quality lookup, so if that lookup throws, the saved
			// detail is the empty object {}.
			eventDetail.put("et", eventID);
			JSONObject payloadJsonObject = new JSONObject();
			// Payload keys contain spaces and capitals and are sent exactly as written.
			payloadJsonObject.put("Network", generalHelper.getNetworkConnectionType());
			payloadJsonObject.put("App Version", generalHelper.getAppVersion());
			payloadJsonObject.put("Mp4 Quality", videoQuality);
			eventDetail.put("payload", payloadJsonObject);
			eventDetail.put("x", 1);
		} catch (Exception exception) {
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
		SessionEventTracker sessionEventTracker =
				new SessionEventTracker(sessionID, eventName, eventID,
						eventDetail.toString(), eventIndex, eventRelativeTimestamp,
						Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
		sessionEventTracker.save();
	}

	/** This method is used to track the session internal property for video inside event detail
	 */
	public void trackSessionInternalPropertiesForVideoEvent (String sessionId,
			long eventRelativeTimestamp,
			long size, long duration) {
		// Needs no session object; the id alone keys both the index count and the saved row.
		Timber.d("Track Session Internal Property Video Event");
		String eventName = Constant.EVENT.TYPE.SESSION_INTERNAL_PROPERTIES.name();
		int eventID = Constant.EVENT.TYPE.SESSION_INTERNAL_PROPERTIES.getValue();
		int eventIndex = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?",
				sessionId).size();
		JSONObject eventDetail = new JSONObject();
		try {
			Timber.d("mp4 size is %s, mp4 length is %s", size, duration);
			eventDetail.put("et", eventID);
			JSONObject payloadJsonObject = new JSONObject();
			JSONArray mp4SizeData = new JSONArray();
			// Each value is wrapped in a one-element array; putting at index 0 of the empty array
			// fills its first slot.
			mp4SizeData.put(0, size);
			payloadJsonObject.put("mp4_size", mp4SizeData);
			JSONArray mp4Lengthdata = new JSONArray();
			// The duration is divided by 1000f and rounded up, e.g. 2500 becomes 2.5 and then 3.0,
			// while 2000 stays 2.0; the result is a double.
			mp4Lengthdata.put(0, Math.ceil(duration / 1000f));
			payloadJsonObject.put("mp4_len", mp4Lengthdata);
			eventDetail.put("payload", payloadJsonObject);
			eventDetail.put("x", 1);
		} catch (Exception exception) {
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
		SessionEventTracker sessionEventTracker =
				new SessionEventTracker(sessionId, eventName, eventID,
						eventDetail.toString(), eventIndex, eventRelativeTimestamp,
						Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
		sessionEventTracker.save();
	}

	/** This method is used to track the custom event detail
	 */
	public void trackCustomEvent (SDKSession session, String eventTitle,
								  HashMap<String, Object> property) {
		try {
			// Unlike the property trackers, an empty or rejected payload is still saved here, as
			// the string "{}". A null result, from a JSON failure, saves nothing.
			JSONObject propertyJsonObject = validatePayload(property);
			if (propertyJsonObject == null) return;
			Timber.d("Track Custom Event");
			SDKSessionProperty sessionProperty = session.getSessionProperty();
			String sessionID = sessionProperty.getSessionId();
			String eventName = Constant.EVENT.TYPE.CUSTOM_EVENT.name();
			int eventID = Constant.EVENT.TYPE.CUSTOM_EVENT.getValue();
			int eventIndex = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?",
					sessionID).size();
			// The timestamp is the wall-clock time of this call, not a caller-supplied value like
			// the view and click trackers receive.
			long eventRelativeTimestamp = System.currentTimeMillis();
			JSONObject eventDetail = new JSONObject();
			eventDetail.put("et", eventID);
			// A null title leaves "k" out, since org.json's put removes the key when the value is
			// null.
			eventDetail.put("k", eventTitle);
			// The validated properties go in as JSON text inside a string, so they arrive
			// double-encoded, e.g. "v":"{\"plan\":\"pro\"}", unlike the property trackers, which
			// nest the object under "payload".
			eventDetail.put("v", propertyJsonObject.toString());
			SessionEventTracker sessionEventTracker =
					new SessionEventTracker(sessionID, eventName, eventID,
							eventDetail.toString(), eventIndex, eventRelativeTimestamp,
							Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
			sessionEventTracker.save();
		} catch (JSONException exception) {
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
	}

	/** This method is used to track the session property event detail
	 */
	public void trackSessionProperty (SDKSession session, HashMap<String, Object> payload) {
		try {
			JSONObject jsonObject = validatePayload(payload);
			// Nothing is saved when validation fails or accepts no entry, e.g. for a null map or
			// one whose only keys are not Strings.
			if (jsonObject == null || jsonObject.length() == 0) return;

			Timber.d("Track Session Property Event");
			Timber.d("Validated Payload is " + payload.toString());
			SDKSessionProperty sessionProperty = session.getSessionProperty();
			String sessionID = sessionProperty.getSessionId();
			String eventName = Constant.EVENT.TYPE.SESSION_PROPERTY.name();
			int eventID = Constant.EVENT.TYPE.SESSION_PROPERTY.getValue();
			int eventIndex = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?",
					sessionID).size();
			// Property events are also stamped with wall-clock time rather than a caller-supplied
			// value.
			long eventRelativeTimestamp = System.currentTimeMillis();
			JSONObject eventDetail = new JSONObject();
			eventDetail.put("et", eventID);
			// The accepted entries are nested as a JSON object here, not turned into a string as
			// in the custom event.
			eventDetail.put("payload", jsonObject);
			SessionEventTracker sessionEventTracker =
					new SessionEventTracker(sessionID, eventName, eventID,
							eventDetail.toString(), eventIndex, eventRelativeTimestamp,
							Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
			sessionEventTracker.save();
		} catch (JSONException exception) {
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
	}

	/** This method is used to track the user property event detail
	 */
	public void trackUserProperty (SDKSession session, HashMap<String, Object> payload) {
		try {
			JSONObject jsonObject = validatePayload(payload);
			if (jsonObject == null || jsonObject.length() == 0) return;

			Timber.d("Track User Property Event");
			SDKSessionProperty sessionProperty = session.getSessionProperty();
			String sessionID = sessionProperty.getSessionId();
			String eventName = Constant.EVENT.TYPE.USER_PROPERTY.name();
			int eventID = Constant.EVENT.TYPE.USER_PROPERTY.getValue();
			int eventIndex = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?",
					sessionID).size();
			long eventRelativeTimestamp = System.currentTimeMillis();
			JSONObject eventDetail = new JSONObject();
			eventDetail.put("et", eventID);
			// The user id comes from SessionHelper for the session's context, not from the session
			// property that the identity tracker reads.
			eventDetail.put("userId", SessionHelper.getInstance(session.getContext()).getUserId());
			eventDetail.put("payload", jsonObject);
			SessionEventTracker sessionEventTracker =
					new SessionEventTracker(sessionID, eventName, eventID,
							eventDetail.toString(), eventIndex, eventRelativeTimestamp,
							Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
			sessionEventTracker.save();
		} catch (JSONException exception) {
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * A maximum of 20 custom properties can be sent.
	 * For each custom property, the name must be a string not more than 1024 characters.
	 * Properties with a null value are skipped.
	 * Accepted entries are removed from the given payload.
	 */
	private JSONObject validatePayload (HashMap<String, Object> payload) {
		// A null map yields an empty object, which both property trackers treat as nothing to save
		// but the custom tracker still records as "{}".
		if (payload == null) return new JSONObject();
		try {
			JSONObject payloadJsonObject = new JSONObject();
			int jsonKeyCount = 0;
			Iterator iterator = payload.entrySet()
					.iterator();
			// Stops once 20 entries are accepted; HashMap iteration order is unspecified, so which
			// 20 are kept need not follow the order the caller added them, and the rest stay in
			// the map.
			while (iterator.hasNext() && jsonKeyCount != 20) {
				Map.Entry pair = (Map.Entry) iterator.next();
				Object key = pair.getKey();
				Object value = pair.getValue();
				// In effect an entry is accepted when its key is a String of at most 1024
				// characters and its value is non-null, because the OR-ed value tests include both
				// !(value instanceof Integer) and !(value instanceof Double), and no value is
				// both; a 2000-character string or the text "null" still passes.
				if (key instanceof String && ((String) key).length() <= 1024 && (value != null
						&& (!value.toString().toLowerCase().contains("null")
						|| !value.toString().toLowerCase().contentEquals("") || !(value instanceof String)
						|| value.toString().length() > 1024 || !(value instanceof Integer)
						|| !(value instanceof Double) || !(value instanceof Float)
						|| !(value instanceof Boolean)))) {
					// put throws JSONException for a NaN or infinite number, and the method then
					// returns null, though entries accepted before it have already left the
					// caller's map.
					payloadJsonObject.put(key.toString(), value);
					jsonKeyCount++;
					// Removing through the iterator drops the entry mid-loop without a
					// ConcurrentModificationException; the caller's map loses each accepted entry
					// and keeps the rejected ones.
					iterator.remove();
				}
			}
			Timber.d("payload json object %s", payloadJsonObject.toString());
			return payloadJsonObject;
		} catch (JSONException exception) {
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
		// Reached only after a JSONException; callers read null as a failure and save nothing.
		return null;
	}

	/** This method is used to track the device orientation event detail
	 */
	public void trackDeviceOrientation (SDKSession session, int orientationAngle,
										long eventRelativeTimestamp) {
		// Only JSONException is caught here; other runtime exceptions, such as one from a null
		// session, propagate to the caller and nothing is saved.
		try {
			Timber.d("Track Device Orientation Event");
			SDKSessionProperty sessionProperty = session.getSessionProperty();
			String sessionID = sessionProperty.getSessionId();
			String eventName = Constant.EVENT.TYPE.DEVICE_ORIENTATION.name();
			int eventID = Constant.EVENT.TYPE.DEVICE_ORIENTATION.getValue();
			int eventIndex = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?",
					sessionID).size();
			JSONObject eventDetail = new JSONObject();
			eventDetail.put("et", eventID);
			// "w" and "h" are the system display's pixel size at call time, so they can differ
			// from the size seen before the rotation.
			eventDetail.put("w", Resources.getSystem().getDisplayMetrics().widthPixels);
			eventDetail.put("h", Resources.getSystem().getDisplayMetrics().heightPixels);
			// The angle is mapped by Direction.fromAngle, and the resulting constant's name string
			// is what goes under "o".
			String orientation = Constant.ORIENTATION.Direction.fromAngle(orientationAngle)
					.name();
			Timber.d("Orientation : " + orientation);
			eventDetail.put("o", orientation);
			SessionEventTracker sessionEventTracker =
					new SessionEventTracker(sessionID, eventName, eventID,
							eventDetail.toString(), eventIndex, eventRelativeTimestamp,
							Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
			sessionEventTracker.save();
		} catch (JSONException exception) {
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
	}

	/** This method is used to track the swipe event detail
	 */
	public void trackSwipeEvent (SDKSession session, float x, float y,
								 Constant.SWIPE.Direction swipeType, String source,
								 long eventRelativeTimestamp) {
		try {
			Timber.d("Track Swipe Event");
			SDKSessionProperty sessionProperty = session.getSessionProperty();
			String sessionID = sessionProperty.getSessionId();
			String eventName = Constant.EVENT.TYPE.SWIPE.name();
			int eventID = Constant.EVENT.TYPE.SWIPE.getValue();
			int eventIndex = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?",
					sessionID).size();
			JSONObject eventDetail = new JSONObject();
			eventDetail.put("et", eventID);
			JSONObject position = new JSONObject();
			// The swipe point is truncated to whole pixels the same way as the click coordinates.
			position.put("x", (int) x);
			position.put("y", (int) y);
			eventDetail.put("ps", position);
			JSONObject sourceJsonObject = new JSONObject();
			sourceJsonObject.put("elements", source);
			eventDetail.put("source", sourceJsonObject);
			// "d" holds the direction's numeric value from getValue(), not its name; a null
			// swipeType throws a NullPointerException, which this catch does not handle.
			eventDetail.put("d", swipeType.getValue());
			SessionEventTracker sessionEventTracker =
					new SessionEventTracker(sessionID, eventName, eventID,
							eventDetail.toString(), eventIndex, eventRelativeTimestamp,
							Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
			sessionEventTracker.save();
		} catch (JSONException exception) {
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
	}

	/** This method is used to track the shake event detail
	 */
	public void trackShakeEvent (SDKSession session) {
		try {
			Timber.d("Track Shake Event");
			SDKSessionProperty sessionProperty = session.getSessionProperty();
			String sessionID = sessionProperty.getSessionId();
			String eventName = Constant.EVENT.TYPE.SHAKE.name();
			int eventID = Constant.EVENT.TYPE.SHAKE.getValue();
			int eventIndex = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?",
					sessionID).size();
			// A shake carries no position or timestamp argument; its time is the current
			// wall-clock milliseconds and its detail holds only "et".
			long eventRelativeTimestamp = System.currentTimeMillis();
			JSONObject eventDetail = new JSONObject();
			eventDetail.put("et", eventID);
			SessionEventTracker sessionEventTracker =
					new SessionEventTracker(sessionID, eventName, eventID,
							eventDetail.toString(), eventIndex, eventRelativeTimestamp,
							Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
			sessionEventTracker.save();
		} catch (JSONException exception) {
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
	}

	/** This method is used to track the pinch event detail
	 */
	public void trackPinchEvent (SDKSession session, int pinch, float x, float y) {
		try {
			Timber.d("Track Pinch Event");
			SDKSessionProperty sessionProperty = session.getSessionProperty();
			String sessionID = sessionProperty.getSessionId();
			String eventName = Constant.EVENT.TYPE.PINCH.name();
			int eventID = Constant.EVENT.TYPE.PINCH.getValue();
			int eventIndex = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?",
					sessionID).size();
			long eventRelativeTimestamp = System.currentTimeMillis();
			JSONObject eventDetail = new JSONObject();
			eventDetail.put("et", eventID);
			JSONObject position = new JSONObject();
			position.put("x", (int) x);
			position.put("y", (int) y);
			eventDetail.put("ps", position);
			JSONObject sourceJsonObject = new JSONObject();
			// A pinch has no source element, so "elements" is the empty string while the nested
			// shape matches click and swipe.
			sourceJsonObject.put("elements", "");
			eventDetail.put("source", sourceJsonObject);
			// The pinch argument is stored unchanged under "e", next to the truncated focus point.
			eventDetail.put("e", pinch);
			SessionEventTracker sessionEventTracker =
					new SessionEventTracker(sessionID, eventName, eventID,
							eventDetail.toString(), eventIndex, eventRelativeTimestamp,
							Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
			sessionEventTracker.save();
		} catch (JSONException exception) {
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
	}

	/** This method is used to track the identity event detail
	 */
	public void trackIdentityEvent (SDKSession session, String identity) {
		try {
			Timber.d("Track Identity Event");
			SDKSessionProperty sessionProperty = session.getSessionProperty();
			String sessionID = sessionProperty.getSessionId();
			String eventName = Constant.EVENT.TYPE.IDENTITY.name();
			int eventID = Constant.EVENT.TYPE.IDENTITY.getValue();
			int eventIndex = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?",
					sessionID).size();
			long eventRelativeTimestamp = System.currentTimeMillis();
			JSONObject eventDetail = new JSONObject();
			eventDetail.put("et", eventID);
			// The user id is read from the session property at call time; a null id or identity
			// leaves that key out of the detail.
			eventDetail.put("userId", sessionProperty.getUserId());
			eventDetail.put("identity", identity);
			Timber.d("User Id : " + sessionProperty.getUserId());
			Timber.d(eventDetail.toString());
			SessionEventTracker sessionEventTracker =
					new SessionEventTracker(sessionID, eventName, eventID,
							eventDetail.toString(), eventIndex, eventRelativeTimestamp,
							Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
			sessionEventTracker.save();
		} catch (JSONException exception) {
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
	}

	/** This method is used to track the merge session event detail
	 */
	public void trackMergeSessionEvent (SDKSession session, String oldUserId) {
		try {
			Timber.d("Track Merge Session Event");
			SDKSessionProperty sessionProperty = session.getSessionProperty();
			String sessionID = sessionProperty.getSessionId();
			String eventName = Constant.EVENT.TYPE.MERGE_SESSION.name();
			int eventID = Constant.EVENT.TYPE.MERGE_SESSION.getValue();
			int eventIndex = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?",
					sessionID).size();
			long eventRelativeTimestamp = System.currentTimeMillis();
			JSONObject eventDetail = new JSONObject();
			eventDetail.put("et", eventID);
			// The oldUserId argument is stored unchanged under "u"; a null one leaves the key out.
			eventDetail.put("u", oldUserId);
			Timber.d("Old User Id : " + oldUserId);
			Timber.d(eventDetail.toString());
			SessionEventTracker sessionEventTracker =
					new SessionEventTracker(sessionID, eventName, eventID,
							eventDetail.toString(), eventIndex, eventRelativeTimestamp,
							Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
			sessionEventTracker.save();
		} catch (JSONException exception) {
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
	}

	/** This method is used to track the error event detail
	 */
	public void trackError (SDKSession session, String errorMessage) {
		try {
			Timber.d("Track Error Event");
			SDKSessionProperty sessionProperty = session.getSessionProperty();
			String sessionID = sessionProperty.getSessionId();
			// Errors are recorded under the CRASH event type and id, with the message under "v"
			// unchanged and with no length cut like the click label gets.
			String eventName = Constant.EVENT.TYPE.CRASH.name();
			int eventID = Constant.EVENT.TYPE.CRASH.getValue();
			int eventIndex = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?",
					sessionID).size();
			long eventRelativeTimestamp = System.currentTimeMillis();
			JSONObject eventDetail = new JSONObject();
			eventDetail.put("et", eventID);
			eventDetail.put("v", errorMessage);
			Timber.d(eventDetail.toString());
			SessionEventTracker sessionEventTracker =
					new SessionEventTracker(sessionID, eventName, eventID,
							eventDetail.toString(), eventIndex, eventRelativeTimestamp,
							Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
			sessionEventTracker.save();
		} catch (JSONException exception) {
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
	}

	/** This method is used to track the scroll event detail
	 */
	public void trackScrollEvent (SDKSession session, float x, float y, long eventRelativeTimestamp) {
		try {
			Timber.d("Track Scroll Event");
			SDKSessionProperty sessionProperty = session.getSessionProperty();
			String sessionID = sessionProperty.getSessionId();
			String eventName = Constant.EVENT.TYPE.SCROLL_OFFSET.name();
			int eventID = Constant.EVENT.TYPE.SCROLL_OFFSET.getValue();
			int eventIndex = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?",
					sessionID).size();
			JSONObject eventDetail = new JSONObject();
			eventDetail.put("et", eventID);
			JSONObject position = new JSONObject();
			// Scroll offsets are truncated to ints, e.g. 310.7 becomes 310, and the timestamp is
			// the one the caller passed in.
			position.put("x", (int) x);
			position.put("y", (int) y);
			eventDetail.put("ps", position);
			SessionEventTracker sessionEventTracker =
					new SessionEventTracker(sessionID, eventName, eventID,
							eventDetail.toString(), eventIndex, eventRelativeTimestamp,
							Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
			sessionEventTracker.save();
		} catch (JSONException exception) {
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
	}

	/** This method is used to track the frame size event detail
	 */
	public void trackFrameSizeEvent (SDKSession session, float oldw, float oldh, float neww,
									 float newh, long eventRelativeTimestamp) {
		try {
			Timber.d("Track Frame Size Event");
			SDKSessionProperty sessionProperty = session.getSessionProperty();
			String sessionID = sessionProperty.getSessionId();
			String eventName = Constant.EVENT.TYPE.FRAME_SIZE.name();
			int eventID = Constant.EVENT.TYPE.FRAME_SIZE.getValue();
			int eventIndex = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?",
					sessionID).size();
			JSONObject eventDetail = new JSONObject();
			eventDetail.put("et", eventID);
			JSONObject windowSize = new JSONObject();
			// Both "avs" and "sz" get the same new width and height, passed as doubles, so a
			// fractional size such as 540.5 is kept rather than truncated like the touch
			// coordinates.
			windowSize.put("w", neww);
			windowSize.put("h", newh);
			eventDetail.put("avs", windowSize);
			JSONObject availableSize = new JSONObject();
			availableSize.put("w", neww);
			availableSize.put("h", newh);
			eventDetail.put("sz", availableSize);
			eventDetail.put("m", true);
			eventDetail.put("v", 0);
			SessionEventTracker sessionEventTracker =
					new SessionEventTracker(sessionID, eventName, eventID,
							eventDetail.toString(), eventIndex, eventRelativeTimestamp,
							Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
			sessionEventTracker.save();
		} catch (JSONException exception) {
			if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
				exception.printStackTrace();
			}
		}
	}
}
