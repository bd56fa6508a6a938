/*
 * Shows one training history item in a fragment placed in contentFrame, under an action bar with a
 * back button and a menu to share, compare or delete the item. The item comes from the list
 * ActivioApplication shares with the history list when the intent's index fits it, otherwise from
 * the intent's raw JSON. Sharing captures the layout root as a bitmap and stores it in MediaStore,
 * asking for storage permission first if needed. Deleting asks for confirmation, sends a DELETE
 * request, awaits the ServerResponse on EventBus and then returns the index as the result.
 */
package com.tellelia.apps.activio;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellelia.apps.activio.data.ApiTransactionHelper;
import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.data.HTTPHelper;
import com.tellelia.apps.activio.data.ServerResponse;
import com.tellelia.apps.activio.model.TrainingHistoryItem;
import com.tellelia.apps.activio.ui.ActAlertDialog;
import com.tellelia.apps.activio.ui.FontsSetup;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActTrainingSummaryDetailsActivity extends BackgroundAwareActivity {
    FontsSetup fs;
    /**
     * The item shown. It is null when neither the index nor the raw data gave one, and then
     * compare and delete do nothing.
     */
    private TrainingHistoryItem thi;

    private ProgressDialog progressDialog;
    /**
     * Last screenshot, kept so that ShareDataOnSocial can run again with it after the permission
     * reply.
     */
    Bitmap bmpShare;
    /**
     * Root view of the inflated layout, the first child of the content frame; this is the view
     * captured for sharing.
     */
    ViewGroup viewGroup;
    /**
     * Position in the shared list taken from the intent. It is sent back after a successful delete
     * so the list can drop that row.
     */
    private int index = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_history_activity_layout);
        viewGroup = (ViewGroup) ((ViewGroup) this
                .findViewById(android.R.id.content)).getChildAt(0);

        if (getIntent() != null) {
            String rawData = getIntent().getStringExtra("training_history_item");
            index = getIntent().getIntExtra("index", -1);

            ArrayList<TrainingHistoryItem> thiArray = ((ActivioApplication) getApplication()).getTrainingHistoryItems();

            // The index is used only while it fits the shared list. A -1, or a position past its
            // end as after that list was cleared, falls back to the raw JSON, and a JSON error
            // there leaves thi null.
            if (index != -1 && index < thiArray.size()) {
                thi = thiArray.get(index);
            } else if (rawData != null) {
                try {
                    thi = new TrainingHistoryItem(this, new JSONObject(rawData));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // fs must exist before setUpActionBar, which uses it for the title font.
        fs = new FontsSetup(getApplicationContext());
        setUpActionBar();
        initialize();
    }

    /**
     * Replaces the default home icon and title with a custom view. Its title comes from
     * getBarTitle and its back image closes the screen.
     */
    private void setUpActionBar() {
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.action_bar_template_right, null);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.TitleId);
        mTitleTextView.setText(getBarTitle());
        fs.setFontRegular(mTitleTextView);
        ImageView imageButton = (ImageView) mCustomView.findViewById(R.id.back_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close();
            }
        });
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * The title in the action bar; ActTrainingHistoryDetailsActivity shows its own.
     */
    protected String getBarTitle() {
        return "Training Summary";
    }

    /**
     * The fragment shown in contentFrame; ActTrainingHistoryDetailsActivity shows its own.
     */
    protected Fragment newFragment() {
        return new ActTrainingSummaryDetailsFragment();
    }

    private void initialize() {
        // The overridable newFragment decides what fills contentFrame, and replace drops any
        // fragment already there.
        Fragment fragment = newFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.contentFrame, fragment);
        ft.commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_training_history_compare, menu);
        setMenuBackground();
        return true;
    }

    /**
     * Installs a LayoutInflater factory that takes over only the icon menu item views. It creates
     * such a view through the inflater and posts a task that makes it black with white 18sp text,
     * so the styling runs on a later pass of the main thread's queue. Returning null, also after a
     * caught inflation or class error, lets the inflater build the view itself.
     */
    protected void setMenuBackground() {
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {

            @Override
            public View onCreateView(String name, Context context,
                                     AttributeSet attrs) {
                if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
                    try {
                        LayoutInflater f = getLayoutInflater();
                        final View view = f.createView(name, null, attrs);
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                view.setBackgroundColor(Color.BLACK);
                                ((TextView) view).setTextColor(Color.WHITE);
                                ((TextView) view).setTextSize(18);
                            }
                        });
                        return view;
                    } catch (InflateException e) {}
                    catch (ClassNotFoundException e) {}
                }
                return null;
            }
        });
    }

    /**
     * The API 23 mark is needed because sharing reaches checkSelfPermission and
     * requestPermissions.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                close();
                return true;
            case R.id.action_share:
                // The screenshot is taken first and kept in bmpShare, so a retry after the
                // permission reply shares the same picture.
                bmpShare = screenShot(viewGroup);
                ShareDataOnSocial();
                return true;
            // The item reaches the compare screen through the application object, not the intent.
            // Without an item there is no source to compare, so nothing opens.
            case R.id.action_compare:
                if (thi == null) return true;
                ((ActivioApplication) getApplication()).setSourceItem(thi);

                Intent intent = new Intent(this, ActCompareTranningHistoryActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_delete:
                // Delete only opens the confirmation dialog; the request goes out from its Yes
                // button.
                showDeleteDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void ShareDataOnSocial() {
        // Compressing to PNG and decoding back yields a separate bitmap copy, which is then
        // stored.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmpShare.compress(Bitmap.CompressFormat.PNG, 100, out);
        Bitmap decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));

        Uri image = getImageUri(getApplicationContext(), decoded);
        // No image is stored until the permission is granted; the share goes on from
        // onRequestPermissionsResult.
        if ("".equals(image.toString())) {
            return;
        }
        // A send chooser carries the stored image's Uri along with a fixed text.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Please check my results ... ");
        sendIntent.putExtra(Intent.EXTRA_STREAM, image);
        startActivity(Intent.createChooser(sendIntent, "Share on"));
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked. A grant of the first listed permission retries the
        // whole share with the kept bmpShare.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ShareDataOnSocial();
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the same size at four bytes per pixel, so a
     * 1080 by 1920 view takes about 8.3 MB.
     */
    public Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        String path = "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        int writeExternalStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The image is stored in MediaStore only when write permission is already granted.
        // Otherwise the permission is requested, path stays empty and an empty Uri is returned.
        if (writeExternalStorage == PackageManager.PERMISSION_GRANTED) {
            // insertImage returns the stored image's content Uri as a string; the image is titled
            // Title and has no description.
            path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        } else {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        return Uri.parse(path);

    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * The back image, home and system back all end here. The screen finishes without setting a
     * result, so the list keeps its rows.
     */
    private void close() {
        finish();
    }

    /**
     * The item shown, or null when none could be resolved.
     */
    public TrainingHistoryItem getThi() {
        return thi;
    }

    /**
     * Acts only while the delete progress dialog shows, so other replies (the fragment's comment)
     * change nothing. On success, the result carries index so the list screen can remove the row.
     */
    public void onEventMainThread(ServerResponse response) {
        HTTPHelper.ClassProfileEvent status = response.getStatus();
        if (status == HTTPHelper.ClassProfileEvent.SUCCESSFUL) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("index", index);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else {
            // Any status other than SUCCESSFUL maps to a warning text, which is the server-error
            // one unless a case below matches.
            String message = getString(R.string.dialog_downloading_training_history_error_server_error);
            switch (status) {
                case FAILED_FORBIDDEN_ERROR:
                    message = getString(R.string.dialog_downloading_training_history_error_forbidden);
                    break;
                case FAILED_UNKNOWN_GROUP:
                    message = getString(R.string.dialog_downloading_training_history_error_uknown_group);
                    break;
                case FAILED_NO_CONTENT_ERROR:
                    message = getString(R.string.dialog_downloading_training_history_error_no_content);
                    break;
            }
            // A failure is likewise handled only while a delete is in progress, and the screen
            // stays open after it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                ActAlertDialog.show(this, getString(R.string.dialog_title_warning), message, getString(R.string.general_ok), null, null, null);
            }
        }
    }

    /**
     * The reply is handled in onEventMainThread. For example, user 42 and exercise 7 give
     * DeleteExercise?DnnUserID=42&ExerciseID=7, sent with the DELETE method.
     */
    private void createDeleteExerciseRequest(int exerciseId) {
        ApiTransactionHelper ath = new ApiTransactionHelper();
        int dnnUserID = DataCache.getUser(this).getDnnUserId();
        ath.startTask(HTTPHelper.getApiBase() + "/desktopmodules/private/v1/api/DeleteExercise?DnnUserID=" + dnnUserID
                + "&ExerciseID=" + exerciseId, HTTPHelper.HTTP_METHOD.DELETE, null);
    }

    /**
     * The dialog showing is the flag onEventMainThread checks to know a delete is under way.
     */
    public void showprogressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        String text = getString(R.string.training_history_deleting);
        SpannableString ss1 = new SpannableString(text);
        ss1.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.progress_bar_text_size), false), 0, text.length(), 0);
        progressDialog.setMessage(ss1);
        progressDialog.show();
    }

    public void parseResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes sends the delete only when an item was resolved. Cancel has an empty listener, and the
     * dialog closes on either button.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActTrainingSummaryDetailsActivity.this,
                AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle(getString(R.string.general_delete));
        builder.setMessage(getString(R.string.dialog_training_history_delete_exercise));

        builder.setPositiveButton(getString(R.string.general_yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (thi != null) {
                            showprogressDialog();
                            createDeleteExerciseRequest(thi.getExerciseID());
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.general_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering only while started means delete replies are handled only between onStart and
        // onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Position in the shared list given by the intent, or -1 when none was given.
     */
    public int getIndex() {
        return index;
    }
}
