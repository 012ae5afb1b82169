/*
 * Lets the user type a memo, optionally attach a photo, and save it with the current location. The
 * toolbar camera item is shown only when a back camera exists and the CAMERA permission is
 * granted; it starts CameraActivity, whose RESULT_OK makes onActivityResult read the saved path
 * from the MEMO_PICT_TEMPORARY preference and show the picture. Saving takes latitude and
 * longitude from library preferences, renames the picture after the next memo id and inserts the
 * row in one transaction, then returns RESULT_OK with lat and lng or RESULT_CANCELED with a toast
 * message to the caller.
 */
package jp.ne.gallenor.bousai.bousaimap.controllers;

import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import java.io.File;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaiapp.db.BousaiDatabaseHelper;
import jp.ne.gallenor.bousai.bousaiapp.db.Database;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.MemoEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.MemoModel;
import jp.ne.gallenor.bousai.bousaimap.C;
import jp.ne.gallenor.bousai.databinding.CommonActivityFixedBinding;
import jp.ne.gallenor.bousai.lib.base.BaseActivity;
import jp.ne.gallenor.bousai.lib.exceptions.ApplicationException;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;
import jp.ne.gallenor.bousai.lib.utils.PermissionUtils;

public class MemoActivity extends BaseActivity {
    /**
     * Null until onCreateOptionsMenu runs, so the permission result checks it before use.
     */
    public MenuItem cameraMenuItem;
    public CommonActivityFixedBinding binding;

    /**
     * Empty means no photo; set from the preference after CameraActivity succeeds and used by
     * saveMemo to find the file.
     */
    public String picturePath = "";
    /**
     * Bitmap shown in the preview image; recycled when replaced and in onDestroy.
     */
    public Bitmap picture = null;

    /**
     * 背面カメラの有無を確認する
     *
     * @return {@code TRUE}: あり / {@code FALSE}: なし
     */
    public final boolean hasBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();

        // Stops at the first back-facing camera, the same test CameraActivity uses to pick one.
        for (int camIndex = 0; camIndex < Camera.getNumberOfCameras(); camIndex += 1) {
            Camera.getCameraInfo(camIndex, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                LogUtils.d("Back camera is exists.");
                return true;
            }
        }

