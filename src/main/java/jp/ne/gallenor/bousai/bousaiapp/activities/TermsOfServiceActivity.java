/*
 * Shows the terms of use in a WebView and records the user's answer. onCreate looks up the terms
 * page path in the contents table and loads it, falling back to a bundled asset page when no row
 * is found. Agreeing stores the "app_pref_is_agree" flag, opens TutorialActivity and closes this
 * screen. Rejecting only closes the screen and leaves the flag untouched.
 */
package jp.ne.gallenor.bousai.bousaiapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.C;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.db.BousaiDatabaseHelper;
import jp.ne.gallenor.bousai.bousaiapp.db.Database;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.ContentsEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.ContentsModel;

/**
 * 利用規約画面.
 */
public class TermsOfServiceActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_of_service);

        final TextView title = this.findViewById(R.id.terms_of_service_title);
        // The title joins two string resources with a single space between them.
        title.setText(getString(R.string.common_0001) + " " + getString(R.string.navi_term_of_used));

        final WebView webView = this.findViewById(R.id.terms_web_view);

        final BousaiDatabaseHelper helper = new BousaiDatabaseHelper(getApplicationContext());
        // The database is opened just for this one lookup and is closed in the finally block, even
        // if the select throws.
        Database db = Database.open(helper.getReadableDatabase());
        try {
            // 利用規約文言を取得
            final ContentsEntity contentsEntity = ContentsModel.selectContentsId(
                    db, C.Cid.HELP_LICENSE);
            if (contentsEntity != null) {
                // The row's path is passed straight to loadUrl, so whatever it holds is opened as
                // a URL by the WebView.
                webView.loadUrl(contentsEntity.path);
            } else {
                // ファイルを直接開く
                webView.loadUrl("file:///android_asset/contents/ja/140000/200/01.html");
            }
        } finally {
            db.close();
        }

        // 同意ボタン終了処理
        this.findViewById(R.id.terms_agree_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onAgree();
                    }
                }
        );

        // 拒否ボタン終了処理
        this.findViewById(R.id.terms_reject_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onReject();
                    }
                }
        );

    }

    /**
     * 同意ボタン押下処理.
     */
    public void onAgree() {
        // 同意フラグをオンにして次画面へ
        G.appPrefs.setBoolean("app_pref_is_agree", true);
        // The agreement flag is already written when the tutorial starts, and the finish() below
        // takes this screen off the back stack, so going back from the tutorial does not return
        // here.
        final Intent tutorialIntent = new Intent(this, TutorialActivity.class);
        startActivity(tutorialIntent);

        // 本画面をfinish()
        finish();
    }

    /**
     * 拒否ボタン押下処理.
     */
    public void onReject() {
        // 本画面を終了
        finish();
    }
}
