package jp.ne.gallenor.bousai.bousaimap.views;

/**
 * ダイアログの呼び出し元(ターゲットフラグメント)がこのリスナーを実装して、
 * ダイアログからのイベントを受け取る。
 */
public interface DialogCallbackListener {

	/**
	 * 肯定ボタンでダイアログが閉じられたときに呼ばれる。
	 * @param requestCode	ダイアログの getTargetRequestCode() の値
	 * @param strings		文字列による引数(無い場合は null)
	 */
	public void onDialogClosedWithPositive(int requestCode, String[] strings);

}
