/*
 * Drives the bill screens under Robolectric against the LitePal store. Each test seeds bills
 * through seed, then either taps a row on the main list or builds an activity directly. It clicks
 * views, follows the started activity with Screens.follow, and checks view text, the static InApp
 * fields and the stored rows. setUp runs io-scheduler work inline so the main tabs' lists are
 * filled before tapRow looks for a view holder. rows ties child rows to a bill by reading every
 * stored row of a type and keeping those whose unique identifier matches.
 */
package invoice.alsfox.invoicefromphone.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.Screens;
import invoice.alsfox.invoicefromphone.db.BillPhoto;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.db.ItemInBill;
import invoice.alsfox.invoicefromphone.db.Payment;
import invoice.alsfox.invoicefromphone.ui.activities.Create.CreateInvoiceEstimateActivity;
import invoice.alsfox.invoicefromphone.ui.activities.billEdit.BillsEditActivity;
import invoice.alsfox.invoicefromphone.ui.activities.billEdit.BillsSearchActivity;
import invoice.alsfox.invoicefromphone.ui.activities.main.MainActivity;
import invoice.alsfox.invoicefromphone.ui.activities.send.BillSendActivity;
import invoice.alsfox.invoicefromphone.ui.activities.send.ChooseTemplateActivity;
import invoice.alsfox.invoicefromphone.ui.activities.send.LargePreviewActivity;
import invoice.alsfox.invoicefromphone.ui.activities.subscribe.NormalSubscribeActivity;
import invoice.alsfox.invoicefromphone.utils.BillingUtil;
import invoice.alsfox.invoicefromphone.utils.FileUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;
import invoice.alsfox.invoicefromphone.weight.PinchImageView;

/** The bill screen, its templates, search, copy and delete of bills. */
@RunWith(RobolectricTestRunner.class)
public class BillScreenTest {

    @Before
    public void setUp() {
        // Main's tabs load their lists on the io scheduler; run that inline.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        SpUtil.put(InApp.mContext, "first_in_tip", false);
    }

    @After
    public void tearDown() {
        // Undoes the trampoline override from setUp so later tests get the default io scheduler
        // again.
        RxJavaPlugins.reset();
        // statics outlive a test in the same sandbox
        BillingUtil.mMemberLiveData.setValue(null);
        InApp.TEMPLATE_TYPE = "TEMPLATE_1";
        InApp.CREATE_TYPE = "INVOICE";
        InApp.EDIT_TYPE = "INVOICE";
        InApp.viewBitmap = null;
        InApp.beforeJumpToNormalSubscribeActivity = "";
        InvoiceUtil.setInvEst(null);
        InvoiceUtil.clear();
    }

    /**
     * Gives the date offset whole days from now as dd/MM/yyyy, with 86400000 ms to a day; the long
     * literal makes the product a long. For example, day(-3) is three days ago, which the bill
     * screen shows as "Overdue 3 days".
     */
    private static String day(int offset) {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    /** Saves a bill as the editor does: lines, a photo and a payment under its id, then the bill. */
    private static InvEst seed(String pageType, String client, int dueInDays) throws Exception {
        // Any pageType other than "INVOICE" seeds an estimate.
        if (pageType.equals("INVOICE")) {
            InvoiceUtil.createNewInvoice();
        } else {
            InvoiceUtil.createNewEstimate();
        }
        // The bill just created is the one InvoiceUtil holds as current; its unique identifier is
        // what links the lines, photo and payment below to it.
        InvEst bill = InvoiceUtil.getInvEst();
        String id = bill.getBillUniqueIdentifier();
        bill.setBusinessName("Fox Plumbing");
        bill.setBillToName(client);
        bill.setCreateDate(day(0));
        bill.setDueOn(day(dueInDays));
        bill.setNotes("Thanks");
        // Uses the current bill number; setBillNo is called once per seeded bill before the save,
        // and the tests expect the first bill to show #001 and a copy made after it #002.
        bill.setInvEstNo(InvoiceUtil.getBillNo());
        // Two lines, Pipe 10.00 x 2 and Labour 50.00 x 1, add up to 20 + 50 = 70, the total set
        // further down.
        for (String[] line : new String[][]{{"Pipe", "10.00", "2"}, {"Labour", "50.00", "1"}}) {
            ItemInBill item = new ItemInBill(line[0], line[1], line[2], "None", "", "0", "");
            item.setBillUniqueIdentifier(id);
            item.save();
        }
        // Writes a real 40x30 JPEG so the photo row points at a file on disk, which the copy and
        // delete tests check for.
        File photo = InvoiceUtil.createFile(InApp.mContext);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        new BillPhoto(id, photo.getAbsolutePath(), "Broken pipe", "").save();
        // A 20.00 payment matches the paid amount set below; the copy test expects the copy to
        // carry neither.
        Payment payment = new Payment("20.00", "Cash", day(0), "", 0);
        payment.setBillUniqueIdentifier(id);
        payment.save();
        bill.setTotal("70.00");
        bill.setPaid("20.00");
        InvoiceUtil.setBillNo();
        bill.save();
        // Counts the bill as the editor would; the copy test relies on one seed plus one copy
        // reaching 2.
        SpUtil.put(InApp.mContext, SpUtil.CREATE_BILL_COUNT, (int) SpUtil.get(InApp.mContext, SpUtil.CREATE_BILL_COUNT, 0) + 1);
        // Drops the current bill so the next seed or screen starts without one.
        InvoiceUtil.clear();
        Thread.sleep(2); // ids and photo names come from the clock
        return bill;
    }

    /**
     * setup runs the activity through create, start and resume; idling the main looper then runs
     * posted work so the invoice list has its rows.
     */
    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Measuring and laying out at a fixed 320x480 after the scroll gives the list view holders for
     * the visible positions; a position that has none would make findViewHolderForAdapterPosition
     * return null and the click throw.
     */
    private static void tapRow(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 320, 480);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs whatever the click posted, such as starting the next activity.
        ShadowLooper.idleMainLooper();
    }

