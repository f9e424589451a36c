/*
 * Robolectric tests that drive the bill editor screen by screen as a user would, then check the
 * LitePal database, shared preferences and the views for what was stored and shown. Each step taps
 * a view and builds the activity the app recorded as started with open(). When that screen
 * finishes, closed() asserts it, optionally hands its result back to the caller, and destroys it.
 * Saving runs off the main thread, so awaitFinish() polls until the editor closes. The screens
 * share static state in InvoiceUtil and InApp, including the bill under edit, which setUp resets
 * before each test. A few tests call CalculateUtil or start one screen directly to check totals
 * and input checks.
 */
package invoice.alsfox.invoicefromphone.create;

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
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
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
import org.robolectric.util.ReflectionHelpers;

import com.weigan.loopview.LoopView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.Screens;
import invoice.alsfox.invoicefromphone.db.BillPhoto;
import invoice.alsfox.invoicefromphone.db.Client;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.db.Item;
import invoice.alsfox.invoicefromphone.db.ItemInBill;
import invoice.alsfox.invoicefromphone.ui.activities.Create.BusinessDetailsActivity;
import invoice.alsfox.invoicefromphone.ui.activities.Create.CreateInvoiceEstimateActivity;
import invoice.alsfox.invoicefromphone.ui.activities.Create.InvoiceEstimateDetailsActivity;
import invoice.alsfox.invoicefromphone.ui.activities.clients.AddClientActivity;
import invoice.alsfox.invoicefromphone.ui.activities.clients.ClientDetailActivity;
import invoice.alsfox.invoicefromphone.ui.activities.clients.ClientsActivity;
import invoice.alsfox.invoicefromphone.ui.activities.discount.DiscountActivity;
import invoice.alsfox.invoicefromphone.ui.activities.items.AddItemActivity;
import invoice.alsfox.invoicefromphone.ui.activities.items.ItemsActivity;
import invoice.alsfox.invoicefromphone.ui.activities.main.MainActivity;
import invoice.alsfox.invoicefromphone.ui.activities.payments.PaymentInstructionsActivity;
import invoice.alsfox.invoicefromphone.ui.activities.photo.PhotoDescriptionActivity;
import invoice.alsfox.invoicefromphone.ui.activities.send.BillSendActivity;
import invoice.alsfox.invoicefromphone.ui.activities.signature.SignatureActivity;
import invoice.alsfox.invoicefromphone.ui.activities.status.StatusActivity;
import invoice.alsfox.invoicefromphone.ui.activities.tax.SetItemTaxActivity;
import invoice.alsfox.invoicefromphone.ui.activities.tax.TaxActivity;
import invoice.alsfox.invoicefromphone.utils.DateUtil;
import invoice.alsfox.invoicefromphone.utils.CalculateUtil;
import invoice.alsfox.invoicefromphone.utils.FileUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** The bill editor: create and save, edit, estimate status, estimate to invoice. */
@RunWith(RobolectricTestRunner.class)
public class BillEditorTest {

    /**
     * Runs before each test; every test begins in invoice mode with the edit, estimate-to-invoice
     * and refresh flags of InApp off and no bill, business details or payment instructions held in
     * InvoiceUtil.
     */
    @Before
    public void setUp() {
        // the screens load on Schedulers.io(); run that work at once so the main looper gets the results
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Robolectric keeps static fields between tests; a new process starts without them
        InvoiceUtil.clear();
        // Along with clear() above, these empty the cached bill list and currency value held in
        // InvoiceUtil, so no test sees data loaded by an earlier one.
        InvoiceUtil.clearBillList();
        InvoiceUtil.clearCurrencyValue();
        InApp.editBillClient = false;
        InApp.editBillPhoto = false;
        InApp.fromBillSendActivity = false;
        InApp.estToInv = false;
        InApp.clientBillIsAddOrEdit = false;
        InApp.refreshClients = false;
        InApp.beforeJumpToCreateInvEstActivity = "";
        // Both modes start as INVOICE; the make-invoice test asserts EDIT_TYPE after switching
        // from the estimates tab, and that assertion relies on the value it gets from the app, not
        // a leftover.
        InApp.CREATE_TYPE = "INVOICE";
        InApp.EDIT_TYPE = "INVOICE";
        // Written to shared preferences before any screen starts, so every test reads false
        // whatever an earlier test stored under this key.
        SpUtil.put(InApp.mContext, "first_in_tip", false);
        // Cleared by reflection, so business details and payment instructions start empty; the
        // full-invoice test then enters both through their own screens.
        ReflectionHelpers.setStaticField(InvoiceUtil.class, "businessInfo", null);
        ReflectionHelpers.setStaticField(InvoiceUtil.class, "paymentInstructions", null);
        // EventBus.getDefault() creates a new instance when this field is null, so subscribers
        // registered by activities of earlier tests, several of which are never destroyed, cannot
        // receive events posted in this one.
        ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
    }

    @After
    public void tearDown() {
        // Restores the real io scheduler so the trampoline handler set in setUp does not carry
        // over to other test classes.
        RxJavaPlugins.reset();
    }

