/*
 * Robolectric tests that drive the client list, client detail, item catalogue and invoice editor
 * screens the way a user would, then check what is shown and what LitePal has stored. setUp sends
 * RxJava io work to the trampoline scheduler and resets the static flags in InApp, so screens load
 * at once and each test starts with the same shared state. Helpers seed the database with clients,
 * items and bills, open a screen by clicking a view and catching the started intent, and pass a
 * finished screen's result back to its caller. Contacts is a one-row fake contacts provider that
 * the contact picker reads.
 */
package invoice.alsfox.invoicefromphone.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weigan.loopview.LoopView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.Screens;
import invoice.alsfox.invoicefromphone.adapter.Clients1Adapter;
import invoice.alsfox.invoicefromphone.db.Client;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.db.Item;
import invoice.alsfox.invoicefromphone.ui.activities.Create.CreateInvoiceEstimateActivity;
import invoice.alsfox.invoicefromphone.ui.activities.clients.AddClientActivity;
import invoice.alsfox.invoicefromphone.ui.activities.clients.ClientDetailActivity;
import invoice.alsfox.invoicefromphone.ui.activities.clients.ClientsActivity;
import invoice.alsfox.invoicefromphone.ui.activities.clients.ClientsSearchActivity;
import invoice.alsfox.invoicefromphone.ui.activities.items.AddItemActivity;
import invoice.alsfox.invoicefromphone.ui.activities.items.ItemsActivity;
import invoice.alsfox.invoicefromphone.ui.activities.items.ItemsSearchActivity;
import invoice.alsfox.invoicefromphone.ui.activities.main.MainActivity;
import invoice.alsfox.invoicefromphone.ui.activities.more.MoreActivity;
import invoice.alsfox.invoicefromphone.ui.activities.subscribe.NormalSubscribeActivity;
import invoice.alsfox.invoicefromphone.utils.DateUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;
import invoice.alsfox.invoicefromphone.weight.SideBarView;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** Clients, a client's detail, and the item catalogue, run from More and from the editor. */
@RunWith(RobolectricTestRunner.class)
public class ClientsAndItemsTest {

    /**
     * One day in milliseconds, 86,400,000. The L makes the products that use it long: 60L * DAY is
     * 5,184,000,000, which is beyond the int maximum of 2,147,483,647.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Runs before every test. The Rx hook must be in place before any screen is built, because
     * screens subscribe in their lifecycle callbacks.
     */
    @Before
    public void setUp() {
        // the screens load on Schedulers.io(); run that work at once so the main looper gets the results
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The InvoiceUtil calls and the InApp resets all run before any screen exists, so nothing
        // a screen reads at creation is left over from an earlier test.
        InvoiceUtil.clearBillList();
        InvoiceUtil.clearCurrencyValue();
        InvoiceUtil.clear();
        // the screens' hand-over flags and callbacks are static: start each test as a fresh app would
        InApp.beforeJumpToClientsActivity = "";
        InApp.beforeJumpToItemsActivity = "";
        InApp.beforeJumpToCreateInvEstActivity = "";
        InApp.beforeJumpToAddItemActivity = "";
        InApp.itemFromActivity = "";
        InApp.editItem = false;
        InApp.addItem = false;
        InApp.editClient = false;
        InApp.editBillClient = false;
        InApp.refreshClients = false;
        InApp.clientBillIsAddOrEdit = false;
        // Drops any update callback a ClientDetailActivity from an earlier test left on the static
        // field.
        ClientDetailActivity.setUpdateClientCallback(null);
    }

    @After
    public void tearDown() {
        // Removes the io scheduler handler so the trampoline does not carry over into other test
        // classes.
        RxJavaPlugins.reset();
    }

