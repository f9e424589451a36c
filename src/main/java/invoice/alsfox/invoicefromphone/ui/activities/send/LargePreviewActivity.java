/*
 * Shows the shared InApp.viewBitmap, which ChooseTemplateActivity fills when a template is saved,
 * in a pinch-zoomable view; tapping the image closes the page.
 */
package invoice.alsfox.invoicefromphone.ui.activities.send;

import android.widget.LinearLayout;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.weight.PinchImageView;

/**
 * large picture preview page
 *
 */
public class LargePreviewActivity extends BaseActivity {
    //multi-point operable image control
    private PinchImageView mPivLargePreview;
    //the linearLayout at the top of the page
    private LinearLayout mLlLargePreviewTop;

    @Override
    protected void initView() {
        mLlLargePreviewTop =findViewById(R.id.ll_large_preview_top);
        mLlLargePreviewTop.setPadding(0,statusBarHeight,0,navigationBarHeight);
        enableDarkBar(true,false);
        mPivLargePreview =findViewById(R.id.piv_large_preview);
        initData();
    }

    private void initData() {
        // If no bitmap has been stored yet the view is left empty instead of being given null.
        if (InApp.viewBitmap!=null){
            mPivLargePreview.setImageBitmap(InApp.viewBitmap);
        }
    }


    @Override
    protected void initClick() {
        // A single tap on the zoomable image finishes the page.
        mPivLargePreview.setOnClickListener((v)->{
            finish();
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_large_preview;
    }
}
