/*
 * A scroll view that calls a listener whenever a scroll leaves it within reach of the end of its
 * first child, with the trigger point moved by scrollBottomMargin.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

public final class ScrollToBottomView extends ScrollView {

    private OnScrollBottomListener scrollListener;
    private int scrollBottomMargin = 0;
    public ScrollToBottomView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View contentView = getChildAt(0);
        if(scrollListener == null) {
            // 監視対象が設定されていなければ処理を行わない
            return;
        }
        // A missing child ends here. Otherwise, with t = 1020, a view height of 800 and a
        // 2000-pixel child, 1020 + 800 + 180 = 2000 reaches 2000 - 0, so the listener fires, and
        // it fires again on each later scroll while this holds. A margin of 100 lowers the trigger
        // to t = 920.
        if(contentView == null) {
            // 子要素がない場合処理を行わない
            return;
        }

        // 最下部に着いたかどうかを判定し、リスナに通知する。
            if (t + getHeight() + 180
                    >= contentView.getHeight() - scrollBottomMargin) {
                // 最下層にスクロール済
                scrollListener.onScrollBottom(this);
        }
    }

    public void setScrollBottomMargin(int margin) {
        // スクロール画面下部からどの位置で最下部到達とみなすかを設定
        scrollBottomMargin = margin;
    }

    /** onScrollBottomイベントを受け取るリスナを設定 */
    public void setScrollToBottomListener(OnScrollBottomListener listener) {
        this.scrollListener = listener;
    }

    /**
     * 最下部に着いたときの動作を設定するリスナ
     *
     * WARNING:
     * このリスナは非常に高い頻度で呼び出されます。
     * 同一条件下（最下部に着いている）に応じた複数の呼び出しを
     * 想定してメソッド処理を記述しなければなりません。
     */
    public interface OnScrollBottomListener {
        /**
         * 最下部に着いたときにトリガされるメソッド
         * @param scrollView トリガしたスクロールビュー
         */
        void onScrollBottom(ScrollToBottomView scrollView);
    }
}