    /**
     * Creates one invoice that touches every editor section, saves it and checks each stored
     * field, line, photo, client and counter, and what the send screen shows.
     */
    @Test
    public void createAndSaveAnInvoiceWithEverySection() throws Exception {
        // setup() takes MainActivity through create, start and resume; idling the looper runs the
        // work it posted, such as loading its lists.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The add button shows a dialog offering an invoice or an estimate; choosing invoice
        // starts the editor, which open() then builds.
        main.findViewById(R.id.iv_main_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_main_dialog_invoice).performClick();
        ActivityController<CreateInvoiceEstimateActivity> editorScreen = open(main, CreateInvoiceEstimateActivity.class);
        CreateInvoiceEstimateActivity editor = editorScreen.get();
        // The database is empty, so the first bill number is #001.
        assertEquals("#001", text(editor, R.id.tv_create_invoice_estimate_edit_number));

        // neither client nor line: Save only tells so
        click(editor, R.id.iv_create_invoice_estimate_edit_save);
        // Save with no client and no line shows the invalid-data dialog instead of saving;
        // dismissing it leaves the editor open.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertNotNull(tip.findViewById(R.id.tv_dialog_invalid_tip_ok));
        tip.findViewById(R.id.tv_dialog_invalid_tip_ok).performClick();
        assertFalse(editor.isFinishing());

        // number, terms, PO
        click(editor, R.id.ll_create_invoice_estimate_edit_date);
        // The date row starts the details screen, where number, PO number and terms are set.
        ActivityController<InvoiceEstimateDetailsActivity> details = open(editor, InvoiceEstimateDetailsActivity.class);
        type(details.get(), R.id.et_invoice_estimate_details_no, "42");
        type(details.get(), R.id.et_invoice_estimate_details_po_number, "PO-9");
        click(details.get(), R.id.rl_invoice_estimate_details_terms);
        chooseTerms("Next 30");
        click(details.get(), R.id.tv_invoice_estimate_details_save);
        // Null caller: no result is handed back, yet the due date asserted below already shows in
        // the editor once this screen has closed.
        closed(details, null);
        String today = DateUtil.getCurrentDate();
        // The expected due date is today plus 30 days, e.g. 01/03/2024 gives 31/03/2024; the label
        // uses a full-width colon, so the string must match it exactly.
        String due = plusDays(today, 30);
        assertEquals("Due：" + DateUtil.dateTrans(due), text(editor, R.id.tv_create_invoice_estimate_edit_due_time));

        // business
        click(editor, R.id.rl_create_invoice_estimate_edit_business_info);
        // Name and email are the only business fields filled; the stored business name is asserted
        // after saving.
        ActivityController<BusinessDetailsActivity> business = open(editor, BusinessDetailsActivity.class);
        type(business.get(), R.id.et_business_details_name, "Acme Ltd");
        type(business.get(), R.id.et_business_details_more_email, "office@acme.test");
        click(business.get(), R.id.tv_business_details_save);
        closed(business, null);

        // client: a new one added while picking, cleared, picked from the list, the bill's copy edited
        click(editor, R.id.rl_create_invoice_estimate_edit_bill_to);
        // The client is created from inside the picker, so its result goes first to the client
        // list and then, through the list's own result, to the editor.
        ActivityController<ClientsActivity> clients = open(editor, ClientsActivity.class);
        click(clients.get(), R.id.tv_clients_add_a_client);
        ActivityController<AddClientActivity> addClient = open(clients.get(), AddClientActivity.class);
        type(addClient.get(), R.id.et_add_client_name, "Bob Stone");
        type(addClient.get(), R.id.et_add_client_email, "bob@stone.test");
        click(addClient.get(), R.id.tv_add_client_save);
        closed(addClient, clients.get());
        closed(clients, editor);
        assertEquals("Bob Stone", text(editor, R.id.tv_create_invoice_estimate_edit_add_client_name));
        // The plus icon clears the picked client; the label falls back to the Add Client text.
        click(editor, R.id.iv_create_invoice_estimate_edit_add_client_plus);
        assertEquals("Add Client", text(editor, R.id.tv_create_invoice_estimate_edit_add_client_name));
        click(editor, R.id.rl_create_invoice_estimate_edit_bill_to);
        clients = open(editor, ClientsActivity.class);
        // The client is picked again from the adapter row at position 1 of the swipe list; picking
        // closes the list and returns to the editor.
        row(clients.get(), R.id.srv_clients_list, 1).performClick();
        closed(clients, editor);
        click(editor, R.id.rl_create_invoice_estimate_edit_bill_to);
        // With a client already on the bill, Bill To opens AddClientActivity on the bill's copy,
        // filled with the picked client's data.
        ActivityController<AddClientActivity> billClient = open(editor, AddClientActivity.class);
        assertEquals("Bob Stone", text(billClient.get(), R.id.et_add_client_name));
        type(billClient.get(), R.id.et_add_client_phone, "555 0199");
        click(billClient.get(), R.id.tv_add_client_save);
        // The phone set here goes to the bill only: at the end the bill has it and the client in
        // the list has none.
        closed(billClient, null);

        // lines: one added to the catalogue while picking (10 % off), one picked and then edited, one picked and deleted
        click(editor, R.id.rl_create_invoice_estimate_edit_add_items);
        // The new catalogue item is Design, 2 x 50 with 10 % off, which the line total reduces to
        // 90.
        ActivityController<ItemsActivity> items = open(editor, ItemsActivity.class);
        click(items.get(), R.id.tv_items_add_item);
        ActivityController<AddItemActivity> addItem = open(items.get(), AddItemActivity.class);
        type(addItem.get(), R.id.et_add_item_description, "Design");
        type(addItem.get(), R.id.et_add_item_price, "50");
        type(addItem.get(), R.id.et_add_item_quantity, "2");
        click(addItem.get(), R.id.tv_add_item_discount_type);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_discount_type_2_percentage).performClick();
        type(addItem.get(), R.id.et_add_item_discount_amount, "10");
        click(addItem.get(), R.id.tv_add_item_save);
        closed(addItem, items.get());
        closed(items, editor);
        // Each pass picks catalogue row 0 and saves it unchanged as another line, so after the
        // loop the editor lists three Design lines.
        for (int pick = 0; pick < 2; pick++) {
            click(editor, R.id.rl_create_invoice_estimate_edit_add_items);
            items = open(editor, ItemsActivity.class);
            row(items.get(), R.id.srv_items_list, 0).performClick();
            addItem = open(items.get(), AddItemActivity.class);
            click(addItem.get(), R.id.tv_add_item_save);
            // Picking a catalogue item closes the picker's edit screen without a result for it;
            // the editor's list is checked afterwards.
            closed(addItem, null);
            closed(items, editor);
        }
        row(editor, R.id.rv_create_invoice_estimate_add_items, 2).findViewById(R.id.iv_bill_item_delete).performClick();
        ShadowLooper.idleMainLooper();
        row(editor, R.id.rv_create_invoice_estimate_add_items, 1).performClick();
        ActivityController<AddItemActivity> editItem = open(editor, AddItemActivity.class);
        type(editItem.get(), R.id.et_add_item_description, "Hosting");
        type(editItem.get(), R.id.et_add_item_price, "15");
        click(editItem.get(), R.id.tv_add_item_discount_type);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_discount_type_2_fixed).performClick();
        type(editItem.get(), R.id.et_add_item_discount_amount, "5");
        type(editItem.get(), R.id.et_add_item_tax_rate, "10");
        click(editItem.get(), R.id.tv_add_item_save);
        closed(editItem, null);
        // The subtotal adds line totals after their own discounts: Design 2 x 50 less 10 % is 90,
        // Hosting 15 less 5 is 10, 90 + 10 = 100.00.
        assertEquals("$100.00", text(editor, R.id.tv_create_invoice_estimate_subtotal_price));

        // 10 % off the bill
        click(editor, R.id.rl_create_invoice_estimate_edit_discount);
        // A 10 % discount on the whole bill; the preview below shows it as Discount 10.00%.
        ActivityController<DiscountActivity> discount = open(editor, DiscountActivity.class);
        click(discount.get(), R.id.rl_discount_type);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_discount_type_2_percentage).performClick();
        type(discount.get(), R.id.et_discount_discount_amount, "10");
        click(discount.get(), R.id.tv_discount_save);
        closed(discount, null);

        // tax per item: 8 % on Design, Hosting keeps the 10 % set on the line
        click(editor, R.id.rl_create_invoice_estimate_edit_tax);
        // Choosing Per Item shows the per-item rate list; the idle lets it fill before row 0 is
        // tapped.
        ActivityController<TaxActivity> tax = open(editor, TaxActivity.class);
        click(tax.get(), R.id.rl_tax_type);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tax_type_per_item).performClick();
        ShadowLooper.idleMainLooper();
        type(tax.get(), R.id.et_tax_label_value, "VAT");
        // Row 0 is Design; its rate becomes 8 here, while Hosting keeps the 10 entered on its
        // line.
        row(tax.get(), R.id.rv_tax_rate_per_item, 0).performClick();
        ActivityController<SetItemTaxActivity> itemTax = open(tax.get(), SetItemTaxActivity.class);
        type(itemTax.get(), R.id.et_set_item_tax_rate, "8");
        click(itemTax.get(), R.id.tv_set_item_tax_save);
        closed(itemTax, null);
        click(tax.get(), R.id.tv_tax_save);
        closed(tax, null);

        // payment instructions
        click(editor, R.id.rl_create_invoice_estimate_edit_payments_instruction);
        // The PayPal email and bank transfer text typed here are asserted on the stored bill.
        ActivityController<PaymentInstructionsActivity> instructions = open(editor, PaymentInstructionsActivity.class);
        type(instructions.get(), R.id.et_payment_instructions_email, "pay@acme.test");
        type(instructions.get(), R.id.et_payment_instructions_bank_transfer, "IBAN GB00 1234");
        click(instructions.get(), R.id.tv_payment_instructions_save);
        closed(instructions, null);

        // signature
        click(editor, R.id.rl_create_invoice_estimate_edit_signature);
        ActivityController<SignatureActivity> signature = open(editor, SignatureActivity.class);
        // Down, two moves and up draw one stroke on the pad, so the signature has content when
        // saved.
        View pad = signature.get().findViewById(R.id.lpv_signature);
        touch(pad, MotionEvent.ACTION_DOWN, 30, 40);
        touch(pad, MotionEvent.ACTION_MOVE, 90, 70);
        touch(pad, MotionEvent.ACTION_MOVE, 160, 30);
        touch(pad, MotionEvent.ACTION_UP, 200, 60);
        click(signature.get(), R.id.tv_signature_save);
        // Advances the main looper clock by one second so work the save posts with a delay runs
        // before the screen is checked as closed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        closed(signature, null);

        // photos: one from the camera, one from the gallery; the first is described again, the second deleted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(editor, R.id.rl_create_invoice_estimate_edit_add_photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_add_or_edit_photo_take_photo).performClick();
        ShadowLooper.idleMainLooper();
        // The camera choice starts an image-capture intent for a result; its EXTRA_OUTPUT Uri
        // names the file the app will read.
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The Uri path begins with the external_files segment; removing it gives the path under
        // getExternalFilesDir, where a real camera app would have written the picture.
        writeJpeg(new File(editor.getExternalFilesDir(null), output.getPath().replace("/external_files/", "")));
        // RESULT_OK with no data, as from a camera that wrote to EXTRA_OUTPUT; the editor then
        // opens the description screen for the new photo.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        ActivityController<PhotoDescriptionActivity> photo = open(editor, PhotoDescriptionActivity.class);
        type(photo.get(), R.id.et_add_photo_description, "Site");
        click(photo.get(), R.id.tv_add_photo_save);
        closed(photo, null);
        // A real JPEG is written first, because the gallery result below points at this file.
        File picked = new File(editor.getCacheDir(), "picked.jpg");
        writeJpeg(picked);
        click(editor, R.id.rl_create_invoice_estimate_edit_add_photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_add_or_edit_photo_library).performClick();
        ShadowLooper.idleMainLooper();
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery result carries the picked file's Uri as its data.
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowLooper.idleMainLooper();
        photo = open(editor, PhotoDescriptionActivity.class);
        type(photo.get(), R.id.et_add_photo_description, "Receipt");
        click(photo.get(), R.id.tv_add_photo_save);
        closed(photo, null);
        // Photo 0, from the camera, is described again; photo 1, from the gallery, is deleted
        // through the edit dialog, so one photo is saved.
        row(editor, R.id.rv_create_invoice_estimate_edit_add_photo, 0).performClick();
        photo = open(editor, PhotoDescriptionActivity.class);
        type(photo.get(), R.id.et_add_photo_description, "Site, after");
        click(photo.get(), R.id.tv_add_photo_save);
        closed(photo, null);
        row(editor, R.id.rv_create_invoice_estimate_edit_add_photo, 1).performClick();
        photo = open(editor, PhotoDescriptionActivity.class);
        click(photo.get(), R.id.iv_add_photo_edit);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_add_or_edit_photo_delete).performClick();
        click(photo.get(), R.id.tv_add_photo_save);
        closed(photo, null);

        type(editor, R.id.et_create_invoice_estimate_edit_notes, "Thanks for your business");

        // the preview pane follows the totals: 100.00 - 10 % + tax 81 x 8 % + 9 x 10 %
        click(editor, R.id.tv_create_invoice_estimate_preview);
        assertEquals("Discount 10.00%", text(editor, R.id.tv_create_invoice_estimate_preview_discount));
        // Tax is per item after each line's share of the bill discount: Design 90 - 9 = 81, x 8 %
        // = 6.48; Hosting 10 - 1 = 9, x 10 % = 0.90; 6.48 + 0.90 = 7.38.
        assertEquals("$7.38", text(editor, R.id.tv_create_invoice_estimate_preview_tax_price));
        // Total 100.00 - 10.00 + 7.38 = 97.38.
        assertEquals("$97.38", text(editor, R.id.tv_create_invoice_estimate_preview_total_price));

        click(editor, R.id.iv_create_invoice_estimate_edit_save);
        // The save runs off the main thread and the editor closes when it ends; the send screen
        // for the new bill is checked afterwards.
        awaitFinish(editor);
        closed(editorScreen, null);
        BillSendActivity send = Screens.follow(main, BillSendActivity.class);

        // Only one bill row exists, so the editor inserted exactly one.
        List<InvEst> bills = LitePal.findAll(InvEst.class);
        assertEquals(1, bills.size());
        InvEst bill = bills.get(0);
        assertEquals("INVOICE", bill.getPageType());
        // The number typed as 42 is stored with the # prefix.
        assertEquals("#42", bill.getInvEstNo());
        assertEquals("PO-9", bill.getPoNumber());
        assertEquals(today, bill.getCreateDate());
        assertEquals("Next 30", bill.getTerms());
        assertEquals(due, bill.getDueOn());
        assertEquals("Acme Ltd", bill.getBusinessName());
        assertEquals("Bob Stone", bill.getBillToName());
        assertEquals("555 0199", bill.getBillToPhone());
        assertEquals("Percentage(%)", bill.getDiscountType());
        assertEquals("10", bill.getDiscountAmount());
        assertEquals("Per Item", bill.getTaxType());
        assertEquals("VAT", bill.getTaxLabel());
        assertEquals("97.38", bill.getTotal());
        assertEquals("0.00", bill.getPaid());
        assertEquals("pay@acme.test", bill.getPaypalEmail());
        assertEquals("IBAN GB00 1234", bill.getBankTransfer());
        assertNotNull(bill.getSignatureBytes());
        assertEquals(today, bill.getSignedDate());
        assertEquals("Thanks for your business", bill.getNotes());
        List<ItemInBill> lines = LitePal.findAll(ItemInBill.class);
        assertEquals(2, lines.size());
        assertEquals("Design", lines.get(0).getDescription());
        assertEquals("2", lines.get(0).getQuantity());
        // The rate set on the per-item screen is stored as 8.0, while the rate typed on the
        // Hosting line stays 10 as entered.
        assertEquals("8.0", lines.get(0).getTaxRate());
        assertEquals("Hosting", lines.get(1).getDescription());
        assertEquals("10", lines.get(1).getTaxRate());
        // Each line carries the bill's identifier and has its tax counted, as Per Item requires.
        for (ItemInBill line : lines) {
            assertEquals(bill.getBillUniqueIdentifier(), line.getBillUniqueIdentifier());
            assertEquals(1, line.getIsCalculateRate());
        }
        List<BillPhoto> photos = LitePal.findAll(BillPhoto.class);
        // Only the camera photo is left, with its second description, and its file is still on
        // disk.
        assertEquals(1, photos.size());
        assertEquals("Site, after", photos.get(0).getDescription());
        assertEquals(bill.getBillUniqueIdentifier(), photos.get(0).getBillUniqueIdentifier());
        assertTrue(new File(photos.get(0).getPhotoPath()).exists());
        // the client in the list keeps its own data; the catalogue has the one item added
        List<Client> clientList = LitePal.findAll(Client.class);
        assertEquals(1, clientList.size());
        assertEquals(clientList.get(0).getUnicode(), bill.getBillToUnicode());
        assertTrue(clientList.get(0).getPhone() == null || clientList.get(0).getPhone().isEmpty());
        // Picking Design twice did not add it to the catalogue again.
        assertEquals(1, LitePal.findAll(Item.class).size());
        // The count of created bills in shared preferences moved from none to 1.
        assertEquals(1, (int) SpUtil.get(InApp.mContext, SpUtil.CREATE_BILL_COUNT, 0));
        assertEquals("#42", text(send, R.id.tv_bill_send_bill_number));
        assertEquals("$97.38", text(send, R.id.tv_bill_send_bill_total));
        // The send screen leaves a rendered bitmap of the bill in InApp.
        assertNotNull(InApp.viewBitmap);
    }

    /**
     * Edits a seeded invoice twice, discarding once and saving once, and checks that the saved
     * bill row is updated in place and its PDF file removed.
     */
    @Test
    public void editingASavedInvoiceUpdatesItsRowAndDropsItsPdfs() throws Exception {
        InvEst seeded = seedBill("INVOICE");
        // An empty file at the bill's PDF path stands for a PDF made earlier; the test checks it
        // is gone after the edit is saved.
        File pdf = new File(FileUtil.obtainBillPDFPath(seeded.getBillUniqueIdentifier()));
        pdf.getParentFile().mkdirs();
        assertTrue(pdf.createNewFile());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Row 0 of the invoice list is the seeded bill; tapping it starts the send screen.
        row(main, R.id.rv_invoice_list, 0).performClick();
        ActivityController<BillSendActivity> sendScreen = open(main, BillSendActivity.class);
        BillSendActivity send = sendScreen.get();

        // a discount entered, then Back: discard puts the bill back as it was
        click(send, R.id.tv_bill_send_edit);
        ActivityController<CreateInvoiceEstimateActivity> editorScreen = open(send, CreateInvoiceEstimateActivity.class);
        CreateInvoiceEstimateActivity editor = editorScreen.get();
        click(editor, R.id.rl_create_invoice_estimate_edit_discount);
        ActivityController<DiscountActivity> discount = open(editor, DiscountActivity.class);
        click(discount.get(), R.id.rl_discount_type);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_discount_type_2_fixed).performClick();
        type(discount.get(), R.id.et_discount_discount_amount, "20");
        click(discount.get(), R.id.tv_discount_save);
        closed(discount, null);
        // A fixed discount of 20 on the 100.00 line leaves 80.00.
        assertEquals("$80.00", text(editor, R.id.tv_create_invoice_estimate_preview_total_price));
        click(editor, R.id.iv_create_invoice_estimate_back);
        // Back asks whether to keep changes; discarding closes the editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_bill_data_change_tip_discard_changes).performClick();
        closed(editorScreen, null);
        // The held bill is back as it was seeded: no discount type and a total of 100.00.
        assertNull(InvoiceUtil.getInvEst().getDiscountType());
        assertEquals("100.00", InvoiceUtil.getInvEst().getTotal());

        // Edit again: the only line deleted; Save rewrites the same row with the new total
        click(send, R.id.tv_bill_send_edit);
        editorScreen = open(send, CreateInvoiceEstimateActivity.class);
        editor = editorScreen.get();
        // Deleting the only line makes the total 0.00 before saving.
        row(editor, R.id.rv_create_invoice_estimate_add_items, 0).findViewById(R.id.iv_bill_item_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("$0.00", text(editor, R.id.tv_create_invoice_estimate_preview_total_price));
        click(editor, R.id.iv_create_invoice_estimate_edit_save);
        awaitFinish(editor);
        closed(editorScreen, null);
        // Restarting the send screen's lifecycle lets it reload after the save; its total is
        // checked below.
        sendScreen.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();

        List<InvEst> bills = LitePal.findAll(InvEst.class);
        assertEquals(1, bills.size());
        assertEquals(seeded.getInvEstNo(), bills.get(0).getInvEstNo());
        // The same row now holds 0.00, and no line rows remain.
        assertEquals("0.00", bills.get(0).getTotal());
        assertEquals("0.00", bills.get(0).getPaid());
        assertEquals(0, LitePal.findAll(ItemInBill.class).size());
        assertFalse(pdf.exists());
        assertEquals("$0.00", text(send, R.id.tv_bill_send_bill_total));
    }

    /**
     * Sets an estimate's status once from its bill screen and once from the editor, checking the
     * stored status each time.
     */
    @Test
    public void anEstimatesStatusIsStoredFromTheBillScreenAndFromTheEditor() throws Exception {
        seedBill("ESTIMATE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The estimates tab lists the seeded estimate as row 0 of its own list.
        click(main, R.id.ll_main_estimates);
        row(main, R.id.rv_estimate_list, 0).performClick();
        ActivityController<BillSendActivity> sendScreen = open(main, BillSendActivity.class);
        BillSendActivity send = sendScreen.get();
        // A seeded estimate with no status set shows Pending.
        assertEquals("Pending", text(send, R.id.tv_bill_send_bill_status));

        click(send, R.id.tv_bill_send_bill_status);
        ActivityController<StatusActivity> status = open(send, StatusActivity.class);
        click(status.get(), R.id.rl_status_status);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_status_accepted).performClick();
        click(status.get(), R.id.tv_status_save);
        closed(status, null);
        assertEquals("Accepted", text(send, R.id.tv_bill_send_bill_status));
        // The status is stored as soon as the status screen saves, before any edit of the bill.
        assertEquals("Accepted", LitePal.findAll(InvEst.class).get(0).getStatusStatus());

        click(send, R.id.tv_bill_send_edit);
        ActivityController<CreateInvoiceEstimateActivity> editorScreen = open(send, CreateInvoiceEstimateActivity.class);
        CreateInvoiceEstimateActivity editor = editorScreen.get();
        // The editor shows the status stored from the bill screen.
        assertEquals("Accepted", text(editor, R.id.tv_create_estimate_edit_status_text));
        click(editor, R.id.rl_create_estimate_edit_status);
        status = open(editor, StatusActivity.class);
        click(status.get(), R.id.rl_status_status);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_closed).performClick();
        click(status.get(), R.id.tv_status_save);
        closed(status, null);
        assertEquals("Closed", text(editor, R.id.tv_create_estimate_edit_status_text));
        click(editor, R.id.iv_create_invoice_estimate_edit_save);
        awaitFinish(editor);
        List<InvEst> bills = LitePal.findAll(InvEst.class);
        assertEquals(1, bills.size());
        // Saving the editor stores the status chosen there, still in one row.
        assertEquals("Closed", bills.get(0).getStatusStatus());
    }

    /**
     * Turns a seeded estimate into an invoice and checks the estimate is kept while the invoice
     * gets its own number, date, line and photo copy.
     */
    @Test
    public void makeInvoiceCopiesTheEstimateIntoANewInvoice() throws Exception {
        InvEst estimate = seedBill("ESTIMATE");
        String estimatePhoto = LitePal.findAll(BillPhoto.class).get(0).getPhotoPath();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.ll_main_estimates);
        assertEquals("Estimate", text(main, R.id.tv_main_fragment_title));
        row(main, R.id.rv_estimate_list, 0).performClick();
        ActivityController<BillSendActivity> sendScreen = open(main, BillSendActivity.class);
        click(sendScreen.get(), R.id.ll_bill_send_make_invoice_button);
        ActivityController<CreateInvoiceEstimateActivity> editorScreen = open(sendScreen.get(), CreateInvoiceEstimateActivity.class);
        // The send screen closes itself when it starts the editor for the new invoice.
        closed(sendScreen, null);
        CreateInvoiceEstimateActivity editor = editorScreen.get();
        assertEquals("INVOICE", text(editor, R.id.tv_create_invoice_estimate_page_type));
        // seedBill advanced the bill number, so the new invoice gets #002.
        assertEquals("#002", text(editor, R.id.tv_create_invoice_estimate_edit_number));
        click(editor, R.id.iv_create_invoice_estimate_edit_save);
        awaitFinish(editor);
        closed(editorScreen, null);

        List<InvEst> bills = LitePal.findAll(InvEst.class);
        assertEquals(2, bills.size());
        InvEst kept = bills.get(0);
        InvEst invoice = bills.get(1);
        assertEquals("ESTIMATE", kept.getPageType());
        assertEquals("#001", kept.getInvEstNo());
        // The estimate keeps its own number, date and identifier.
        assertEquals("01/03/2024", kept.getCreateDate());
        assertEquals(estimate.getBillUniqueIdentifier(), kept.getBillUniqueIdentifier());
        assertEquals("INVOICE", invoice.getPageType());
        assertEquals("#002", invoice.getInvEstNo());
        // The invoice is dated today rather than with the estimate's date.
        assertEquals(DateUtil.getCurrentDate(), invoice.getCreateDate());
        assertEquals("Carol Diaz", invoice.getBillToName());
        assertEquals("100.00", invoice.getTotal());
        assertFalse(estimate.getBillUniqueIdentifier().equals(invoice.getBillUniqueIdentifier()));
        List<ItemInBill> lines = LitePal.findAll(ItemInBill.class);
        assertEquals(2, lines.size());
        // The estimate's line was copied: the second line row carries the invoice's identifier.
        assertEquals(invoice.getBillUniqueIdentifier(), lines.get(1).getBillUniqueIdentifier());
        assertEquals("Survey", lines.get(1).getDescription());
        List<BillPhoto> photos = LitePal.findAll(BillPhoto.class);
        assertEquals(2, photos.size());
        assertEquals(estimatePhoto, photos.get(0).getPhotoPath());
        assertEquals(invoice.getBillUniqueIdentifier(), photos.get(1).getBillUniqueIdentifier());
        // The photo file was copied to a new path; both files exist and the estimate still points
        // at its own.
        assertFalse(estimatePhoto.equals(photos.get(1).getPhotoPath()));
        assertTrue(new File(estimatePhoto).exists() && new File(photos.get(1).getPhotoPath()).exists());
        // The seeded count of 1 rose to 2.
        assertEquals(2, (int) SpUtil.get(InApp.mContext, SpUtil.CREATE_BILL_COUNT, 0));
        // Main switches to the Invoice tab
        ShadowLooper.idleMainLooper();
        assertEquals("Invoice", text(main, R.id.tv_main_fragment_title));
        assertEquals("INVOICE", InApp.EDIT_TYPE);
    }

    /**
     * Starts a bill from a client's detail screen and checks the bill is linked to that client and
     * listed on that screen.
     */
    @Test
    public void aBillCreatedFromAClientShowsInThatClientsActivity() throws Exception {
        Client client = new Client("Eve Moss", "EVE MOSS", "eve@moss.test", "555 0123", "", "", "", "");
        client.setUnicode(InvoiceUtil.obtainClientUniqueIdentifier());
        client.save();
        // The detail screen is built without an intent, so the client it shows comes from this
        // shared field.
        InvoiceUtil.setClient(client);
        ActivityController<ClientDetailActivity> detailScreen = Robolectric.buildActivity(ClientDetailActivity.class).setup();
        ClientDetailActivity detail = detailScreen.get();
        click(detail, R.id.iv_client_detail_create);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_main_dialog_invoice).performClick();
        ActivityController<CreateInvoiceEstimateActivity> editorScreen = open(detail, CreateInvoiceEstimateActivity.class);
        CreateInvoiceEstimateActivity editor = editorScreen.get();
        // The editor opens with the client already filled in, so Save succeeds with no line.
        assertEquals("Eve Moss", text(editor, R.id.tv_create_invoice_estimate_edit_add_client_name));
        click(editor, R.id.iv_create_invoice_estimate_edit_save);
        awaitFinish(editor);
        closed(editorScreen, null);
        assertEquals(client.getUnicode(), LitePal.findAll(InvEst.class).get(0).getBillToUnicode());

        // Restarting the detail screen's lifecycle lets it reload its bills; the list is then
        // checked.
        detailScreen.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
        RecyclerView.Adapter<?> bills = ((RecyclerView) detail.findViewById(R.id.rv_client_activity_bill)).getAdapter();
        // A list with no adapter counts as empty, so the assertion fails rather than throwing.
        assertEquals(1, bills == null ? 0 : bills.getItemCount());
    }

    /**
     * Calls CalculateUtil directly for each discount and tax type on two lines and checks the
     * figures with worked numbers.
     */
    @Test
    public void totalsFollowEachDiscountAndTaxType() {
        // Design: 2 x 50 less 10 % = 90, taxed at 10 %; Hosting: 15 less 5 = 10, not taxed
        ItemInBill design = new ItemInBill("Design", "50", "2", "Percentage(%)", "10", "10", "");
        // Only Design has its rate counted; Hosting's rate of 20 is left out of every per-item tax
        // below.
        design.setIsCalculateRate(1);
        ItemInBill hosting = new ItemInBill("Hosting", "15", "1", "Fixed($)", "5", "20", "");
        List<ItemInBill> lines = java.util.Arrays.asList(design, hosting);
        assertEquals("100.00", CalculateUtil.getSubTotal(lines));
        InvEst bill = new InvEst();
        InvoiceUtil.setInvEst(bill);
        // With no discount or tax type set on the held bill the total equals the subtotal.
        assertEquals("100.00", CalculateUtil.getTotal(100, lines));

        bill.setDiscountType("Percentage(%)");
        bill.setDiscountAmount("10");
        bill.setTaxType("On The Total");
        bill.setTaxRate("8");
        // 100 less 10 % is 90; tax on the total at 8 % is 7.20; 90 + 7.20 = 97.20.
        assertEquals("97.20", CalculateUtil.getTotal(100, lines));
        Map<String, String> shown = CalculateUtil.getDiscountDetails("Percentage(%)", "10", 100);
        // The percentage shown is formatted to two places and the amount taken off is 10 % of 100.
        assertEquals("10.00% $10.00", shown.get("discount") + " " + shown.get("discountPrice"));

        // per item: Design less its share of the 7 off, (90 - 6.30) x 10 %
        bill.setDiscountType("Fixed($)");
        bill.setDiscountAmount("7");
        bill.setTaxType("Per Item");
        // Design's share of the 7 off is 90 / 100 x 7 = 6.30; (90 - 6.30) x 10 % = 8.37; Hosting
        // is not taxed.
        assertEquals("8.37", CalculateUtil.getPerItemTaxCount(lines, "Fixed($)", "7"));
        // 100 - 7 + 8.37 = 101.37.
        assertEquals("101.37", CalculateUtil.getTotal(100, lines));
        shown = CalculateUtil.getDiscountDetails("Fixed($)", "7", 100);
        // A fixed 7 on a subtotal of 100 is shown as 7.00 %.
        assertEquals("7.00% $7.00", shown.get("discount") + " " + shown.get("discountPrice"));
        // zero-priced lines only: the 7 off is no share of a zero total
        shown = CalculateUtil.getDiscountDetails("Fixed($)", "7", 0);
        // A zero subtotal gives 0.00 % while the amount off stays 7.00, so no division by zero
        // shows.
        assertEquals("0.00% $7.00", shown.get("discount") + " " + shown.get("discountPrice"));
        ItemInBill free = new ItemInBill("Visit", "0", "1", "None", "", "10", "");
        free.setIsCalculateRate(1);
        // A zero-priced line has no share of the discount and its tax is 0.00.
        assertEquals("0.00", CalculateUtil.getPerItemTaxCount(java.util.Arrays.asList(free), "Fixed($)", "7"));

        bill.setDiscountType("None");
        bill.setTaxType("None");
        // With both types None the total is the subtotal again.
        assertEquals("100.00", CalculateUtil.getTotal(100, lines));
    }

    /**
     * A percentage above 100 is rejected with a toast and nothing is stored; exactly 100 is
     * accepted.
     */
    @Test
    public void aPercentageDiscountAbove100IsRefused() {
        InvEst bill = new InvEst();
        InvoiceUtil.setInvEst(bill);
        // A no-op callback is set before the screen is built, as the editor would set one.
        DiscountActivity.setDiscountAddCallback(() -> { });
        DiscountActivity discount = Robolectric.buildActivity(DiscountActivity.class).setup().get();
        click(discount, R.id.rl_discount_type);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_discount_type_2_percentage).performClick();
        type(discount, R.id.et_discount_discount_amount, "100.5");
        click(discount, R.id.tv_discount_save);
        assertFalse(discount.isFinishing());
        assertEquals("Invalid Data", ShadowToast.getTextOfLatestToast());
        // The refused value was not written to the held bill.
        assertNull(bill.getDiscountAmount());
        // The boundary value 100 is accepted and the screen closes.
        type(discount, R.id.et_discount_discount_amount, "100");
        click(discount, R.id.tv_discount_save);
        assertTrue(discount.isFinishing());
        assertEquals("100", bill.getDiscountAmount());
    }

    /**
     * Checks that bad input or no held bill keeps the item tax and payment instructions screens
     * open with a toast.
     */
    @Test
    public void aRateThatIsNoNumberOrNoBillKeepsTheScreenOpen() {
        ItemInBill line = new ItemInBill("Survey", "100", "1", "None", "", "5", "");
        InvoiceUtil.setItemInBill(line);
        SetItemTaxActivity.setItemUpdateCallback(() -> { });
        SetItemTaxActivity itemTax = Robolectric.buildActivity(SetItemTaxActivity.class).setup().get();
        // A lone decimal point is not a number, so the rate stays 5 and the screen stays open.
        type(itemTax, R.id.et_set_item_tax_rate, ".");
        click(itemTax, R.id.tv_set_item_tax_save);
        assertFalse(itemTax.isFinishing());
        assertEquals("Invalid rate", ShadowToast.getTextOfLatestToast());
        assertEquals("5", line.getTaxRate());

        // payment instructions opened for a bill while none is held: the screen opens, Save tells so
        InvoiceUtil.setInvEst(null);
        InApp.beforeJumpToPaymentInstructionsActivity = "CreateInvoiceEstimateActivity";
        PaymentInstructionsActivity instructions = Robolectric.buildActivity(PaymentInstructionsActivity.class).setup().get();
        click(instructions, R.id.tv_payment_instructions_save);
        assertFalse(instructions.isFinishing());
        assertEquals("Data Exception", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks that deleting a photo without saving keeps its file, and that a description entered
     * after the screen is recreated still updates that photo.
     */
    @Test
    public void aBillPhotoKeepsItsFileUntilTheBillIsSavedAndItsEditOnRotation() throws Exception {
        seedBill("INVOICE");
        String path = LitePal.findAll(BillPhoto.class).get(0).getPhotoPath();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        row(main, R.id.rv_invoice_list, 0).performClick();
        BillSendActivity send = open(main, BillSendActivity.class).get();
        click(send, R.id.tv_bill_send_edit);
        CreateInvoiceEstimateActivity editor = open(send, CreateInvoiceEstimateActivity.class).get();

        // Delete chosen, then Back without saving: the photo keeps its file
        row(editor, R.id.rv_create_invoice_estimate_edit_add_photo, 0).performClick();
        ActivityController<PhotoDescriptionActivity> photo = open(editor, PhotoDescriptionActivity.class);
        click(photo.get(), R.id.iv_add_photo_edit);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_add_or_edit_photo_delete).performClick();
        // Back instead of Save leaves the delete unsaved, so the file stays on disk.
        click(photo.get(), R.id.iv_add_photo_back);
        closed(photo, null);
        assertTrue(new File(path).exists());

        // turned while described again: Save still edits that photo
        row(editor, R.id.rv_create_invoice_estimate_edit_add_photo, 0).performClick();
        photo = open(editor, PhotoDescriptionActivity.class);
        // recreate() stands for a rotation: the screen is destroyed and rebuilt with the same
        // intent.
        photo.recreate();
        type(photo.get(), R.id.et_add_photo_description, "Roof, after");
        click(photo.get(), R.id.tv_add_photo_save);
        closed(photo, null);
        click(editor, R.id.iv_create_invoice_estimate_edit_save);
        awaitFinish(editor);
        List<BillPhoto> photos = LitePal.findAll(BillPhoto.class);
        assertEquals(1, photos.size());
        assertEquals("Roof, after", photos.get(0).getDescription());
        // The photo keeps its path and file; only the description changed.
        assertEquals(path, photos.get(0).getPhotoPath());
        assertTrue(new File(path).exists());
    }

    /**
     * Checks the due date for each terms choice in a zone east of UTC, then picks the last day of
     * this month on the day wheel.
     */
    @Test
    public void theDueDateFollowsTheTermsInWholeDaysAndTheWheels() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // east of UTC, where a date parsed as a length of time comes out hours short
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            InvoiceUtil.createNewInvoice();
            InvoiceUtil.getInvEst().setCreateDate("01/03/2024");
            InvoiceEstimateDetailsActivity.refreshInfoDetailsSaveCallback(() -> { });
            InvoiceEstimateDetailsActivity details = Robolectric.buildActivity(InvoiceEstimateDetailsActivity.class).setup().get();
            // From 01/03/2024: +15 days is 16/03/2024; +30 is 31/03/2024; +60 crosses 31 days of
            // March into 30/04/2024; Custom keeps the create date.
            String[][] cases = {{"Next 15", "16/03/2024"}, {"Next 30", "31/03/2024"}, {"Next 60", "30/04/2024"}, {"Custom", "01/03/2024"}};
            for (String[] terms : cases) {
                click(details, R.id.rl_invoice_estimate_details_terms);
                chooseTerms(terms[0]);
                // The terms name is the failure message, so a failing case names itself.
                assertEquals(terms[0], terms[1], text(details, R.id.tv_invoice_estimate_details_due_on));
            }
        } finally {
            // Restores the zone so later tests run in the default one.
            TimeZone.setDefault(zone);
        }

        // the day wheel offers every day of this month: its last day can be picked as the due date
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        // The create date is the first of the current month, so the wheels open on this month.
        InvoiceUtil.getInvEst().setCreateDate(format.format(month.getTime()));
        InvoiceEstimateDetailsActivity details = Robolectric.buildActivity(InvoiceEstimateDetailsActivity.class).setup().get();
        click(details, R.id.rl_dialog_invoice_estimate_details_due_on);
        Dialog wheels = ShadowDialog.getLatestDialog();
        int last = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        ((LoopView) wheels.findViewById(R.id.lv_dialog_picker_time_day)).setCurrentPosition(last - 1);
        wheels.findViewById(R.id.tv_dialog_picker_time_ok).performClick();
        // The expected text is the same month with its last day.
        month.set(Calendar.DAY_OF_MONTH, last);
        assertEquals(format.format(month.getTime()), text(details, R.id.tv_invoice_estimate_details_due_on));
    }

    /** A saved bill as the editor leaves it: one line of 100.00, a photo, client Carol Diaz, number #001. */
    private static InvEst seedBill(String pageType) throws Exception {
        // Creates the held bill in the requested mode; anything other than INVOICE gives an
        // estimate.
        if ("INVOICE".equals(pageType)) {
            InvoiceUtil.createNewInvoice();
        } else {
            InvoiceUtil.createNewEstimate();
        }
        InvEst bill = InvoiceUtil.getInvEst();
        bill.setBillToName("Carol Diaz");
        bill.setCreateDate("01/03/2024");
        // The bill takes the current number, #001 in an empty database; setBillNo below advances
        // it, which the make-invoice test reads as #002.
        bill.setInvEstNo(InvoiceUtil.getBillNo());
        bill.setTotal("100.00");
        bill.setPaid("0.00");
        ItemInBill line = new ItemInBill("Survey", "100", "1", "None", "", "0", "");
        // Line and photo are tied to the bill by its unique identifier, as the editor stores them.
        line.setBillUniqueIdentifier(bill.getBillUniqueIdentifier());
        line.save();
        // The photo gets a real JPEG file, so tests can check the file exists or was copied.
        File file = InvoiceUtil.createFile(InApp.mContext);
        writeJpeg(file);
        new BillPhoto(bill.getBillUniqueIdentifier(), file.getAbsolutePath(), "Roof", "").save();
        InvoiceUtil.setBillNo();
        bill.save();
        // Counts this bill as created, as the editor would, so a later save raises the count to 2.
        SpUtil.put(InApp.mContext, SpUtil.CREATE_BILL_COUNT, 1);
        // Clears the held bill so screens opened by the test load it from the database.
        InvoiceUtil.clear();
        return bill;
    }

    // ---- helpers ----

    /** Starts the screen the app started last, as the system would, and returns its controller. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // getNextStartedActivity removes the oldest intent the activity started, so each call
        // consumes one start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        // Fails when the app started a different screen than the step expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the recorded intent passes its extras; idling lets posted work such as
        // list loads run.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The screen has closed itself: its result goes to the screen that asked for one, and it is destroyed. */
    private static void closed(ActivityController<? extends Activity> screen, Activity caller) {
        // Callers pass null when the screen's result is not needed by the next check.
        Activity activity = screen.get();
        assertTrue(activity.getClass().getSimpleName() + " is still open", activity.isFinishing());
        if (caller != null) {
            // Robolectric matches the finished screen's intent to the caller's start-for-result
            // and calls onActivityResult with its code and data.
            shadowOf(caller).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        // Taking the screen to destroy ends its lifecycle, as the system does after it finishes.
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** The save runs on a worker thread and closes the editor from the main thread. */
    private static void awaitFinish(Activity activity) throws InterruptedException {
        // Polls every 20 ms, running main-thread work between sleeps so the finish posted by the
        // save can take effect; fails once the deadline passes.
        long end = SystemClock.uptimeMillis() + 10_000;
        while (!activity.isFinishing()) {
            assertTrue("the save did not finish", SystemClock.uptimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Idling after the click runs work the click posted, such as starting a screen or showing a
     * dialog.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * No idle: setText calls the field's text watchers at once.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Measuring and laying out the list makes it create view holders, which are otherwise missing
     * from a list that was never laid out.
     */
    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // a swipe list wraps the row: the app's row is the first child of the content part
        android.view.ViewGroup content = row.findViewById(R.id.swipe_content);
        // Rows without the swipe wrapper are returned as they are.
        return content != null ? content.getChildAt(0) : row;
    }

    /**
     * Down and event time are the same instant and no meta keys are set; each call sends one event
     * to the view.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Turns the terms wheel of the open TermsWheelDialog to the given terms and presses OK. */
    private static void chooseTerms(String terms) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((LoopView) dialog.findViewById(R.id.lv_terms_wheel)).setCurrentPosition(InvoiceUtil.getTermsList().indexOf(terms));
        dialog.findViewById(R.id.tv_dialog_terms_wheel_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Calendar.add rolls over months, e.g. 01/03/2024 plus 30 gives 31/03/2024.
     */
    private static String plusDays(String date, int days) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(format.parse(date));
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format.format(calendar.getTime());
    }

    /**
     * A solid 120 x 90 bitmap saved as JPEG at quality 90 gives a small real image; missing parent
     * folders are created first.
     */
    private static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2D9BFF);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
