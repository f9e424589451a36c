/*
 * Acts as a pass-through entry screen: when its view is set up it resets the shared InApp.flag to
 * 0, starts SplashActivity and finishes itself so it does not stay on the back stack.
 */
package invoice.alsfox.invoicefromphone.ui.activities.main;

import android.content.Intent;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;

public class LaunchActivity extends BaseActivity {
    @Override
    protected void initView() {
        InApp.flag = 0;
        jump2Splash();
        finish();
    }

    //跳转启动页
    private void jump2Splash() {
        Intent startSplash = new Intent(this, SplashActivity.class);
        startActivity(startSplash);
    }

    @Override
    protected void initClick() {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_launch;
    }
}
