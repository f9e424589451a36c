/*
 * Shows the first, static guide page from fragment_guide; it only calls enableDarkBar(true, false)
 * and binds no views or clicks.
 */
package invoice.alsfox.invoicefromphone.ui.guide.fragment;

import android.view.View;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseFragment;

public class GuideFragment extends BaseFragment {

    @Override
    public void findViewById(View v) {
        enableDarkBar(true, false);
    }

    @Override
    public void setClickEvent(View v) {

    }

    @Override
    public int setLayoutId() {
        return R.layout.fragment_guide;
    }
}