    @Test
    public void clientsAreAddedThroughTheFormUpToTheAllowance() {
        // Set before the list screen opens. The list then opens on an empty database, so the
        // empty-status view is visible.
        InApp.refreshClients = true;
        ClientsActivity clients = openFromMore(R.id.ll_more_clients, ClientsActivity.class);
        assertEquals(View.VISIBLE, clients.findViewById(R.id.ll_clients_empty_status).getVisibility());

        // the form: nothing typed, no name, a bad e-mail each keep it open with a message
        AddClientActivity add = open(clients, R.id.tv_clients_add_a_client, AddClientActivity.class);
        // With every field blank the save shows a toast and the form stays open. An e-mail with no
        // name gets a different message.
        add.findViewById(R.id.tv_add_client_save).performClick();
        assertToast("Nothing to save");
        type(add, R.id.et_add_client_email, "zs@mail.example");
        add.findViewById(R.id.tv_add_client_save).performClick();
        assertToast("Name is required");
        // the contact picker, once READ_CONTACTS is granted, fills name and phone
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        add.findViewById(R.id.iv_add_client_contract).performClick();
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(add).getNextStartedActivity();
        // The picker is a phone-number pick. The action and URI are joined into one string so a
        // failure shows both at once.
        assertEquals(Intent.ACTION_PICK + " " + ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getAction() + " " + pick.getData());
        // Any returned URI works, because Contacts.query ignores its uri argument and always
        // returns the Li Si row.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1")));
        ShadowLooper.idleMainLooper();
        assertEquals("Li Si 555-0101", text(add, R.id.et_add_client_name) + " " + text(add, R.id.et_add_client_phone));
        type(add, R.id.et_add_client_name, "张三");
        // A double @ is rejected with the invalid-address toast, and assertFalse shows the form
        // did not finish.
        type(add, R.id.et_add_client_email, "zs@@mail");
        add.findViewById(R.id.tv_add_client_save).performClick();
        assertToast("You have entered an invalid e-mail address. Please try again.");
        assertFalse(add.isFinishing());
        type(add, R.id.et_add_client_email, "zs@mail.example");
        add.findViewById(R.id.tv_add_client_save).performClick();
        // The earlier click saved the valid form. returnResult checks that the form is finishing
        // and hands its result to the list.
        returnResult(clients, add);
        addClient(clients, "bob");
        addClient(clients, "Anna");

        SwipeRecyclerView list = clients.findViewById(R.id.srv_clients_list);
        // Each letter header comes before its names. Lower-case bob sits under B. 张三 sits under Z,
        // because its sort name is ZHANGSAN, as the next line checks.
        assertEquals(List.of("A", "Anna", "B", "bob", "Z", "张三"), rows(list));
        assertEquals("ZHANGSAN", clientNamed("张三").getSortName());
        // The three saves succeeded: 张三, bob and Anna.
        assertEquals(3, LitePal.findAll(Client.class).size());

        // the free allowance is 3 clients: the 4th opens the subscribe screen
        clients.findViewById(R.id.tv_clients_add_a_client_2).performClick();
        assertEquals(NormalSubscribeActivity.class.getName(),
                shadowOf(clients).getNextStartedActivity().getComponent().getClassName());

        // editing a bill's client when the bill is not to be had: the save says so
        InApp.editBillClient = true;
        InvoiceUtil.setInvEst(null);
        add = Robolectric.buildActivity(AddClientActivity.class).setup().get();
        type(add, R.id.et_add_client_name, "Anna");
        add.findViewById(R.id.tv_add_client_save).performClick();
        assertToast("Edit failed");
    }

