/*
 * Runs a first launch and then a second launch of the app under Robolectric, following each screen
 * that the previous one starts and saving screenshots along the way. The first launch goes
 * launcher, splash, three guide pages, normal subscribe screen, main. The second launch keeps the
 * state from the first and goes launcher, splash, discount subscribe screen, main, where the
 * invoice list must be empty. Native graphics mode makes the screenshots hold real pixels.
 */
package invoice.alsfox.invoicefromphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import invoice.alsfox.invoicefromphone.ui.activities.main.LaunchActivity;
import invoice.alsfox.invoicefromphone.ui.activities.main.MainActivity;
import invoice.alsfox.invoicefromphone.ui.activities.main.SplashActivity;
import invoice.alsfox.invoicefromphone.ui.activities.subscribe.DiscountSubscribeActivity;
import invoice.alsfox.invoicefromphone.ui.activities.subscribe.NormalSubscribeActivity;
import invoice.alsfox.invoicefromphone.ui.guide.GuideActivity;

/** The start: runs the app from its launcher as a first-time user, writing target/screens/start_*.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void firstRunGoesThroughGuideAndSubscribeToAnEmptyMainScreen() {
        // follow fails the test unless LaunchActivity, right after setup, has started
        // SplashActivity.
        SplashActivity splash = Screens.follow(Robolectric.buildActivity(LaunchActivity.class).setup().get(), SplashActivity.class);
        Screens.shot(splash, "start_1_splash");
        // Advances the paused main looper by two seconds so that work Splash posted with a delay
        // of up to that long runs and starts the next screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        GuideActivity guide = Screens.follow(splash, GuideActivity.class);
        // One tap per guide page; after the third tap the guide is expected to have started the
        // subscribe screen.
        for (int page = 1; page <= 3; page++) {
            Screens.shot(guide, "start_2_guide_" + page);
            guide.findViewById(R.id.tv_guide_next).performClick();
            ShadowLooper.idleMainLooper();
        }
        NormalSubscribeActivity subscribe = Screens.follow(guide, NormalSubscribeActivity.class);
        Screens.shot(subscribe, "start_3_subscribe");
        // Closing the subscribe screen without buying must start MainActivity.
        subscribe.findViewById(R.id.iv_normal_subscribe_close).performClick();
        Screens.follow(subscribe, MainActivity.class);

        // the next start: no purchase, so Splash opens a subscribe screen (the discount one on the first day)
        splash = Screens.follow(Robolectric.buildActivity(LaunchActivity.class).setup().get(), SplashActivity.class);
        // The same two-second wait lets Splash choose and start the subscribe screen for a
        // returning user.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        DiscountSubscribeActivity discount = Screens.follow(splash, DiscountSubscribeActivity.class);
        Screens.shot(discount, "start_4_discount_subscribe");
        discount.findViewById(R.id.iv_discount_subscribe_close).performClick();
        MainActivity main = Screens.follow(discount, MainActivity.class);
        Screens.shot(main, "start_5_main");
        // A first run has no invoices, so the empty-state view shows, and the list may have no
        // adapter yet or an empty one.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_invoice_empty_status).getVisibility());
        RecyclerView list = main.findViewById(R.id.rv_invoice_list);
        assertTrue(list.getAdapter() == null || list.getAdapter().getItemCount() == 0);
    }
}
