package jp.valdelix.sdk.common;

/**
 * Applilinkの画面ライフサイクルに関するコールバック 4
 *
 */
public interface ValdelixWebViewListener4 extends ValdelixWebViewListener3 {

	/**
	 * 動画の再生が完了したときに呼ばれる
	 * @param container リスナーのコンテナクラス
	 */
    public abstract void onMovieFinished(ValdelixListenerContainer container);
}
