package com.tellelia.apps.activio.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.tellelia.apps.activio.model.ClassProfile;
import com.tellelia.apps.activio.model.ClassProfileGroup;
import com.tellelia.apps.activio.model.User;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Server access shared by the app: the backend's base address, the one mapping of HTTP statuses,
 * the class-profile group download, and the JSON the app uploads or stores.
 */
public class HTTPHelper {

    /**
     * Outcome of a server call. It is the status of every ServerResponse and is also posted on
     * its own after a class-profile group download.
     */
    public enum ClassProfileEvent {
        SUCCESSFUL, FAILED_FORBIDDEN_ERROR, FAILED_UNKNOWN_GROUP, FAILED_NO_CONTENT_ERROR, FAILED_SERVER_ERROR
    }

    public enum HTTP_METHOD {
        GET, PUT, DELETE
    }

    private static final String API_PATH = "/desktopmodules/private/v1/api/";

    /** Gives the download task and makeJSON access to the stored user. */
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The backend's base address for every call: the Java system property activio.api, or the
     * portal when it is not set.
     */
    public static String getApiBase() {
        return System.getProperty("activio.api", "https://www.fitness-portal.example");
    }

    /**
     * The one status mapping: 204 is no content, any other 2xx success, 403 forbidden, 404 an
     * unknown group or item; anything else, or 0 for no answer, a server error.
     */
    static ClassProfileEvent toEvent(int code) {
        if (code == HttpURLConnection.HTTP_NO_CONTENT) return ClassProfileEvent.FAILED_NO_CONTENT_ERROR;
        if (code >= 200 && code < 300) return ClassProfileEvent.SUCCESSFUL;
        if (code == HttpURLConnection.HTTP_FORBIDDEN) return ClassProfileEvent.FAILED_FORBIDDEN_ERROR;
        if (code == HttpURLConnection.HTTP_NOT_FOUND) return ClassProfileEvent.FAILED_UNKNOWN_GROUP;
        return ClassProfileEvent.FAILED_SERVER_ERROR;
    }

