/*
 * Tests memos with camera pictures and the preset places kept on the map. Robolectric does not run
 * started activities, so memo tests chain them by hand: the map's request is read with
 * requested(), MemoActivity or CameraActivity is built from it, and its result is passed back with
 * receiveResult. Storage failures are produced for real: a plain file in place of the camera
 * folder, a symlink to /dev/full, and an SQLite trigger that aborts every insert. Preset tests go
 * through the selection bar, answer the centre request with send(), then check the markers and the
 * database.
 */
package jp.ne.gallenor.bousai.bousaimap;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaiapp.db.BousaiDatabaseHelper;
import jp.ne.gallenor.bousai.bousaiapp.db.Database;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.MemoEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.PresetEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.MemoModel;
import jp.ne.gallenor.bousai.bousaiapp.db.models.PresetModel;
import jp.ne.gallenor.bousai.bousaimap.controllers.CameraActivity;
import jp.ne.gallenor.bousai.bousaimap.controllers.MemoActivity;
import jp.ne.gallenor.bousai.bousaimap.views.GooDialogFragment;
import jp.ne.gallenor.bousai.bousaimap.views.MemoFragment;
import jp.ne.gallenor.bousai.bousaimap.views.PrefFragment;
import jp.ne.gallenor.bousai.bousaimap.views.PresetFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 memos with camera pictures, J12 presets. */
public class MemoPresetTest extends MapTestBase {