        LogUtils.d("Back camera is none.");
        return false;
    }

    public final void openCamera() {
        Intent intent = new Intent(MemoActivity.this, CameraActivity.class);
        // Request code 0; onActivityResult does not check it, only the result code.
        startActivityForResult(intent, 0);
    }

    public final void saveMemo() {
        boolean canSaved = true;
        EditText etMemo = findViewById(R.id.memo_input_etMemo);

        // メモ情報
        MemoEntity memo = new MemoEntity();

        // メモ保存
        Database db = null;

        memo.memo = etMemo.getText().toString();
        // DOUBLE_ON_PREF is the default returned when a key is absent, so getting it back means no
        // location is stored.
        memo.latitude = G.libPrefs.getDouble("lib_pref_sys_latitude", C.Defaults.DOUBLE_ON_PREF);
        memo.longitude = G.libPrefs.getDouble("lib_pref_sys_longitude", C.Defaults.DOUBLE_ON_PREF);
        memo.picture = "";

        // Without a location nothing is written: the result is RESULT_CANCELED with a toast_msg
        // extra, and the activity still finishes below.
        if (memo.latitude == C.Defaults.DOUBLE_ON_PREF || memo.longitude == C.Defaults.DOUBLE_ON_PREF) {
            canSaved = false;
            LogUtils.w("Cannot get latlng from preference. lat:" + memo.latitude + " lng:" + memo.longitude);

            // deploy error message
            Bundle bundle = new Bundle();
            bundle.putString("toast_msg", getString(R.string.msg_e_0002));
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_CANCELED, intent);
        }

        if (canSaved) {
            try {
                // Opening inside try lets an SQLiteException from open reach the catch; db then
                // stays null and the finally block skips it.
                db = Database.open(new BousaiDatabaseHelper(getApplicationContext()).getWritableDatabase());
                db.beginTransaction();

                if (!picturePath.equals("")) {
                    // The file is named after the id the new row is expected to get, for example a
                    // last id of 41 gives 42.jpg.
                    memo.picture = Long.toString(MemoModel.lastInsertId(db) + 1) + ".jpg";

                    // Rename picture file
                    File imagefile = new File(picturePath);
                    String parentPath = imagefile.getParent();
                    // Renames within the same directory, keeping the file where CameraActivity
                    // wrote it.
                    imagefile.renameTo(new File(parentPath + "/" + memo.picture));
                }

                // 保存
                MemoModel.insert(db, memo);
                // Only marks success; the commit happens in endTransaction in the finally block.
                db.setTransactionSuccessful();

                // deploy success message
                Bundle bundle = new Bundle();
                bundle.putDouble("lat", memo.latitude);
                bundle.putDouble("lng", memo.longitude);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // The caller receives the saved coordinates.
                setResult(RESULT_OK, intent);
            } catch (SQLiteException e) {
                LogUtils.e(e.getMessage());
                // The picture gets its name back and the screen stays with the typed memo, so the
                // save can be tried again.
                if (!memo.picture.equals("")) {
                    // Undoes the rename; the transaction itself is rolled back by the finally
                    // block.
                    new File(new File(picturePath).getParent() + "/" + memo.picture).renameTo(new File(picturePath));
                }
                // msg_e_0001 is formatted with the screen title as its argument.
                showToast(getString(R.string.msg_e_0001, getString(R.string.map_0027)));
                return;
            } finally {
                if (db != null) {
                    // Commits if setTransactionSuccessful ran, otherwise rolls back, and always
                    // runs before close.
                    db.endTransaction();
                    db.close();
                }
            }
        }

        // Finishes after a save or a blocked one; a failed save returned above.
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // メッセージ
        if (resultCode == RESULT_OK) {
            // Read only on RESULT_OK; a cancelled capture leaves the previous picture and path as
            // they were.
            this.picturePath = G.appPrefs.getString(C.PrefKey.MEMO_PICT_TEMPORARY, "");

            if (!this.picturePath.equals("")) {
                if (this.picture != null) {
                    // Frees the old bitmap's pixels before it is replaced.
                    this.picture.recycle();
                }

                // Decodes the file at its stored size; CameraActivity has already downsampled it.
                this.picture = BitmapFactory.decodeFile(this.picturePath);

                ImageView ivPicture = findViewById(R.id.memo_input_ivPicture);
                ivPicture.setImageBitmap(this.picture);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Xml設定
        binding = DataBindingUtil.setContentView(this, R.layout.common_activity_fixed);
        setSupportActionBar(binding.toolbar);

        // Back navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on first creation; after recreation the fragment manager restores the fragment
        // itself, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(binding.fragmentContainer.getId(), new MemoInputFragment())
                    .commit();
        }

        // ActionBarカスタマイズ
        ActionBar actionBar = getSupportActionBar();

        // Throws ApplicationException with code 100 instead of styling a missing toolbar.
        if (actionBar == null || binding.toolbar == null) {
            // Error表示をして終了
            throw new ApplicationException(100, "Widgets is NULL");
        }

        actionBar.setTitle(getString(R.string.map_0027));
        binding.toolbar.setTitleTextColor(Color.WHITE);
        binding.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.key_color));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.memo, menu);

        this.cameraMenuItem = menu.findItem(R.id.action_camera);

        // 背面カメラの有無で表示非表示を変える
        // 実行時パーミッション確認
        if (hasBackCamera()) {
            // Request code 1 is matched in onRequestPermissionsResult, which shows the item once
            // granted.
            if (PermissionUtils.isPermissionGranted(this, android.Manifest.permission.CAMERA)) {
                this.cameraMenuItem.setVisible(true);
            } else {
                this.cameraMenuItem.setVisible(false);
                PermissionUtils.requestPermission(this, 1, android.Manifest.permission.CAMERA);
            }
        } else {
            this.cameraMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.picture != null) {
            this.picture.recycle();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean isProcessed = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;

            case R.id.action_camera:
                openCamera();
                break;

            case R.id.action_memo:
                saveMemo();
                break;

            default:
                // Unhandled items go to the superclass, whose answer becomes the return value.
                isProcessed = super.onOptionsItemSelected(item);
                break;
        }

        return isProcessed;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (this.cameraMenuItem != null) {
                    // Visibility follows the grant result, so a denial keeps the camera item
                    // hidden.
                    boolean isPermissionGranted = PermissionUtils.isGranted(grantResults);
                    this.cameraMenuItem.setVisible(isPermissionGranted);
                }
                break;
        }
    }

    /**
     * Public static with an empty constructor so the framework can recreate it after a
     * configuration change.
     */
    public static class MemoInputFragment extends Fragment {
        public MemoInputFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the view to the container.
            return inflater.inflate(R.layout.fragment_memo_input, container, false);
        }
    }
}