    private static BillSendActivity openFromMain(int position) {
        MainActivity main = startMain();
        tapRow(main, R.id.rv_invoice_list, position);
        return Screens.follow(main, BillSendActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reflection is used because the three row types are only alike in having a
     * getBillUniqueIdentifier method. Rows whose identifier is null never match, since equals is
     * called on billId.
     */
    private static <T> List<T> rows(Class<T> type, String billId) throws Exception {
        List<T> rows = new ArrayList<>();
        for (T row : LitePal.findAll(type)) {
            if (billId.equals(type.getMethod("getBillUniqueIdentifier").invoke(row))) {
                rows.add(row);
            }
        }
        return rows;
    }

    @Test
    public void listRowOpensBillScreenWithPreviewAndEnlarge() throws Exception {
        seed("INVOICE", "Acme Ltd", 10);
        BillSendActivity send = openFromMain(0);
        // The first seeded bill is numbered #001; the total 70.00 appears with a $ prefix, and
        // day(10) gives "Due in 10 days".
        assertEquals("#001", text(send, R.id.tv_bill_send_bill_number));
        assertEquals("$70.00", text(send, R.id.tv_bill_send_bill_total));
        assertEquals("Due in 10 days", text(send, R.id.tv_bill_send_bill_status));
        // The preview's width must equal that of InApp.viewBitmap, the bitmap the bill screen
        // leaves in that static.
        Bitmap preview = ((BitmapDrawable) ((ImageView) send.findViewById(R.id.iv_bill_send_bill)).getDrawable()).getBitmap();
        assertEquals(InApp.viewBitmap.getWidth(), preview.getWidth());

        send.findViewById(R.id.iv_bill_send_enlarge_bill_preview).performClick();
        LargePreviewActivity large = Screens.follow(send, LargePreviewActivity.class);
        PinchImageView pinch = large.findViewById(R.id.piv_large_preview);
        // The large preview must show that very bitmap object, not a copy of it.
        assertSame(InApp.viewBitmap, ((BitmapDrawable) pinch.getDrawable()).getBitmap());

        // an overdue invoice and an estimate (its status instead of a due text)
        InvEst overdue = seed("INVOICE", "Late Co", -3);
        // Making a bill current and building BillSendActivity directly opens it without going
        // through the main list.
        InvoiceUtil.setInvEst(overdue);
        BillSendActivity late = Robolectric.buildActivity(BillSendActivity.class).setup().get();
        assertEquals("Overdue 3 days", text(late, R.id.tv_bill_send_bill_status));
        // Set before the estimate's screen is built, so the screen takes it as an estimate;
        // tearDown sets it back to INVOICE.
        InApp.CREATE_TYPE = "ESTIMATE";
        InvoiceUtil.setInvEst(seed("ESTIMATE", "Est Co", 5));
        BillSendActivity estimate = Robolectric.buildActivity(BillSendActivity.class).setup().get();
        assertEquals("Pending", text(estimate, R.id.tv_bill_send_bill_status));
    }

    @Test
    public void templateSaveIsGatedAndKeepsTheCurrentTemplate() throws Exception {
        seed("INVOICE", "Acme Ltd", 10);
        BillSendActivity send = openFromMain(0);
        send.findViewById(R.id.iv_bill_send_change_bill_model).performClick();
        ChooseTemplateActivity choose = Screens.follow(send, ChooseTemplateActivity.class);
        // Template 2 is picked and saved before any payment, so the save must not keep it.
        choose.findViewById(R.id.tv_choose_template_2).performClick();
        choose.findViewById(R.id.tv_choose_template_save).performClick();
        // unpaid: the subscribe screen, nothing kept
        Screens.follow(choose, NormalSubscribeActivity.class);
        assertFalse(choose.isFinishing());
        assertEquals("TEMPLATE_1", InApp.TEMPLATE_TYPE);

        // paid (test-only state): Save keeps template 3 and its preview for the bill screen
        SpUtil.put(InApp.mContext, "PURCHASES_TOKEN", "token");
        BillingUtil.mMemberLiveData.setValue(true);
        choose.findViewById(R.id.tv_choose_template_3).performClick();
        choose.findViewById(R.id.tv_choose_template_save).performClick();
        assertTrue(choose.isFinishing());
        assertEquals("TEMPLATE_3", InApp.TEMPLATE_TYPE);
        // Kept so the reopened save can be compared with it.
        Bitmap template3 = InApp.viewBitmap;

        // reopened and saved without a tap: template 3 stays
        send.findViewById(R.id.iv_bill_send_change_bill_model).performClick();
        choose = Screens.follow(send, ChooseTemplateActivity.class);
        choose.findViewById(R.id.tv_choose_template_save).performClick();
        assertEquals("TEMPLATE_3", InApp.TEMPLATE_TYPE);
        // Saving again renders a new bitmap object of the same height, with template 3 kept.
        assertNotEquals(template3, InApp.viewBitmap);
        assertEquals(template3.getHeight(), InApp.viewBitmap.getHeight());
    }

    @Test
    public void searchFiltersTheTabByClientAndOpensTheEditor() throws Exception {
        InvEst acme = seed("INVOICE", "Acme Ltd", 10);
        seed("INVOICE", "Bolt Co", 10);
        seed("ESTIMATE", "Acme Estimates", 10);
        MainActivity main = startMain();
        main.findViewById(R.id.iv_main_search).performClick();
        BillsSearchActivity search = Screens.follow(main, BillsSearchActivity.class);
        RecyclerView list = search.findViewById(R.id.rv_bills_search_list);
        // Three bills are seeded but only the two invoices are listed; after the filter, the one
        // row left is the Acme invoice, so Acme Estimates never appears.
        assertEquals(2, list.getAdapter().getItemCount());
        ((EditText) search.findViewById(R.id.et_bills_search)).setText("aCMe");
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        tapRow(search, R.id.rv_bills_search_list, 0);
        assertTrue(search.isFinishing());
        // Tapping a search row makes that bill current and closes the search screen.
        assertEquals(acme.getBillUniqueIdentifier(), InvoiceUtil.getInvEst().getBillUniqueIdentifier());
        // The tap starts the editor, and CREATE_TYPE shows it opened as an invoice.
        CreateInvoiceEstimateActivity editor = Screens.follow(search, CreateInvoiceEstimateActivity.class);
        assertEquals("INVOICE", InApp.CREATE_TYPE);
    }

    @Test
    public void copyMakesANewBillWithLinesAndPhotosButNoPayments() throws Exception {
        InvEst original = seed("INVOICE", "Acme Ltd", 10);
        BillSendActivity send = openFromMain(0);
        send.findViewById(R.id.ll_bill_send_bill_copy).performClick();
        // The copy finishes off the main thread, so this polls up to 100 times at 50 ms, about 5
        // s, until a second bill is stored.
        for (int i = 0; i < 100 && LitePal.findAll(InvEst.class).size() < 2; i++) {
            Thread.sleep(50);
        }
        // Lets the main thread run what the copy posted back.
        ShadowLooper.idleMainLooper();
        List<InvEst> bills = LitePal.findAll(InvEst.class);
        assertEquals(2, bills.size());
        // The copy is taken to be the second bill stored.
        InvEst copy = bills.get(1);
        assertNotEquals(original.getBillUniqueIdentifier(), copy.getBillUniqueIdentifier());
        // The copy takes the next number, #002, and keeps the client and total while paid starts
        // again at 0.00.
        assertEquals("#002", copy.getInvEstNo());
        assertEquals("Acme Ltd", copy.getBillToName());
        assertEquals("70.00", copy.getTotal());
        assertEquals("0.00", copy.getPaid());
        assertEquals(2, rows(ItemInBill.class, copy.getBillUniqueIdentifier()).size());
        assertEquals(0, rows(Payment.class, copy.getBillUniqueIdentifier()).size());
        // The photo row is copied to a new file path that exists on disk, not pointed at the
        // original file.
        String oldPhoto = rows(BillPhoto.class, original.getBillUniqueIdentifier()).get(0).getPhotoPath();
        List<BillPhoto> photos = rows(BillPhoto.class, copy.getBillUniqueIdentifier());
        assertEquals(1, photos.size());
        assertNotEquals(oldPhoto, photos.get(0).getPhotoPath());
        assertTrue(new File(photos.get(0).getPhotoPath()).exists());
        // Seed and copy each add one to the count, giving 2.
        assertEquals(2, (int) SpUtil.get(InApp.mContext, SpUtil.CREATE_BILL_COUNT, 0));

        // the free allowance (2 bills) is used up: the next copy asks for the subscription
        send.findViewById(R.id.ll_bill_send_bill_copy).performClick();
        // The subscribe screen opens instead, and no third bill is stored.
        Screens.follow(send, NormalSubscribeActivity.class);
        assertEquals(2, LitePal.findAll(InvEst.class).size());
    }

    @Test
    public void deleteFromBillScreenAndFromMultiSelect() throws Exception {
        InvEst a = seed("INVOICE", "Acme Ltd", 10);
        InvEst b = seed("INVOICE", "Bolt Co", 10);
        InvEst c = seed("INVOICE", "Cork Inc", 10);
        InvEst d = seed("INVOICE", "Dune Ltd", 10);

        // With four bills, position 3 is the bill this delete removes; the later checks show it is
        // Dune's.
        BillSendActivity send = openFromMain(3);
        send.findViewById(R.id.ll_bill_send_bill_delete).performClick();
        assertTrue(send.isFinishing());
        // Deleting from the bill screen closes it and leaves three bills.
        assertEquals(3, LitePal.findAll(InvEst.class).size());

        // An empty PDF is made at the path FileUtil gives for bill a, so the delete can be checked
        // to remove it.
        File pdf = new File(FileUtil.obtainBillPDFPath(a.getBillUniqueIdentifier()));
        assertTrue(pdf.createNewFile());
        String photoA = rows(BillPhoto.class, a.getBillUniqueIdentifier()).get(0).getPhotoPath();
        MainActivity main = startMain();
        main.findViewById(R.id.iv_main_multiple_choice).performClick();
        BillsEditActivity edit = Screens.follow(main, BillsEditActivity.class);
        // Rows 0 and 2 of the three left select Acme and Cork, as the later checks that only Bolt
        // remains bear out.
        tapRow(edit, R.id.rv_bills_edit_list, 0);
        tapRow(edit, R.id.rv_bills_edit_list, 2);
        edit.findViewById(R.id.ll_bills_edit_delete).performClick();
        // The delete button opens a confirmation dialog, and only its delete button removes the
        // bills.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_dialog_delete_bills_delete).performClick();
        ShadowLooper.idleMainLooper();

        List<InvEst> left = LitePal.findAll(InvEst.class);
        assertEquals(1, left.size());
        assertEquals(b.getBillUniqueIdentifier(), left.get(0).getBillUniqueIdentifier());
        for (InvEst gone : new InvEst[]{a, c}) {
            assertEquals(0, rows(ItemInBill.class, gone.getBillUniqueIdentifier()).size());
            assertEquals(0, rows(Payment.class, gone.getBillUniqueIdentifier()).size());
            assertEquals(0, rows(BillPhoto.class, gone.getBillUniqueIdentifier()).size());
        }
        // Removal also takes a's photo file and its PDF off disk, together with the lines,
        // payments and photo rows of both deleted bills.
        assertFalse(new File(photoA).exists());
        assertFalse(pdf.exists());
        // The kept bill's two lines stay, and the multi-select list redraws to its one row.
        assertEquals(2, rows(ItemInBill.class, b.getBillUniqueIdentifier()).size());
        assertEquals(1, ((RecyclerView) edit.findViewById(R.id.rv_bills_edit_list)).getAdapter().getItemCount());
    }
}