    @After
    public void removeCamera() {
        // The shadow's camera list is static and would otherwise carry into the next test.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void memoWithAPictureIsSavedAtTheFixShownAndDeleted() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back-facing camera with camera permission lets the memo screen show its camera action.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A stored last position gives the memo a fix to be saved at.
        G.libPrefs.setDouble("lib_pref_sys_latitude", 35.6812);
        G.libPrefs.setDouble("lib_pref_sys_longitude", 139.7671);
        open();
        click(R.id.map_ibNote);
        Intent memoRequest = requested(activity, MemoActivity.class);
        // Built from the very intent the map started, so any extras it carries reach the memo
        // screen.
        MemoActivity memo = Robolectric.buildActivity(MemoActivity.class, memoRequest).setup().get();
        idle();
        assertTrue(memo.binding.toolbar.getMenu().findItem(R.id.action_camera).isVisible());
        shadowOf(memo).clickMenuItem(R.id.action_camera);
        Intent cameraRequest = requested(memo, CameraActivity.class);
        // shoot brings the surface up and taps it, which takes the picture.
        CameraActivity camera = shoot(cameraRequest);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The camera screen's result is handed to the memo screen by hand.
        shadowOf(memo).receiveResult(cameraRequest, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        ((EditText) memo.findViewById(R.id.memo_input_etMemo)).setText("集合場所");
        // Drains the recorder so the next calls() holds only what saving the memo causes.
        calls();
        shadowOf(memo).clickMenuItem(R.id.action_memo);
        assertTrue(memo.isFinishing());
        shadowOf(activity).receiveResult(memoRequest, shadowOf(memo).getResultCode(), shadowOf(memo).getResultIntent());
        idle();

        List<MemoEntity> memos = MemoModel.select(Database.open(new BousaiDatabaseHelper(app).getReadableDatabase()));
        assertEquals(1, memos.size());
        assertEquals("集合場所", memos.get(0).memo);
        assertEquals(35.6812, memos.get(0).latitude, 0);
        // The picture is renamed after the memo's id: 1.jpg exists and the temporary memo.jpg is
        // gone.
        assertEquals("1.jpg", memos.get(0).picture);
        File pictures = new File(app.getExternalFilesDir(null), "camera");
        assertTrue(new File(pictures, "1.jpg").exists());
        assertFalse(new File(pictures, "memo.jpg").exists());
        // The second load after saving moves the map to the memo's position, printed with six
        // decimals, so 35.6812 becomes 35.681200.
        assertEquals("javascript:moveTo(35.681200,139.767100);", calls().get(1));
        send("requestDrawMarkers", "{\"x\":232840,\"y\":103225,\"z\":18,\"lang\":\"en\"}");
        // The marker request for the tile around the fix returns the new memo with facilityType
        // 91.
        waitFor(() -> js().contains("\"facilityType\":\"91\""));

        // The page reports a tap on memo 1, which opens MemoFragment with that memo's text.
        send("memoClicked", "1");
        assertEquals("集合場所", ((TextView) dialogView(MemoFragment.class, R.id.memo_tvMemo)).getText().toString());
        clickIn(MemoFragment.class, R.id.memo_bDelete);
        // Deleting removes marker 1 of type 91 from the page, the row from the database and the
        // picture file.
        assertEquals("javascript:removeMarker('91',1);", js());
        assertEquals(activity.getString(R.string.map_0067), toast());
        assertNull(MemoModel.selectById(Database.open(new BousaiDatabaseHelper(app).getReadableDatabase()), 1));
        assertFalse(new File(pictures, "1.jpg").exists());
    }

    @Test
    public void memoNeedsAFixAndRoomAndAPictureThatWasWritten() throws Exception {
        open();
        click(R.id.map_ibNote);
        Intent memoRequest = requested(activity, MemoActivity.class);
        MemoActivity memo = Robolectric.buildActivity(MemoActivity.class, memoRequest).setup().get();
        // No position is stored in this test, so saving ends the memo screen cancelled and the map
        // shows msg_e_0002.
        shadowOf(memo).clickMenuItem(R.id.action_memo);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(memo).getResultCode());
        shadowOf(activity).receiveResult(memoRequest, Activity.RESULT_CANCELED, shadowOf(memo).getResultIntent());
        idle();
        assertEquals(activity.getString(R.string.msg_e_0002), toast());

        // no camera to open: a tap takes nothing and leaving the screen is quiet
        SurfaceView surface = shoot(new Intent(app, CameraActivity.class)).findViewById(R.id.surface_view);
        // The surface is torn down again, so leaving the screen is exercised with no camera ever
        // opened.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        // the picture cannot be written where CameraActivity keeps it
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // A plain file takes the camera folder's name, so neither the folder nor a picture in it
        // can be created.
        assertTrue(new File(app.getExternalFilesDir(null), "camera").createNewFile());
        CameraActivity camera = shoot(new Intent(app, CameraActivity.class));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        // On failure the temporary picture preference is set to an empty string rather than a
        // path.
        assertEquals("", G.appPrefs.getString("pref_memo_pict_temporary", null));

        Database db = Database.open(new BousaiDatabaseHelper(app).getWritableDatabase());
        // Twenty memos reach the limit: the next tap is refused with map_0065 filled with 20, and
        // no memo screen is started.
        for (int i = 0; i < 20; i++) {
            MemoModel.insert(db, new MemoEntity());
        }
        db.close();
        click(R.id.map_ibNote);
        assertEquals(activity.getString(R.string.map_0065, "20"), toast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void pictureLeftUnwrittenByAFullStorageIsNotReported() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        File picture = new File(app.getExternalFilesDir(null), "camera/memo.jpg");
        assertTrue(picture.getParentFile().mkdirs());
        // /dev/full accepts the open but fails every write with a no-space error, so the failure
        // comes only when picture data is written.
        Files.createSymbolicLink(picture.toPath(), Paths.get("/dev/full"));
        CameraActivity camera = shoot(new Intent(app, CameraActivity.class));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        assertEquals("", G.appPrefs.getString("pref_memo_pict_temporary", null));
    }

    @Test
    public void memoThatCannotBeStoredStaysWithItsPictureAndSaysSo() throws Exception {
        G.libPrefs.setDouble("lib_pref_sys_latitude", 35.6812);
        G.libPrefs.setDouble("lib_pref_sys_longitude", 139.7671);
        Database db = Database.open(new BousaiDatabaseHelper(app).getWritableDatabase());
        // The trigger aborts every insert into memos with a disk-full error, so the save fails
        // without filling any real storage.
        db.execute("CREATE TRIGGER memos_full BEFORE INSERT ON memos BEGIN SELECT RAISE(ABORT, 'database or disk is full'); END");
        db.close();
        File picture = new File(app.getExternalFilesDir(null), "camera/memo.jpg");
        assertTrue(picture.getParentFile().mkdirs() && picture.createNewFile());
        // Built without the map's intent; the picture path is set on the activity directly.
        MemoActivity memo = Robolectric.buildActivity(MemoActivity.class).setup().get();
        memo.picturePath = picture.getPath();
        ((EditText) memo.findViewById(R.id.memo_input_etMemo)).setText("集合場所");
        shadowOf(memo).clickMenuItem(R.id.action_memo);
        // After a failed insert the screen stays open, the toast is msg_e_0001 filled with
        // map_0027, and the picture file is kept.
        assertFalse(memo.isFinishing());
        assertEquals(memo.getString(R.string.msg_e_0001, memo.getString(R.string.map_0027)), toast());
        assertTrue(picture.exists());
    }

    @Test
    public void presetIsRegisteredAtTheCentreMovedToAndDeleted() {
        open();
        nav(R.id.map_bPref);
        clickIn(PrefFragment.class, R.id.pref_bPreset);
        // Registering enters selection mode, which hides all markers and shows the preset bar with
        // its name field.
        clickIn(PresetFragment.class, R.id.preset_bRegist);
        assertEquals("javascript:hideAllMarkers();", js());
        assertTrue(activity.findViewById(R.id.map_llPresetSelectController).isShown());
        ((EditText) activity.findViewById(R.id.map_etPresetName)).setText("自宅");
        click(R.id.map_bPresetDecide);
        assertEquals("javascript:getCenter('getPosition:PRESET');", js());
        // Drains earlier loads, so calls().get(0) below is the first load caused by the reply.
        calls();
        send("getPosition:PRESET", "{\"lat\":35.69,\"lng\":139.7,\"x\":0,\"y\":0,\"z\":16}");
        assertEquals(activity.getString(R.string.map_0081), toast());
        // Markers are shown again once the preset is stored.
        assertEquals("javascript:showAllMarkers();", calls().get(0));
        send("requestDrawMarkers", "{\"x\":232811,\"y\":103220,\"z\":18,\"lang\":\"en\"}");
        // The marker request returns the new preset with facilityType 92 under the name typed into
        // the bar.
        waitFor(() -> js().contains("\"facilityType\":\"92\",\"name\":\"自宅\""));
        assertFalse(activity.findViewById(R.id.map_llPresetSelectController).isShown());
        PresetEntity saved = PresetModel.selectById(Database.open(new BousaiDatabaseHelper(app).getReadableDatabase()), 1);
        assertEquals("自宅", saved.name);
        assertEquals(35.69, saved.lat, 0);

        nav(R.id.map_bPref);
        clickIn(PrefFragment.class, R.id.pref_bPreset);
        ListView list = (ListView) dialogView(PresetFragment.class, R.id.preset_listView);
        // A tap on the first row moves the map to the preset, its coordinates printed with six
        // decimals.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals("javascript:moveTo(35.690000,139.700000);", js());

        nav(R.id.map_bPref);
        clickIn(PrefFragment.class, R.id.pref_bPreset);
        list = (ListView) dialogView(PresetFragment.class, R.id.preset_listView);
        // The long-click listener is called directly; the delete happens only after the positive
        // button of the GooDialogFragment it opens.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        idle();
        clickIn(GooDialogFragment.class, R.id.dialog_bPositive);
        assertEquals("javascript:removeMarker('92',1);", js());
        assertEquals(activity.getString(R.string.map_0082), toast());
        assertEquals(0, PresetModel.count(Database.open(new BousaiDatabaseHelper(app).getReadableDatabase())));
    }

    @Test
    public void presetWithoutANameGetsOneAndNoMoreThan20AreKept() {
        open();
        map.startPresetSelect();
        // The reply carries only lat and lng, and with the name field left empty the stored name
        // is map_0079.
        send("getPosition:PRESET", "{\"lat\":35.69,\"lng\":139.7}");
        assertEquals(activity.getString(R.string.map_0079),
                PresetModel.selectById(Database.open(new BousaiDatabaseHelper(app).getReadableDatabase()), 1).name);
        // Nineteen more presets bring the total to 20.
        for (int i = 0; i < 19; i++) {
            map.startPresetSelect();
            send("getPosition:PRESET", "{\"lat\":35.69,\"lng\":139.7}");
        }
        nav(R.id.map_bPref);
        clickIn(PrefFragment.class, R.id.pref_bPreset);
        clickIn(PresetFragment.class, R.id.preset_bRegist);
        // The 21st attempt is refused before selection starts: a toast with map_0080 and 20, and
        // no preset bar.
        assertEquals(activity.getString(R.string.map_0080, "20"), toast());
        assertFalse(activity.findViewById(R.id.map_llPresetSelectController).isShown());
    }

    /** Opens the camera screen, lets the surface come up and taps it once. */
    private static CameraActivity shoot(Intent request) {
        // The fake surface never calls its callbacks itself, so surfaceCreated is delivered by
        // hand to let the camera start.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, request).setup().get();
        SurfaceView surface = camera.findViewById(R.id.surface_view);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) acts as the tap; no ACTION_UP follows.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        return camera;
    }
}
