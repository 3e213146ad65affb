/*
 * Closes the tutorial. It calls saveAgreement first, then hides the action bar, turns off its
 * show/hide animation and makes the main content invisible before finishing the activity.
 */
package jp.co.pelvodex.nfc.allinone;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;

class TutorialCloseListener implements View.OnClickListener {

    final TutorialActivity activity;

    TutorialCloseListener(TutorialActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(final View v) {
        // Called before finish, so the saving runs while the activity is still open.
        activity.saveAgreement();
        activity.getSupportActionBar().hide();
        activity.getSupportActionBar().setShowHideAnimationEnabled(false);
        ((CoordinatorLayout)this.activity.findViewById(R.id.main_content)).setVisibility(View.INVISIBLE);
        activity.finish();
    }

}
