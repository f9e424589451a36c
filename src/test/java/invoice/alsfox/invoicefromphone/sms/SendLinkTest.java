/*
 * Runs the bill screen's Message action end to end against local stub servers, which run as a
 * separate Java process. startServer launches that process on a temporary data folder, saveInvoice
 * stores an invoice with pictures under the app's external files folder, and openBill taps it on
 * the main list. waitFor pumps the main looper while polling, since the uploads finish off the
 * main thread. The success test reads what the stubs wrote under api/invoice and s3 and compares
 * the stored files byte for byte with the local pictures. The failure test checks for the "Data
 * error" toast, a closed spinner and no started SMS activity.
 */
package invoice.alsfox.invoicefromphone.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.Screens;
import invoice.alsfox.invoicefromphone.db.BillPhoto;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.db.ItemInBill;
import invoice.alsfox.invoicefromphone.ui.activities.main.MainActivity;
import invoice.alsfox.invoicefromphone.ui.activities.send.BillSendActivity;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

/**
 * The bill screen's Message uploads the logo and photos to the bucket, posts the bill's JSON to the
 * API and opens an SMS with the bill's link. The servers are stubs/server/BillsServer.java, started here;
 * stubs/hosts (the surefire argLine) points their names at 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SendLinkTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by startServer and ended by stopServer; it stays null in a test that never starts the
     * servers, and stopServer then does nothing.
     */
    private Process server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            // Waits up to 10 s for a normal exit before forcing one, so the ports are free again
            // for the next test.
            if (!server.waitFor(10, TimeUnit.SECONDS)) {
                server.destroyForcibly();
            }
        }
    }

    @Test
    public void messageUploadsLogoPhotosAndJsonThenOpensSmsWithTheLink() throws Exception {
        Path data = startServer();
        InvEst bill = saveInvoice(true);
        BillSendActivity send = openBill();
        send.findViewById(R.id.ll_bill_send_bill_message).performClick();
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
        // still returns it.
        waitFor(() -> shadowOf(send).peekNextStartedActivity() != null, 60);

        String id = bill.getBillUniqueIdentifier();
        Intent sms = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550101", sms.getDataString());
        // The link is built from the bill's unique identifier with type=1.
        assertEquals("https://s3.bills.example/page/p/index.html?type=1&id=" + id, sms.getStringExtra("sms_body"));

        // the API holds the bill's JSON under its id, whose links name the files the bucket holds
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("api/invoice/" + id + ".json")), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(id, json.get("invoiceId").getAsString());
        JsonObject info = json.getAsJsonObject("invoiceInfo");
        assertEquals("5550101", info.get("clientPhone").getAsString());
        // The single line, 15 x 2, gives the 30.00 total, which the JSON carries as "$30.00".
        assertEquals("$30.00", info.get("total").getAsString());
        assertStored(data, info.get("logo").getAsString(), bill.getBusinessLogoPath());
        JsonArray attaches = info.getAsJsonArray("attaches");
        assertEquals(2, attaches.size());
        // Title, description and file name for each photo, in the order saveInvoice stored them.
        String[][] photos = {{"Wall", "before", "a.jpg"}, {"Door", "after", "b.jpg"}};
        for (int i = 0; i < 2; i++) {
            JsonObject attach = attaches.get(i).getAsJsonObject();
            assertEquals(photos[i][0], attach.get("attachTit").getAsString());
            assertEquals(photos[i][1], attach.get("attachDesc").getAsString());
            assertStored(data, attach.get("attachSrc").getAsString(), picturePath(photos[i][2]));
        }
    }

    @Test
    public void withTheServersStoppedMessageShowsDataErrorAndNoSms() throws Exception {
        // No servers are started in this test, so the first upload already fails.
        saveInvoice(false);
        BillSendActivity send = openBill();
        send.findViewById(R.id.ll_bill_send_bill_message).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> "Data error".equals(ShadowToast.getTextOfLatestToast()), 30);
        assertFalse(loading.isShowing());
        assertNull(shadowOf(send).getNextStartedActivity());

        // so does a failed logo upload, and with no logo a failed photo upload
        for (boolean withLogo : new boolean[]{true, false}) {
            // Only one bill may be stored, so the first row that openBill taps is the bill just
            // saved.
            LitePal.deleteAll(InvEst.class);
            InvEst bill = saveInvoice(true);
            if (!withLogo) {
                bill.setBusinessLogoPath("");
                assertTrue(bill.save());
            }
            BillSendActivity next = openBill();
            // The count is taken before the click so the wait ends only on a new toast; a text
            // check alone would pass at once on the earlier "Data error".
            int toasts = ShadowToast.shownToastCount();
            next.findViewById(R.id.ll_bill_send_bill_message).performClick();
            Dialog spinner = ShadowDialog.getLatestDialog();
            waitFor(() -> ShadowToast.shownToastCount() > toasts, 30);
            assertEquals("Data error", ShadowToast.getTextOfLatestToast());
            assertFalse(spinner.isShowing());
            assertNull(shadowOf(next).getNextStartedActivity());
        }
    }

    private static void assertStored(Path data, String link, String original) throws Exception {
        assertTrue(link, link.startsWith("https://s3.bills.example/bill/"));
        Path stored = data.resolve("s3").resolve(link.substring("https://s3.bills.example/".length()));
        assertArrayEquals(Files.readAllBytes(Paths.get(original)), Files.readAllBytes(stored));
    }

    /** Starts the replacement servers on a new data folder and waits for their ready line. */
    private Path startServer() throws Exception {
        Path data = tmp.newFolder("bills-data").toPath();
        // The stub is a single source file run by the java launcher of the JVM running the tests;
        // standard error is merged into its output.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/server/BillsServer.java", data.toString()).redirectErrorStream(true).start();
        CountDownLatch ready = new CountDownLatch(1);
        // Echoes the stub's output and releases the latch on its ready line. The countDown after
        // the loop also releases it when the output ends, so the await does not wait the full
        // minute; isAlive then tells an exited process from a started one.
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = out.readLine()) != null; ) {
                    System.out.println(line);
                    if (line.startsWith("BillsServer:")) {
                        ready.countDown();
                    }
                }
            } catch (Exception ignored) {
            }
            ready.countDown();
        });
        // Daemon, so the reader cannot keep the test JVM running.
        reader.setDaemon(true);
        reader.start();
        assertTrue("BillsServer did not start (see its output above; ports 443 and 1992 must be free)",
                ready.await(60, TimeUnit.SECONDS) && server.isAlive());
        return data;
    }

    /** A saved invoice with a client phone, one line, optionally the business logo and two photos. */
    private InvEst saveInvoice(boolean withPictures) throws Exception {
        // Drops any bill left current by an earlier call before a new one is made.
        InvoiceUtil.clear();
        InvoiceUtil.createNewInvoice();
        InvEst bill = InvoiceUtil.getInvEst();
        bill.setInvEstNo("INV00001");
        bill.setCreateDate("01/03/2024");
        bill.setDueOn("01/03/2024");
        bill.setBusinessName("Fox Paints");
        bill.setBillToName("Ann Lee");
        bill.setBillToPhone("5550101");
        bill.setTotal("30.00");
        bill.setPaid("0.00");
        // With no pictures the logo path is null, and no photo rows are saved below.
        bill.setBusinessLogoPath(withPictures ? picture("logo.png").getPath() : null);
        assertTrue(bill.save());
        // One line of 15 x 2 matches the 30.00 total.
        ItemInBill line = new ItemInBill("Paint", "15", "2", "", "", "", "");
        line.setBillUniqueIdentifier(bill.getBillUniqueIdentifier());
        assertTrue(line.save());
        if (withPictures) {
            assertTrue(new BillPhoto(bill.getBillUniqueIdentifier(), picture("a.jpg").getPath(), "Wall", "before").save());
            assertTrue(new BillPhoto(bill.getBillUniqueIdentifier(), picture("b.jpg").getPath(), "Door", "after").save());
        }
        return bill;
    }

    private static String picturePath(String name) {
        return new File(InApp.mContext.getExternalFilesDir(null), "Invoice/Photo/" + name).getPath();
    }

    /**
     * Writes a 4x4 image whose one set pixel comes from the name's hash, so each name gets its own
     * pixel value; the extension picks PNG or JPEG.
     */
    private static File picture(String name) throws Exception {
        File file = new File(picturePath(name));
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, name.hashCode());
        ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
        return file;
    }

    /** The main screen's invoice list, tapped on its first bill. */
    private static BillSendActivity openBill() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_invoice_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0, 10);
        list.getChildAt(0).performClick();
        return Screens.follow(main, BillSendActivity.class);
    }

    /**
     * Fails once the deadline passes; each round idles the main looper so posted results run, then
     * sleeps 20 ms. An interrupt is rethrown as an AssertionError.
     */
    private static void waitFor(BooleanSupplier condition, int seconds) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("not done within " + seconds + " s");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