    @Test
    public void clientListCountsJumpsDeletesAndSearches() {
        // Anna gets two invoices and one estimate. Only invoices count on her row: 10.5 + 4.5 =
        // 15.0, shown as "2 INVOICE $15.0", and the 99 estimate is left out. The two invoices fall
        // in different years.
        Client anna = saveClient("Anna", "ANNA");
        saveClient("bob", "BOB");
        // Six extra Mia clients make the list taller than the screen, so the Z header starts off
        // screen, as the assertion after the index lookup checks.
        for (int i = 1; i <= 6; i++) saveClient("Mia " + i, "MIA " + i);
        saveClient("张三", "ZHANGSAN");
        saveBill("INVOICE", anna.getUnicode(), "10.5", "01/02/2024");
        saveBill("INVOICE", anna.getUnicode(), "4.5", "01/02/2023");
        saveBill("ESTIMATE", anna.getUnicode(), "99", "01/02/2024");

        ClientsActivity clients = openFromMore(R.id.ll_more_clients, ClientsActivity.class);
        SwipeRecyclerView list = clients.findViewById(R.id.srv_clients_list);
        assertEquals("2 INVOICE $15.0", shownRow(list, "Anna"));
        assertEquals("0 INVOICE $0.0", shownRow(list, "bob"));

        // the side bar: touching Z scrolls the list down to the Z header, A back to the top
        LinearLayoutManager rowsShown = (LinearLayoutManager) list.getLayoutManager();
        // rows() reads the adapter data, so z is Z's adapter position whether or not that row is
        // drawn.
        int z = rows(list).indexOf("Z");
        assertTrue(rowsShown.findLastVisibleItemPosition() < z);
        touchSideBar(clients.findViewById(R.id.sbv_clients_letter_index_bar), "Z");
        // After touching Z, the list has scrolled away from the top and the Z header is fully
        // visible.
        assertTrue(rowsShown.findFirstVisibleItemPosition() > 0 && rowsShown.findLastCompletelyVisibleItemPosition() > z);
        touchSideBar(clients.findViewById(R.id.sbv_clients_letter_index_bar), "A");
        assertEquals(0, rowsShown.findFirstVisibleItemPosition());

        // swipe Delete on bob, confirm: bob and his letter go, in the list and the database
        swipeMenu(list, rows(list).indexOf("bob"), 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The tip puts the name between ‘ characters after a line break.
        assertEquals("Are you sure you\nwant to delete ‘bob‘", text(confirm.getWindow().getDecorView(), R.id.tv_dialog_delete_client_tip));
        confirm.findViewById(R.id.tv_dialog_delete_client_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(confirm.isShowing());
        // bob was the only name under B, so deleting him removes the B header too.
        assertFalse(rows(list).contains("B"));
        assertFalse(rows(list).contains("bob"));
        assertNull(clientNamed("bob"));

        // search filters by name
        ClientsSearchActivity search = open(clients, R.id.iv_clients_search, ClientsSearchActivity.class);
        SwipeRecyclerView found = search.findViewById(R.id.srv_search_clients);
        // The query is upper case while the stored name is not, and it still finds Anna.
        type(search, R.id.et_search_clients, "NN");
        assertEquals(List.of("Anna"), rows(found));
        // deleted there, Anna and her letter stay gone once the search is cleared
        swipeMenu(found, 0, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_delete_client_delete).performClick();
        search.findViewById(R.id.iv_search_clients_delete).performClick();
        assertEquals(List.of("M", "Mia 1", "Mia 2", "Mia 3", "Mia 4", "Mia 5", "Mia 6", "Z", "张三"), rows(found));
    }

    @Test
    public void clientDetailContactsEditsAndShowsAYear() {
        // Constructor positions as the detail shows them: e-mail, then phone 111, mobile 222 and
        // fax 333 in later slots. The unicode links the bills below to this client.
        Client carol = new Client("Carol", "CAROL", "carol@mail.example", "111", "", "222", "333", "");
        carol.setUnicode("u-carol");
        carol.save();
        // Two bills are dated in the current year and one in 2020, all written day/month/year, so
        // the Activity tab can be checked per year.
        String year = DateUtil.getCurrentYear();
        InvEst due = saveBill("INVOICE", carol.getUnicode(), "10", "05/03/" + year);
        // The due date is ten days ahead, so the first bill row reads "Due in 10 days".
        due.setDueOn(new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 10 * DAY)));
        due.save();
        saveBill("ESTIMATE", carol.getUnicode(), "5.25", "06/03/" + year);
        saveBill("INVOICE", carol.getUnicode(), "7", "01/01/2020");
        SpUtil.put(InApp.mContext, SpUtil.EMAIL_MESSAGE, "Dear client");

        ClientsActivity clients = openFromMore(R.id.ll_more_clients, ClientsActivity.class);
        SwipeRecyclerView list = clients.findViewById(R.id.srv_clients_list);
        tapRow(list, rows(list).indexOf("Carol"));
        // The controller is kept, not just the activity, so the test can pause and stop the detail
        // later and make the list refresh.
        ActivityController<ClientDetailActivity> controller = followController(clients, ClientDetailActivity.class);
        ClientDetailActivity detail = controller.get();
        assertEquals("carol@mail.example 111 222 333", text(detail, R.id.tv_client_detail_details_email) + " "
                + text(detail, R.id.tv_client_detail_details_phone) + " " + text(detail, R.id.tv_client_detail_details_mobile)
                + " " + text(detail, R.id.tv_client_detail_details_fax));

        // SMS and call go to the mobile number; the e-mail carries the default message
        detail.findViewById(R.id.iv_client_detail_message).performClick();
        Intent sms = shadowOf(detail).getNextStartedActivity();
        // SMS goes to the mobile number 222, not the phone number 111.
        assertEquals(Intent.ACTION_SENDTO + " smsto:222", sms.getAction() + " " + sms.getData());
        // CALL_PHONE is granted before the tap. The looper is then idled so the dial intent has
        // started before it is read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.iv_client_detail_call).performClick();
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:222", call.getAction() + " " + call.getData());
        detail.findViewById(R.id.iv_client_detail_email).performClick();
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " plain/text", mail.getAction() + " " + mail.getType());
        assertEquals("carol@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The e-mail text comes from the EMAIL_MESSAGE preference stored above.
        assertEquals("Dear client", mail.getStringExtra(Intent.EXTRA_TEXT));

        // the Activity tab: this year's bills (invoice and estimate) and their total, then 2020 chosen on the wheel
        detail.findViewById(R.id.tv_client_detail_activity).performClick();
        // This year's total is 10 + 5.25 = 15.25. It includes the estimate and leaves out the 2020
        // invoice.
        assertEquals(year + " $15.25", text(detail, R.id.tv_client_activity_date) + " " + text(detail, R.id.tv_client_activity_year_total));
        RecyclerView bills = detail.findViewById(R.id.rv_client_activity_bill);
        assertEquals(2, bills.getAdapter().getItemCount());
        // The looper is idled so the bill rows are laid out before a view holder is looked up.
        ShadowLooper.idleMainLooper();
        assertEquals("Due in 10 days", text(bills.findViewHolderForAdapterPosition(0).itemView, R.id.tv_item_client_activity_bill_due_status));
        detail.findViewById(R.id.iv_client_activity_date).performClick();
        Dialog years = ShadowDialog.getLatestDialog();
        ((LoopView) years.findViewById(R.id.lv_dialog_choice_year)).setCurrentPosition(DateUtil.getYearList().indexOf("2020"));
        years.findViewById(R.id.tv_dialog_choice_year_ok).performClick();
        // 2020 has one bill of 7, shown with two decimals as $7.00. The list row, by contrast,
        // showed $15.0.
        assertEquals("2020 $7.00", text(detail, R.id.tv_client_activity_date) + " " + text(detail, R.id.tv_client_activity_year_total));
        assertEquals(1, bills.getAdapter().getItemCount());

        // Edit: the form comes filled; the new name is stored and the list re-sorts it when the detail stops
        AddClientActivity edit = open(detail, R.id.tv_client_detail_edit, AddClientActivity.class);
        assertEquals("Carol", text(edit, R.id.et_add_client_name));
        type(edit, R.id.et_add_client_name, "Zoe");
        // The mobile is cleared. The SMS check below then goes to the phone number 111.
        type(edit, R.id.et_add_client_mobile, "");
        edit.findViewById(R.id.tv_add_client_save).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("Zoe", text(detail, R.id.tv_client_detail_client_name));
        assertEquals("", text(detail, R.id.tv_client_detail_details_mobile));
        detail.findViewById(R.id.iv_client_detail_message).performClick();
        assertEquals("smsto:111", shadowOf(detail).getNextStartedActivity().getData().toString());
        assertEquals("ZOE", clientNamed("Zoe").getSortName());
        // Stopping the detail is what makes the list re-sort. Carol was the only client, so the
        // list becomes just Z and Zoe.
        controller.pause().stop();
        assertEquals(List.of("Z", "Zoe"), rows(list));

        // a bill changed while no client is shared: the detail opens empty
        InvoiceUtil.setClient(null);
        InApp.clientBillIsAddOrEdit = true;
        detail = Robolectric.buildActivity(ClientDetailActivity.class).setup().get();
        assertEquals("", text(detail, R.id.tv_client_detail_client_name));
    }

