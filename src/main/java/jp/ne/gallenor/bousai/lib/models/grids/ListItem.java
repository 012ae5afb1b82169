package jp.ne.gallenor.bousai.lib.models.grids;

/**
 * リスト情報表示用のItem
 */
public class ListItem extends GridItem {
	/**
	 * テキスト
	 */
	public String text;
	/**
	 * テキスト色
	 */
	public int text_color = 0;
	/**
	 * 背景色
	 */
	public int bg_color = 0;
	/**
	 * 左画像のStateList
	 */
	public int left_image_id;
	/**
	 * 右画像のStateList
	 */
	public int right_image_id;
	/**
	 * 左の背景色
	 */
	public int left_image_bg_color = 0;
	/**
	 * 右の背景色
	 */
	public int right_image_bg_color = 0;
	/**
	 * 横枠を表示するかどうか
	 */
	public boolean is_border_bottom = true;
	/**
	 * 横枠の色
	 */
	public int border_bottom_color = 0;

	/**
	 * @param id              アイテムごとに一意のID。例えば drawer の item.getGroupIdなど
	 * @param layoutId        レイアウトID
	 * @param size            横幅を 1/3のように指定する場合は、3。 50%なら1/2 → 2を指定）
	 * @param text            テキスト
	 * @param text_color      テキスト色
	 * @param bg_color        背景色
	 * @param left_image_id   左画像のリソース
	 * @param right_image_id  右画像のリソース
	 */
	public ListItem(int id, int layoutId, int size, String text, int text_color, int bg_color, int left_image_id, int right_image_id) {
		// left_image_bg_color, right_image_bg_color and border_bottom_color stay 0;
		// is_border_bottom stays true.
		super(id, layoutId, size);
		// text is stored as given and may be null; unlike InformationListItem there is no
		// trimming.
		this.text = text;
		this.text_color = text_color;
		this.bg_color = bg_color;
		this.left_image_id = left_image_id;
		this.right_image_id = right_image_id;
	}

	/**
	 * @param id                    id情報と同じ
	 * @param layoutId              id情報と同じ
	 * @param size                  id情報と同じ
	 * @param text                  id情報と同じ
	 * @param text_color            id情報と同じ
	 * @param bg_color              id情報と同じ
	 * @param left_image_id         id情報と同じ
	 * @param right_image_id        id情報と同じ
	 * @param left_image_bg_color   左アイコン背景色
	 * @param right_image_bg_color  右アイコン背景色
	 */
	public ListItem(int id, int layoutId, int size, String text, int text_color, int bg_color, int left_image_id, int right_image_id, int left_image_bg_color, int right_image_bg_color) {
		// Border stays shown with colour 0.
		super(id, layoutId, size);
		this.text = text;
		this.text_color = text_color;
		this.bg_color = bg_color;
		this.left_image_id = left_image_id;
		this.right_image_id = right_image_id;
		this.left_image_bg_color = left_image_bg_color;
		this.right_image_bg_color = right_image_bg_color;
	}

	/**
	 * @param id                    id情報と同じ
	 * @param layoutId              id情報と同じ
	 * @param size                  id情報と同じ
	 * @param text                  id情報と同じ
	 * @param text_color            id情報と同じ
	 * @param bg_color              id情報と同じ
	 * @param left_image_id         id情報と同じ
	 * @param right_image_id        id情報と同じ
	 * @param left_image_bg_color   左アイコン背景色
	 * @param right_image_bg_color  右アイコン背景色
	 * @param is_border_bottom      横枠を表示するかどうか
	 * @param border_bottom_color   横枠の色
	 */
	public ListItem(int id, int layoutId, int size, String text, int text_color, int bg_color, int left_image_id, int right_image_id, int left_image_bg_color, int right_image_bg_color, boolean is_border_bottom, int border_bottom_color) {
		// The only constructor that can hide the bottom border.
		super(id, layoutId, size);
		this.text = text;
		this.text_color = text_color;
		this.bg_color = bg_color;
		this.left_image_id = left_image_id;
		this.right_image_id = right_image_id;
		this.left_image_bg_color = left_image_bg_color;
		this.right_image_bg_color = right_image_bg_color;
		this.is_border_bottom = is_border_bottom;
		this.border_bottom_color = border_bottom_color;
	}
}
