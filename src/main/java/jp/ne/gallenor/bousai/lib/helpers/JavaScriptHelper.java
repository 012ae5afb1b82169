/*
 * Loads JavaScript source from the js/ asset folder and can fill in numbered placeholders. The
 * two-argument load reads the file through the one-argument load, then replaces {0}, {1}, ... with
 * the entries of values at the same index.
 */
package jp.ne.gallenor.bousai.lib.helpers;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.ne.gallenor.bousai.lib.utils.LogUtils;

public class JavaScriptHelper {
	public Context context;

	public JavaScriptHelper(Context context) {
		this.context = context;
	}

	/**
	 * JSファイルを読み込み、{0}, {1}... を values で置き換える
	 */
	public final String load(String jsFile, String[] values) {
		LogUtils.dMethodName();

		String loadContents = load(jsFile);

		if (loadContents != null) {
			// Placeholders are replaced in index order across the whole text. For example,
			// "f({0},{1})" with values {"a","b"} becomes "f(a,b)". Extra values that have no
			// matching placeholder change nothing.
			for (int i = 0; i < values.length; i++) {
				loadContents = loadContents.replace("{" + String.valueOf(i) + "}", values[i]);
			}
		}

		return loadContents;
	}

	public final String load(String jsFile) {
		LogUtils.dMethodName();

		if (context == null) {
			return null;
		}

		AssetManager am = context.getResources().getAssets();
		String loadContents = null;

		try {
			InputStream is = am.open("js/" + jsFile);
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				StringBuilder builder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line + "\n");
				}
				loadContents = builder.toString();
			} finally {
				if (reader != null) reader.close();
			}
		} catch (IOException e) {
			// A read failure is printed and null is returned. The two-argument load passes that
			// null through without substitution.
			e.printStackTrace();
		}

		return loadContents;
	}
}
