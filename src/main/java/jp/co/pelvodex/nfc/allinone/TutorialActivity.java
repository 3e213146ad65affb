/*
 * Shows the tutorial as twenty-seven swipeable pages with one tab per page. The constructor lists
 * title and message resource pairs in page order; onCreate calls buildPages to resolve them into a
 * static list, and only then creates the adapter, pager and tabs that read it. Swiping selects the
 * matching tab, and choosing a tab goes to TabPageSelectListener together with the pager and the
 * close button, which starts hidden. Whether the tutorial was agreed to is kept in the default
 * SharedPreferences by storing the tutorial id under the tutorial agreement key.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TutorialActivity extends AppCompatActivity {
    /**
     * Read only in destroyItem, where true makes each destroyed page's fragment also get removed
     * from its FragmentManager.
     */
    private boolean detachPending = false;
    /**
     * Static and shared by every instance, so getCount and getPageTitle read whatever the most
     * recent buildPages produced.
     */
    private static ArrayList<TutorialPageItem> pages = new ArrayList<TutorialPageItem>();
    private TutorialPageAdapter adapter;
    TutorialPageResource[] pageResources;
    /**
     * Set in onCreate; it drives page changes and is passed to the tab listener.
     */
    ViewPager pager;

    public TutorialActivity() {
        // Array order is page order: entry 0 fills the first tab and page, entry 26 the last.
        pageResources = new TutorialPageResource[] {
            new TutorialPageResource(R.string.tutorial_01_title, R.string.tutorial_01_msg),
            new TutorialPageResource(R.string.tutorial_02_title, R.string.tutorial_02_msg),
            new TutorialPageResource(R.string.tutorial_03_title, R.string.tutorial_03_msg),
            new TutorialPageResource(R.string.tutorial_04_title, R.string.tutorial_04_msg),
            new TutorialPageResource(R.string.tutorial_05_title, R.string.tutorial_05_msg),
            new TutorialPageResource(R.string.tutorial_06_title, R.string.tutorial_06_msg),
            new TutorialPageResource(R.string.tutorial_07_title, R.string.tutorial_07_msg),
            new TutorialPageResource(R.string.tutorial_08_title, R.string.tutorial_08_msg),
            new TutorialPageResource(R.string.tutorial_09_title, R.string.tutorial_09_msg),
            new TutorialPageResource(R.string.tutorial_10_title, R.string.tutorial_10_msg),
            new TutorialPageResource(R.string.tutorial_11_title, R.string.tutorial_11_msg),
            new TutorialPageResource(R.string.tutorial_12_title, R.string.tutorial_12_msg),
            new TutorialPageResource(R.string.tutorial_13_title, R.string.tutorial_13_msg),
            new TutorialPageResource(R.string.tutorial_14_title, R.string.tutorial_14_msg),
            new TutorialPageResource(R.string.tutorial_15_title, R.string.tutorial_15_msg),
            new TutorialPageResource(R.string.tutorial_16_title, R.string.tutorial_16_msg),
            new TutorialPageResource(R.string.tutorial_17_title, R.string.tutorial_17_msg),
            new TutorialPageResource(R.string.tutorial_18_title, R.string.tutorial_18_msg),
            new TutorialPageResource(R.string.tutorial_19_title, R.string.tutorial_19_msg),
            new TutorialPageResource(R.string.tutorial_20_title, R.string.tutorial_20_msg),
            new TutorialPageResource(R.string.tutorial_21_title, R.string.tutorial_21_msg),
            new TutorialPageResource(R.string.tutorial_22_title, R.string.tutorial_22_msg),
            new TutorialPageResource(R.string.tutorial_23_title, R.string.tutorial_23_msg),
            new TutorialPageResource(R.string.tutorial_24_title, R.string.tutorial_24_msg),
            new TutorialPageResource(R.string.tutorial_25_title, R.string.tutorial_25_msg),
            new TutorialPageResource(R.string.tutorial_26_title, R.string.tutorial_26_msg),
            new TutorialPageResource(R.string.tutorial_27_title, R.string.tutorial_27_msg),
        };
    }

    /**
     * Resource ids for one page's title and message, kept unresolved until buildPages calls
     * getString.
     */
    class TutorialPageResource {
        int titleRes;
        int messageRes;

        TutorialPageResource(int titleRes, int messageRes) {
            this.titleRes = titleRes;
            this.messageRes = messageRes;
        }
    }

    /**
     * Resolved strings for one page; the adapter uses title for the tab label and message for the
     * fragment argument.
     */
    class TutorialPageItem {
        String title;
        String message;
    }

    /**
     * Returns true only if the stored value under tutorial_agreed_key equals tutorial_id; a null
     * activity, null preferences or a missing key all give false.
     */
    public boolean isAgreed(MainActivity activity) {
        if (activity == null) return false;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        if (pref == null) return false;
        return pref.getString(activity.getString(R.string.tutorial_agreed_key), "")
            .equals(activity.getString(R.string.tutorial_id));
    }

    public void saveAgreement() {
        // The preferences are looked up through the static MainActivity.instance, so the save is
        // skipped silently when that is null.
        MainActivity activity = MainActivity.instance;
        if (activity == null) return;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        if (pref == null) return;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(getString(R.string.tutorial_agreed_key), getString(R.string.tutorial_id));
        // commit writes synchronously, so a following isAgreed call already sees the stored id.
        editor.commit();
    }

    public void buildPages() {
        // Clearing before the loop means a repeated onCreate refills the static list to
        // twenty-seven entries instead of appending more.
        pages.clear();
        int i;
        TutorialPageItem item;
        // Strings are resolved with this activity's resources, so they follow the current locale
        // at the time onCreate runs.
        for (i = 0; i < pageResources.length; i++) {
            item = new TutorialPageItem();
            item.title = getString(pageResources[i].titleRes);
            item.message = getString(pageResources[i].messageRes);
            pages.add(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        buildPages();
        // Created after buildPages so the adapter's count and titles reflect the filled list.
        adapter = new TutorialPageAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.tutorial_container);
        pager.setAdapter(adapter);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Hidden at start; TabPageSelectListener is handed the button together with the pager.
        fab.setVisibility(View.INVISIBLE);
        // Clicks on the close button go to TutorialCloseListener, which is given this activity.
        fab.setOnClickListener(new TutorialCloseListener(this));

        // If the tab strip is missing, findViewById returns null and the resulting
        // NullPointerException is dropped, leaving a working pager without tabs;
        // IllegalStateException is printed.
        try {
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tutorial_tabs);
            tabLayout.removeAllTabs();
            // Builds the tabs from the adapter's count and titles after removeAllTabs, so there is
            // one tab per page and no duplicates.
            for (int i = 0; i < adapter.getCount(); i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(adapter.getPageTitle(i));
                tabLayout.addTab(tab);
            }
            // Swipes update the selected tab through this listener, and tab selections move the
            // pager through TabPageSelectListener.
            pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabPageSelectListener(this, pager, fab));
        } catch (NullPointerException e) {
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public class TutorialPageAdapter extends FragmentStatePagerAdapter {

        public TutorialPageAdapter(FragmentManager fm) {
            super(fm);
        }

        // page count
        @Override
        public int getCount() {
            return (int) pages.size();
        }

        // pages are always recreated
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE has the value -2; returning it for every object makes
            // notifyDataSetChanged destroy all pages and create them again through getItem.
            return -2;
        }

        // page title
        @Override
        public CharSequence getPageTitle(int position) {
            // Out-of-range positions return a null title rather than throwing.
            return position < pages.size() ? pages.get(position).title : null;
        }

        // destroys a page and removes its fragment when detaching is pending
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                super.destroyItem(container, position, object);
                // Removal runs only when detachPending is true, using the fragment's own manager;
                // a null manager or transaction skips it.
                if (detachPending && position <= getCount()) {
                    FragmentManager manager = ((Fragment) object).getFragmentManager();
                    if (manager != null) {
                        FragmentTransaction transaction = manager.beginTransaction();
                        if (transaction != null) {
                            transaction.remove((Fragment) object);
                            // commit is asynchronous; an IllegalStateException it throws, such as
                            // after state was saved, is caught below and printed.
                            transaction.commit();
                        }
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // creates the fragment of a page
        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            // A fresh fragment each time, whose only argument is the page message under "message";
            // a position past the list gets an empty message.
            Fragment fragment = new TutorialFragment();
            args.putString("message", position < pages.size() ? pages.get(position).message : "");
            fragment.setArguments(args);
            return fragment;
        }
    }
}
