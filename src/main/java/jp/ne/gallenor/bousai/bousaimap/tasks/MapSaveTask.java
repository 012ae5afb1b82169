/*
 * Saves map data for offline use around a point passed as (lat, lng). For each zoom in
 * TARGET_ZOOMS it walks the tile range from getTileRange and, for each tile, writes the geometries
 * as z/x/y.json and the fetched map image as z/x/y.png under the app's external files directory.
 * Progress reaches the UI thread through publishProgress codes: 0 with the tile total builds the
 * dialog, 3 with the running count updates it, and onPostExecute dismisses it. The first failing
 * tile stops all further downloads and makes the result false.
 */
package jp.ne.gallenor.bousai.bousaimap.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaimap.C;
import jp.ne.gallenor.bousai.bousaimap.utils.CommonUtils;
import jp.ne.gallenor.bousai.bousaimap.utils.GeometryUtils;
import jp.ne.gallenor.bousai.bousaimap.utils.HttpUtils;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

import org.json.JSONArray;

public class MapSaveTask extends AsyncTask<Double, Integer, Boolean> {

    public Context context = null;
    /**
     * Created by the code-0 progress update and read by later updates and onPostExecute; it stays
     * null until that update has run.
     */
    public ProgressDialog progressDialog = null;

    public MapSaveTask(Context context) {
        this.context = context;
    }

    @Override
    public Boolean doInBackground(Double... params) {

        double lat  = params[0];
        double lng  = params[1];

        // ダウンロードするファイルの数を算出

        int fileCount = 0;
        for (Integer z : C.SaveMap.TARGET_ZOOMS) {
            Point[] range = GeometryUtils.getTileRange(lat, lng, z, C.SaveMap.SAVE_RANGE_KM);
            // Ranges are inclusive corners, so x 10..12 and y 20..21 give 3 × 2 = 6 tiles for this
            // zoom. The sum over all zooms becomes the dialog's maximum.
            fileCount += (range[1].x - range[0].x + 1) * (range[1].y - range[0].y + 1);
        }
        // Sent before any download, so the dialog exists before the first code-3 update reaches
        // it.
        this.publishProgress(0, fileCount);

        File savePath = new File(context.getExternalFilesDir(null), C.SaveMap.SAVE_DIR_NAME);
        if (!savePath.exists()) {
            // mkdir makes only this last level; the z/x folders beneath it are made with mkdirs
            // for each column.
            savePath.mkdir();
        }

        boolean status = true;
        int downloaded = 0;

        for (Integer z : C.SaveMap.TARGET_ZOOMS) {

            Point[] range = GeometryUtils.getTileRange(lat, lng, z, C.SaveMap.SAVE_RANGE_KM);

            for (int x = range[0].x; x <= range[1].x; x++) {

                // Once a tile fails, this ends the current zoom's columns and, for each later
                // zoom, stops before any folder is made or tile fetched.
                if (!status) break;

                File xPath = new File(savePath, z + "/" + x);
                if (!xPath.exists()) {
                    xPath.mkdirs();
                }

                for (int y = range[0].y; y <= range[1].y; y++) {

                    // GeoJson

                    FileWriter fw = null;
                    try {
                        LogUtils.d("Start save GeoJSON. z: " + z + " x: " + x + " y: " + y);
                        JSONArray array = GeometryUtils.getGeometries(x, y, z, Arrays.asList(C.DataType.DB_REGIST_DATATYPES), false);
                        // A null or empty result writes no JSON file, but the tile still goes on
                        // to fetch its image and counts as downloaded.
                        if (array != null && array.length() > 0) {
                            File jsonFile = new File(xPath, y + ".json");
                            fw = new FileWriter(jsonFile);
                            fw.write(array.toString());
                            fw.flush();
                        }
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage());
                        status = false;
                        // Leaves only the row loop, after finally closes the writer; this tile's
                        // image is skipped and not counted.
                        break;
                    } finally {
                        try {
                            if (null != fw) fw.close();
                        } catch(Exception e) {
                            LogUtils.d(e.getMessage());
                        }
                    }

                    // Map Tile Png

                    FileOutputStream stream = null;
                    InputStream istream = null;
                    try {
                        LogUtils.d("Start save MapTile. z: " + z + " x: " + x + " y: " + y);
                        String url = CommonUtils.formatString(C.Url.GSI_STANDARD_MAP, z, x, y);
                        URL urlObj = new URL(url);

                        URLConnection conn = urlObj.openConnection();
                        conn.setConnectTimeout(C.Network.HTTP_CONNECTION_TIMEOUT);
                        conn.setReadTimeout(C.Network.HTTP_READ_TIMEOUT);
                        conn.setRequestProperty("User-Agent", HttpUtils.getUserAgent(G.versionName));
                        conn.setUseCaches(false);
                        conn.connect();
                        istream = conn.getInputStream();

                        // decodeStream answers null for data it cannot decode, so the compress
                        // call below then throws and the tile is treated as failed.
                        Bitmap bmp = BitmapFactory.decodeStream(istream);

                        File pngFile = new File(xPath, y + ".png");
                        stream = new FileOutputStream(pngFile);
                        // PNG is lossless, so the quality argument is ignored. A file that cannot
                        // be written (e.g. a full storage) makes compress answer false, a failure.
                        if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, stream)) throw new IOException("Failure write a map tile.");
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage());
                        status = false;
                        break;
                    } finally {
                        try {
                            if (null != istream) istream.close();
                            if (null != stream) stream.close();
                        } catch (Exception e) {
                            LogUtils.d(e.getMessage());
                        }
                    }

