package jp.solveren.android.sdk.ui.navigation;

/**
 * 自身の履歴を戻ることができる画面です。
 */
public interface BackNavigable {

    /**
     * 一つ前の履歴に戻ります。
     * @return 戻った場合はtrue、これ以上戻れない場合はfalse
     */
    boolean goBack();
}
