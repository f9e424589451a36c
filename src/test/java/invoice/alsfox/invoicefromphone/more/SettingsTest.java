/*
 * Drives the More area through its screens in Robolectric: each test builds activities, clicks
 * views by id, moves to each started screen with Screens.follow, and checks both what the screens
 * show and what was stored in LitePal or SpUtil. The longest test saves every default (business
 * details with a logo, payment instructions, notes, e-mail message) and then opens a new invoice
 * to see those defaults copied in. The other tests cover the currency prefix on a stored bill
 * total, the contact mail intent, and the links and subscribe flow of the Other screen. setUp
 * makes RxJava io work run inline. tearDown undoes the state that outlives a test: scheduler
 * hooks, the member LiveData and InvoiceUtil's cached defaults.
 */
package invoice.alsfox.invoicefromphone.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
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
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.Screens;
import invoice.alsfox.invoicefromphone.db.BusinessInfo;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.db.PaymentInstructions;
import invoice.alsfox.invoicefromphone.ui.activities.Create.BusinessDetailsActivity;
import invoice.alsfox.invoicefromphone.ui.activities.Create.CreateInvoiceEstimateActivity;
import invoice.alsfox.invoicefromphone.ui.activities.main.MainActivity;
import invoice.alsfox.invoicefromphone.ui.activities.more.DefaultCurrencyActivity;
import invoice.alsfox.invoicefromphone.ui.activities.more.DefaultEmailMessageActivity;
import invoice.alsfox.invoicefromphone.ui.activities.more.DefaultNotesActivity;
import invoice.alsfox.invoicefromphone.ui.activities.more.DefaultSettingActivity;
import invoice.alsfox.invoicefromphone.ui.activities.more.MoreActivity;
import invoice.alsfox.invoicefromphone.ui.activities.more.OtherActivity;
import invoice.alsfox.invoicefromphone.ui.activities.payments.PaymentInstructionsActivity;
import invoice.alsfox.invoicefromphone.ui.activities.subscribe.NormalSubscribeActivity;
import invoice.alsfox.invoicefromphone.utils.BillingUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** From More: default settings, currency, contact us and the Other screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Expected toast when an e-mail field is rejected; both the business details save and the
     * payment instructions save use it.
     */
    private static final String INVALID_EMAIL = "You have entered an invalid e-mail address. Please try again.";

    /**
     * The trampoline scheduler runs io work on the calling thread, so lists are filled before the
     * next assertion runs.
     */
    @Before
    public void setUp() {
        // the bill lists load on the io scheduler; run that work in place
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() throws Exception {
        // Restores the default scheduler handlers; without this the trampoline hook would stay in
        // place for later test classes in the same process.
        RxJavaPlugins.reset();
        // The member LiveData is static, and the last test sets it to true, so it goes back to
        // null before the next test starts.
        BillingUtil.mMemberLiveData.setValue(null);
        // the defaults stay cached in static fields for the process; drop them for the next tests
        for (String cache : new String[]{"businessInfo", "paymentInstructions"}) {
            // Reads the fields by reflection; getDeclaredField throws NoSuchFieldException, and so
            // fails teardown, if either name no longer exists on InvoiceUtil.
            Field field = InvoiceUtil.class.getDeclaredField(cache);
            field.setAccessible(true);
            // The receiver is null because the fields are static.
            field.set(null, null);
        }
    }

    /**
     * Taps the main screen's More icon and returns the MoreActivity that Screens.follow resolves
     * from the started intent.
     */
    private static MoreActivity openMore(MainActivity main) {
        main.findViewById(R.id.iv_main_more).performClick();
        return Screens.follow(main, MoreActivity.class);
    }

    /**
     * Replaces the field's whole text; the id must belong to an EditText, or the cast throws
     * ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Works for any TextView subclass, EditText included.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays a window out at screen size so its lists create their rows. */
    private static void layOut(View root) {
        // EXACTLY specs force the root to the full screen size, so a RecyclerView binds every row
        // that fits; findViewHolderForAdapterPosition returns null for rows that were never laid
        // out.
        DisplayMetrics screen = root.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        // Places the root at the size it just measured, starting at the top-left corner.
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    /** Taps a row of the photo sheet and returns the picker/camera intent it launched. */
    private static Intent photoSheet(Activity activity, int openId, int rowId) {
        // The first click opens the sheet as the latest dialog; the row click is then made on that
        // sheet.
        activity.findViewById(openId).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(rowId).performClick();
        // Idling runs the posted work, so the dismiss and the activity start have happened before
        // the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(sheet.isShowing());
        // Takes the started intent off the queue; the caller passes this same intent back to
        // receiveResult so the result is routed to it.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void defaultSettingsAreSavedAndCopiedIntoANewInvoice() throws Exception {
        // Grants camera and storage permissions up front, so the photo rows go straight to the
        // camera or picker instead of stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes MainActivity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MoreActivity more = openMore(main);
        more.findViewById(R.id.ll_more_default_setting).performClick();
        DefaultSettingActivity settings = Screens.follow(more, DefaultSettingActivity.class);

        // business details: a logo from the camera, then replaced by one from the gallery
        settings.findViewById(R.id.rl_default_setting_business_details).performClick();
        BusinessDetailsActivity details = Screens.follow(settings, BusinessDetailsActivity.class);
        Intent camera = photoSheet(details, R.id.rl_business_details_add_logo, R.id.ll_dialog_add_or_edit_photo_take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test plays the camera: it writes a 60×40 JPEG to the output Uri that the capture
        // intent carries.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = details.getContentResolver().openOutputStream(shot)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result has no data intent; the image is already at the EXTRA_OUTPUT Uri written
        // above.
        shadowOf(details).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, details.findViewById(R.id.rl_business_details_add_logo_show).getVisibility());
        // The shot is expected under the app's external files dir in Invoice/Photo, named after
        // the Uri's last path segment.
        File cameraFile = new File(details.getExternalFilesDir(null), "Invoice/Photo/" + shot.getLastPathSegment());
        assertTrue(cameraFile.isFile());

        // The edit icon reopens the same sheet; this time the library row is tapped, which should
        // start a pick intent.
        Intent gallery = photoSheet(details, R.id.iv_business_details_edit_logo, R.id.ll_dialog_add_or_edit_photo_library);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A 30×50 PNG filled with one colour is written to the cache dir and returned as the pick
        // result's data Uri.
        File picked = new File(details.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap logo = Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888);
            logo.eraseColor(0xFFE07020);
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(details).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowLooper.idleMainLooper();

        type(details, R.id.et_business_details_name, "Fox Repairs");
        type(details, R.id.et_business_details_owner_name, "Ann Fox");
        type(details, R.id.et_business_details_more_phone, "555 0100");
        // This address has no @, so the first save is rejected.
        type(details, R.id.et_business_details_more_email, "ann at fox.example");
        details.findViewById(R.id.tv_business_details_save).performClick();
        ShadowLooper.idleMainLooper();
        // The rejected save shows the toast and leaves the screen open.
        assertEquals(INVALID_EMAIL, ShadowToast.getTextOfLatestToast());
        assertFalse(details.isFinishing());
        type(details, R.id.et_business_details_more_email, "ann@fox.example");
        details.findViewById(R.id.tv_business_details_save).performClick();
        // With a valid address the save finishes the activity at once; no looper idle is needed.
        assertTrue(details.isFinishing());
        List<BusinessInfo> infos = LitePal.findAll(BusinessInfo.class);
        // One save gives exactly one BusinessInfo row.
        assertEquals(1, infos.size());
        assertEquals("Fox Repairs", infos.get(0).getName());
        assertEquals("ann@fox.example", infos.get(0).getEmail());
        // The stored logo path must point to a file that exists, here the picked PNG.
        assertTrue(new File(infos.get(0).getLogoPath()).isFile());
        assertFalse("the replaced camera logo is deleted", cameraFile.exists());

        // payment instructions
        settings.findViewById(R.id.rl_default_setting_payment_instructions).performClick();
        PaymentInstructionsActivity payment = Screens.follow(settings, PaymentInstructionsActivity.class);
        // An address that ends in a dot is rejected like the one above.
        type(payment, R.id.et_payment_instructions_email, "pay@fox.");
        type(payment, R.id.et_payment_instructions_bank_transfer, "IBAN DE00 1234");
        type(payment, R.id.et_payment_instructions_other, "Cash on pickup");
        payment.findViewById(R.id.tv_payment_instructions_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(INVALID_EMAIL, ShadowToast.getTextOfLatestToast());
        assertFalse(payment.isFinishing());
        type(payment, R.id.et_payment_instructions_email, "pay@fox.example");
        payment.findViewById(R.id.tv_payment_instructions_save).performClick();
        assertTrue(payment.isFinishing());
        List<PaymentInstructions> instructions = LitePal.findAll(PaymentInstructions.class);
        assertEquals(1, instructions.size());
        // The "other" field is stored as bankOthers.
        assertEquals("Cash on pickup", instructions.get(0).getBankOthers());

        // notes and e-mail message
        settings.findViewById(R.id.rl_default_setting_default_notes).performClick();
        DefaultNotesActivity notes = Screens.follow(settings, DefaultNotesActivity.class);
        type(notes, R.id.et_default_notes_invoice, "Thanks for your business");
        type(notes, R.id.et_default_notes_estimates, "Valid for 30 days");
        notes.findViewById(R.id.tv_default_notes_save).performClick();
        assertTrue(notes.isFinishing());
        settings.findViewById(R.id.rl_default_setting_default_email_message).performClick();
        DefaultEmailMessageActivity message = Screens.follow(settings, DefaultEmailMessageActivity.class);
        type(message, R.id.et_default_email_message, "Hello, your invoice is attached.");
        message.findViewById(R.id.tv_default_email_message_save).performClick();
        assertTrue(message.isFinishing());
        // Notes and the e-mail message go to SpUtil. Only the estimate note is read back here; the
        // invoice note is checked in the new invoice below.
        assertEquals("Valid for 30 days", SpUtil.get(main, SpUtil.Est_Notes, ""));
        assertEquals("Hello, your invoice is attached.", SpUtil.get(main, SpUtil.EMAIL_MESSAGE, ""));

        // a new invoice starts with the defaults
        main.findViewById(R.id.iv_main_add).performClick();
        // The add button opens a chooser dialog; its invoice row starts the editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_main_dialog_invoice).performClick();
        CreateInvoiceEstimateActivity editor = Screens.follow(main, CreateInvoiceEstimateActivity.class);
        // The editor's preview and notes must show the business name, bank transfer text and
        // invoice note saved above.
        assertEquals("Fox Repairs", text(editor, R.id.tv_create_invoice_estimate_preview_business_info));
        assertEquals("IBAN DE00 1234", text(editor, R.id.tv_create_invoice_estimate_preview_bank_transfer));
        assertEquals("Thanks for your business", text(editor, R.id.tv_create_invoice_estimate_notes));
    }

    @Test
    public void chosenCurrencyPrefixesTheBillAmounts() {
        // The bill is saved before MainActivity is built, so the first list load includes it; its
        // total is stored without a currency symbol.
        InvEst bill = new InvEst();
        bill.setPageType("INVOICE");
        bill.setBillUniqueIdentifier("1700000000000");
        bill.setInvEstNo("#001");
        bill.setTotal("12.50");
        bill.save();
        // The controller is kept so the main screen can be paused and resumed after the currency
        // changes.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.rv_invoice_list);
        assertEquals(1, list.getAdapter().getItemCount());

        MoreActivity more = openMore(main);
        // The currency screen is built by hand from the started intent, so its controller can
        // destroy it afterwards.
        more.findViewById(R.id.ll_restore_default_currency).performClick();
        Intent intent = shadowOf(more).getNextStartedActivity();
        assertEquals(DefaultCurrencyActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DefaultCurrencyActivity> currencyController = Robolectric.buildActivity(DefaultCurrencyActivity.class, intent).setup();
        DefaultCurrencyActivity currency = currencyController.get();
        // Before any choice the screen shows USD($).
        assertEquals("USD($)", text(currency, R.id.tv_default_currency));
        currency.findViewById(R.id.rl_default_currency).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Without this layout pass the dialog's list has no rows to click.
        layOut(dialog.getWindow().getDecorView());
        RecyclerView currencies = dialog.findViewById(R.id.rv_dialog_default_currency);
        currencies.findViewHolderForAdapterPosition(4).itemView.performClick(); // EUR
        assertFalse(dialog.isShowing());
        // Choosing a row closes the dialog and updates the label straight away; saving is still
        // needed to keep the choice.
        assertEquals("EUR(€)", text(currency, R.id.tv_default_currency));
        currency.findViewById(R.id.tv_default_currency_save).performClick();
        assertTrue(currency.isFinishing());
        // Destroys the finished screen, as the system would, before going back to main.
        currencyController.pause().stop().destroy();

        // back on the main list the stored bill shows the new symbol
        mainController.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
        layOut(main.getWindow().getDecorView());
        list = main.findViewById(R.id.rv_invoice_list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The row shows the chosen symbol joined to the stored total: "12.50" becomes "€12.50".
        assertEquals("€12.50", ((TextView) row.findViewById(R.id.tv_bills_total)).getText().toString());
    }

    @Test
    public void contactUsOpensTheFeedbackMailWithTheDeviceDetails() {
        // MoreActivity is built on its own here; no main screen is needed.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.ll_more_contact_us).performClick();
        Intent chooser = shadowOf(more).getNextStartedActivity();
        // The click starts a chooser, and the mail intent travels inside it as EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:support@feedback.example"), mail.getData());
        assertEquals("「Invoice」 Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must hold a device line (brand and model) and a line with the Android release
        // followed by the two fixed values checked here, each line ending in a newline.
        assertTrue(body, body.contains(Build.BRAND + " - " + Build.MODEL + "\n"));
        assertTrue(body, body.contains("Android " + Build.VERSION.RELEASE + " - 1.0.7 - 14\n"));
        assertFalse("no OAID line without an id", body.contains("ID:"));
    }

    @Test
    public void otherOpensTheLinksAndTheSubscribeScreen() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.ll_more_other).performClick();
        Intent intent = shadowOf(more).getNextStartedActivity();
        assertEquals(OtherActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<OtherActivity> controller = Robolectric.buildActivity(OtherActivity.class, intent).setup();
        OtherActivity other = controller.get();
        // Rows and expected links are paired by index; each click must start a VIEW intent for the
        // matching link.
        int[] rows = {R.id.rl_other_privacy_policy, R.id.rl_other_term_of_use, R.id.rl_other_cancel_subscription};
        String[] urls = {"https://invoice-maker.example/privacy-policy", "https://invoice-maker.example/terms",
                "https://play.google.com/store/account/subscriptions"};
        for (int i = 0; i < rows.length; i++) {
            other.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click.
            Intent link = shadowOf(other).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(Uri.parse(urls[i]), link.getData());
        }

        // unpaid: "Unlock all" opens the subscribe screen; closing it comes back with the rating prompt
        assertEquals(View.VISIBLE, other.findViewById(R.id.ll_other_unlock_all).getVisibility());
        other.findViewById(R.id.tv_other_unlock_all).performClick();
        NormalSubscribeActivity subscribe = Screens.follow(other, NormalSubscribeActivity.class);
        subscribe.findViewById(R.id.iv_normal_subscribe_close).performClick();
        assertTrue(subscribe.isFinishing());
        // Closing the subscribe screen only finishes it; no further activity is started.
        assertNull("closes back, not to Main", shadowOf(subscribe).getNextStartedActivity());
        // Cycling the Other screen acts out the return from subscribe; the rating dialog appears
        // once the looper has run.
        controller.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertNotNull(rating.findViewById(R.id.tv_rating_us));

        // a member no longer sees the row
        BillingUtil.mMemberLiveData.setValue(true);
        controller.pause().stop().restart().resume();
        assertEquals(View.GONE, other.findViewById(R.id.ll_other_unlock_all).getVisibility());
    }
}
