/*
 * Holds a title and an icon as Integer objects, so either one may be null.
 */
package jp.ne.gallenor.bousai.lib.models;

/**
 * ナビゲーションメニューのアイテム
 */
public class NavigationMenuItem {
	/**
	 * タイトル
	 */
	public Integer title;
	/**
	 * アイコン
	 */
	public Integer icon;

	public NavigationMenuItem(Integer title, Integer icon) {
		this.title = title;
		this.icon = icon;
	}
}
