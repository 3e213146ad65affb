/*
 * Builds the advertising page. It inflates the layout and picks up the activity, card data and
 * helper that MainActivity exposes as static fields, and it ends the process when any of them is
 * missing. It then attaches a touch listener to the scroll view and, unless
 * MainActivity.lockedTouch is set, sends one fresh AdRequest to each of the five banner views.
 */
package jp.co.pelvodex.nfc.allinone;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdsFragment extends Fragment {
    /**
     * Static, so every instance of this fragment shares this reference, and each onCreateView call
     * replaces it.
     */
    private static MainActivity activity = null;
    private CardData state = null;
    private AppHelper helper = null;
    View rootView = null;

	private HolidayCalendar holder = new HolidayCalendar();

    /**
     * Asks the framework to include this fragment in options-menu callbacks.
     */
    public AdsFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
            ) {
        // Inflated with no parent, so the container's layout parameters are not applied; the lint
        // warning for that is suppressed above.
        this.rootView = inflater.inflate(R.layout.fragment_ads, null);
        AdsFragment.activity = MainActivity.instance;
        this.state = MainActivity.cardReader;
        this.helper = MainActivity.nfcReader;
        // Without the shared state the app cannot continue, so it is terminated
        if (AdsFragment.activity == null || this.state == null || this.helper == null) {
            if (AdsFragment.activity != null) {
                AdsFragment.activity.finish();
            }
            Process.killProcess(Process.myPid());
            while (true) ;
        }

        ScrollView scroll = (ScrollView)this.rootView.findViewById(R.id.adscrollView);
        scroll.setOnTouchListener(new AdsScrollTouchListener(this));

        // When touch is locked, none of the five views is asked to load an ad.
        if (! MainActivity.lockedTouch) {
            AdView adView1 = (AdView) this.rootView.findViewById(R.id.adView1);
            // Each banner gets its own request with default settings, so the five loads share no
            // request object.
            AdRequest adRequest1 = new AdRequest.Builder().build();
            adView1.loadAd(adRequest1);

            AdView adView2 = (AdView) this.rootView.findViewById(R.id.adView2);
            AdRequest adRequest2 = new AdRequest.Builder().build();
            adView2.loadAd(adRequest2);

            AdView adView3 = (AdView) this.rootView.findViewById(R.id.adView3);
            AdRequest adRequest3 = new AdRequest.Builder().build();
            adView3.loadAd(adRequest3);

            AdView adView4 = (AdView) this.rootView.findViewById(R.id.adView4);
            AdRequest adRequest4 = new AdRequest.Builder().build();
            adView4.loadAd(adRequest4);

            AdView adView5 = (AdView) this.rootView.findViewById(R.id.adView5);
            AdRequest adRequest5 = new AdRequest.Builder().build();
            adView5.loadAd(adRequest5);
        }

        return this.rootView;
    }

}
