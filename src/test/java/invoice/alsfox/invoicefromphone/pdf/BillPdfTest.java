/*
 * Drives the bill screens through every way a bill leaves the app as a PDF: mail, share, print,
 * export and sharing several bills at once. Each test saves invoices through InvoiceUtil and
 * LitePal, opens a screen from the main list and taps an action. It then plays the page load with
 * finishPageLoad, and the screen renders through PrintingWebView's adapter into a file on disk.
 * The test reads the intent the screen started and checks that the file and its content URI hold
 * the same bytes. The order is always tap, then answer any permission request, then
 * finishPageLoad, then inspect the started intent; RecordingPrintManager's static fields carry the
 * print job from the screen to the test.
 */
package invoice.alsfox.invoicefromphone.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;

import androidx.core.content.FileProvider;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.Screens;
import invoice.alsfox.invoicefromphone.adapter.BillsAdapter;
import invoice.alsfox.invoicefromphone.adapter.PrintPDFAdapter;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.db.ItemInBill;
import invoice.alsfox.invoicefromphone.ui.activities.billEdit.BillsEditActivity;
import invoice.alsfox.invoicefromphone.ui.activities.main.MainActivity;
import invoice.alsfox.invoicefromphone.ui.activities.send.BillSendActivity;
import invoice.alsfox.invoicefromphone.utils.FileUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;

