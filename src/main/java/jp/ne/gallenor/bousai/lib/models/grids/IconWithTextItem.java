package jp.ne.gallenor.bousai.lib.models.grids;

/**
 * アイコンとテキストのアイテム
 */
public class IconWithTextItem extends GridItem {
	/**
	 * 画像id
	 */
	public int image_id;
	/**
	 * タイトル
	 */
	public String title;
	/**
	 * 背景色
	 */
	public int bg_color = 0;
	/**
	 * テキストカラー
	 */
	public int text_color = 0;
	/**
	 * テキストサイズ
	 */
	public float text_size_px = 0;

	/**
	 * @param id             アイテムごとに一意のID。例えば drawer の item.getGroupIdなど
	 * @param layoutId       レイアウトID
	 * @param size           横幅を 1/3のように指定する場合は、3。 50%なら1/2 → 2を指定）
	 * @param image_id       画像id
	 * @param title          タイトル
	 */
	public IconWithTextItem(int id, int layoutId, int size, int image_id, String title) {
		// Colours and text size keep their default 0.
		super(id, layoutId, size);
		this.image_id = image_id;
		this.title = title;
	}

	/**
	 * @param id             アイテムごとに一意のID。例えば drawer の item.getGroupIdなど
	 * @param layoutId       レイアウトID
	 * @param size           横幅を 1/3のように指定する場合は、3。 50%なら1/2 → 2を指定）
	 * @param image_id       画像id
	 * @param title          タイトル
	 * @param bg_color       背景色
	 */
	public IconWithTextItem(int id, int layoutId, int size, int image_id, String title, int bg_color) {
		// text_color and text_size_px keep 0.
		super(id, layoutId, size);
		this.image_id = image_id;
		this.title = title;
		this.bg_color = bg_color;
	}

	/**
	 * @param id          id情報と同じ
	 * @param layoutId    id情報と同じ
	 * @param size        id情報と同じ
	 * @param image_id    id情報と同じ
	 * @param title       id情報と同じ
	 * @param bg_color    id情報と同じ
	 * @param text_color  テキストカラー
	 */
	public IconWithTextItem(int id, int layoutId, int size, int image_id, String title, int bg_color, int text_color) {
		// Only text_size_px keeps 0.
		super(id, layoutId, size);
		this.image_id = image_id;
		this.title = title;
		this.bg_color = bg_color;
		this.text_color = text_color;
	}

	/**
	 * @param id              id情報と同じ
	 * @param layoutId        id情報と同じ
	 * @param size            id情報と同じ
	 * @param image_id        id情報と同じ
	 * @param title           id情報と同じ
	 * @param bg_color        id情報と同じ
	 * @param text_color      id情報と同じ
	 * @param text_size_px    テキストサイズ
	 */
	public IconWithTextItem(int id, int layoutId, int size, int image_id, String title, int bg_color, int text_color, float text_size_px) {
		// Sets every field; the shorter constructors each leave the later ones at 0.
		super(id, layoutId, size);
		this.image_id = image_id;
		this.title = title;
		this.bg_color = bg_color;
		this.text_color = text_color;
		this.text_size_px = text_size_px;
	}
}
