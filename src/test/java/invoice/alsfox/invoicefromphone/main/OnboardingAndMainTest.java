/*
 * Drives the app's activities under Robolectric by clicking their views. It then reads back what
 * the shadows recorded: the next started intent, the latest or all shown dialogs, toasts, and rows
 * stored through LitePal. Before each test, freshProcess clears static state by reflection. The
 * await helper polls a condition while advancing the main looper, so background work can post its
 * results. Bills are written straight to the database by saveBill, with dates built as dd/MM/yyyy
 * strings relative to System.currentTimeMillis(). The list assertions compare against those same
 * strings, reordered by shown().
 */
package invoice.alsfox.invoicefromphone.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.willy.ratingbar.ScaleRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.Screens;
import invoice.alsfox.invoicefromphone.db.BusinessInfo;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.ui.activities.Create.CreateInvoiceEstimateActivity;
import invoice.alsfox.invoicefromphone.ui.activities.main.LaunchActivity;
import invoice.alsfox.invoicefromphone.ui.activities.main.MainActivity;
import invoice.alsfox.invoicefromphone.ui.activities.main.SplashActivity;
import invoice.alsfox.invoicefromphone.ui.activities.more.MoreActivity;
import invoice.alsfox.invoicefromphone.ui.activities.subscribe.DiscountSubscribeActivity;
import invoice.alsfox.invoicefromphone.ui.activities.subscribe.NormalSubscribeActivity;
import invoice.alsfox.invoicefromphone.ui.dialogs.BeginnerSGuideDialog;
import invoice.alsfox.invoicefromphone.ui.dialogs.MainAddItemDialog;
import invoice.alsfox.invoicefromphone.ui.guide.GuideActivity;
import invoice.alsfox.invoicefromphone.utils.BillingUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;

