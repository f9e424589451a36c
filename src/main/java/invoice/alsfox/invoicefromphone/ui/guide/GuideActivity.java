/*
 * Runs a three-page first-launch guide in a ViewPager2 and then opens the subscription screen. The
 * page-change callback is where the parts meet: it shows or hides the back arrow and skip link,
 * switches the Next/Finish label, lights one of three dots, and, when the pager moves from page 1
 * to page 2, asks the business-info page to save through a fragment result, sending the pager back
 * if that save fails. The Next and back buttons only move the pager, so each of their moves also
 * passes through that callback, and isFinish, written there, decides whether Next advances or
 * leaves.
 */
package invoice.alsfox.invoicefromphone.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.adapter.Vp2Adapter;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.ui.activities.subscribe.NormalSubscribeActivity;
import invoice.alsfox.invoicefromphone.ui.guide.fragment.GuideBusinessInfoFragment;
import invoice.alsfox.invoicefromphone.ui.guide.fragment.GuideFragment;
import invoice.alsfox.invoicefromphone.ui.guide.fragment.GuideReadyFragment;
import invoice.alsfox.invoicefromphone.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    private LinearLayout mLlGuideTop;
    private ImageView mIvGuideBack;
    private TextView mTvGuideSkip;
    private ViewPager2 mVpGuide;
    private View mVGuideCycle1;
    private View mVGuideCycle2;
    private View mVGuideCycle3;
    private TextView mTvGuideNext;
    /**
     * Set only by the page callback and true exactly while page 2 is selected, it makes Next open
     * the subscription screen instead of advancing.
     */
    private boolean isFinish = false;
    /**
     * The page selected before the current one, so that leaving the business page forward is seen.
     */
    private int lastPosition = 0;

    @Override
    protected void initView() {
        mLlGuideTop = findViewById(R.id.ll_guide_top);
        // Top and bottom padding by the bar heights inherited from BaseActivity keep the guide's
        // controls clear of the system bars.
        mLlGuideTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        enableDarkBar(true, false);
        // The first-launch flag is stored as false as soon as the guide is built, before the user
        // skips or finishes.
        SpUtil.put(this, "is_first_in", false);
        mIvGuideBack = findViewById(R.id.iv_guide_back);
        mTvGuideSkip = findViewById(R.id.tv_guide_skip);
        mVpGuide = findViewById(R.id.vp_guide);
        mVGuideCycle1 = findViewById(R.id.v_guide_cycle_1);
        mVGuideCycle2 = findViewById(R.id.v_guide_cycle_2);
        mVGuideCycle3 = findViewById(R.id.v_guide_cycle_3);
        mTvGuideNext = findViewById(R.id.tv_guide_next);
        initData();
    }

    private void initData() {
        List<Fragment> list = initFragments();
        Vp2Adapter adapter = new Vp2Adapter(getSupportFragmentManager(), getLifecycle(), list);
        mVpGuide.setAdapter(adapter);
        mVpGuide.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Leaving the business page forward, by Next or by a swipe, asks that fragment to
                // save through the fragment result API. A bad e-mail clears the flag, and the pager
                // goes back to that page.
                if (1 == lastPosition && 2 == position) {
                    // The same bundle object is read back below, so the check relies on the
                    // fragment library handing it straight to a registered, started listener
                    // during setFragmentResult; otherwise the result is stored and the flag stays
                    // true.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("saveBusinessInfo", true);
                    getSupportFragmentManager().setFragmentResult("businessInfo", bundle);
                    // Posting defers the jump back until this selection has been dispatched; the
                    // later onPageSelected(1) sets lastPosition to 1, so the next move to page 2
                    // asks for a save again.
                    if (!bundle.getBoolean("saveBusinessInfo")) mVpGuide.post(() -> mVpGuide.setCurrentItem(1));
                }
                lastPosition = position;
                if (0 == position) {
                    mIvGuideBack.setVisibility(View.GONE);
                } else {
                    mIvGuideBack.setVisibility(View.VISIBLE);
                }
                if (2 == position) {
                    mTvGuideSkip.setVisibility(View.GONE);
                    mTvGuideNext.setText("Finish");
                    isFinish = true;
                } else {
                    mTvGuideSkip.setVisibility(View.VISIBLE);
                    mTvGuideNext.setText("Next");
                    isFinish = false;
                }

                // Exactly one dot gets the solid drawable and the other two the faded one.
                switch (position) {
                    case 0:
                        mVGuideCycle1.setBackgroundResource(R.drawable.bg_cycle_blue_2d9bff);
                        mVGuideCycle2.setBackgroundResource(R.drawable.bg_cycle_blue_332d9bff);
                        mVGuideCycle3.setBackgroundResource(R.drawable.bg_cycle_blue_332d9bff);
                        break;
                    case 1:
                        mVGuideCycle1.setBackgroundResource(R.drawable.bg_cycle_blue_332d9bff);
                        mVGuideCycle2.setBackgroundResource(R.drawable.bg_cycle_blue_2d9bff);
                        mVGuideCycle3.setBackgroundResource(R.drawable.bg_cycle_blue_332d9bff);
                        break;
                    case 2:
                        mVGuideCycle1.setBackgroundResource(R.drawable.bg_cycle_blue_332d9bff);
                        mVGuideCycle2.setBackgroundResource(R.drawable.bg_cycle_blue_332d9bff);
                        mVGuideCycle3.setBackgroundResource(R.drawable.bg_cycle_blue_2d9bff);
                        break;
                }
            }
        });
    }

    /**
     * The order is significant. Index 1 must be GuideBusinessInfoFragment, because the save request
     * is posted only when the pager leaves position 1 for position 2.
     */
    private List<Fragment> initFragments() {
        List<Fragment> list = new ArrayList<>();
        list.add(new GuideFragment());
        list.add(new GuideBusinessInfoFragment());
        list.add(new GuideReadyFragment());

        return list;
    }

    @Override
    protected void initClick() {
        // Skip leaves without the pager reaching page 2, so the business-info save request is
        // never posted on this path.
        mTvGuideSkip.setOnClickListener(v -> {
            startActivity(new Intent(GuideActivity.this, NormalSubscribeActivity.class));
            finish();
        });
        mIvGuideBack.setOnClickListener(v -> {
            // Clamped at 0; the arrow is hidden on page 0, so this only guards a stray click.
            int position = mVpGuide.getCurrentItem() - 1;
            if (position < 0) position = 0;
            mVpGuide.setCurrentItem(position);
        });
        mTvGuideNext.setOnClickListener(v -> {
            if (isFinish) {
                startActivity(new Intent(GuideActivity.this, NormalSubscribeActivity.class));
                finish();
            } else {
                int position = mVpGuide.getCurrentItem();
                position += 1;
                // From page 1 this setCurrentItem runs onPageSelected(2), which posts the save
                // request and may send the pager back to page 1.
                if (2 < position) position = 2;
                mVpGuide.setCurrentItem(position);
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_guide;
    }
}
