package jp.ne.gallenor.bousai.lib.models.grids;

/**
 * チェックボックス付きアイテム
 */
public class CheckboxItem extends GridItem {
	/**
	 * テキスト
	 */
	public String text;
	/**
	 * チェック済みかどうか
	 */
	public boolean checked;

	/**
	 * @param id         アイテムごとに一意のID。例えば drawer の item.getGroupIdなど
	 * @param layoutId   レイアウトID
	 * @param size       横幅を 1/3のように指定する場合は、3。 50%なら1/2 → 2を指定）
	 * @param text       テキスト
	 * @param checked    チェック済みかどうか
	 */
	public CheckboxItem(int id, int layoutId, int size, String text, boolean checked) {
		// checked is copied as given; set the field directly to change it later.
		super(id, layoutId, size);
		this.text = text;
		this.checked = checked;
	}
}
