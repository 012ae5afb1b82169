/*
 * Opens its database under the class's simple name with the number 28. Before running the
 * inherited upgrade, it copies the ids of selected volcanoes into G.libPrefs under a fixed key.
 * The ids are read through LibDatabase and VolcanoModel on the very SQLiteDatabase being upgraded.
 */
package jp.ne.gallenor.bousai.bousaiapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Set;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.db.models.VolcanoModel;
import jp.ne.gallenor.bousai.lib.helpers.DatabaseHelper;

/**
 * データベースヘルパー
 */
public class LibDatabaseHelper extends DatabaseHelper
{
    public static final String databaseName = LibDatabaseHelper.class.getSimpleName();

    //-----------------------------------------------------------------------
    // 初期化
    //-----------------------------------------------------------------------

    public LibDatabaseHelper(final Context context)
    {
        super(context, databaseName, 28);
    }

    //-----------------------------------------------------------------------
    // SQLiteOpenHelper オーバーライド
    //-----------------------------------------------------------------------

    @Override
    public void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion)
    {
        /*
         選択済みの火山がある場合は、その ID を Preference に退避してからアップグレードする。
         */
        LibDatabase database = LibDatabase.open(db);
        // Counting first means the set is written only when at least one volcano is selected; with
        // none, whatever was stored under that key before stays as it is.
        long selectedVolcanoCount = VolcanoModel.countSelected(database);

        if (selectedVolcanoCount > 0)
        {
            Set<Integer> selectedSet = VolcanoModel.selectCheckedId(database);
            G.libPrefs.setIntegerSet("lib_pref_push_volcano_selection", selectedSet);
        }

        // Runs last, so the ids come from the tables as they were before the upgrade.
        super.onUpgrade(db, oldVersion, newVersion);
    }
}
