package jp.ne.gallenor.bousai.lib.base;

import jp.ne.gallenor.bousai.lib.helpers.RequestHelperInterface;

/**
 * BaseActivityが提供する機能のインターフェース
 */
public interface BaseActivityInterface {
    /**
     * ネットワーク接続状態確認
     *
     * @return　True：ネットワーク環境ある, False: 接続不可
     */
    boolean isReadyNetwork();

    /**
     * 通信ログメッセージを送信する
     *
     * @param message ログメッセージ
     */
    void sendCommunicationLog(String message);

    /**
     * スナックバーを表示する
     *
     * @param message  表示メッセージ
     * @param duration 表示時間
     */
    void showSnackbar(String message, int duration);

    /**
     * Toastを表示する
     *
     * @param message  表示メッセージ
     */
    void showToast(String message);

    /**
     * イベントログを記録する(各Activityからのコール用)
     * @param title      タイトル
     * @param message    詳細
     * @param type       LC.EventTypeのプロパティから選択
     */
    void writeEvent(String title, String message, String type);

    /**
     * Request Helperを提供する。
     *
     * @return Bousai RequestHelperInterfaceラッパー
     */
    RequestHelperInterface createRequest();
}
