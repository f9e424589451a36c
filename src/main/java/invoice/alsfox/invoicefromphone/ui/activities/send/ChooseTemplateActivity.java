/*
 * Lets the user pick one of three bill layouts for the current invoice or estimate and shows a
 * rendered preview of the chosen layout, scaled to the screen width. Each tab click restyles the
 * three tabs, renders a new preview through BitmapUtil and records the choice in pageType, but
 * nothing shared changes until save. Saving writes pageType to InApp.TEMPLATE_TYPE and the
 * unscaled preview to InApp.viewBitmap, the same shared bitmap the large preview page displays.
 * Saving a template other than TEMPLATE_1 without an active membership opens the subscription page
 * instead, and the back button leaves the stored template untouched.
 */
package invoice.alsfox.invoicefromphone.ui.activities.send;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.ui.activities.subscribe.NormalSubscribeActivity;
import invoice.alsfox.invoicefromphone.utils.BillingUtil;
import invoice.alsfox.invoicefromphone.utils.BitmapUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.ScreenUtil;

/**
 * bill template selection activity
 *
 */
public class ChooseTemplateActivity extends BaseActivity {
    private static final String TAG = "ChooseTemplateActivity";
    //constraintLayout at the top of the page
    private ConstraintLayout mClChooseTemplateTop;
    //relativeLayout at the top of the page
    private RelativeLayout mRlChooseTemplateTop;
    //return button
    private ImageView mIvChooseTemplateBack;
    //save button
    private TextView mTvChooseTemplateSave;
    //first template
    private TextView mTvChooseTemplate1;
    //second template
    private TextView mTvChooseTemplate2;
    //third template
    private TextView mTvChooseTemplate3;
    //bill preview image
    private ImageView mIvBillBitmap;
    //template type(TEMPLATE_1;TEMPLATE_2;TEMPLATE_3), starting at the current one
    private String pageType = InApp.TEMPLATE_TYPE;
    //current creation of basic billing information
    private InvEst invEst;
    //preview image of the selected template type
    private Bitmap previewBitmap;

    @Override
    protected void initView() {
        mClChooseTemplateTop =findViewById(R.id.cl_choose_template_top);
        // Pads the top by the status bar height and the bottom by the navigation bar height, both
        // held by BaseActivity, so the content is not drawn under the system bars.
        mClChooseTemplateTop.setPadding(0,statusBarHeight,0,navigationBarHeight);
        enableDarkBar(true,false);
        mRlChooseTemplateTop =findViewById(R.id.rl_choose_template_top);
        mIvChooseTemplateBack =findViewById(R.id.iv_choose_template_back);
        mTvChooseTemplateSave =findViewById(R.id.tv_choose_template_save);
        mTvChooseTemplate1 =findViewById(R.id.tv_choose_template_1);
        mTvChooseTemplate2 =findViewById(R.id.tv_choose_template_2);
        mTvChooseTemplate3 =findViewById(R.id.tv_choose_template_3);
        mIvBillBitmap =findViewById(R.id.iv_bill_bitmap);
        // Runs after every view is bound, because initData restyles the tabs and sets the preview
        // image.
        initData();
    }
    /**
     * initialization data and view
     */
    private void initData() {
        // With no current invoice data there is nothing to render, so the tabs keep their layout
        // styling and no preview is shown; the click handlers below check the same null.
        invEst = InvoiceUtil.getInvEst();
        if (invEst==null){
            return;
        }
        // The highlighted tab follows the stored InApp.TEMPLATE_TYPE, which pageType also starts
        // at. Any value other than TEMPLATE_1 or TEMPLATE_2 shows the third template.
        if (InApp.TEMPLATE_TYPE.equals("TEMPLATE_1")){
            //first template
            chooseTemplate1();
        }else if (InApp.TEMPLATE_TYPE.equals("TEMPLATE_2")){
            //second template
            chooseTemplate2();
        }else {
            //third template
            chooseTemplate3();
        }
    }

    /**
     * Initializes click events
     */
    @Override
    protected void initClick() {
        mIvChooseTemplateBack.setOnClickListener((v) -> {
            finish();
        });
        // Each tab renders its preview first and then sets pageType to one of the three fixed
        // names that the save handler compares against.
        mTvChooseTemplate1.setOnClickListener((v) -> {
            if (invEst==null){
                return;
            }
            chooseTemplate1();
            //first template
            pageType = "TEMPLATE_1";
        });

        mTvChooseTemplate2.setOnClickListener((v) -> {
            if (invEst==null){
                return;
            }
            chooseTemplate2();
            //second template
            pageType = "TEMPLATE_2";
        });
        mTvChooseTemplate3.setOnClickListener((v) -> {
            if (invEst==null){
                return;
            }
            chooseTemplate3();
            //third template
            pageType = "TEMPLATE_3";
        });
        // Saving TEMPLATE_1 always closes the page; any other type closes it only with a non-empty
        // purchase token and BillingUtil.isMember() true, otherwise the subscription page opens on
        // top without finishing this one, so the user comes back here with the same selection.
        mTvChooseTemplateSave.setOnClickListener((v) -> {
            if (!pageType.equals("TEMPLATE_1")){
                //Templates other than the first one require a membership; the first one is free
                String purchasesToken = BillingUtil.getPurchasesToken();
                if (purchasesToken == null || purchasesToken.isEmpty()){
                    jumpToSub();
                }else if (!BillingUtil.isMember()){
                    jumpToSub();
                }else {
                    finishActivity();
                }
            }else {
                finishActivity();
            }
        });
    }