/**
 * Onboarding, the subscribe screens, restore, the main screen and the rating dialog, run as a user
 * would. The app is unpaid throughout: Play Billing answers "unavailable" under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingAndMainTest {

    /**
     * Milliseconds in one hour. It sets the first-open age in splashOpensAtAge, and 24 * HOUR is
     * one day in daysFromToday.
     */
    private static final long HOUR = 3_600_000L;
    /**
     * Application context, reassigned before each test and used for SpUtil preferences and color
     * lookups.
     */
    private Context app;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric keeps the app's static fields from test to test; a new process starts without them.
        setStatic(InvoiceUtil.class, "businessInfo", null);
        setStatic(InvoiceUtil.class, "paymentInstructions", null);
        setStatic(InvoiceUtil.class, "mCurrency", null);
        setStatic(BillingUtil.class, "mPurchases", null);
        // Nulling EventBus's default instance means the next getDefault() builds a fresh bus, with
        // no subscribers left from earlier tests' activities.
        setStatic(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        // Membership starts unknown; only the LiveData's value is cleared, not the LiveData
        // itself.
        BillingUtil.mMemberLiveData.setValue(null);
        // InApp flags read by the navigation flows are put back to their starting values.
        InApp.logout = false;
        InApp.canShowDialog = false;
        InApp.beforeJumpToNormalSubscribeActivity = "";
    }

    /**
     * Walks Launch, Splash and Guide, and sets a logo twice: by camera, then from the gallery. It
     * rejects a bad e-mail, saves by swiping, and follows Finish into the invoice editor to
     * compare the new bill with the saved profile.
     */
    @Test
    public void onboardingSavesTheBusinessProfileThatNewBillsCopy() throws Exception {
        SplashActivity splash = Screens.follow(Robolectric.buildActivity(LaunchActivity.class).setup().get(), SplashActivity.class);
        // Advancing the looper two seconds lets any delayed start that Splash posts run before the
        // next screen is followed.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        GuideActivity guide = Screens.follow(splash, GuideActivity.class);
        guide.findViewById(R.id.tv_guide_next).performClick();
        ShadowLooper.idleMainLooper();
        // Permissions are granted up front so the photo taps below are not held at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // a logo from the camera: the photo lands in the file handed to the camera app
        guide.findViewById(R.id.iv_business_info_camera).performClick();
        // The latest dialog is the photo chooser opened by the camera icon.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_add_or_edit_photo_take_photo).performClick();
        ShadowLooper.idleMainLooper();
        // Nothing runs a real camera, so the test reads the launched intent and writes the photo
        // itself.
        Intent camera = shadowOf(guide).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri's path starts with "/external_files/". Stripping that prefix gives a path
        // under getExternalFilesDir(null); for example, "/external_files/a/b.jpg" maps to
        // <external files dir>/a/b.jpg.
        File taken = new File(guide.getExternalFilesDir(null), output.getPath().replace("/external_files/", ""));
        writeJpeg(taken, 300, 200);
        // The result carries no data intent, because the photo is expected in the EXTRA_OUTPUT
        // file, not in the result.
        shadowOf(guide).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertTrue(guide.findViewById(R.id.siv_business_info_logo).isShown());

        // replaced by one from the gallery
        File picked = new File(guide.getCacheDir(), "picked.jpg");
        writeJpeg(picked, 200, 400);
        guide.findViewById(R.id.iv_business_info_camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_add_or_edit_photo_library).performClick();
        ShadowLooper.idleMainLooper();
        Intent gallery = shadowOf(guide).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A gallery pick returns the chosen file's Uri as the result intent's data.
        shadowOf(guide).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowLooper.idleMainLooper();
        // Clears the two recorded launches so later getNextStartedActivity calls see only new
        // starts.
        shadowOf(guide).clearNextStartedActivities();

        ((EditText) guide.findViewById(R.id.et_business_info_name)).setText("Acme Ltd");
        ((EditText) guide.findViewById(R.id.et_business_info_email)).setText("owner.acme.com");
        ((EditText) guide.findViewById(R.id.et_business_info_phone)).setText("555 0101");
        ((EditText) guide.findViewById(R.id.et_business_info_address)).setText("1 Main St");
        guide.findViewById(R.id.tv_guide_next).performClick();
        ShadowLooper.idleMainLooper();
        // The address has no "@", so Next shows this toast instead of saving.
        assertTrue(ShadowToast.showedToast("You have entered an invalid e-mail address. Please try again."));
        assertTrue(LitePal.findAll(BusinessInfo.class).isEmpty());
        ViewPager2 pages = guide.findViewById(R.id.vp_guide);
        assertEquals("a bad e-mail keeps the business page", 1, pages.getCurrentItem());

        // a swipe to the last page saves as Next does
        ((EditText) guide.findViewById(R.id.et_business_info_email)).setText(" owner@acme.com ");
        // A leftward fake drag of 80% of the pager width moves to the next page without tapping
        // Next.
        pages.beginFakeDrag();
        pages.fakeDragBy(-pages.getWidth() * 0.8f);
        pages.endFakeDrag();
        // One second lets the page settle before the page index and the database are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, pages.getCurrentItem());
        List<BusinessInfo> saved = LitePal.findAll(BusinessInfo.class);
        assertEquals(1, saved.size());
        BusinessInfo info = saved.get(0);
        assertEquals("Acme Ltd", info.getName());
        // The entered e-mail had a leading and a trailing space; the stored value has neither.
        assertEquals("owner@acme.com", info.getEmail());
        assertEquals("555 0101", info.getPhone());
        assertEquals("1 Main St", info.getAddress());
        File logo = new File(info.getLogoPath());
        assertTrue(logo.exists());
        assertEquals(taken.getParentFile(), logo.getParentFile()); // the picked image copied into the app's photos
        assertFalse("the replaced camera logo is deleted", taken.exists());

        // Finish → subscribe → close → Main, "+" → Invoice: the new bill carries the profile
        guide.findViewById(R.id.tv_guide_next).performClick();
        NormalSubscribeActivity subscribe = Screens.follow(guide, NormalSubscribeActivity.class);
        subscribe.findViewById(R.id.iv_normal_subscribe_close).performClick();
        MainActivity main = Screens.follow(subscribe, MainActivity.class);
        main.findViewById(R.id.iv_main_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_main_dialog_invoice).performClick();
        CreateInvoiceEstimateActivity editor = Screens.follow(main, CreateInvoiceEstimateActivity.class);
        assertEquals("Acme Ltd", ((TextView) editor.findViewById(R.id.tv_create_invoice_estimate_edit_business_info_name)).getText().toString());
        // The bill held by InvoiceUtil for the editor must carry the profile's logo path, e-mail,
        // phone and address.
        InvEst bill = InvoiceUtil.getInvEst();
        assertEquals(info.getLogoPath(), bill.getBusinessLogoPath());
        assertEquals("owner@acme.com", bill.getBusinessEmail());
        assertEquals("555 0101", bill.getBusinessPhone());
        assertEquals("1 Main St", bill.getBusinessAddress());
    }

    @Test
    public void unpaidSubscribeScreensLeadToMainAndSplashPicksTheScreenByDay() {
        // A first-start Guide whose Skip goes straight to the normal subscribe screen.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.tv_guide_skip).performClick();
        assertStarted(guide, NormalSubscribeActivity.class);

        // each of the first three days shows the discount screen once, then the normal one
        assertEquals(DiscountSubscribeActivity.class.getName(), splashOpensAtAge(1 * HOUR));
        // Trace: 1 h, 25 h and 49 h are each the first start in days one to three, so they get the
        // discount screen. 23 h, 47 h and 71 h are later starts on those days, and 73 h is past
        // the third day.
        assertEquals(NormalSubscribeActivity.class.getName(), splashOpensAtAge(23 * HOUR));
        assertEquals(DiscountSubscribeActivity.class.getName(), splashOpensAtAge(25 * HOUR));
        assertEquals(NormalSubscribeActivity.class.getName(), splashOpensAtAge(47 * HOUR));
        assertEquals(DiscountSubscribeActivity.class.getName(), splashOpensAtAge(49 * HOUR));
        assertEquals(NormalSubscribeActivity.class.getName(), splashOpensAtAge(71 * HOUR));
        assertEquals(NormalSubscribeActivity.class.getName(), splashOpensAtAge(73 * HOUR));
        // a stored purchase token is not enough: membership is not known without the server
        SpUtil.put(app, "PURCHASES_TOKEN", "token-1");
        // Even at 100 hours with a token stored, Splash still opens the normal screen.
        assertEquals(NormalSubscribeActivity.class.getName(), splashOpensAtAge(100 * HOUR));

        // after More's "Unlock all" → close, the normal screen of a later start: no products, so a price
        // tap says so; Back opens Main
        ActivityController<MoreActivity> more = Robolectric.buildActivity(MoreActivity.class).setup();
        more.get().findViewById(R.id.tv_more_unlock_all).performClick();
        // The subscribe screen is built from the intent More launched, so it sees whatever extras
        // More put on it.
        ActivityController<NormalSubscribeActivity> unlock = Robolectric.buildActivity(NormalSubscribeActivity.class,
                shadowOf(more.get()).getNextStartedActivity()).setup();
        unlock.get().findViewById(R.id.iv_normal_subscribe_close).performClick();
        // The first screen's lifecycle ends before a fresh one is built without an intent, as a
        // later app start would create it.
        unlock.pause().stop().destroy();
        NormalSubscribeActivity normal = Robolectric.buildActivity(NormalSubscribeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // With billing unavailable, loading products fails and the screen says so without any tap.
        assertTrue(ShadowToast.showedToast("Failed to get subscription product"));
        // Cleared so the next check can only pass on a toast from the year tap.
        ShadowToast.reset();
        normal.findViewById(R.id.tv_normal_subscribe_year).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast("Failed to get subscription product"));
        // The year price tip is visible once the year option has been tapped, even though its
        // price is unknown.
        assertEquals(View.VISIBLE, normal.findViewById(R.id.ll_normal_subscribe_price_type_tip_year).getVisibility());
        // Back on this screen starts Main and finishes itself rather than just closing.
        pressBack(normal);
        assertStarted(normal, MainActivity.class);
        assertTrue(normal.isFinishing());

        // the discount screen: Back opens Main; left alone, its 2:00 countdown ends in Main
        ActivityController<DiscountSubscribeActivity> first = Robolectric.buildActivity(DiscountSubscribeActivity.class).setup();
        DiscountSubscribeActivity discount = first.get();
        ShadowLooper.idleMainLooper();
        // After setup and one idle, the 2:00 countdown has ticked once and reads 01:59.
        assertEquals("01:59", text(discount, R.id.tv_discount_subscribe_minus) + ":" + text(discount, R.id.tv_discount_subscribe_second));
        ShadowToast.reset();
        discount.findViewById(R.id.tv_discount_subscribe_subscribe_now).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast("Failed to get subscription product"));
        pressBack(discount);
        assertStarted(discount, MainActivity.class);
        first.pause().stop().destroy(); // as the system does after finish(): its countdown stops

        discount = Robolectric.buildActivity(DiscountSubscribeActivity.class).setup().get();
        // 110 s in, about ten seconds remain: minutes show "00" and nothing has started.
        ShadowLooper.idleMainLooper(110, TimeUnit.SECONDS);
        assertEquals("00", text(discount, R.id.tv_discount_subscribe_minus));
        assertNull(shadowOf(discount).getNextStartedActivity());
        // Fifteen more seconds passes the two-minute mark (125 s in total), so the countdown's end
        // starts Main and finishes.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertStarted(discount, MainActivity.class);
        assertTrue(discount.isFinishing());
    }

    @Test
    public void restoreWithoutPurchasesSaysItFailed() {
        // Restore runs from More and then from the subscribe screen; with no purchases, both show
        // a failure tip.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_main_more).performClick();
        MoreActivity more = Screens.follow(main, MoreActivity.class);
        assertEquals(View.VISIBLE, more.findViewById(R.id.ll_more_unlock_all).getVisibility());
        more.findViewById(R.id.ll_restore_purchases).performClick();
        // The dialog shown right after the tap is the loading dialog; the answer arrives
        // asynchronously.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The tip is the first dialog shown after the loading one, and the loading one must
        // already be hidden.
        Dialog tip = awaitRestoreTip(loading);
        assertFalse(loading.isShowing());
        assertEquals("Failed to restore purchase", ((TextView) tip.findViewById(R.id.tv_dialog_billing_restore_tip)).getText().toString());
        tip.findViewById(R.id.tv_dialog_billing_restore_tip_ok).performClick();
        assertFalse(tip.isShowing());
        // Unlock all stays offered, since no membership was found.
        assertEquals(View.VISIBLE, more.findViewById(R.id.ll_more_unlock_all).getVisibility());

        // the subscribe screen's Restore: same answer, and the screen stays open
        NormalSubscribeActivity normal = Robolectric.buildActivity(NormalSubscribeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        normal.findViewById(R.id.tv_normal_subscribe_restore).performClick();
        loading = ShadowDialog.getLatestDialog();
        tip = awaitRestoreTip(loading);
        assertEquals("Failed to restore purchase", ((TextView) tip.findViewById(R.id.tv_dialog_billing_restore_tip)).getText().toString());
        tip.findViewById(R.id.tv_dialog_billing_restore_tip_ok).performClick();
        assertFalse(tip.isShowing());
        // Dismissing the tip leaves the subscribe screen open, with no new screen started.
        assertFalse(normal.isFinishing());
        assertNull(shadowOf(normal).getNextStartedActivity());
    }

    @Test
    public void mainScreenListsBillsOfEachTabAndGatesCreation() {
        // Arguments: type, client, number, sent flag, total, paid, created, due, status. Here, the
        // amount paid equals the total.
        saveBill("INVOICE", "Bob's Bakery", "#001", 1, "120.00", "120.00", daysFromToday(-10), daysFromToday(-5), null);
        // No client and nothing paid, due three days ago: the row is expected to show "Unpaid" and
        // "Overdue 3 days".
        saveBill("INVOICE", null, "#002", 0, "50.00", "0.00", daysFromToday(-20), daysFromToday(-3), null);
        // made five days ago: its badge counts the days left from today
        saveBill("INVOICE", "", "#003", 0, null, null, daysFromToday(-5), daysFromToday(15), null);

        // The first start of Main shows the beginner guide dialog, which a tap on its tip
        // dismisses.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof BeginnerSGuideDialog && guide.isShowing());
        guide.findViewById(R.id.ll_dialog_first_in_tip).performClick();
        assertFalse(guide.isShowing());

        RecyclerView invoices = main.findViewById(R.id.rv_invoice_list);
        // The list's adapter is set only after the bills have loaded, so the test waits for it.
        await(() -> invoices.getAdapter() != null);
        assertEquals(3, invoices.getAdapter().getItemCount());
        // The payment date is set to "now" by saveBill, so only the prefix of the date text is
        // checked.
        assertRow(row(invoices, 0), "Bob's Bakery", "#001", "Sent", "$120.00", "Payment Date ", "Paid", null);
        // An empty or null client is shown as "No Client", and a null total as $0.00 with no paid
        // label.
        assertRow(row(invoices, 1), "No Client", "#002", "Not Send", "$50.00", "Due Date " + shown(daysFromToday(-3)), "Unpaid", "Overdue 3 days");
        assertRow(row(invoices, 2), "No Client", "#003", "Not Send", "$0.00", "Due Date " + shown(daysFromToday(15)), null, "Due in 15 days");
        // Overdue days are drawn red, and "Paid" green.
        assertEquals(app.getColor(R.color.color_red_F05F5F), ((TextView) row(invoices, 1).findViewById(R.id.tv_invoice_due_days)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.color_green_47B52D), ((TextView) row(invoices, 0).findViewById(R.id.tv_invoice_is_paid)).getCurrentTextColor());

        // the Estimate tab: empty, its create button opens the editor for an estimate
        main.findViewById(R.id.ll_main_estimates).performClick();
        ShadowLooper.idleMainLooper();
        // With no estimates stored, the empty-state view is shown.
        await(() -> main.findViewById(R.id.ll_estimate_empty_status).getVisibility() == View.VISIBLE);
        assertEquals("Estimate", text(main, R.id.tv_main_fragment_title));
        main.findViewById(R.id.tv_estimate_create_an_estimate).performClick();
        assertStarted(main, CreateInvoiceEstimateActivity.class);
        // The create button sets the create type and the page type of the bill being edited to
        // ESTIMATE.
        assertEquals("ESTIMATE", InApp.CREATE_TYPE);
        assertEquals("ESTIMATE", InvoiceUtil.getInvEst().getPageType());

        saveBill("ESTIMATE", "Carol", "#004", 0, "75.50", null, daysFromToday(-1), "", "Rejected");
        // Switching to Invoice and back reloads the estimate list so the row saved above appears.
        main.findViewById(R.id.ll_main_invoice).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.ll_main_estimates).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView estimates = main.findViewById(R.id.rv_estimate_list);
        // Waits until exactly one estimate row is laid out.
        await(() -> estimates.getAdapter() != null && estimates.getChildCount() == 1);
        View estimate = row(estimates, 0);
        assertRow(estimate, "Carol", "#004", "Not Send", "$75.50", "Date " + shown(daysFromToday(-1)), null, null);
        TextView status = estimate.findViewById(R.id.tv_estimates_status);
        assertEquals("Rejected", status.getText().toString());
        // A Rejected status is drawn in the same red as overdue invoices.
        assertEquals(app.getColor(R.color.color_red_F05F5F), status.getCurrentTextColor());

        // "+": Invoice opens the editor while under the free allowance of two bills
        main.findViewById(R.id.iv_main_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(add instanceof MainAddItemDialog);
        add.findViewById(R.id.ll_main_dialog_invoice).performClick();
        assertStarted(main, CreateInvoiceEstimateActivity.class);
        assertEquals("INVOICE", InApp.CREATE_TYPE);
        assertFalse(add.isShowing());

        // after two bills: the subscribe screen, whose close returns here instead of opening Main
        SpUtil.put(app, SpUtil.CREATE_BILL_COUNT, 2);
        main.findViewById(R.id.iv_main_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_main_dialog_estimate).performClick();
        NormalSubscribeActivity subscribe = Screens.follow(main, NormalSubscribeActivity.class);
        subscribe.findViewById(R.id.iv_normal_subscribe_close).performClick();
        assertTrue(subscribe.isFinishing());
        // Closing the subscribe screen here only finishes it; it does not start Main.
        assertNull(shadowOf(subscribe).getNextStartedActivity());
        // The empty-state create button is gated the same way.
        main.findViewById(R.id.tv_estimate_create_an_estimate).performClick();
        assertStarted(main, NormalSubscribeActivity.class);

        // Back twice exits: the first press only warns
        pressBack(main);
        assertTrue(ShadowToast.showedToast("Tap Again To Exit The App"));
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());

        // the next start shows no beginner guide
        int dialogs = ShadowDialog.getShownDialogs().size();
        // A second start of Main adds no shown dialog, so the beginner guide does not appear
        // again.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void ratingDialogFollowsTheStarsAndShowsAtMostOncePerTenMinutes() {
        // Opens More from Main, then comes back from the subscribe screen to get the rating
        // dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_main_more).performClick();
        // More is built from the intent Main launched.
        ActivityController<MoreActivity> more = Robolectric.buildActivity(MoreActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Dialog opinion = unlockAllAndComeBack(more);
        assertTrue(opinion.isShowing());
        TextView initial = opinion.findViewById(R.id.tv_opinion_initial);
        TextView tip1 = opinion.findViewById(R.id.tv_ratigned_tip1);
        TextView tip2 = opinion.findViewById(R.id.tv_ratigned_tip2);
        TextView rateUs = opinion.findViewById(R.id.tv_rating_us);
        ImageView icon = opinion.findViewById(R.id.iv_dialog_high_opinion_icon);
        ScaleRatingBar stars = opinion.findViewById(R.id.srb_rating);
        assertEquals(View.VISIBLE, initial.getVisibility());
        // Rate stays disabled until a star is picked.
        assertFalse(rateUs.isEnabled());

        // Two stars swap the initial text for the low-rating tips and icon, and enable Rate.
        tapStar(stars, 2);
        assertEquals(View.INVISIBLE, initial.getVisibility());
        assertEquals("NOT  GOOD", tip1.getText().toString());
        assertEquals("Please  give  us  some  feedback", tip2.getText().toString());
        assertEquals(R.mipmap.icon_3_star, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(rateUs.isEnabled());
        // Five stars switch to the high-rating tips and icon.
        tapStar(stars, 5);
        assertEquals("I  LIKE  IT", tip1.getText().toString());
        assertEquals("Thanks  for  your  feedback", tip2.getText().toString());
        assertEquals(R.mipmap.icon_6_star, shadowOf(icon.getDrawable()).getCreatedFromResId());
        tapStar(stars, 5); // tapping the current star clears the rating
        assertEquals(View.VISIBLE, initial.getVisibility());
        assertEquals(View.INVISIBLE, tip1.getVisibility());
        assertEquals(R.mipmap.icon_1_star, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertFalse(rateUs.isEnabled());

        // With four stars, Rate opens the app's store page in the Play Store app through
        // ACTION_VIEW and closes the dialog.
        tapStar(stars, 4);
        rateUs.performClick();
        Intent store = shadowOf(more.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=invoice.invoicemakerfree.invoicegenerator.invoices.estimatemaker",
                store.getDataString());
        assertFalse(opinion.isShowing());

        // nine minutes after the last one: not again; eleven minutes after: again
        long last = (long) SpUtil.get(app, SpUtil.LAST_SHOW_DATE, 0L);
        SpUtil.put(app, SpUtil.LAST_SHOW_DATE, last - 9 * 60_000L);
        assertSame(opinion, unlockAllAndComeBack(more));
        SpUtil.put(app, SpUtil.LAST_SHOW_DATE, last - 11 * 60_000L);
        assertNotSame(opinion, unlockAllAndComeBack(more));
    }

    /** More → "Unlock all" → the subscribe screen → close → back on More; returns the latest rating dialog. */
    private static Dialog unlockAllAndComeBack(ActivityController<MoreActivity> more) {
        // Unlock all starts the normal subscribe screen, which is followed from More.
        more.get().findViewById(R.id.tv_more_unlock_all).performClick();
        NormalSubscribeActivity subscribe = Screens.follow(more.get(), NormalSubscribeActivity.class);
        // More is paused and stopped as it would be under the subscribe screen. That makes restart
        // and resume below run its return callbacks, where the dialog is shown.
        more.pause().stop();
        subscribe.findViewById(R.id.iv_normal_subscribe_close).performClick();
        assertTrue(subscribe.isFinishing());
        more.restart().resume();
        ShadowLooper.idleMainLooper();
        // Searches newest first and returns the first dialog that holds a rating bar, or null if
        // none does.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(R.id.srb_rating) != null) return shown.get(i);
        }
        return null;
    }

    private static void tapStar(ScaleRatingBar bar, int star) {
        // Splits the bar's inner width into five slots; Math.max keeps the slot at least 1 px if
        // the bar was laid out with zero width.
        float slot = Math.max(1f, (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 5f);
        // Aims at the middle of the star's slot: with a width of 500 and no padding, the slot is
        // 100, so star 4 gives x = 350.
        float x = bar.getPaddingLeft() + slot * (star - 0.5f);
        long now = SystemClock.uptimeMillis();
        // A down event and then an up event 50 ms later at the same point make one tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** Starts the app again (not the first time) with the first open {@code age} ago; returns the screen Splash opens. */
    private String splashOpensAtAge(long age) {
        // is_first_in set to false makes this a later start, and the first-open time is placed age
        // milliseconds ago.
        SpUtil.put(app, "is_first_in", false);
        SpUtil.put(app, SpUtil.APP_FIRST_OPEN_TIME, System.currentTimeMillis() - age);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of looper time lets Splash decide and start its next screen before the
        // intent is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    private static Dialog awaitRestoreTip(Dialog loading) {
        // The loading dialog stays the latest until the restore answer shows its tip.
        await(() -> ShadowDialog.getLatestDialog() != loading);
        return ShadowDialog.getLatestDialog();
    }

    /** Lets the io threads finish their work and the main looper run what they posted. */
    private static void await(BooleanSupplier condition) {
        // At most 250 tries of 20 ms sleep each, about five seconds, before the final assertion
        // fails with "timed out".
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Each pass advances the main looper 16 ms so runnables posted from other threads run.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void pressBack(Activity activity) {
        // Sends both key-down and key-up, then idles so anything the Back handling posts has run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private static void assertStarted(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing start compares as null, so the failure names the expected class.
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling then idling lays out the row. findViewHolderForAdapterPosition returns null
        // for a row that is not bound, which would make this throw.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Checks a list row; a null paid or due-days text means that view is not shown. */
    private static void assertRow(View row, String client, String number, String sent, String total,
                                  String datePrefix, String paid, String dueDays) {
        assertEquals(client, text(row, R.id.tv_bills_client_name));
        assertEquals(number, text(row, R.id.tv_bills_invest_num));
        assertEquals(sent, text(row, R.id.tv_bills_is_send));
        assertEquals(total, text(row, R.id.tv_bills_total));
        // startsWith is used because the date after the prefix can vary; the actual text is the
        // failure message.
        assertTrue(text(row, R.id.tv_bills_due_date), text(row, R.id.tv_bills_due_date).startsWith(datePrefix));
        TextView paidView = row.findViewById(R.id.tv_invoice_is_paid);
        // The view must be visible exactly when a text is expected.
        assertEquals(paid != null, paidView.getVisibility() == View.VISIBLE);
        if (paid != null) assertEquals(paid, paidView.getText().toString());
        TextView dueView = row.findViewById(R.id.tv_invoice_due_days);
        assertEquals(dueDays != null, dueView.getVisibility() == View.VISIBLE);
        if (dueDays != null) assertEquals(dueDays, dueView.getText().toString());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup as the View overload, for views found from an Activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void saveBill(String type, String client, String number, int sent, String total, String paid,
                                 String created, String due, String status) {
        InvEst bill = new InvEst();
        // The bill number is appended so bills saved in one test get different identifiers even if
        // obtainBillUniqueIdentifier returns the same value twice.
        bill.setBillUniqueIdentifier(InvoiceUtil.obtainBillUniqueIdentifier() + number);
        bill.setPageType(type);
        bill.setBillToName(client);
        bill.setInvEstNo(number);
        bill.setIsSend(sent);
        bill.setTotal(total);
        bill.setPaid(paid);
        bill.setCreateDate(created);
        bill.setDueOn(due);
        bill.setStatusStatus(status);
        // The payment date is always the current time, which is why paid rows are checked by
        // prefix only.
        bill.setPaymentDate(System.currentTimeMillis());
        // LitePal's save() returns false when the row was not stored, failing the test here.
        assertTrue(bill.save());
    }

    private static String daysFromToday(int days) {
        // days * 24 is int arithmetic, then promoted to long by HOUR: days = -3 gives now minus
        // 259,200,000 ms.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(System.currentTimeMillis() + days * 24 * HOUR);
    }

    /** A stored dd/MM/yyyy date as the lists show it. */
    private static String shown(String date) {
        // Reorders dd/MM/yyyy into yyyy/MM/dd: substring(6) is the year, (3,5) the month and (0,2)
        // the day.
        return date.substring(6) + "/" + date.substring(3, 5) + "/" + date.substring(0, 2);
    }

    private static void writeJpeg(File file, int width, int height) throws Exception {
        // Creates the target folder first, since the camera's output folder may not exist yet.
        file.getParentFile().mkdirs();
        // A solid-color bitmap of the given size, compressed to JPEG at quality 90 into the file.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2D9BFF);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField reaches private fields of that class only, not of its superclasses.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target works because the field is static.
        field.set(null, value);
    }
}
