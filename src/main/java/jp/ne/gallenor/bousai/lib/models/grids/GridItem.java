package jp.ne.gallenor.bousai.lib.models.grids;

import androidx.databinding.BaseObservable;

/**
 * Grid用アイテムの基底クラス
 */
public class GridItem extends BaseObservable {
	/**
	 * アイテムごとに一意のID。例えば drawer の item.getGroupIdなど
	 */
	public int id;
	/**
	 *レイアウトID
	 */
	public int layoutId;
	/**
	 * 横幅を 1/3のように指定する場合は、3。 50%なら1/2 → 2を指定）
	 */
	public int size = 1;

	/**
	 * @param id        アイテムごとに一意のID。例えば drawer の item.getGroupIdなど
	 * @param layoutId  レイアウトID
	 * @param size      横幅を 1/3のように指定する場合は、3。 50%なら1/2 → 2を指定）
	 */
	public GridItem(int id, int layoutId, int size) {
		// Plain field writes; changing them later does not notify BaseObservable listeners.
		this.id = id;
		this.layoutId = layoutId;
		this.size = size;
	}
}
