/*
 * Sets up every screen's window and gives screens launchers for choosing or creating a client or
 * item, taking or picking a photo, and picking a contact. onCreate runs the window setup,
 * setContentView, initView and initClick in that order. Each request pairs a launch method with a
 * trans*Callback setter. The launcher's result goes through a deliver method to the callback
 * stored for that kind. There is one stored callback per kind, so the last one set receives every
 * later result. Both photo requests share photoPath, which is set just before the launch and read
 * when the result returns.
 */
package invoice.alsfox.invoicefromphone.base;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Window;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.io.File;

import invoice.alsfox.invoicefromphone.callback.AddClientCallback;
import invoice.alsfox.invoicefromphone.callback.AddItemCallback;
import invoice.alsfox.invoicefromphone.callback.ContractCallback;
import invoice.alsfox.invoicefromphone.callback.PhotoCallback;
import invoice.alsfox.invoicefromphone.contract.SaveClientContract;
import invoice.alsfox.invoicefromphone.contract.SaveItemContract;
import invoice.alsfox.invoicefromphone.contract.SelectClientContract;
import invoice.alsfox.invoicefromphone.contract.SelectItemContract;
import invoice.alsfox.invoicefromphone.contract.SelectPhotoContract;
import invoice.alsfox.invoicefromphone.db.Client;
import invoice.alsfox.invoicefromphone.db.Item;
import invoice.alsfox.invoicefromphone.utils.BitmapUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

/**
 * Base of every screen. The window is drawn edge to edge, so each layout pads its root with
 * statusBarHeight and navigationBarHeight in initView.
 * The callbacks of the result helpers are set right after the launch, so they are read only when
 * the result arrives.
 */
public abstract class BaseActivity extends AppCompatActivity {

    // 状态栏和导航栏高度(px)
    protected int statusBarHeight;
    /**
     * This is 0 when the framework says the device shows no navigation bar or defines no height
     * for it.
     */
    protected int navigationBarHeight;

    /**
     * The select and create launchers for clients both deliver to this one field, and the same
     * holds for items.
     */
    private AddClientCallback clientCallback;
    private AddItemCallback itemCallback;
    private PhotoCallback photoPathCallback;
    private ContractCallback contractCallback;
    // 拍照或选图的目标文件
    private String photoPath;