                    // Counts only tiles whose JSON step and image step both got through.
                    this.publishProgress(3, ++downloaded);
                }
            }
        }

        try {
            // Pauses 200 ms before returning; an interrupt is only logged and leaves the result
            // unchanged.
            Thread.sleep(200);
        } catch (Exception e) {
            LogUtils.d(e.getMessage());
        }

        // True only if no tile of any zoom failed.
        return status;
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {
        // The result is not used here; only the dialog is closed.
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        if (0 == values[0]) {

            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            // Feature requests must come before content is added, so this call precedes show and
            // setContentView.
            progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            progressDialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));

            progressDialog.setMax(values[1]);
            progressDialog.setProgress(0);
            progressDialog.show();
            // Replaces the dialog's default content with fragment_progress after show; the views
            // looked up below come from this layout.
            progressDialog.setContentView(R.layout.fragment_progress);

            TextView tvTitle    = progressDialog.findViewById(R.id.progress_tvTitle);
            TextView tvMessage  = progressDialog.findViewById(R.id.progress_tvMessage);
            ProgressBar pbBar   = progressDialog.findViewById(R.id.progress_pbBar);
            TextView tvCurrent  = progressDialog.findViewById(R.id.progress_tvCurrent);
            TextView tvPercent  = progressDialog.findViewById(R.id.progress_tvPercent);

            tvTitle.setText(context.getString(R.string.map_0044));
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_goo_46, null), null, null, null);
            tvMessage.setText(context.getString(R.string.map_0052));
            pbBar.setMax(progressDialog.getMax());
            pbBar.setProgress(progressDialog.getProgress());
            tvCurrent.setText(context.getString(R.string.progress_txt_current, progressDialog.getProgress(), progressDialog.getMax()));
            // Percent is progress ÷ max × 100, truncated, so 1 of 3 gives 33. With a total of 0
            // the division is 0.0 ÷ 0.0, which is NaN and casts to 0.
            tvPercent.setText(context.getString(R.string.progress_txt_percent, (int)(((double)progressDialog.getProgress() / (double)progressDialog.getMax()) * 100.0)));
        }
        else if (3 == values[0]) {

            // Relies on the code-0 update having already built the dialog; progress updates reach
            // the UI thread in the order they were published.
            ProgressBar pbBar  = progressDialog.findViewById(R.id.progress_pbBar);
            TextView tvCurrent = progressDialog.findViewById(R.id.progress_tvCurrent);
            TextView tvPercent = progressDialog.findViewById(R.id.progress_tvPercent);

            progressDialog.setProgress(values[1]);
            pbBar.setProgress(progressDialog.getProgress());
            tvCurrent.setText(context.getString(R.string.progress_txt_current, progressDialog.getProgress(), progressDialog.getMax()));
            // Uses the same formula as at build time, so 45 of 60 tiles shows 75.
            tvPercent.setText(context.getString(R.string.progress_txt_percent, (int)(((double)progressDialog.getProgress() / (double)progressDialog.getMax()) * 100.0)));
        }
    }
}
