/*
 * Shows a live preview from the first back-facing camera and takes one JPEG when the preview is
 * touched, then hands it back to the calling screen. The surface callback opens the camera in
 * surfaceCreated, starts the preview in surfaceChanged and releases it in surfaceDestroyed; the
 * touch listener calls takePicture on that same camera field. pictureCallback downsamples and
 * rotates the photo, writes it as memo.jpg under the app's external files, stores the path in the
 * MEMO_PICT_TEMPORARY preference and finishes with RESULT_OK; each failure finishes with
 * RESULT_CANCELED instead.
 */
package jp.ne.gallenor.bousai.bousaimap.controllers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaimap.C;
import jp.ne.gallenor.bousai.lib.base.BaseActivity;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

public class CameraActivity extends BaseActivity {
    /**
     * Null until surfaceCreated opens a back camera and again after surfaceDestroyed releases it;
     * the touch listener only shoots when it is set.
     */
    public Camera camera;

    public final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Scans cameras in index order and keeps the first back-facing one; with none,
                // camera stays null and no picture can be taken.
                int cameraCount = Camera.getNumberOfCameras();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

                for (int camIdx = 0; camIdx < cameraCount; camIdx += 1) {
                    Camera.getCameraInfo(camIdx, cameraInfo);

                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        try {
                            camera = Camera.open(camIdx);
                            // Turns the preview a quarter turn so it is upright in portrait; the
                            // saved photo gets its own 90 degree turn in pictureCallback.
                            camera.setDisplayOrientation(90);
                            camera.setPreviewDisplay(holder);
                        } catch (Exception e) {
                            LogUtils.e(e.getMessage());
                        }
                        // Stops at the first back camera even if opening it threw, so other back
                        // cameras are not tried.
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Also runs when no camera was opened, hence the null check; stopPreview comes before
            // release because the camera can't be used after release.
            if (camera == null) return;
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            try {
                // With no open camera this throws NullPointerException, which the catch below only
                // logs.
                Camera.Parameters parameters = camera.getParameters();
                parameters.setPreviewFormat(format);
                parameters.setPreviewSize(width, height);

                // 縦向き時のプレビュー方向に回転。
                parameters.setRotation(90);

                // The preview starts only here, once the surface has its size, not in
                // surfaceCreated.
                camera.startPreview();
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    };

    /**
     * シャッター通過時に呼び出される
     */
    public final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            // 撮影完了時何もしない
        }
    };

    /**
     * 写真生成・保存時に呼び出される
     */
    public final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        // Clears the stored path first so a failure below never leaves an earlier picture's path
        // behind.
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            // 撮影準備
            G.appPrefs.setString(C.PrefKey.MEMO_PICT_TEMPORARY, "");

            // 保存先 (app/external/files)
            File dir = new File(getApplicationContext().getExternalFilesDir(null), "camera");

            // Dir作成
            if (!dir.exists() && !dir.mkdir()) {
                // Without the directory nothing can be saved, so the screen ends cancelled.
                LogUtils.e("Failure create directory for memo picture.");
                setResultAndFinish(Activity.RESULT_CANCELED);
                return;
            }

            BitmapFactory.Options options;

            // 撮影写真のオリジナルサイズ計測
            options = new BitmapFactory.Options();
            // Reads only width and height into options; no pixels are allocated for this pass.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);

            LogUtils.d("Original picture size: " + options.outHeight + " x " + options.outWidth);

            // 適切なサイズ縮小
            int shortSideLength = C.Limit.MAX_IMAGE_SIZE_OF_MEMO;
            // Ratios of each side to the limit; a side of twice the limit or less keeps scale at
            // 1.
            float temp_value_x = (float) options.outWidth / (float) shortSideLength;
            float temp_value_y = (float) options.outHeight / (float) shortSideLength;
            int scale = 1;

            // Both ratios must exceed 2, so a ratio pair of 5 and 1.5 keeps full size.
            if (temp_value_x > 2 && temp_value_y > 2) {
                // どちらの値も２以上の場合のみ縮小する
                float temp_value = (temp_value_x > temp_value_y) ? temp_value_y : temp_value_x;
                // Picks the largest power of two not above the shorter side's ratio, matching how
                // inSampleSize is applied. 4000 px gives 3.125 and scale 2; 6000 px gives 4.69 and
                // scale 4, so 6000 x 4000 gives scale 2.
                for (int temp_scale = 2; (temp_scale <= (int) Math.floor(temp_value)); temp_scale *= 2) {
                    scale = temp_scale;
                }
            }

            // スケーリングファクター、スケーリング後サイズ、回転を指定
            Bitmap formatPicture = null;
            // Up to five decode attempts; each OutOfMemoryError doubles scale, so starting at 2
            // the tries use 2, 4, 8, 16 and 32, and after the fifth failure formatPicture stays
            // null.
            for (int count = 5; count > 0; count -= 1) {
                try {
                    // 端末のDPI取得
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    // Bitmap化
                    options = new BitmapFactory.Options();
                    options.inDensity = metrics.densityDpi;
                    // Four bytes per pixel, so a 3000 by 2000 decode needs about 24 MB, which is
                    // why the loop retries smaller.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // inSampleSize divides each side, so scale 2 keeps a quarter of the pixels.
                    options.inSampleSize = scale;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

                    // 縦向き時の写真方向に回転。
                    Matrix matrix = new Matrix();
                    matrix.setRotate(90);
                    // Rotating by 90 swaps width and height; filtering smooths the rotated pixels.
                    formatPicture = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    LogUtils.d("Reduction and rotation of a picture. "
                            + formatPicture.getWidth() + " x " + formatPicture.getHeight()
                            + " scale: 1/" + scale
                    );
                    // Leaves the loop on the first decode and rotation that fit in memory.
                    break;
                } catch (OutOfMemoryError e) {
                    // スケールを変更して再試行
                    LogUtils.d(e.getMessage());
                    // Doubling keeps scale a power of two, matching how the decoder samples.
                    scale *= 2;
                }
            }

            // 入力画面に公開する
            if (formatPicture == null) {
                LogUtils.e("Failure reduction and rotation of a picture.");
                // The preference stays empty here, so the caller gets no picture.
                setResultAndFinish(Activity.RESULT_CANCELED);
            } else {
                // 保存先パス
                String path = dir + "/memo.jpg";

                // The fixed file name means each capture replaces the previous temporary picture
                // until the memo screen renames it on save.
                FileOutputStream fos;
                try {
                    // 圧縮して書きだし
                    fos = new FileOutputStream(path);
                    // Quality 100 keeps JPEG loss minimal; file size is already bounded by the
                    // sample size. compress answers false when the file cannot be written (e.g. a
                    // full storage), which counts as a failure like an exception.
                    boolean written = formatPicture.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    // Closed before the result check so a false return still releases the file.
                    fos.close();
                    if (!written) throw new IOException("Failure write a picture.");
                } catch (Exception e) {
                    LogUtils.e(e.getMessage());
                    setResultAndFinish(Activity.RESULT_CANCELED);
                    return;
                }
                // Stored only after a complete write; MemoActivity reads this key when the result
                // is RESULT_OK.
                G.appPrefs.setString(C.PrefKey.MEMO_PICT_TEMPORARY, path);
                setResultAndFinish(Activity.RESULT_OK);
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);

        // カメラのプレビューを表示する
        SurfaceView surfaceView = findViewById(R.id.surface_view);
        // The callback drives opening, previewing and releasing the camera as the surface is
        // created, resized and destroyed.
        surfaceView.getHolder().addCallback(surfaceCallback);
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        // Removes itself on the first press so a second takePicture can't start
                        // while the first is in progress; later touches on this view are no longer
                        // handled.
                        v.setOnTouchListener(null);

                        if (camera != null) {
                            // No raw callback is passed, so pictureCallback receives the JPEG
                            // bytes.
                            camera.takePicture(shutterCallback, null, pictureCallback); // 撮影処理

                            return true;
                        }
                    } catch (RuntimeException e) {
                        LogUtils.e(e.getMessage());
                        // Rethrows after logging, so a takePicture failure propagates out of
                        // onTouch instead of being swallowed.
                        throw(e);
                    }
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Reports the touch as a click for accessibility services.
                    v.performClick();

                    return true;
                }

                return true;
            }
        });
    }

    /**
     * The Intent carries no extras; the picture path travels through the preference.
     */
    public final void setResultAndFinish(int resultCode) {
        setResult(resultCode, new Intent());
        finish();
    }
}
