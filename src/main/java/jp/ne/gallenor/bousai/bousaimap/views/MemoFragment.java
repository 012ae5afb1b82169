/*
 * Shows one memo in a full-screen dialog: its formatted time, its text and, when it has one, a
 * picture loaded from the camera folder under the app's external files directory. The MemoEntity
 * comes from the "item" argument, so the caller must set it before the dialog is shown. The delete
 * button removes the memo row through a database connection opened for that click, deletes the
 * picture file, reports the memo id to the target fragment and dismisses. The target fragment must
 * implement DialogCallbackListener.
 */
package jp.ne.gallenor.bousai.bousaimap.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.io.File;

import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaiapp.db.BousaiDatabaseHelper;
import jp.ne.gallenor.bousai.bousaiapp.db.Database;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.MemoEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.MemoModel;
import jp.ne.gallenor.bousai.bousaimap.utils.DateUtils;

/**
 * メモ表示ダイアログ.
 */
public class MemoFragment extends DialogFragment {

    /**
     * DialogCallbackListener
     */
    public DialogCallbackListener callbackListener;

    /**
     * コンストラクタのようなもの.
     */
    public static MemoFragment newInstance() {
        MemoFragment fragment = new MemoFragment();
        return fragment;
    }

    @Override
    public final void onAttach(Context activity) {

        super.onAttach(activity);
        try {
            // The target fragment set by the caller receives the delete result; a target of any
            // other type fails here at attach time.
            callbackListener = (DialogCallbackListener)getTargetFragment();
        } catch(ClassCastException exception) {
            throw new ClassCastException("Don't implement listener.");
        }
    }

    @SuppressLint("RestrictedApi")
    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // As in the other dialogs, outside touches do not close it, and the title bar is removed
        // before the window gets its content.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final Context context = this.getActivity();
        // The memo to show must be stored under the key "item"; without it, item is null and the
        // first field access fails.
        final MemoEntity item = (MemoEntity)getArguments().getSerializable("item");

        View view = inflater.inflate(R.layout.fragment_memo, container, false);

        TextView tvDatetime = view.findViewById(R.id.memo_tvDatetime);
        tvDatetime.setText(DateUtils.formatSqliteDate(item.time));

        TextView tvMemo = view.findViewById(R.id.memo_tvMemo);
        tvMemo.setText(item.memo);

        // An empty picture name means the memo has no image, and the ImageView is left as the
        // layout defines it.
        if (!item.picture.equals("")) {
            // The path is built by string concatenation. For example, picture "a.jpg" gives
            // <external files dir>/camera/a.jpg. If the file cannot be decoded, decodeFile returns
            // null and the ImageView shows nothing.
            Bitmap thumbnail = BitmapFactory.decodeFile(context.getApplicationContext()
                    .getExternalFilesDir(null) + "/camera/" + item.picture);
            ImageView ivPicture = view.findViewById(R.id.memo_ivPicture);
            ivPicture.setImageBitmap(thumbnail);
        }

        final Button bClose = view.findViewById(R.id.memo_bClose);
        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final Button bDelete= view.findViewById(R.id.memo_bDelete);
        bDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This click opens its own writable connection, and the finally block closes it
                // even if the delete throws.
                Database db = Database.open(new BousaiDatabaseHelper(getActivity()).getWritableDatabase());
                try {
                    MemoModel.delete(db, item.id);
                } finally {
                    db.close();
                }

                // The picture file is removed only after the row delete has returned, and only if
                // the file exists at the same path used for display.
                if (!item.picture.equals("")) {
                    String filepath = context.getApplicationContext().getExternalFilesDir(null) + "/camera/" + item.picture;
                    File d = new File(filepath);
                    if (d.exists()) {
                        //ファイルを削除
                        d.delete();
                    }
                }

                // The deleted memo's id is sent as a one-element array, for example id 7 becomes
                // {"7"}, with the request code the caller set on this dialog.
                String[] resultIds = new String[] { String.valueOf(item.id) };
                callbackListener.onDialogClosedWithPositive(getTargetRequestCode(), resultIds);

                // The dialog closes only after the target has been told, so the target handles the
                // deletion while this dialog is still attached.
                dismiss();
            }
        });

        return view;
    }
}