    /**
     * Launchers are registered in field initializers, so registration happens while the activity
     * is constructed. The Activity Result API requires this to happen before the activity reaches
     * STARTED.
     */
    private final ActivityResultLauncher<Void> selectClientLauncher =
            registerForActivityResult(new SelectClientContract(), client -> deliverClient(client));
    private final ActivityResultLauncher<Void> saveClientLauncher =
            registerForActivityResult(new SaveClientContract(), client -> deliverClient(client));
    private final ActivityResultLauncher<Void> selectItemLauncher =
            registerForActivityResult(new SelectItemContract(), item -> deliverItem(item));
    private final ActivityResultLauncher<Void> saveItemLauncher =
            registerForActivityResult(new SaveItemContract(), item -> deliverItem(item));
    private final ActivityResultLauncher<Uri> takePictureLauncher =
            registerForActivityResult(new ActivityResultContracts.TakePicture(), result -> deliverPhoto(result));
    private final ActivityResultLauncher<String> selectPhotoLauncher =
            registerForActivityResult(new SelectPhotoContract(), result -> deliverPhoto(result));
    /**
     * A cancelled picker, or one that returns no data, calls no contact callback.
     */
    private final ActivityResultLauncher<Intent> contactLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    deliverContact(result.getData().getData());
                }
            });

    /**
     * Read once in onCreate and handed to setContentView.
     */
    protected abstract int getLayout();

    /**
     * Runs after setContentView, so views can be looked up, and after the bar heights were
     * measured, so they can be used for padding.
     */
    protected abstract void initView();

    /**
     * Runs after initView, so the click listeners can use views that initView bound.
     */
    protected abstract void initClick();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, which reads statusBarHeight and navigationBarHeight.
        setStatusBarNavigationBar();
        setContentView(getLayout());
        initView();
        initClick();
    }

    /**
     * 沉浸式：内容绘制到透明的状态栏和导航栏下面，并取得两者的高度
     */
    private void setStatusBarNavigationBar() {
        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // Insets are not dispatched yet in onCreate, so the heights come from the framework dimens.
        statusBarHeight = getSystemDimen("status_bar_height");
        // The framework bool is looked up by name. An id of 0 means the framework does not define
        // it, and the navigation bar height is then treated as 0.
        int showNavigationBarId = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (showNavigationBarId > 0 && getResources().getBoolean(showNavigationBarId)) {
            navigationBarHeight = getSystemDimen("navigation_bar_height");
        } else {
            navigationBarHeight = 0;
        }
    }

    /**
     * Looks up a framework dimen by name and returns its size in pixels. It returns 0 when the
     * name is unknown, so a missing status_bar_height simply gives no padding.
     */
    private int getSystemDimen(String name) {
        int resId = getResources().getIdentifier(name, "dimen", "android");
        return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 设置状态栏和导航栏的黑色模式
     *
     * @param darkStatusBar     true: dark status bar icons for a light background
     * @param darkNavigationBar true: dark navigation bar icons for a light background
     */
    protected void enableDarkBar(boolean darkStatusBar, boolean darkNavigationBar) {
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(darkStatusBar);
        controller.setAppearanceLightNavigationBars(darkNavigationBar);
    }

    // 选择客户，结果交给transClientCallback设置的回调
    protected void selectClient() {
        // The client and item contracts take no input, so they are launched with null.
        selectClientLauncher.launch(null);
    }

    // 新建客户
    protected void addClient() {
        saveClientLauncher.launch(null);
    }

    protected void transClientCallback(AddClientCallback callback) {
        clientCallback = callback;
    }

    // 选择Item，结果交给transItemCallback设置的回调
    protected void selectItem() {
        selectItemLauncher.launch(null);
    }

    // 新建Item
    protected void addItem() {
        saveItemLauncher.launch(null);
    }

    protected void transItemCallback(AddItemCallback callback) {
        itemCallback = callback;
    }

    /**
     * 拍照，照片保存到Invoice/Photo下的新文件
     */
    public void photograph() {
        try {
            // If creating the file throws, nothing is launched and no photo callback runs, and
            // photoPath keeps its earlier value.
            File file = InvoiceUtil.createFile(this);
            photoPath = file.getAbsolutePath();
            // FileProvider only issues a URI when a provider with the authority package name plus
            // ".provider" is declared and its paths cover the file.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            // The camera writes into the URI, and TakePicture reports true only if the image was
            // saved.
            takePictureLauncher.launch(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从相册选图，复制到Invoice/Photo下的新文件
     */
    public void selectPhoto() {
        try {
            File file = InvoiceUtil.createFile(this);
            photoPath = file.getAbsolutePath();
            // The contract receives the target path as its input and reports through a boolean
            // whether the file was filled.
            selectPhotoLauncher.launch(photoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void transPhotoPathCallback(PhotoCallback callback) {
        photoPathCallback = callback;
    }

    // 打开联系人，回调姓名和电话
    protected void openContract() {
        contactLauncher.launch(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI));
    }

    protected void transContractCallback(ContractCallback callback) {
        contractCallback = callback;
    }

    /**
     * Called by both client launchers, so a picked client and a newly created client reach the
     * same callback.
     */
    private void deliverClient(Client client) {
        // A cancelled screen gives null; the callers handle it.
        if (clientCallback != null) {
            clientCallback.addClient(client);
        }
    }

    private void deliverItem(Item item) {
        if (itemCallback != null) {
            itemCallback.addItem(item);
        }
    }

    /**
     * photoPath is read when the result comes back, so a second photo launch made before the first
     * result would overwrite it. The callback is still called on failure, with isOk false, so the
     * caller can tell.
     */
    private void deliverPhoto(boolean isOk) {
        // The empty file made before the launch is not needed when nothing was taken or picked.
        if (!isOk) {
            BitmapUtil.deleteFile(photoPath);
        }
        if (photoPathCallback != null) {
            photoPathCallback.photoPath(photoPath, isOk);
        }
    }

    /**
     * Receives the row URI of the chosen phone entry.
     */
    private void deliverContact(Uri uri) {
        if (uri == null) {
            return;
        }
        // The order of this projection fixes the column indexes read below: 0 is the display name
        // and 1 is the number.
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        // Try-with-resources closes the cursor and accepts a null result from query without
        // calling close.
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            // Only the first row is read. An empty cursor delivers nothing to the callback.
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                String phoneNumber = cursor.getString(1);
                if (contractCallback != null) {
                    contractCallback.pickerContract(name, phoneNumber);
                }
            }
        } catch (Exception e) {
            // A failed query or read is only printed, and the contact callback is not called.
            e.printStackTrace();
        }
    }
}
