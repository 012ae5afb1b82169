/*
 * Builds and rebuilds the SQLite schema from SQL files stored in the app's assets. onCreate runs
 * every file under sql/create. onUpgrade runs every file under sql/drop and then calls onCreate,
 * so any version change replaces the existing tables with new ones. runSqlScripts reads each file
 * through readStream, splits its text on semicolons and runs the pieces inside one transaction per
 * folder.
 */
package jp.ne.gallenor.bousai.lib.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.ne.gallenor.bousai.lib.utils.LogUtils;

public class DatabaseHelper extends SQLiteOpenHelper {
	public Context context;

	public DatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
		this.context = context;
	}

	/**
	 * アセットのフォルダ内にある SQL ファイルを ; で区切って順に実行する
	 */
	public final void runSqlScripts(SQLiteDatabase db, String folderPath) {
		LogUtils.dMethodName();

		AssetManager am = context.getResources().getAssets();
		String inputString;

		try {
			db.beginTransaction();

			String[] assets = am.list(folderPath);

			LogUtils.d(folderPath);

			for (final String filename : assets) {
				LogUtils.d(filename);

				inputString = readStream(am.open(folderPath+"/"+filename));

				// A file containing "CREATE TABLE a(x);\n" splits into "CREATE TABLE a(x)" and
				// "\n". The second piece trims to empty and is skipped.
				for(final String execSql : inputString.split(";")){
					LogUtils.d("execSql = "+execSql);

					if (!execSql.trim().isEmpty()) {
						db.execSQL(execSql);
					}
				}
			}
			db.setTransactionSuccessful();

		} catch (IOException e) {
			// An unreadable folder or file is only logged. setTransactionSuccessful is then never
			// reached, so endTransaction rolls back the statements that already ran in this
			// folder.
			LogUtils.d(e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Each line is re-appended with "\n", so the result ends with a newline even when the file
	 * does not. Closing the reader also closes the stream passed in.
	 */
	public final String readStream(final InputStream inputStream) throws IOException {
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}
			return builder.toString();
		} finally {
			if (reader != null) reader.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtils.dMethodName();

		runSqlScripts(db, "sql/create");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtils.dMethodName();

		runSqlScripts(db, "sql/drop");

		onCreate(db);
	}
}