    /**
     * 跳转到订阅界面
     */
    private void jumpToSub() {
        InApp.beforeJumpToNormalSubscribeActivity = "Create";
        startActivity(new Intent(this, NormalSubscribeActivity.class));
    }

    /**
     * 关闭当前界面
     */
    private void finishActivity() {
        // Only this path commits the choice: the type and the unscaled preview become the shared
        // InApp values, which LargePreviewActivity shows and setBitmap uses as its width reference
        // next time.
        InApp.TEMPLATE_TYPE = pageType;
        InApp.viewBitmap = previewBitmap;
        finish();
    }

    /**
     * Choose the third template
     */
    private void chooseTemplate3() {
        // Highlights the third tab in blue and greys the other two; chooseTemplate1 and
        // chooseTemplate2 follow the same pattern for their own tab.
        mTvChooseTemplate3.setTextColor(getResources().getColor(R.color.color_blue_ff2d9bff));
        mTvChooseTemplate3.setBackgroundResource(R.drawable.bg_rectangle_corners_4_blue_white_f6f9fe);
        mTvChooseTemplate2.setTextColor(getResources().getColor(R.color.color_gray_999999));
        mTvChooseTemplate2.setBackgroundResource(R.drawable.bg_rectangle_corners_4_gray_e8ecf5);
        mTvChooseTemplate1.setTextColor(getResources().getColor(R.color.color_gray_999999));
        mTvChooseTemplate1.setBackgroundResource(R.drawable.bg_rectangle_corners_4_gray_e8ecf5);
        // setBitmap reads previewBitmap, so it has to run after this assignment.
        previewBitmap = BitmapUtil.createBillPreviewBitmap(this, invEst, "TEMPLATE_3");
        setBitmap();
    }

    /**
     * set up an image preview
     */
    private void setBitmap() {
        // Scale is the screen width divided by the width of the shared InApp.viewBitmap, not of
        // previewBitmap, applied equally on both axes. For example, a 1080 px screen and a 540 px
        // wide InApp.viewBitmap give a scale of 2.0, so an 800 by 1100 preview is shown as 1600 by
        // 2200. Only the scaled copy is displayed; previewBitmap stays unscaled.
        Matrix matrix = new Matrix();
        int screenWidth = ScreenUtil.getScreenWidth(this);
        int tempWidth = InApp.viewBitmap.getWidth();
        // The float cast keeps fractional scales; integer division would turn 1080 / 1280 into 0.
        float scale = (float) screenWidth / tempWidth;
        matrix.postScale(scale, scale);
        Bitmap bitmap = Bitmap.createBitmap(previewBitmap, 0, 0,
                previewBitmap.getWidth(),
                previewBitmap.getHeight(), matrix, true);
        mIvBillBitmap.setImageBitmap(bitmap);
    }

    /**
     * Choose the second template
     */
    private void chooseTemplate2() {
        // Same styling and rendering as chooseTemplate3, with the second tab highlighted.
        mTvChooseTemplate2.setTextColor(getResources().getColor(R.color.color_blue_ff2d9bff));
        mTvChooseTemplate2.setBackgroundResource(R.drawable.bg_rectangle_corners_4_blue_white_f6f9fe);
        mTvChooseTemplate1.setTextColor(getResources().getColor(R.color.color_gray_999999));
        mTvChooseTemplate1.setBackgroundResource(R.drawable.bg_rectangle_corners_4_gray_e8ecf5);
        mTvChooseTemplate3.setTextColor(getResources().getColor(R.color.color_gray_999999));
        mTvChooseTemplate3.setBackgroundResource(R.drawable.bg_rectangle_corners_4_gray_e8ecf5);
        previewBitmap = BitmapUtil.createBillPreviewBitmap(this, invEst, "TEMPLATE_2");
        setBitmap();
    }

    /**
     * Choose the first template
     */
    private void chooseTemplate1() {
        // Same styling and rendering as chooseTemplate3, with the first tab highlighted.
        mTvChooseTemplate1.setTextColor(getResources().getColor(R.color.color_blue_ff2d9bff));
        mTvChooseTemplate1.setBackgroundResource(R.drawable.bg_rectangle_corners_4_blue_white_f6f9fe);
        mTvChooseTemplate2.setTextColor(getResources().getColor(R.color.color_gray_999999));
        mTvChooseTemplate2.setBackgroundResource(R.drawable.bg_rectangle_corners_4_gray_e8ecf5);
        mTvChooseTemplate3.setTextColor(getResources().getColor(R.color.color_gray_999999));
        mTvChooseTemplate3.setBackgroundResource(R.drawable.bg_rectangle_corners_4_gray_e8ecf5);
        previewBitmap = BitmapUtil.createBillPreviewBitmap(this, invEst, "TEMPLATE_1");
        setBitmap();
    }

    /**
     * Get a page layout resource file
     *
     * @return Layout resource file ID
     */
    @Override
    protected int getLayout() {
        return R.layout.activity_choose_template;
    }
}
