/*
 * Records usage events. Each event is sent to the eventStat.php endpoint at once when the network
 * check passes, and is otherwise appended to a JSON list in the app's files directory. loadEvents
 * and saveEvents read and rewrite that whole file with Gson, and a failed immediate send also
 * appends to it. sendStoredEvents sends the stored list as one GET request and, on success,
 * removes that many entries from the front of the file. Each request carries the app id, a
 * timestamp in seconds, a signature over the app id, timestamp and secret key, the app version, a
 * device id and the URL-encoded event JSON.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.net.Uri;

import com.belribex.lolicam.entity.StatisticsBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class EventStatistics {

	/**
	 * File(parent, child) resolves the leading slash relative to the parent, so the file lands
	 * inside getFilesDir().
	 */
	private static String eventFileName = "/eventStat.json";

	/**
	 * A missing or empty file gives a new empty list, since length() is 0 for both. If the stream
	 * never opened, String.valueOf(null) yields "null", which Gson turns into a null list. Partial
	 * text read before an error is parsed as it stands.
	 */
	public static List<StatisticsBean> loadEvents(Context context) {
		File fileDir = new File(context.getFilesDir(), eventFileName);
		List<StatisticsBean> arrayList;
		FileInputStream fileInputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		StringBuilder stringBuilder = null;

		try {
			if (fileDir.length() == 0) {
				return new ArrayList<>();
			}
			fileInputStream = new FileInputStream(fileDir);
			inputStreamReader = new InputStreamReader(fileInputStream);
			bufferedReader = new BufferedReader(inputStreamReader);
			String data;
			// Lines are joined without separators, which matches the single-line JSON that
			// saveEvents writes.
			for (stringBuilder = new StringBuilder(); (data = bufferedReader
					.readLine()) != null;) {
				stringBuilder.append(data);
			}
			bufferedReader.close();
			fileInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Type type = new TypeToken<List<StatisticsBean>>() {
		}.getType();
		arrayList = new Gson().fromJson(String.valueOf(stringBuilder), type);
		return arrayList;
	}

	/**
	 * Overwrites the whole file with the list's JSON, encoded in the platform default charset.
	 */
	public static void saveEvents(Context context, List<StatisticsBean> events) {
		String strEventBeans = new Gson().toJson(events);
		FileOutputStream fileOutputStream;
		try {
			File eventFile = new File(context.getFilesDir(), eventFileName);
			if (!eventFile.exists()) {
				eventFile.createNewFile();
			}
			fileOutputStream = new FileOutputStream(eventFile);
			fileOutputStream.write(strEventBeans.getBytes());
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
	}

	public static void recordEvent(Context context, String tag, String data) {
		if (context == null) {
			return;
		}
		List<StatisticsBean> arrayList = new ArrayList<>();
		StatisticsBean statisticsBean = new StatisticsBean();
		statisticsBean.setAppver(LoliCamApplication.getAppVersion());
		statisticsBean.setChannel(LoliCamApplication.getDeviceInfo()
				.getAppChannel());
		// The network field is "0" or "1" from checkAvailable. osid "2" matches the osid=2 query
		// parameter used by both senders.
		if (!LoliCamApplication.checkAvailable()) {
			statisticsBean.setNetwork("0");
		} else {
			statisticsBean.setNetwork("1");
		}
		statisticsBean.setOsid("2");
		statisticsBean.setTs(TimeUtils.currentTimeSeconds());
		statisticsBean.setEvent(tag);
		statisticsBean.setSource(data);
		arrayList.add(statisticsBean);
		// Offline, the event is appended to the stored list instead of being sent, and
		// sendStoredEvents delivers it later.
		if (!LoliCamApplication.checkAvailable()) {
			List<StatisticsBean> loadEvents = loadEvents(context);
			loadEvents.addAll(arrayList);
			saveEvents(context, loadEvents);
			return;
		}
		sendEvents(context, arrayList);
	}

	private static void sendEvents(final Context context, final List<StatisticsBean> events) {
		String eventStatURL = ApiClient.baseUrl + "lolicam/eventStat.php";
		String ts = TimeUtils.currentTimeSeconds();
		// The same ts string is both signed, concatenated as appId + ts + secretKey, and sent as a
		// parameter.
		String requestJsonEvents = eventStatURL + "?appId=" + ApiClient.appId + "&sign="
				+ SignUtils.sign(ApiClient.appId + ts + ApiClient.secretKey) + "&ts=" + ts
				+ "&appversion=" + LoliCamApplication.getAppVersion() + "&device="
				+ DeviceIdHelper.getDeviceId(LoliCamApplication.instance, "com.belribex") + "&osid=2&metaJson="
				+ Uri.encode(new Gson().toJson(events));
		ApiClient.getRequest(requestJsonEvents, new HttpCallback() {
			@Override
			public void onSuccess(Object data) {
			}

			@Override
			public void onFailure(Exception e) {
				// Only a failed send stores the events, appended after whatever the file already
				// holds.
				if (context == null) {
					return;
				}
				List<StatisticsBean> loadEvents = loadEvents(context);
				loadEvents.addAll(events);
				saveEvents(context, loadEvents);
			}
		});
	}

	public static void sendStoredEvents(final Context context) {
		final List<StatisticsBean> beans = loadEvents(context);
		// A null result from loadEvents or an empty list means no request is made.
		if (beans == null || beans.size() <= 0) {
			return;
		}
		String eventStatUrl = ApiClient.baseUrl + "lolicam/eventStat.php";
		String ts = TimeUtils.currentTimeSeconds();
		String requestEventsUrl = eventStatUrl + "?appId=" + ApiClient.appId + "&sign="
				+ SignUtils.sign(ApiClient.appId + ts + ApiClient.secretKey) + "&ts=" + ts + "&appversion="
				+ LoliCamApplication.getAppVersion() + "&device="
				+ DeviceIdHelper.getDeviceId(LoliCamApplication.instance, "com.belribex") + "&osid=2&metaJson="
				+ Uri.encode(new Gson().toJson(beans));
		
		ApiClient.getRequest(requestEventsUrl, new HttpCallback() {

			@Override
			public void onSuccess(Object data) {
				// Only a successful send removes the sent events from the stored file; on failure it
				// stays for the next attempt.
				clearStoredEvents();
			}

			@Override
			public void onFailure(Exception e) {

			}
			
			private void clearStoredEvents() {
				List<StatisticsBean> remaining = loadEvents(context);
				if (remaining == null) {
					remaining = new ArrayList<>();
				}
				// Removes from the front as many entries as were sent, so events appended after
				// loading stay. min avoids an IndexOutOfBoundsException if the file now holds
				// fewer; for example, with 3 sent and 5 now stored, 2 remain.
				remaining.subList(0, Math.min(beans.size(), remaining.size())).clear();
				saveEvents(context, remaining);
			}
		});
	}
}