    @Test
    public void aClientEditedFromSearchIsUpdatedThere() {
        saveClient("Anna", "ANNA");
        saveClient("bob", "BOB");
        ClientsActivity clients = openFromMore(R.id.ll_more_clients, ClientsActivity.class);
        ClientsSearchActivity search = open(clients, R.id.iv_clients_search, ClientsSearchActivity.class);
        SwipeRecyclerView found = search.findViewById(R.id.srv_search_clients);
        type(search, R.id.et_search_clients, "bo");
        tapRow(found, 0);
        ActivityController<ClientDetailActivity> controller = followController(search, ClientDetailActivity.class);
        AddClientActivity edit = open(controller.get(), R.id.tv_client_detail_edit, AddClientActivity.class);
        type(edit, R.id.et_add_client_name, "Zed");
        edit.findViewById(R.id.tv_add_client_save).performClick();
        // As on the list, stopping the detail updates the search results, which now show the
        // renamed row.
        controller.pause().stop();
        assertEquals(List.of("Zed"), rows(found));
        search.findViewById(R.id.iv_search_clients_delete).performClick();
        // Clearing the query shows the full list again, with Zed now under Z.
        assertEquals(List.of("A", "Anna", "Z", "Zed"), rows(found));
    }

    @Test
    public void itemsAreAddedSortedEditedDeletedAndSearched() {
        ItemsActivity items = openFromMore(R.id.ll_more_items, ItemsActivity.class);
        assertEquals(View.VISIBLE, items.findViewById(R.id.ll_items_empty_status).getVisibility());
        AddItemActivity add = open(items, R.id.tv_items_add_item, AddItemActivity.class);
        assertEquals("Add item", text(add, R.id.tv_add_item_title));
        // Opened from More, the item form hides the quantity row. From the editor it shows it.
        assertEquals(View.GONE, add.findViewById(R.id.rl_add_item_quantity).getVisibility());
        type(add, R.id.et_add_item_description, "Cable");
        type(add, R.id.et_add_item_price, "12.5");
        // The total is formatted to two decimals while typing: 12.5 becomes $12.50.
        assertEquals("$12.50", text(add, R.id.tv_add_item_total));
        add.findViewById(R.id.tv_add_item_save).performClick();
        returnResult(items, add);
        // Each item created through the form raises CREATE_ITEM_COUNT, and a new item's quantity
        // defaults to "1".
        assertEquals(1, (int) SpUtil.get(InApp.mContext, SpUtil.CREATE_ITEM_COUNT, 0));
        assertEquals("1", LitePal.findAll(Item.class).get(0).getQuantity());

        // two more, saved 30 and 60 days before: apart by more than an int of milliseconds
        long now = System.currentTimeMillis();
        saveItem("Brush", "10", now - 60L * DAY);
        saveItem("Apple", "9", now - 30L * DAY);
        // The catalogue is reopened so it loads the items saved straight to the database.
        items = openFromMore(R.id.ll_more_items, ItemsActivity.class);
        SwipeRecyclerView list = items.findViewById(R.id.srv_items_list);
        assertEquals(List.of("Apple $9", "Brush $10", "Cable $12.5"), itemRows(list));
        sortBy(items, R.id.ll_popu_sort_by_date);
        // By date, oldest first: Brush (60 days ago), Apple (30 days ago), then Cable, saved now.
        assertEquals(List.of("Brush $10", "Apple $9", "Cable $12.5"), itemRows(list));
        sortBy(items, R.id.ll_popu_sort_by_amount);
        assertEquals(List.of("Apple $9", "Brush $10", "Cable $12.5"), itemRows(list));

        // tap edits in place
        tapRow(list, 2);
        AddItemActivity edit = Screens.follow(items, AddItemActivity.class);
        assertEquals("Edit item Cable", text(edit, R.id.tv_add_item_title) + " " + text(edit, R.id.et_add_item_description));
        type(edit, R.id.et_add_item_price, "20");
        type(edit, R.id.et_add_item_tax_rate, "8");
        edit.findViewById(R.id.tv_add_item_save).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(List.of("Apple $9", "Brush $10", "Cable $20"), itemRows(list));
        // Cable was the first row stored, so index 0 of findAll is Cable, and its tax rate is now
        // 8.
        assertEquals("8", LitePal.findAll(Item.class).get(0).getTaxRate());

        // swipe Delete, confirm
        swipeMenu(list, 0, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_delete_client_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Brush $10", "Cable $20"), itemRows(list));
        assertEquals(2, LitePal.findAll(Item.class).size());

        // search by description
        ItemsSearchActivity search = open(items, R.id.iv_items_search, ItemsSearchActivity.class);
        // Upper-case AB matches the description Cable.
        type(search, R.id.et_search_items, "AB");
        assertEquals(List.of("Cable $20"), itemRows(search.findViewById(R.id.rv_items_list)));
        type(search, R.id.et_search_items, "");
        // With the query cleared, the search screen lists Cable before Brush, an order that
        // differs from the catalogue's.
        assertEquals(List.of("Cable $20", "Brush $10"), itemRows(search.findViewById(R.id.rv_items_list)));

        // by amount, an item without a price counts as 0
        saveItem("Ash", "", now);
        items = openFromMore(R.id.ll_more_items, ItemsActivity.class);
        sortBy(items, R.id.ll_popu_sort_by_amount);
        assertEquals(List.of("Ash $", "Brush $10", "Cable $20"), itemRows(items.findViewById(R.id.srv_items_list)));

        // the free allowance is 5 items
        SpUtil.put(InApp.mContext, SpUtil.CREATE_ITEM_COUNT, 5);
        items.findViewById(R.id.tv_items_add_item_2).performClick();
        assertEquals(NormalSubscribeActivity.class.getName(),
                shadowOf(items).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEditorTakesPickedAndSwipedClientsAndItems() {
        saveClient("Anna", "ANNA");
        saveItem("Cable", "12.5", System.currentTimeMillis());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // newInvoice taps the main add button and chooses Invoice in the dialog.
        ActivityController<CreateInvoiceEstimateActivity> controller = newInvoice(main, R.id.iv_main_add);
        CreateInvoiceEstimateActivity editor = controller.get();

        // bill to: pick Anna from the clients
        ClientsActivity picker = open(editor, R.id.rl_create_invoice_estimate_edit_bill_to, ClientsActivity.class);
        SwipeRecyclerView clientList = picker.findViewById(R.id.srv_clients_list);
        // Tapping a client in picker mode finishes the list with a result instead of opening the
        // detail.
        tapRow(clientList, rows(clientList).indexOf("Anna"));
        returnResult(editor, picker);
        assertEquals("Anna", text(editor, R.id.tv_create_invoice_estimate_edit_add_client_name));

        // add items: pick Cable, set 3 of them
        ItemsActivity items = open(editor, R.id.rl_create_invoice_estimate_edit_add_items, ItemsActivity.class);
        tapRow(items.findViewById(R.id.srv_items_list), 0);
        AddItemActivity line = Screens.follow(items, AddItemActivity.class);
        // From the editor the item form shows quantity: 1.5 × 12.5 = 18.75.
        assertEquals(View.VISIBLE, line.findViewById(R.id.rl_add_item_quantity).getVisibility());
        type(line, R.id.et_add_item_quantity, "1.5");
        assertEquals("$18.75", text(line, R.id.tv_add_item_total));
        line.findViewById(R.id.tv_add_item_discount_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_discount_type_2_percentage).performClick();
        // A lone "." as a percentage discount leaves the total unchanged. Saving then toasts
        // Invalid discount and keeps the form open.
        type(line, R.id.et_add_item_discount_amount, ".");
        assertEquals("$18.75", text(line, R.id.tv_add_item_total));
        line.findViewById(R.id.tv_add_item_save).performClick();
        assertToast("Invalid discount");
        assertFalse(line.isFinishing());
        // With the discount cleared and quantity 3, saving succeeds. The result passes through the
        // item list to the editor as one line, 3 × $12.5.
        type(line, R.id.et_add_item_discount_amount, "");
        type(line, R.id.et_add_item_quantity, "3");
        line.findViewById(R.id.tv_add_item_save).performClick();
        returnResult(editor, items);
        assertEquals(List.of("Cable 3 × $12.5"), billLines(editor));

        // swipe Create on a client or an item opens a new invoice with it (the one before is left)
        controller.pause().stop().destroy();
        ClientsActivity clients = openFromMore(R.id.ll_more_clients, ClientsActivity.class);
        clientList = clients.findViewById(R.id.srv_clients_list);
        // Entry 0 is Create. It opens the new-bill dialog itself, so newInvoice is given 0 and
        // just chooses Invoice.
        swipeMenu(clientList, rows(clientList).indexOf("Anna"), 0);
        controller = newInvoice(clients, 0);
        assertEquals("Anna", text(controller.get(), R.id.tv_create_invoice_estimate_edit_add_client_name));
        controller.pause().stop().destroy();
        items = openFromMore(R.id.ll_more_items, ItemsActivity.class);
        swipeMenu(items.findViewById(R.id.srv_items_list), 0, 0);
        // An item added by swipe takes its stored quantity "1".
        assertEquals(List.of("Cable 1 × $12.5"), billLines(newInvoice(items, 0).get()));
    }

    /** The phone's contacts: one person. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true marks the provider as ready.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The columns are whatever the screen asks for. The one row fills them in order, name
            // first and then number, which the form shows as "Li Si 555-0101".
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Li Si", "555-0101"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is used; the other overrides return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---- helpers: the user's hand on the screens ----

    private static <T extends Activity> T openFromMore(int row, Class<T> screen) {
        // A fresh More screen is built for every call, so a test can reopen a list and have it
        // reload from the database.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        return open(more, row, screen);
    }

    /**
     * Clicks, then idles so work posted by the click, such as a permission check, runs before the
     * started intent is caught.
     */
    private static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        ShadowLooper.idleMainLooper();
        return Screens.follow(from, screen);
    }

    /**
     * Uses the second add button, which is present once the list has clients.
     */
    private static void addClient(ClientsActivity clients, String name) {
        AddClientActivity add = open(clients, R.id.tv_clients_add_a_client_2, AddClientActivity.class);
        type(add, R.id.et_add_client_name, name);
        add.findViewById(R.id.tv_add_client_save).performClick();
        returnResult(clients, add);
    }

    /**
     * Setting text fires the field's text watchers, so totals and searches update as if typed.
     */
    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * Idles first because toasts may be posted to the main looper rather than shown during the
     * click.
     */
    private static void assertToast(String text) {
        ShadowLooper.idleMainLooper();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The finished screen's result reaches the screen that launched it. */
    private static void returnResult(Activity caller, Activity finished) {
        // The result is routed with the finished screen's own start intent. Robolectric matches
        // that intent to the request that started it, so the caller's onActivityResult gets the
        // right request code.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The list's rows: a header's letter or a client's name. */
    private static List<String> rows(SwipeRecyclerView list) {
        // Reads the adapter's data rather than the views, so rows off screen count too. Headers
        // are entries flagged isLetter.
        List<String> rows = new ArrayList<>();
        for (Client client : ((Clients1Adapter) list.getOriginAdapter()).getData()) {
            rows.add(client.isLetter ? client.letter : client.getName());
        }
        return rows;
    }

    /** The invoice count and total shown in the row of the client with that name. */
    private static String shownRow(RecyclerView list, String name) {
        // Idles so the list has laid out its children. Only rows currently on screen are searched.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(text(row, R.id.tv_item_client_name))) {
                return text(row, R.id.tv_item_client_invoice_count) + " " + text(row, R.id.tv_item_client_invoice_money);
            }
        }
        // Fails when the named client is not among the drawn rows.
        throw new AssertionError(name + " not on screen");
    }

    /** Opens the row's right menu as a swipe does and taps its entry. */
    private static void swipeMenu(SwipeRecyclerView list, int position, int entry) {
        // Opening the menu is animated. A second of idling lets it finish, so the menu's children
        // can be clicked.
        list.smoothOpenRightMenu(position);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup menu = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.swipe_right);
        menu.getChildAt(entry).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A finger down and up on the side bar's slot of that letter. */
    private static void touchSideBar(SideBarView bar, String letter) {
        // The side bar's letter list is read by reflection, since the slot for a letter depends on
        // its place in that list.
        List<String> entries = ReflectionHelpers.getField(bar, "mContentDataList");
        // Each letter gets an equal share of the height inside the padding. For example, height
        // 270, padding 10 top and bottom, and 25 entries give slots of 10.
        float slot = (float) (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) / entries.size();
        // Aims at the middle of the letter's slot. With the numbers above, index 2 gives y = 10 +
        // 10 × 2.5 = 35.
        float y = bar.getPaddingTop() + slot * (entries.indexOf(letter) + 0.5f);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap. Two seconds of idling let
        // the list's scroll settle.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, y, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /**
     * Checks that the started intent names the expected screen, then builds that screen from the
     * same intent so its extras arrive. setup takes it through create, start and resume.
     */
    private static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Taps the add button (or, with 0, takes the dialog already open) and chooses Invoice. */
    private static ActivityController<CreateInvoiceEstimateActivity> newInvoice(Activity from, int addButton) {
        // With 0 the dialog is expected to be open already, as after a swipe Create.
        if (addButton != 0) from.findViewById(addButton).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_main_dialog_invoice).performClick();
        return followController(from, CreateInvoiceEstimateActivity.class);
    }

    private static void sortBy(ItemsActivity items, int entry) {
        items.findViewById(R.id.iv_items_sort).performClick();
        // Robolectric records the latest popup on the application shadow. After a choice the popup
        // must be closed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
        assertFalse(popup.isShowing());
    }

    /**
     * Swipe rows keep their visible content inside swipe_content, so its first child is clicked.
     * Rows without it are clicked as a whole.
     */
    private static void tapRow(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        ViewGroup content = row.findViewById(R.id.swipe_content);
        (content != null ? content.getChildAt(0) : row).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Each item row on screen: description, then currency and price. */
    private static List<String> itemRows(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.tv_item_item_description) + " " + text(list.getChildAt(i), R.id.tv_item_item_price));
        }
        return rows;
    }