    /**
     * Sends one request with "Authorization: Basic <stored token>" and a JSON body when one is
     * given. Blocks; never throws. The reply body is the message ("" when there is none).
     */
    static ServerResponse request(String url, HTTP_METHOD method, String body) {
        int code = 0;
        String text = "";
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod(method.name());
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            User user = DataCache.getUser(context);
            con.setRequestProperty("Authorization", "Basic " + (user == null ? "" : user.getToken()));
            if (body != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json");
                OutputStream out = con.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            code = con.getResponseCode();
            InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
            if (in != null) {
                text = IOUtils.toString(in, "UTF-8");
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 0;
        } finally {
            if (con != null) con.disconnect();
        }
        return new ServerResponse(toEvent(code), text);
    }

    /**
     * Downloads one class-profile group: execute("STANDARD", null) for the standard group,
     * execute(code, null) for a group by code, execute(null, groupId) to refresh a stored group.
     * A group received is stored with DataCache.saveClassProfileGroup; the outcome is then posted
     * on EventBus as a ClassProfileEvent.
     */
    public static class DownloadVTProfileTask extends AsyncTask<String, Void, ClassProfileEvent> {

        @Override
        protected ClassProfileEvent doInBackground(String... params) {
            String code = params.length > 0 ? params[0] : null;
            String groupId = params.length > 1 ? params[1] : null;
            String query;
            try {
                query = code != null ? "GroupCode=" + URLEncoder.encode(code, "UTF-8") : "GroupID=" + groupId;
            } catch (UnsupportedEncodingException e) {
                return ClassProfileEvent.FAILED_SERVER_ERROR;
            }
            ServerResponse response = request(getApiBase() + API_PATH + "DownloadClassProfileGroup?" + query, HTTP_METHOD.GET, null);
            if (response.getStatus() != ClassProfileEvent.SUCCESSFUL) {
                return response.getStatus();
            }
            try {
                new JSONObject(response.getMessage());
            } catch (JSONException e) {
                return ClassProfileEvent.FAILED_SERVER_ERROR;
            }
            boolean standard = "STANDARD".equals(code);
            ClassProfileGroup group = parseClassProfileGroup(response.getMessage());
            DataCache.saveClassProfileGroup(context, group.getVtpgId(), response.getMessage(), !standard);
            return ClassProfileEvent.SUCCESSFUL;
        }

        @Override
        protected void onPostExecute(ClassProfileEvent event) {
            EventBus.getDefault().post(event);
        }
    }

    /**
     * The UploadExercise body: the user's fields from DataCache (through the stored context), the
     * start, calories and a HeartRateDataItem. pulseData is put into the text as it is, so its
     * literal \r\n separators are JSON escapes that the server reads as line breaks.
     */
    public static String makeJSON(int avgPulse, long duration, String pulseData, String startDate, int calories) {
        User user = DataCache.getUser(context);
        JSONObject exercise = new JSONObject();
        try {
            exercise.put("DnnUserID", user.getDnnUserId());
            exercise.put("ChestBeltID", user.getChestBeltID());
            exercise.put("Weight", user.getWeight());
            exercise.put("Start", startDate);
            exercise.put("Calories", calories);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String head = exercise.toString();
        return head.substring(0, head.length() - 1)
                + ",\"HeartRateDataItem\":{\"AvgPulse\":" + avgPulse
                + ",\"MaxPulse\":" + DataCache.getMaxHeartRate(context)
                + ",\"Duration\":" + duration
                + ",\"PulseData\":\"" + pulseData + "\"}}";
    }

    /**
     * Reads a group in the form the backend serves and DataCache stores:
     * {"vtpgId":1,"vtpgName":..,"vtpgDescription":..,"vtpgStartDate":..,"vtpgEndDate":..,
     * "profiles":[{"vtpId":..,"vtpName":..,"vtpComment":..,"vtpDate":..,"vtpChangedDate":..,
     * "parentId":..,"VTPPoints":..,"VTPCalories":..,"vtpData":[[second,percentOfMaxHR],..]}]}.
     * Never null; unreadable text gives an empty group. Each profile's data is an ArrayList of
     * pairs in ascending seconds; a profile without points is left out.
     */
    public static ClassProfileGroup parseClassProfileGroup(String json) {
        JSONObject group;
        try {
            group = new JSONObject(json);
        } catch (Exception e) {
            group = new JSONObject();
        }
        List<ClassProfile> profiles = new ArrayList<>();
        JSONArray items = group.optJSONArray("profiles");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject p = items.optJSONObject(i);
            JSONArray points = p == null ? null : p.optJSONArray("vtpData");
            if (points == null || points.length() == 0) continue;
            ArrayList<Pair<Integer, Integer>> data = new ArrayList<>();
            for (int j = 0; j < points.length(); j++) {
                JSONArray point = points.optJSONArray(j);
                if (point != null) data.add(new Pair<>(point.optInt(0), point.optInt(1)));
            }
            if (data.isEmpty()) continue;
            Collections.sort(data, (a, b) -> Integer.compare(a.first, b.first));
            profiles.add(new ClassProfile(p.optInt("vtpId"), p.optString("vtpName"), data, p.optString("vtpDate"),
                    p.optString("vtpChangedDate"), p.optString("vtpComment"), p.optInt("parentId"),
                    p.optInt("VTPPoints"), p.optInt("VTPCalories")));
        }
        return new ClassProfileGroup(group.optInt("vtpgId", -1), group.optString("vtpgName"), group.optString("vtpgDescription"),
                group.optString("vtpgStartDate"), group.optString("vtpgEndDate"), profiles);
    }

    /**
     * The JSON text of the profile with that id in the group JSON, or null when the group does
     * not hold it (or the text is empty or no group).
     */
    public static String getProfileAsStringFromGroup(int profileId, String groupJson) {
        try {
            JSONArray items = new JSONObject(groupJson).optJSONArray("profiles");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject p = items.optJSONObject(i);
                if (p != null && p.has("vtpId") && p.optInt("vtpId") == profileId) return p.toString();
            }
        } catch (Exception e) {
            // not a group: no profile
        }
        return null;
    }
}
