/*
 * Fragment that shows a tutorial page: an HTML message from the "message" argument, with inline
 * images sized per image name. On wide landscape screens it adds side padding. It reads
 * MainActivity's static instance and cardReader first, and it terminates the process when either
 * is null, so the rest of onCreateView can use them.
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
public class TutorialFragment extends Fragment {

    String messageHtml;    // メッセージ（Html形式）
    View tutorialView;          // チュートリアルビュー
    private static MainActivity mainActivity;
    private CardData appConfig;
    private String packageName;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        // layoutファイルを読み込む
        tutorialView = inflater.inflate(R.layout.fragment_tutorial, null);

        // デバイスの横幅サイズによって余白を設定
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Pixels are divided by density to get dp, so 2160 pixels at density 3.0 gives 720. That
        // just meets the threshold when the screen is in landscape.
        float display_w = dm.widthPixels / dm.density;
        Configuration configuration = getResources().getConfiguration();
        LinearLayout layout = (LinearLayout) tutorialView.findViewById(R.id.tutorial_layout);
        if (display_w >= 720 && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int dp_num = 100;
            // The product is cast to int after multiplying: 1.5 gives 150 pixels, 3.0 gives
            // 300.
            dp_num = (int) (dp_num * getResources().getDisplayMetrics().scaledDensity);
            layout.setPadding(dp_num, 0, dp_num, 0);  //// 必要であれば余白を設定
        }

        mainActivity = MainActivity.instance;
        appConfig = MainActivity.cardReader;
        // Missing statics end the app: the activity is finished if present, the process is killed,
        // and the endless loop stops execution from going further.
        if (mainActivity == null || appConfig == null) {
            if (mainActivity != null) mainActivity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            for (;;) ;
        }
        packageName = mainActivity.getPackageName();

        // 案内メッセージを作成
        if (getArguments() != null && getArguments().containsKey("message")) {
            // The trailing breaks add space below the text. Without a "message" argument
            // messageHtml stays unset, yet the code below needs it.
            messageHtml = getArguments().getString("message") + "<br><br><br>";
        }

        // 案内メッセージを表示する
        TextView textContent = (TextView) tutorialView.findViewById(R.id.tutorialTextView);
        TutorialImageGetter imgGetter = new TutorialImageGetter(mainActivity.getApplicationContext());
        // Escaped angle brackets are turned back into markup so that img tags inside the message
        // reach imgGetter.
        textContent.setText(Html.fromHtml(messageHtml.replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">"), imgGetter, null));

        // チュートリアルメッセージをセットして表示
        return tutorialView;
    }

    @SuppressWarnings("Convert2Diamond")
    public class TutorialImageGetter implements Html.ImageGetter {
        Context context = null;

        public TutorialImageGetter(Context context) {
            this.context = context;
        }

        @Override
        public Drawable getDrawable(String source) {

            // Factors are 0.3 for about, 0.4 for square, 0.5 for hitomi and train_ic_card, 0.7 for
            // icc, and 0.8 for the three appgamen screens. Any other name gets 0.4.
            double imageScale = 0.5;
            if (source.equals("about")) {
                imageScale = 0.3;
            } else if (source.equals("square")) {
                imageScale = 0.4;
            } else if (source.equals("hitomi")) {
                imageScale = 0.5;
            } else if (source.equals("icc")) {
                imageScale = 0.7;
            } else if (source.equals("train_ic_card")) {
                imageScale = 0.5;
            } else if (source.equals("appgamen1") || source.equals("appgamen2") || source.equals("appgamen3")) {
                imageScale = 0.8;
            } else {
                imageScale = 0.4;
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
