/*
 * Fragment that shows the trial-mode guide: an HTML message from the "message" argument, with
 * images resolved from drawables. It widens the side margins on wide landscape screens. Before it
 * builds the view, it needs MainActivity's static instance and cardReader, and it ends the process
 * if either is missing.
 */
package jp.co.pelvodex.nfc.allinone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressWarnings("Convert2Diamond")
public class TrialModeFragment extends Fragment {

    View trialView;              // トライアルビュー
    String messageHtml;          // お試しモード案内メッセージ
    private static MainActivity mainActivity;
    private CardData appConfig;
    private String packageName;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        // layoutファイルを読み込む
        trialView = inflater.inflate(R.layout.fragment_trialmode, null);

        // デバイスの横幅サイズによって余白を設定
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The width is converted to dp, so 1920 pixels at density 2.0 gives 960. Only screens of
        // at least 720 dp in landscape get padding.
        float display_w = dm.widthPixels / dm.density;
        Configuration configuration = getResources().getConfiguration();
        LinearLayout layout = (LinearLayout) trialView.findViewById(R.id.trialmode_layout);
        if (display_w >= 720 && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int dp_num = 100;
            // The product with scaledDensity is cut to an int, so 2.75 gives 275 pixels and
            // 1.5 gives 150.
            dp_num = (int) (dp_num * getResources().getDisplayMetrics().scaledDensity);
            layout.setPadding(dp_num, 0, dp_num, 0);  //// 必要であれば余白を設定
        }

        mainActivity = MainActivity.instance;
        appConfig = MainActivity.cardReader;
        // With either static missing, the activity is finished if present and the process is
        // killed. The loop that follows keeps execution from reaching code that uses them.
        if (mainActivity == null || appConfig == null) {
            if (mainActivity != null) mainActivity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            for (;;) ;
        }
        packageName = mainActivity.getPackageName();

        // 案内メッセージを作成
        if (getArguments() != null && getArguments().containsKey("message")) {
            messageHtml = getArguments().getString("message") + "<br><br><br>";
        }

        // 案内メッセージを表示する
        TextView textContent = (TextView) trialView.findViewById(R.id.trialmodeTextView);
        TrialImageGetter imgGetter = new TrialImageGetter(mainActivity.getApplicationContext());
        // Escaped angle brackets become real markup before parsing, so escaped img tags reach
        // imgGetter and are drawn as pictures.
        textContent.setText(Html.fromHtml(messageHtml.replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">"), imgGetter, null));

        // お試しモード案内メーッセージをセットして表示
        return trialView;
    }

    @SuppressWarnings("Convert2Diamond")
    public class TrialImageGetter implements Html.ImageGetter {
        Context context = null;

        public TrialImageGetter(Context context) {
            this.context = context;
        }

        @Override
        public Drawable getDrawable(String source) {

            // "yokoso" is drawn at full factor 1.0, and every other name, "coin" included, at 0.5.
            double imageScale = 0.5;
            if (source.equals("yokoso")) {
                imageScale = 1.0;
            } else if (source.equals("coin")) {
                imageScale = 0.5;
            }

            // 画像ファイルの拡張子と画像サイズを取得
            int resId = getResources().getIdentifier(source, "drawable", packageName);
            Drawable drawable = ContextCompat.getDrawable(MainActivity.instance, resId);
            int iWidth = drawable.getIntrinsicWidth();   // 実際の横ピクセル数
            int iHeight = drawable.getIntrinsicHeight(); // 実際の縦ピクセル数

            // 画像サイズを調整して貼り付け
            drawable.setBounds(0, 0, (int) (iWidth * getResources()
                            .getDisplayMetrics().scaledDensity * imageScale),
                    (int) (iHeight * getResources()
                            .getDisplayMetrics().scaledDensity * imageScale));

            return drawable;
        }
    }
}
