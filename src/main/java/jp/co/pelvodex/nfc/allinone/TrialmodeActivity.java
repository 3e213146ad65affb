/*
 * Shows the trial-mode guide as swipeable pages with a matching tab strip. The constructor lists
 * seven title and message resource pairs; onCreate resolves them into a static page list through
 * buildPages, then builds the adapter and tabs from that list, so buildPages must run before the
 * adapter exists. Swipes select tabs, and tab selections go to TabSelectedListener with the pager
 * and the hidden close button. Agreement is kept in the default SharedPreferences as the trialmode
 * id under a resource key.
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

public class TrialmodeActivity extends AppCompatActivity {
    /**
     * When true, destroyItem also removes each destroyed page's fragment through that fragment's
     * own FragmentManager.
     */
    private boolean detachPending = false;
    /**
     * Static, so the list is shared across instances and outlives the activity; buildPages clears
     * it before refilling.
     */
    private static ArrayList<TrialPageItem> pages = new ArrayList<TrialPageItem>();
    private TrialPageAdapter adapter;
    /**
     * Static reference taken from MainActivity.instance in onCreate.
     */
    private static MainActivity mainActivity;
    TrialPageResource[] pageResources;
    ViewPager pager;

    public TrialmodeActivity() {
        // Page order follows this array, so index 0 is the first tab and the first page.
        pageResources = new TrialPageResource[] {
            new TrialPageResource(R.string.trialmode_01_title, R.string.trialmode_01_msg),
            new TrialPageResource(R.string.trialmode_02_title, R.string.trialmode_02_msg),
            new TrialPageResource(R.string.trialmode_03_title, R.string.trialmode_03_msg),
            new TrialPageResource(R.string.trialmode_04_title, R.string.trialmode_04_msg),
            new TrialPageResource(R.string.trialmode_05_title, R.string.trialmode_05_msg),
            new TrialPageResource(R.string.trialmode_06_title, R.string.trialmode_06_msg),
            new TrialPageResource(R.string.trialmode_07_title, R.string.trialmode_07_msg),
        };
    }

    /**
     * Pairs a title and a message string resource id for one page; buildPages resolves both into
     * text.
     */
    class TrialPageResource {
        int titleRes;
        int messageRes;

        TrialPageResource(int titleRes, int messageRes) {
            this.titleRes = titleRes;
            this.messageRes = messageRes;
        }
    }

    /**
     * Resolved text of one page: the title becomes the tab text and the message the fragment
     * argument.
     */
    class TrialPageItem {
        String title;
        String message;
    }

    /**
     * True only when the value stored under the agreement key equals the trialmode id; a null
     * activity or null preferences give false.
     */
    public boolean isAgreed(MainActivity activity) {
        if (activity == null) return false;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        if (pref == null) return false;
        return pref.getString(activity.getString(R.string.trialmode_agreed_key), "")
            .equals(activity.getString(R.string.trialmode_id));
    }

    public void saveAgreement() {
        // Preferences come from the static MainActivity.instance rather than this activity; when
        // it is null nothing is saved.
        MainActivity activity = MainActivity.instance;
        if (activity == null) return;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        if (pref == null) return;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(getString(R.string.trialmode_agreed_key), getString(R.string.trialmode_id));
        editor.commit();
    }

    public void buildPages() {
        // Clearing first keeps exactly one entry per resource pair even when onCreate runs again,
        // e.g. after rotation.
        pages.clear();
        int i;
        TrialPageItem item;
        for (i = 0; i < pageResources.length; i++) {
            item = new TrialPageItem();
            item.title = getString(pageResources[i].titleRes);
            item.message = getString(pageResources[i].messageRes);
            pages.add(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trialmode);
        mainActivity = MainActivity.instance;
        buildPages();
        // The adapter reads the list filled just above, so getCount is seven here.
        adapter = new TrialPageAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.trialmode_container);
        pager.setAdapter(adapter);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The close button starts invisible; TabSelectedListener receives it along with the pager.
        fab.setVisibility(View.INVISIBLE);
        fab.setOnClickListener(new TrialCloseClickListener(this));

        // A null tab strip throws NullPointerException, which is ignored so the pager still works
        // without tabs; IllegalStateException is printed.
        try {
            TabLayout tabLayout = (TabLayout) findViewById(R.id.trialmode_tabs);
            tabLayout.removeAllTabs();
            // One tab per adapter page, titled by getPageTitle, after removeAllTabs clears any
            // tabs already present.
            for (int i = 0; i < adapter.getCount(); i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(adapter.getPageTitle(i));
                tabLayout.addTab(tab);
            }
            // Swipes move the selected tab through this listener, while tab taps reach the pager
            // through TabSelectedListener.
            pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabSelectedListener(this, pager, fab));
        } catch (NullPointerException e) {
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public class TrialPageAdapter extends FragmentStatePagerAdapter {

        public TrialPageAdapter(FragmentManager fm) {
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
            // -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged each page is
            // destroyed and rebuilt through getItem.
            return -2;
        }

        // page title
        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past the list yield a null title instead of throwing.
            return position < pages.size() ? pages.get(position).title : null;
        }

        // destroys a page and removes its fragment when detaching is pending
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                super.destroyItem(container, position, object);
                // Removal happens only while detachPending is set; a null manager or null
                // transaction skips it quietly.
                if (detachPending && position <= getCount()) {
                    FragmentManager manager = ((Fragment) object).getFragmentManager();
                    if (manager != null) {
                        FragmentTransaction transaction = manager.beginTransaction();
                        if (transaction != null) {
                            transaction.remove((Fragment) object);
                            // An IllegalStateException, such as a commit after state was saved, is
                            // caught below and printed.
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
            // Each call makes a new fragment whose only argument is the page message under
            // "message"; positions past the list get an empty message.
            Fragment fragment = new TrialModeFragment();
            args.putString("message", position < pages.size() ? pages.get(position).message : "");
            fragment.setArguments(args);
            return fragment;
        }
    }
}