    /** Each line of the bill in the editor: description, then quantity × price. */
    private static List<String> billLines(CreateInvoiceEstimateActivity editor) {
        ShadowLooper.idleMainLooper();
        RecyclerView lines = editor.findViewById(R.id.rv_create_invoice_estimate_add_items);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lines.getChildCount(); i++) {
            rows.add(text(lines.getChildAt(i), R.id.tv_bill_item_description) + " " + text(lines.getChildAt(i), R.id.tv_bill_item_qty_price));
        }
        return rows;
    }

    /**
     * Looks up through the window's decor view, so views outside the content view are found too.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void saveItem(String description, String price, long saveDate) {
        // The sort name is the upper-cased description and the quantity is "1". saveDate sets the
        // order for the by-date sort.
        new Item(description, description.toUpperCase(), price, "1", "None", "", "0", "", saveDate).save();
    }

    private static Client saveClient(String name, String sortName) {
        // The unicode "u-" + sortName is the key that saveBill's clientUnicode refers to.
        Client client = new Client(name, sortName, "", "", "", "", "", "");
        client.setUnicode("u-" + sortName);
        client.save();
        return client;
    }

    /**
     * Type is INVOICE or ESTIMATE, and the create date is written day/month/year. Totals are
     * strings, and paid is always "0".
     */
    private static InvEst saveBill(String type, String clientUnicode, String total, String createDate) {
        InvEst bill = new InvEst();
        bill.setPageType(type);
        bill.setBillToUnicode(clientUnicode);
        bill.setTotal(total);
        bill.setPaid("0");
        bill.setCreateDate(createDate);
        bill.save();
        return bill;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Scans every stored client. Returns null when none has that name, which is what assertNull
     * relies on after a delete.
     */
    private static Client clientNamed(String name) {
        for (Client client : LitePal.findAll(Client.class)) {
            if (name.equals(client.getName())) return client;
        }
        return null;
    }
}
