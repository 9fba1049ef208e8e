package jp.valdelix.sdk.common;

/**
 * Applilinkの画面ライフサイクルに関するコールバック 3
 */
public interface ValdelixWebViewListener3 {

    /** 画面が開いたときに呼ばれる */
    public abstract void onOpened(ValdelixListenerContainer container);

    /** 画面が閉じたときに呼ばれる */
    public abstract void onClosed(ValdelixListenerContainer container);

    /** 画面がエラーで閉じたときに呼ばれる */
    public abstract void onClosedWithError(ValdelixListenerContainer container, int errorCode, String description);

    /** 画面を開けなかったときに呼ばれる */
    public abstract void onFailedOpen(ValdelixListenerContainer container, int errorCode, String description, Throwable e);

    /** 開いた後で失敗したときに呼ばれる */
    public abstract void onFailed(ValdelixListenerContainer container, int errorCode, String description, Throwable e);

    /** ページの読み込みが終わったときに呼ばれる */
    public abstract void onLoaded(ValdelixListenerContainer container);

    /** 音の使用を始めたときに呼ばれる */
    public abstract void onSoundUseStarted(ValdelixListenerContainer container);

    /** 音の使用を終えたときに呼ばれる */
    public abstract void onSoundUseFinished(ValdelixListenerContainer container);
}
