/*
 * Pairs a title and a URL with a link_mode. link_mode is meant to be one of the three int
 * constants, but the constructor stores whatever value it is given.
 */
package jp.ne.gallenor.bousai.lib.models;

/**
 * Url情報を保存するItem
 */
public class UrlItem {

	/**
	 * 種別：同一ドメイン
	 */
	public final static int SAME_DOMAIN = 1;
	/**
	 * 種別：遷移
	 */
	public final static int INTENT = 2;
	/**
	 * 種別：無効
	 */
	public final static int DISABLE = 3;

	/**
	 * タイトル
	 */
	public String title;
	/**
	 * Url
	 */
	public String url;

	/**
	 * 種別: SAME_DOMAIN, INTENT, DISABLE
	 */
	public int link_mode;

	public UrlItem(String title, String url, int link_mode) {
		this.title = title;
		this.url = url;
		this.link_mode = link_mode;
	}
}
