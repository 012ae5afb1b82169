/*
 * Callback for a dialog closing, with the request code and entered texts on a positive close.
 */
package jp.ne.gallenor.bousai.lib.base;

public interface DialogCallbackListener {
    void onDialogClosedWithPositive(int requestCode, String[] editTexts);
    void onDialogClosedWithNegative();
}
