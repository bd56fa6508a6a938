/*
 * Fills each training history row with the session date, duration, average pulse as a share of
 * maximum, time in high mode, calories and a graph image. A ViewHolder is stored as the row's tag
 * when the row is first inflated, and it looks up and styles each view lazily on first access, so
 * recycled rows skip findViewById. Rows with heart-rate data get the item's bitmap, encoded as PNG
 * bytes and loaded by Glide into the graph view. Rows without that data have their text fields
 * blanked.
 */
package com.tellelia.apps.activio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tellelia.apps.activio.R;
import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.model.HeartRateDataItem;
import com.tellelia.apps.activio.model.TrainingHistoryItem;
import com.tellelia.apps.activio.ui.FontsSetup;
import com.tellelia.apps.activio.ui.ImageTraningGraph;
import com.tellelia.apps.activio.utils.DateUtils;
import com.tellelia.apps.activio.utils.TimeUtils;
import com.tellelia.apps.activio.utils.WeirdShape;
import com.bumptech.glide.Glide;

import java.util.List;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class TrainingHistoryListAdapter extends ArrayAdapter<TrainingHistoryItem> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Static, so every ViewHolder uses the FontsSetup built by the most recently created adapter.
     */
    static FontsSetup fs;

    public TrainingHistoryListAdapter(Context context, List<TrainingHistoryItem> trainingHistoryList) {
        super(context, 0, trainingHistoryList);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        fs = new FontsSetup(context);
    }
    TextView label100;
    TextView label101;
    TextView label102;
    TextView label103;
    TextView label104;
    TextView label105;


    static class ViewHolder {
        private View mainView;
        private Context context;
        private int index;

        private TextView traningTitle;
        private TextView duration;
        private TextView heartRate;
        private TextView time;
        private TextView calories;
        ImageTraningGraph itemImage;

        TextView label100;
        TextView label101;
        TextView label102;
        TextView label103;
        TextView label104;
        TextView label105;

        public ViewHolder(View mainView, Context context, int index) {
            this.mainView = mainView;
            this.context = context;
            this.index = index;
        }

        public TextView getTraningTitle() {
            // Looked up and styled only on the first call; later calls return the cached view.
            if (traningTitle == null) {
                traningTitle = (TextView) mainView.findViewById(R.id.traningTitle);
                fs.setFontRegular(traningTitle);
            }
            return traningTitle;
        }
        private void SetFonts(){
            label100 = (TextView) mainView.findViewById(R.id.label100);
            label101 = (TextView) mainView.findViewById(R.id.label101);
            label102 = (TextView) mainView.findViewById(R.id.label100);
            label103 = (TextView) mainView.findViewById(R.id.label103);
            label104 = (TextView) mainView.findViewById(R.id.label104);
            label105 = (TextView) mainView.findViewById(R.id.label105);

            fs.setFontRegular(label100);
            fs.setFontRegular(label101);
            fs.setFontRegular(label102);
            fs.setFontRegular(label103);
            fs.setFontRegular(label104);
            fs.setFontRegular(label105);

        }


        public TextView getHeartRate() {
            if (heartRate == null) {
                heartRate = (TextView) mainView.findViewById(R.id.heartRate);
                fs.setFontRegular(heartRate);
            }
            return heartRate;
        }

        public TextView getTime() {
            if (time == null) {
                time = (TextView) mainView.findViewById(R.id.time);
                fs.setFontRegular(time);
            }
            return time;
        }

        public TextView getDuration() {
            if (duration == null) {
                duration = (TextView) mainView.findViewById(R.id.duration);
                fs.setFontRegular(duration);
            }
            return duration;
        }

        public TextView getCalories() {
            if (calories == null) {
                calories = (TextView) mainView.findViewById(R.id.calories);
                fs.setFontRegular(calories);
            }
            return calories;
        }

        public ImageTraningGraph getImageTrainingGraph() {
            if (itemImage == null) {
                itemImage = (ImageTraningGraph) mainView.findViewById(R.id.traningImage);
            }
            return itemImage;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a new row gets a holder; a recycled convertView already carries one in its tag,
        // which is read back below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.training_history_item_template, null);
            holder = new ViewHolder(convertView, context, position);
            convertView.setTag(holder);
        }

        // The background is replaced on every bind, recycled rows included.
        convertView.setBackground(new ShapeDrawable(new WeirdShape()));

        holder = (ViewHolder)convertView.getTag();

        TextView traningTitle = holder.getTraningTitle();
        TextView duration = holder.getDuration();
        TextView heartRate = holder.getHeartRate();
        TextView time = holder.getTime();
        TextView calories = holder.getCalories();
        ImageTraningGraph itemImage = holder.getImageTrainingGraph();


        String datePlace = DateUtils.getFormattedDate(context, getItem(position).getStart(), DateUtils.DISPLAY_DATE_FORMAT);


        // Dates that don't contain Today get their spaces widened, so 'A B' becomes 'A / B'.
        if (!datePlace.contains("Today"))
            datePlace = datePlace.replace(" ", " / ");

        traningTitle.setText(datePlace);

        HeartRateDataItem hrdi = getItem(position).getHrDataItem();

        if (hrdi != null) {
            duration.setText(TimeUtils.getFormattedDuration(hrdi.getDuration()));
            // Integer percent of average over maximum pulse, with a maximum of 0 replaced by 1: an
            // average of 120 and a maximum of 160 give 12000 / 160 = 75, shown as '75% / 120bpm'.
            heartRate.setText((hrdi.getAvgPulse() * 100) / ((hrdi.getMaxPulse() != 0) ? hrdi.getMaxPulse() : 1) + "% / " + hrdi.getAvgPulse() + "bpm");

            itemImage.setPointsColor(hrdi.getHeartColors());

            // Sets this DataCache flag on each bind of a row that has heart-rate data.
            DataCache.setGraphList(getContext(), true);

            // getBitmap must return a non-null bitmap here, since compress is called on it
            // directly.
            Bitmap bmp = hrdi.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 has no effect; Glide decodes the bytes
            // and loads the result into the graph view off the main thread.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Glide.with(getContext())
                    .load(stream.toByteArray())
                    .asBitmap()
                    .into(holder.getImageTrainingGraph());
            time.setText(TimeUtils.getFormattedDuration(hrdi.getTimeInHighMode()));
        }
        else {
            // The text fields are cleared because a recycled row may still show the previous
            // session's values.
            duration.setText("");
            heartRate.setText("");
            itemImage.convertPoints(null, null, null);

            time.setText(Integer.toString(0));

        }
        // Calories are shown on every row, whether or not it has heart-rate data.
        calories.setText(Integer.toString((getItem(position).getCalories())) + " kCal");

        return convertView;
    }

    private Bitmap rescale(Bitmap bmp) {
        // Scales to a width of 128 and keeps the aspect ratio: a 256 by 100 bitmap gives 100 * 128
        // / 256 = 50, so 128 by 50.
        int nh = (int) (bmp.getHeight() * (128.0 / Double.valueOf(bmp.getWidth())));

        return Bitmap.createScaledBitmap(bmp, 128, nh, true);
    }

}
