/*
 * Shows the last guide page from fragment_guide_all_ready, where the guide's Next reads Finish; it
 * only calls enableDarkBar(true, false).
 */
package invoice.alsfox.invoicefromphone.ui.guide.fragment;

import android.view.View;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseFragment;

public class GuideReadyFragment extends BaseFragment {

    @Override
    public void findViewById(View v) {
        enableDarkBar(true, false);
    }

    @Override
    public void setClickEvent(View v) {

    }

    @Override
    public int setLayoutId() {
        return R.layout.fragment_guide_all_ready;
    }
}
