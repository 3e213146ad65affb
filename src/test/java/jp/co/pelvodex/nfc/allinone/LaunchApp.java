package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.pelvodex.nfc.allinone.standin.CardStandIn;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkIsoDep;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkTagTechnology;

/**
 * Starts the app under Robolectric: {@code mvn -q test -Dtest=LaunchApp}. Prints the texts the
 * main screen shows and writes its picture to target/first-screen.png. With
 * {@code -Dcard=FILE} it then holds that card image (see CardImage) to the phone and shows the
 * reading (target/card-screen.png). Its name keeps it out of a plain {@code mvn test}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowFrameworkTagTechnology.class, ShadowFrameworkIsoDep.class})
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(a, "target/first-screen.png");
        // The first start shows the start-up notices over the screen.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            dump(dialog.getWindow().getDecorView(), "");
        }
        String card = System.getProperty("card");
        if (card != null && !card.isEmpty()) {
            Tag tag = CardStandIn.tagFrom(new File(card));
            a.onNewIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
            ReadCardTest.awaitReading();
            show(a, "target/card-screen.png");
        }
    }

    static void show(Activity a, String png) throws Exception {
        System.out.println("== " + a.getClass().getSimpleName() + " title=\"" + a.getTitle() + "\"");
        View root = a.getWindow().getDecorView();
        dump(root, "");
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    /** Prints only what is on screen. */
    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
