/*
 * Signs the user in against the server and, on success, uploads stored training records. A tap on
 * the login button checks that both fields are filled, shows a progress dialog and runs LoginTask,
 * whose background step calls loginToServer. That posts the Base64-encoded credentials, saves the
 * returned user profile in DataCache, then calls checkDataAndUpload, which sends each stored
 * training through sendDataToServer and deletes it from the local database once the server answers
 * 201. A success flag in DataCache carries the outcome back to onPostExecute, which stores the
 * user name, clears the flag and finishes the activity.
 */
package com.tellelia.apps.activio;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TextInputLayout;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.data.HTTPHelper;
import com.tellelia.apps.activio.model.User;
import com.tellelia.apps.activio.sql.SqlController;
import com.tellelia.apps.activio.ui.FontsSetup;
import com.tellelia.apps.activio.utils.CalorieCounter;
import com.tellelia.apps.activio.utils.Constants;
import com.tellelia.apps.activio.utils.ToastActivio;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ActLoginActivity extends BackgroundAwareActivity {
    private static final String STATUS_TAG = "Error Status";
    FontsSetup fs;
    Button login;
    TextInputLayout pass_TIF, username_TIF;
    EditText passwordEditText;
    EditText userNameEditText;
    String password;
    String userName;
    ImageView left_back_login;
    CheckBox remember_me;
    TextView text_change_login, login_label_tio;
    /**
     * Local store of recorded pulse samples, grouped by training id; checkDataAndUpload reads and
     * closes it, and sendDataToServer deletes sent trainings from it.
     */
    SqlController database = new SqlController(this);
    private ProgressDialog progressDialog;
    /**
     * Read from the launching intent; when true, a successful login finishes with RESULT_OK,
     * otherwise it finishes without setting a result.
     */
    private boolean closeAfterLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_layout);
        fs = new FontsSetup(getApplicationContext());
        // makeJSON reads the logged-in user through HTTPHelper's context during the upload.
        HTTPHelper.setContext(getApplicationContext());
        if (getIntent() != null) {
            // A missing extra leaves this false.
            closeAfterLogin = getIntent().getBooleanExtra(Constants.BUNDLE_PARAM_CLOSE_AFTER_LOGIN, false);
        }
        initialize();
    }

    private void initialize() {
        userNameEditText = (EditText) findViewById(R.id.login_username);
        passwordEditText = (EditText) findViewById(R.id.login_password);
        left_back_login = (ImageView) findViewById(R.id.left_back_login);
        text_change_login = (TextView) findViewById(R.id.text_change_login);
        login_label_tio = (TextView) findViewById(R.id.login_label_tio);
        remember_me = (CheckBox) findViewById(R.id.remember_me);
        pass_TIF = (TextInputLayout) findViewById(R.id.pass_TIF);
        fs.setCustomUsernameAndPass(userNameEditText, "Username");
        fs.setCustomUsernameAndPass(passwordEditText, "Password");
        Typeface faceL = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Light.ttf");
        Typeface faceM = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Medium.ttf");
        remember_me.setTypeface(faceL);
        fs.setFontLight(text_change_login);
        fs.setFontLight(login_label_tio);

        // Losing focus on either field hides the soft keyboard for that field's window.
        userNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        // An empty cached user name is taken as not logged in.
        if ("".equals(DataCache.getUserName(getApplicationContext()))) {
            loginChangeText(false);
        } else {
            loginChangeText(true);
        }
        login = (Button) findViewById(R.id.login_button);
        login.setTypeface(faceM);

        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both values are copied into fields here on the UI thread; loginToServer reads
                // them later from the background thread.
                userName = userNameEditText.getText().toString();
                password = passwordEditText.getText().toString();
                // This is an emptiness check only: a field holding just spaces passes and is sent
                // as typed.
                if (!"".equalsIgnoreCase(userName) && !"".equalsIgnoreCase(password)) {
                    showprogressDialog();
                    new LoginTask().execute();
                } else {
                    toastMessage(getString(R.string.login_warning_message));
                }
            }
        });

        fs.setFontMedium(login);

        left_back_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }
        });

    }

    /**
     * Sets the Oswald light face on the layout's edit text and, through reflection on private
     * fields of TextInputLayout, on the paint that draws its floating hint. If those fields are
     * absent or of another type, the exception is swallowed and only the edit text changes.
     */
    private void SetTypeFaceHintAndText(TextInputLayout til) {
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Light.ttf");
        til.getEditText().setTypeface(face);

        try {
            Field cthf = til.getClass().getDeclaredField("mCollapsingTextHelper");
            cthf.setAccessible(true);
            Object cth = cthf.get(til);

            Field tpf = cth.getClass().getDeclaredField("mTextPaint");
            tpf.setAccessible(true);
            ((TextPaint) tpf.get(cth)).setTypeface(face);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on LoginTask's background thread and reports every outcome by toast; success is
     * signalled to onPostExecute only by the DataCache flag set in the 200 branch.
     */
    private void loginToServer() {
        // On API levels above Gingerbread this lifts all StrictMode thread checks for the current
        // thread, so the blocking HTTP call is not flagged.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost request = new HttpPost(HTTPHelper.getApiBase() + "/desktopmodules/private/v1/api/User/");
        request.setHeader("Accept-Encoding", "gzip,deflate");
        request.setHeader("Content-Type", "application/json");

        String tokenStr = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET";
        // This Base64 value is the Basic token sent here; it is also stored with the user and
        // reused as the Authorization header for exercise uploads.
        String token = Base64.encodeToString(tokenStr.getBytes(Charset.defaultCharset()), Base64.NO_WRAP);
        request.setHeader("Authorization", "Basic " + token);

        // Base64 output uses only letters, digits, '+', '/' and '=', so the encoded values can sit
        // inside the hand-built quotes without escaping, even when a name or password contains a
        // quote.
        String dnnUserName = Base64.encodeToString(userName.getBytes(Charset.defaultCharset()), Base64.NO_WRAP);
        String dnnPassword = Base64.encodeToString(password.getBytes(Charset.defaultCharset()), Base64.NO_WRAP);
        String userNameAndPassword = "{DnnUserName:" + "\"" + dnnUserName + "\"," + "DnnPassword:" + "\"" + dnnPassword + "\"" + "}";

        try {
            StringEntity stringEntity = new StringEntity(userNameAndPassword);
            stringEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
            request.setEntity(stringEntity);
            HttpResponse response = httpClient.execute(request);

            int responseCode = response.getStatusLine().getStatusCode();
            String responseText = EntityUtils.toString(response.getEntity());

            switch (responseCode) {
                case HttpStatus.SC_OK: // success
                    JSONObject jObject = new JSONObject(responseText);
                    // The user must be saved before checkDataAndUpload, which reads the user and
                    // its token back from DataCache. A missing or non-integer key throws
                    // JSONException, caught below without a toast, so the flag stays unset and the
                    // activity stays open.
                    DataCache.saveUserData(getApplicationContext(), new User(jObject.getInt("DnnUserID"), jObject.getInt("MaxHR"), jObject.getInt("Weight"),
                            jObject.getInt("WattFTP"), jObject.getString("FirstName"),
                            jObject.getString("LastName"), jObject.getString("ChestBeltID"), jObject.getString("BirthDate"),
                            jObject.getString("Gender"), jObject.getString("GaugeAlias"), token));
                    checkDataAndUpload();
                    toastMessage(getString(R.string.login_successfully_message));
                    // Set last, after the upload attempt; onPostExecute reads this flag to decide
                    // whether to finish.
                    DataCache.setSuccesLoged(
                            getApplicationContext(), true);
                    break;
                case HttpStatus.SC_UNAUTHORIZED: // authentication failure
                    JSONObject jObjectError = new JSONObject(responseText);
                    // The error body must carry the STATUS_TAG key, or JSONException ends this
                    // branch silently; its value is matched against known status strings in
                    // handleUserAuthenticationError.
                    String status = jObjectError.getString(STATUS_TAG);
                    if (status == null) {
                        toastMessage(getString(R.string.error_authorization));
                    } else {
                        handleUserAuthenticationError(status);
                    }
                    break;
                case HttpStatus.SC_NOT_FOUND://server exception not found
                    toastMessage(getString(R.string.error_server_not_found));
                    break;
                case HttpStatus.SC_INTERNAL_SERVER_ERROR://server exception
                    toastMessage(getString(R.string.error_problem_server));
                    break;
                default:
                    toastMessage(getString(R.string.error_unknown_error));
            }

        } catch (UnsupportedEncodingException e1) {
            // Encoding, protocol and JSON failures only print a trace, so the user sees no message
            // and the login screen stays open.
            e1.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A network failure is the only caught exception that also shows the user a message.
            toastMessage(getString(R.string.login_status_error));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the server's status text to a user message by exact, case-sensitive match against
     * string resources; any other text gives the unknown-error message.
     */
    public void handleUserAuthenticationError(String status) {
        if (status.compareTo(getString(R.string.server_user_authentication_no_exists)) == 0) {
            toastMessage(getString(R.string.error_wrong_username_password));
        } else if (status.compareTo(getString(R.string.server_user_authentication_password_failure)) == 0) {
            toastMessage(getString(R.string.error_wrong_password));
        } else if (status.compareTo(getString(R.string.server_user_authentication_not_approved)) == 0) {
            toastMessage(getString(R.string.error_account_not_verified));
        } else if (status.compareTo(getString(R.string.server_user_authentication_password_lockedout)) == 0) {
            toastMessage(getString(R.string.error_account_disabled));
        } else {
            toastMessage(getString(R.string.error_unknown_error));
        }
    }

    /**
     * Uploads finished trainings from the local database, taking the id that getFirstRecordId
     * returns each time. Each loop reads the first remaining id again, so progress relies on
     * sendDataToServer deleting that training on 201; the loop stops at the first other code or
     * exception. Nothing is sent unless the table has rows and the cached current training id is
     * above 0. The database is closed at the end in every case.
     */
    public void checkDataAndUpload() {
        Context context = getApplicationContext();
        User user = DataCache.getUser(context);
        String token = user.getToken();

        boolean tranningInProgress = DataCache.getTranningInProgressStatus(context); // whether a training is still in progress
        int traningId = DataCache.getCurrentTrainingId(context);
        // Starts at 201 so each loop runs its first pass; any other code ends the loop.
        int responseCode = HttpStatus.SC_CREATED;

        if (!database.isTableEmpty() && traningId > 0) {
            int firstTraningIdForSend = database.getFirstRecordId();
            // With no training in progress, or no first record found (-1), every stored training
            // is sent until the table is empty.
            if (!tranningInProgress || firstTraningIdForSend == -1) { // no training in progress, send everything
                while (!database.isTableEmpty() && responseCode == HttpStatus.SC_CREATED) {
                    try {
                        int idTraningForSend = database.getFirstRecordId();
                        String startDate = database.getFirstRecordDateForTraningId(idTraningForSend);
                        if (startDate == null) {
                            // A training with no stored start time falls back to the cached
                            // recording start.
                            startDate = DataCache.getStartRecDate(getApplicationContext());
                        }
                        String pulseData = database.getPulsesForId(idTraningForSend);
                        ArrayList<Integer> allPulseData = database.getPulseArrayListForId(idTraningForSend);
                        // Empty pulses, empty start time or a null pulse list stops the whole run,
                        // leaving this training and those after it in the table.
                        if ("".compareTo(pulseData) != 0 && "".compareTo(startDate) != 0 && allPulseData != null) {
                            int avgPulse = database.averagePulse(idTraningForSend);
                            // Duration runs from the first to the last sample time of this
                            // training.
                            long duration = totalTriningInSeconds(startDate, database.getLastRecordDateForTraningId(idTraningForSend));
                            int calories = calculateCalorie(allPulseData, user);
                            responseCode = sendDataToServer(idTraningForSend, HTTPHelper.makeJSON(avgPulse, duration, pulseData, startDate, calories), token);
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        toastMessage(getString(R.string.error_unknown_error));
                        responseCode = 0; // a failed training ends the run instead of being retried
                    }
                }

            } else { // training in progress, send everything recorded before the current training
                // While a training is in progress, older trainings are sent until the first
                // remaining id equals the current one, so the live training is not uploaded.
                // Example: if the first ids returned are 3, then 4, then 5, with 5 current, 3 and
                // 4 are sent and the loop stops at 5.
                for (; firstTraningIdForSend != traningId && responseCode == HttpStatus.SC_CREATED; firstTraningIdForSend = database.getFirstRecordId()) {
                    try {
                        String startDate = database.getFirstRecordDateForTraningId(firstTraningIdForSend);
                        String pulseData = database.getPulsesForId(firstTraningIdForSend);
                        ArrayList<Integer> allPulseData = database.getPulseArrayListForId(firstTraningIdForSend);
                        // Unlike the first branch, a missing start time is not replaced here; it
                        // ends the run with a workout error message.
                        if ("".compareTo(pulseData) == 0 || "".compareTo(startDate) == 0 || allPulseData == null) {
                            toastMessage(getString(R.string.workout_status_error));
                            break;
                        }
                        int avgPulse = database.averagePulse(firstTraningIdForSend);
                        long duration = totalTriningInSeconds(startDate, database.getLastRecordDateForTraningId(firstTraningIdForSend));
                        int calories = calculateCalorie(allPulseData, user);
                        responseCode = sendDataToServer(firstTraningIdForSend, HTTPHelper.makeJSON(avgPulse, duration, pulseData, startDate, calories), token);
                    } catch (Exception e) {
                        toastMessage(getString(R.string.error_unknown_error));
                        responseCode = 0; // a failed training ends the run instead of being retried
                    }
                }
            }
        }
        database.closeDatabase();
    }

    /**
     * Posts one training's JSON with the stored Basic token and returns the HTTP status, or 0 when
     * the request throws. Only 201 counts as success and deletes that training's rows, which is
     * what moves the upload loops forward.
     */
    public int sendDataToServer(int traningId, String exerciseData, String token) {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        HttpClient httpClient = new DefaultHttpClient();
        StringEntity se = null;
        try {
            se = new StringEntity(exerciseData);
            se.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpPost request = new HttpPost(HTTPHelper.getApiBase() + "/desktopmodules/private/v1/api/UploadExercise/");
        request.setHeader("Accept-Encoding", "gzip,deflate");
        request.setHeader("Content-type", "application/json");
        request.setHeader("Authorization", "Basic " + token);
        request.setEntity(se);

        int responseCode = 0;
        try {
            HttpResponse response = httpClient.execute(request);
            responseCode = response.getStatusLine().getStatusCode();
            response.getStatusLine().getReasonPhrase();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Releases the connection, whose reply is not read.
        httpClient.getConnectionManager().shutdown();
        if (responseCode == HttpStatus.SC_CREATED) {   //succes
            database.deleteWhereId(traningId);
        }

        return responseCode;
    }

    /**
     * Parses the pattern with milliseconds and no zone, in the device's default time zone; returns
     * null when the text does not match.
     */
    public Date stringToDate(String text) {
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        try {
            date = sdf.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Takes the difference in milliseconds and rounds it up to whole seconds: 1500 ms gives 2,
     * 3000 ms gives 3. If either time fails to parse, the null from stringToDate makes this throw,
     * and the upload loops catch that.
     */
    public long totalTriningInSeconds(String startTime, String endTime) {
        long diff = stringToDate(endTime).getTime() - stringToDate(startTime).getTime();
        return (int) Math.ceil((double) diff / (1000));
    }

    /**
     * Splits on CRLF and parses each piece; a piece that is not an integer leaves 0 in its slot,
     * so "72", "x", "80" joined by CRLF gives [72, 0, 80].
     */
    public int[] parseStringToIntArray(String arr) {
        String resultStr = "";

        String[] items = arr.split("\\r\\n");
        int[] results = new int[items.length];

        for (int i = 0; i < items.length; i++) {
            try {
                results[i] = Integer.parseInt(items[i]);
                resultStr += String.valueOf(results[i]);
            } catch (NumberFormatException nfe) {
            }
        }
        return results;
    }

    /**
     * Posts the toast to the UI thread, so it can be called from the background login and upload
     * code.
     */
    public void toastMessage(final String message) {
        runOnUiThread(new Runnable() {

            public void run() {
                new ToastActivio(getApplicationContext(), message, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        finish();
    }

    /**
     * Copies the pulse list into an int array and passes it, with the birth date, weight and
     * gender, to CalorieCounter. A missing user, birth date or pulse list gives 0 calories
     * instead.
     */
    private int calculateCalorie(ArrayList<Integer> pulseDataList, User user) {
        int calculateApproxCalories;
        if (user != null && user.getBirthDate() != null && !"".equals(user.getBirthDate()) && pulseDataList != null) {
            int[] pulseData = new int[pulseDataList.size()];
            int len = pulseDataList.size();
            for (int i = 0; i < len; i++)
                pulseData[i] = pulseDataList.get(i);
            Date formatedDate;
            formatedDate = CalorieCounter.stringToDateCalories(user.getBirthDate());
            calculateApproxCalories = CalorieCounter.calculateApproxCalories(formatedDate, user.getWeight(), user.getGender(), pulseData);
        } else {
            calculateApproxCalories = 0;
        }
        return calculateApproxCalories;
    }

    /**
     * The boolean result is always true and is ignored; the real outcome travels through the
     * DataCache success flag.
     */
    private class LoginTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Context context = getApplicationContext();
            // The flag is cleared right after use, so a later failed attempt is not mistaken for a
            // success.
            if (DataCache.isSuccesLoged(context)) {
                DataCache.setUserName(getApplicationContext(), userName);
                loginChangeText(true);
                DataCache.setSuccesLoged(context, false);
                if (closeAfterLogin) {
                    // Only callers that asked through the intent extra get RESULT_OK; the activity
                    // finishes after any successful login either way.
                    setResult(RESULT_OK);
                }
                finish();
            }

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            loginToServer();
            return true;
        }
    }

    private void loginChangeText(boolean isLogged) {
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reuses one dialog across attempts. The span sets the whole message to the dimension's size;
     * AbsoluteSizeSpan with false takes pixels, which is what getDimension returns.
     */
    private void showprogressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        String text = getString(R.string.login_progress_text);
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.progress_bar_text_size), false), 0,
                text.length(), 0);
        progressDialog.setMessage(ss);
        progressDialog.show();
    }

}
