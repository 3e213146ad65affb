/*
 * Main screen tab listener. It looks up the selected tab's type and shows a Snackbar with an
 * action button when that tab's lock or restriction flags are set, then switches the view pager to
 * the tab. Each of the five warnings attaches a different click listener to its action.
 */
package jp.co.pelvodex.nfc.allinone;

import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;

class MainTabListener implements TabLayout.OnTabSelectedListener {
    final MainActivity activity;

    MainTabListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onTabReselected(TabLayout.Tab tab) {
    }

    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * The size check skips the warnings for a position with no entry in tabItems; the pager still
     * moves to that position.
     */
    public void onTabSelected(TabLayout.Tab selected) {
        Snackbar snackbar;
        if (MainActivity.tabItems.size() > selected.getPosition()) {
            CardData.TabType tab = ((MainActivity.TabEntry) MainActivity.tabItems.get(selected.getPosition())).tab;
            // At most one Snackbar is shown per selection, and with neither flag set the history
            // tab shows none.
            if (tab == CardData.TabType.TAB_HISTORY) {
                // The combined case must be tested first; otherwise the reset-only or mifare-only
                // message would be shown instead.
                // HistoryFragment2 sets historyLocked when a shop row is locked.
                if (MainActivity.lockState.historyLocked && MainActivity.lockState.balanceLocked) {
                    // Every message is anchored to a view found on MainActivity.instance, not on
                    // this listener's activity.
                    snackbar = Snackbar.make(MainActivity.instance.findViewById(16908290), (int) R.string.text_nopremium_salesandpoint, 0);
                    snackbar.setAction((int) R.string.text_katsuyo, new MainMenuClickListener(this));
                    snackbar.show();
                } else if (MainActivity.lockState.historyLocked) {
                    snackbar = Snackbar.make(MainActivity.instance.findViewById(16908290), (int) R.string.text_nopremium_sales, 0);
                    snackbar.setAction((int) R.string.text_katsuyo, new MainMenuClickListener2(this));
                    snackbar.show();
                } else if (MainActivity.lockState.balanceLocked) {
                    snackbar = Snackbar.make(MainActivity.instance.findViewById(16908290), (int) R.string.text_nopremium_point, 0);
                    snackbar.setAction((int) R.string.text_katsuyo, new SendClickListener(this));
                    snackbar.show();
                }
            } else if (tab == CardData.TabType.TAB_GATE) {
                // The gate tab warns while GateBusOwner hides rows (flags.enabled); the charge tab
                // while ChargeHistoryFragment hides rows (flags.restricted).
                if (MainActivity.flags.enabled) {
                    snackbar = Snackbar.make(MainActivity.instance.findViewById(16908290), (int) R.string.text_nopremium_katsuyo, 0);
                    snackbar.setAction((int) R.string.text_katsuyo, new SendRequestClickListener(this));
                    snackbar.show();
                }
            } else if (tab == CardData.TabType.TAB_CHARGE && MainActivity.flags.restricted) {
                snackbar = Snackbar.make(MainActivity.instance.findViewById(16908290), (int) R.string.text_nopremium_katsuyo, 0);
                snackbar.setAction((int) R.string.text_katsuyo, new PremiumChargeClickListener(this));
                snackbar.show();
            }
        }
        // Runs whether or not a Snackbar was shown.
        this.activity.viewPager.setCurrentItem(selected.getPosition());
    }
}