/**
 * A bill as PDF. Robolectric's WebView runs no page and has no print adapter,
 * so the host's part is played here: {@link PrintingWebView} hands out an adapter that writes a
 * one-page PDF, and {@link #finishPageLoad} calls onPageFinished as the page load would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BillPdfTest.PrintingWebView.class, BillPdfTest.RecordingPrintManager.class})
public class BillPdfTest {

    // The page the screens must have loaded before onPageFinished can be faked; finishPageLoad
    // asserts this URL and passes it to onPageFinished.
    private static final String PAGE = "file:///android_asset/dist/index.html";

    @Before
    public void setUp() {
        // Work the code schedules on the io() scheduler now runs at once on the calling thread, so
        // a click plus a looper idle is enough for its results to exist; tearDown undoes this.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Stored before any activity is built, so every screen the test opens reads false for this
        // key.
        SpUtil.put(InApp.mContext, "first_in_tip", false);
        // The static field outlives a test, so it is cleared here; the instanceof check in the
        // print test then sees only that test's print call.
        RecordingPrintManager.adapter = null;
        // FileProvider caches its roots per process; each test has new app folders
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void tearDown() {
        // Restores the default RxJava schedulers that setUp replaced, so other test classes are
        // not affected.
        RxJavaPlugins.reset();
    }

    @Test
    public void sendByMailRendersOnceThenReusesThePdfAndMarksTheBillSent() throws Exception {
        // openBill taps list position 0, so this single seeded invoice is the bill that opens.
        InvEst bill = seedInvoice("Acme Ltd", "acme@example.com");
        ActivityController<BillSendActivity> screen = openBill();
        BillSendActivity send = screen.get();
        // Storage has not been granted yet, so this tap makes the screen ask for it; allowStorage
        // answers that request before the page is loaded.
        send.findViewById(R.id.ll_bill_send_bill_send_button).performClick();
        allowStorage(send);
        // The scripts are those injected from onPageFinished, in order: bill type, the preview
        // JSON with the bill's fields, the template, then the language.
        List<String> scripts = finishPageLoad(send);
        assertEquals("javascript:app.setType(\"1\")", scripts.get(0));
        assertTrue(scripts.get(1).startsWith("javascript:app.preView({") && scripts.get(1).contains("\"clientName\":\"Acme Ltd\""));
        assertEquals(Arrays.asList("javascript:app.setTemplate(\"i\")", "javascript:app.setLang(\"en\")"), scripts.subList(2, 4));

        Intent mail = chosen(send);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"acme@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI must come from the app's own FileProvider, whose authority is the package name
        // plus ".provider".
        assertEquals(send.getPackageName() + ".provider", uri.getAuthority());
        assertPdfAt(FileUtil.obtainBillPDFPath(bill.getBillUniqueIdentifier()), uri);

        // back from the mail app: "sent?" -> yes
        screen.pause().stop().restart().resume();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_normal_tip_sent).performClick();
        // Only one invoice was seeded, so this loop checks that one bill.
        for (InvEst saved : LitePal.findAll(InvEst.class)) {
            assertEquals(1, saved.getIsSend());
        }

        // the cached PDF is sent again without loading the page
        send.findViewById(R.id.ll_bill_send_bill_send_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:app.setLang(\"en\")", shadowOf((WebView) send.findViewById(R.id.cwv_h5)).getLastLoadedUrl());
        // The second mail carries the same URI as the first, so the stored file was reused, not
        // rendered again.
        assertEquals(uri, chosen(send).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareSendsTheRenderedPdfToAnyApp() throws Exception {
        InvEst bill = seedInvoice("Beta GmbH", "beta@example.com");
        BillSendActivity send = openBill().get();
        // Granting before the tap means the screen makes no permission request, so no allowStorage
        // step is needed.
        grantStorage();
        send.findViewById(R.id.ll_bill_send_bill_share).performClick();
        finishPageLoad(send);
        Intent share = chosen(send);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("*/*", share.getType());
        assertPdfAt(FileUtil.obtainBillPDFPath(bill.getBillUniqueIdentifier()), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void printHandsTheRenderedPdfToThePrintManager() throws Exception {
        InvEst bill = seedInvoice("Gamma Inc", "gamma@example.com");
        BillSendActivity send = openBill().get();
        grantStorage();
        send.findViewById(R.id.ll_bill_send_bill_print).performClick();
        finishPageLoad(send);
        // RecordingPrintManager stored the job name and adapter when the screen called print.
        assertEquals("Invoice", RecordingPrintManager.jobName);
        assertTrue(RecordingPrintManager.adapter instanceof PrintPDFAdapter);

        // the print job's document is the rendered file
        File pdf = new File(FileUtil.obtainBillPDFPath(bill.getBillUniqueIdentifier()));
        // The adapter's output goes to a separate file so it can be compared byte for byte with
        // the rendered PDF.
        File printed = new File(RuntimeEnvironment.getApplication().getCacheDir(), "printed.pdf");
        ParcelFileDescriptor out = ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        // The callback overrides nothing; its methods keep their default no-op bodies.
        RecordingPrintManager.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
        });
        out.close();
        // Checked so the byte comparison below cannot pass on two empty files.
        assertTrue(pdf.length() > 0);
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(printed.toPath()));

        // the file gone: the job is told it failed
        assertTrue(pdf.delete());
        List<CharSequence> failed = new ArrayList<>();
        out = ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        RecordingPrintManager.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFailed(CharSequence error) {
                failed.add(error);
            }
        });
        out.close();
        assertEquals(1, failed.size());
    }

    @Test
    public void exportOpensTheExportFileWithAReadGrant() throws Exception {
        InvEst bill = seedInvoice("Delta Co", "delta@example.com");
        BillSendActivity send = openBill().get();
        grantStorage();
        send.findViewById(R.id.ll_bill_send_bill_export_pdf).performClick();
        finishPageLoad(send);
        // Export starts its activity directly, not through a chooser, so the intent is read
        // without chosen.
        Intent view = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The export file is looked up by the bill number and the unique identifier, not by the
        // identifier alone as for mail and share.
        assertPdfAt(FileUtil.obtainExportPDFPath(bill.getInvEstNo(), bill.getBillUniqueIdentifier()), view.getData());
    }

    @Test
    public void shareSeveralRendersEachChosenBillInTurnThenSendsThemTogether() throws Exception {
        InvEst a = seedInvoice("One Ltd", "one@example.com");
        InvEst b = seedInvoice("Two Ltd", "two@example.com");
        // A fourth bill in the list that is not tapped, so the result shows that only chosen bills
        // are sent.
        seedInvoice("Not chosen", "no@example.com");
        InvEst c = seedInvoice("Three Ltd", "three@example.com");
        // b was shared before: its PDF is on disk
        File cached = new File(FileUtil.obtainBillPDFPath(b.getBillUniqueIdentifier()));
        Files.write(cached.toPath(), "%PDF-1.4 cached".getBytes(StandardCharsets.US_ASCII));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The multiple-choice icon opens BillsEditActivity, which Screens.follow returns.
        main.findViewById(R.id.iv_main_multiple_choice).performClick();
        BillsEditActivity edit = Screens.follow(main, BillsEditActivity.class);
        RecyclerView list = edit.findViewById(R.id.rv_bills_edit_list);
        List<String> wanted = Arrays.asList("One Ltd", "Two Ltd", "Three Ltd");
        // Rows are matched by bill-to name, so the test does not depend on list order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (wanted.contains(((BillsAdapter) list.getAdapter()).getData().get(i).getBillToName())) {
                // Scrolling and idling lay the row out; otherwise findViewHolderForAdapterPosition
                // could return null for a row off screen.
                list.scrollToPosition(i);
                ShadowLooper.idleMainLooper();
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        grantStorage();
        edit.findViewById(R.id.ll_bills_edit_share).performClick();
        // One page load per bill that still needs a PDF: a and c; b's file is already on disk.
        finishPageLoad(edit);   // One Ltd
        finishPageLoad(edit);   // Three Ltd (Two Ltd is reused)
        // The last loaded URL is still a script, so no third load of PAGE took place after the two
        // renders.
        assertEquals("javascript:app.setLang(\"en\")", shadowOf((WebView) edit.findViewById(R.id.cwv_h5)).getLastLoadedUrl());

        Intent share = chosen(edit);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("*/*", share.getType());
        // The stream order is not asserted, so files are matched by the last path segment, the
        // identifier plus ".pdf".
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
        List<String> names = new ArrayList<>();
        for (Uri uri : uris) {
            names.add(uri.getLastPathSegment());
        }
        assertEquals(new HashSet<>(Arrays.asList(a.getBillUniqueIdentifier() + ".pdf", b.getBillUniqueIdentifier() + ".pdf",
                c.getBillUniqueIdentifier() + ".pdf")), new HashSet<>(names));
        assertPdfAt(FileUtil.obtainBillPDFPath(a.getBillUniqueIdentifier()), uris.get(names.indexOf(a.getBillUniqueIdentifier() + ".pdf")));
        assertPdfAt(FileUtil.obtainBillPDFPath(c.getBillUniqueIdentifier()), uris.get(names.indexOf(c.getBillUniqueIdentifier() + ".pdf")));
        assertEquals("%PDF-1.4 cached", new String(read(uris.get(names.indexOf(b.getBillUniqueIdentifier() + ".pdf"))), StandardCharsets.US_ASCII));
    }

    // ---------------------------------------------------------------------------------------------

    /** A saved invoice with one line, as the editor leaves it. */
    private static InvEst seedInvoice(String client, String email) {
        // createNewInvoice reads this type when it builds the working bill in InvoiceUtil.
        InApp.CREATE_TYPE = "INVOICE";
        InvoiceUtil.createNewInvoice();
        InvEst bill = InvoiceUtil.getInvEst();
        bill.setBusinessName("Fox Plumbing");
        bill.setBillToName(client);
        bill.setBillToEmail(email);
        bill.setCreateDate("01/03/2024");
        bill.setDueOn("31/03/2024");
        bill.setInvEstNo(InvoiceUtil.getBillNo());
        // The line item is linked to the bill by its unique identifier and saved on its own.
        ItemInBill line = new ItemInBill("Pipe", "10.00", "2", "", "", "", "");
        line.setBillUniqueIdentifier(bill.getBillUniqueIdentifier());
        line.save();
        bill.setTotal("20.00");
        bill.setPaid("0.00");
        // The bill number was read before this call, and the bill is saved after it; clear then
        // lets the next seedInvoice start from a fresh working bill.
        InvoiceUtil.setBillNo();
        bill.save();
        InvoiceUtil.clear();
        return bill;
    }

    /** Main screen, invoice list, tap on the first bill; the bill screen it opens. */
    private static ActivityController<BillSendActivity> openBill() {
        // Idling after setup lets the invoice list fill before position 0 is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.rv_invoice_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records the started intent without opening the screen, so the test builds
        // BillSendActivity from that intent itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BillSendActivity.class.getName(), next.getComponent().getClassName());
        // The controller is returned so a test can drive the screen's lifecycle, as the mail test
        // does.
        ActivityController<BillSendActivity> screen = Robolectric.buildActivity(BillSendActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static void grantStorage() {
        // A grant made at the application level is seen by every later permission check in the
        // screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The user answers the storage request the screen made with "Allow". */
    private static void allowStorage(Activity activity) {
        // Idling lets the screen make its request before it is read.
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission asked", request);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Granted before the result is delivered, so a check the screen makes while handling the
        // result also passes.
        grantStorage();
        // One PERMISSION_GRANTED entry for each requested permission; for two requested
        // permissions the array is {GRANTED, GRANTED}.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
    }

    /** The page has loaded: onPageFinished, then the second the code waits before printing. */
    private static List<String> finishPageLoad(Activity activity) {
        // Idling lets the screen's queued load of PAGE happen before the URL is checked.
        ShadowLooper.idleMainLooper();
        WebView web = activity.findViewById(R.id.cwv_h5);
        PrintingWebView page = Shadow.extract(web);
        assertEquals(PAGE, page.getLastLoadedUrl());
        // Cleared so the list returned holds only scripts injected from onPageFinished; the mail
        // test gets four of them.
        page.scripts.clear();
        page.getWebViewClient().onPageFinished(web, PAGE);
        // Copied before the clock moves, so scripts injected during the wait below are not
        // included.
        List<String> scripts = new ArrayList<>(page.scripts);
        // Advances the clock one second so the delayed step the screen posts after the page load
        // runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return scripts;
    }

    /** The intent inside the chooser the activity started last. */
    private static Intent chosen(Activity activity) {
        // getNextStartedActivity removes the intent from the queue, so each call reads the next
        // activity that was started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void assertPdfAt(String path, Uri uri) throws Exception {
        byte[] file = Files.readAllBytes(new File(path).toPath());
        // The file must carry a PDF header, which the adapter's blank PDF and the cached file in
        // the multi-share test both do.
        assertTrue(new String(file, StandardCharsets.US_ASCII).startsWith("%PDF-"));
        assertArrayEquals(file, read(uri));
    }

    private static byte[] read(Uri uri) throws Exception {
        // Reads through the content resolver, so the app's FileProvider serves the bytes for the
        // URI.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    // --- the host's part -------------------------------------------------------------------------

    /** WebView whose print adapter writes a blank one-page A4 PDF; records injected scripts. */
    @Implements(WebView.class)
    public static class PrintingWebView extends ShadowWebView {
        /**
         * Each shadowed WebView has its own list, which finishPageLoad clears and copies.
         */
        final List<String> scripts = new ArrayList<>();

        @Override
        @Implementation
        protected void loadUrl(String url) {
            // super records the URL, so getLastLoadedUrl also reports scripts, which the reuse
            // checks rely on.
            super.loadUrl(url);
            if (url.startsWith("javascript:")) {
                scripts.add(url);
            }
        }

        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
            return new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel,
                                     LayoutResultCallback callback, Bundle extras) {
                    // Reports one page and true for a changed layout, whatever attributes are
                    // asked for.
                    callback.onLayoutFinished(new PrintDocumentInfo.Builder(documentName).setPageCount(1).build(), true);
                }

                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel, WriteResultCallback callback) {
                    try {
                        FileOutputStream out = new FileOutputStream(destination.getFileDescriptor());
                        out.write(blankPdf());
                        out.flush();
                    } catch (Exception e) {
                        // Returns after the failure so onWriteFinished is not also called for the
                        // same write.
                        callback.onWriteFailed(e.toString());
                        return;
                    }
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                }
            };
        }

        private static byte[] blankPdf() {
            // Three objects: the catalog, the page tree with one kid, and one page of 595 by 842
            // points, the size of A4.
            String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                    "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>"};
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            // Entry 0 is the free head of the cross-reference table; "0 4" says the table covers
            // objects 0 to 3.
            StringBuilder xref = new StringBuilder("xref\n0 4\n0000000000 65535 f \n");
            for (int i = 0; i < objects.length; i++) {
                // Each entry is the byte offset where "N 0 obj" starts, taken before appending it;
                // the text is ASCII, so characters equal bytes; the first is 9, the length of
                // "%PDF-1.4\n", written "0000000009 00000 n ".
                xref.append(String.format("%010d 00000 n \n", pdf.length()));
                pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
            }
            // startxref must point at the start of "xref", which is the PDF's length at this
            // point.
            int start = pdf.length();
            pdf.append(xref).append("trailer\n<</Size 4/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
            return pdf.toString().getBytes(StandardCharsets.US_ASCII);
        }
    }

    /** The print service: takes the job. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static, so the test can read what the screen passed to print; each print call overwrites
         * both fields.
         */
        static String jobName;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = printJobName;
            adapter = documentAdapter;
            // No PrintJob object is returned to the caller.
            return null;
        }
    }
}
