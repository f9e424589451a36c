/*
 * Shows one item's description, price, quantity, discount, tax rate and details, and either
 * creates a new item, edits a stored one, or edits an item already on a bill. The mode comes from
 * static flags in InApp that the caller sets before launching, and onDestroy clears them again.
 * initView binds the views and calls initData, which fills the fields from an Item or ItemInBill
 * fetched through InvoiceUtil. Text watchers and the discount dialog recompute the total through
 * calculateTotal on each change. saveItem validates the input, then persists, updates or hands
 * back the result through setResult or the static callbacks.
 */
package invoice.alsfox.invoicefromphone.ui.activities.items;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.promeg.pinyinhelper.Pinyin;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.AddItemNoSaveCallback;
import invoice.alsfox.invoicefromphone.callback.ItemUpdateCallback;
import invoice.alsfox.invoicefromphone.callback.SelectDiscountTypeCallback;
import invoice.alsfox.invoicefromphone.db.Item;
import invoice.alsfox.invoicefromphone.db.ItemInBill;
import invoice.alsfox.invoicefromphone.ui.dialogs.DiscountType2Dialog;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.SoftHideKeyBoardUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;

import java.util.Locale;

/*
 *
 * 1.Select one item from the item list to view and edit this item.
 * 2.Create a new item and save it to the item list.
 *
 */

public class AddItemActivity extends BaseActivity {

    private static final String TAG = "AddItemActivity";

    private ConstraintLayout mClAddItemTop;
    private RelativeLayout mRlAddItemTop;
    private ImageView mIvAddItemBack;
    private TextView mTvAddItemTitle;
    private TextView mTvAddItemSave;

    private EditText mEtAddItemDescription;
    private EditText mEtAddItemDetails;
    private LinearLayout mLlAddItemPriceCard;

    private RelativeLayout mRlAddItemPrice;
    private EditText mEtAddItemPrice;

    private RelativeLayout mRlAddItemQuantity;
    private EditText mEtAddItemQuantity;

    private TextView mTvAddItemDiscountType;

    private RelativeLayout mRlAddItemDiscountAmount;
    private EditText mEtAddItemDiscountAmount;

    private TextView mTvAddItemTotal;

    private EditText mEtAddItemTaxRate;
    private RelativeLayout mRlAddItemTaxRate;

    private Item mItem;
    private ItemInBill mItemInBill;

    /**
     * Static, so it outlives any single screen and must be registered with setItemUpdateCallback
     * before a save that edits a stored item or a bill item calls updateItem on it.
     */
    private static ItemUpdateCallback callback;
    /**
     * Also static; it is called only when a bill-mode save neither edits a bill item nor has
     * InApp.addItem set, so it must be registered before that path runs.
     */
    private static AddItemNoSaveCallback itemNoSaveCallback;

    /**
     * Currency prefix read once in initData and prepended to the price hint, the fixed-discount
     * hint and every total shown.
     */
    private String mCurrency;

    @Override
    protected int getLayout() {
        return R.layout.activity_add_item;
    }

    public static void setItemUpdateCallback(ItemUpdateCallback itemUpdateCallback) {
        callback = itemUpdateCallback;
    }

    public static void setAddItemNoSaveCallback(AddItemNoSaveCallback addItemNoSaveCallback) {
        itemNoSaveCallback = addItemNoSaveCallback;
    }

    @Override
    protected void initView() {
        mClAddItemTop = findViewById(R.id.cl_add_item_top);
        // Top and bottom padding equal to the system bar heights keeps the content clear of the
        // status and navigation bars.
        mClAddItemTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        enableDarkBar(true, false);

        mRlAddItemTop = findViewById(R.id.rl_add_item_top);
        mIvAddItemBack = findViewById(R.id.iv_add_item_back);

        mTvAddItemTitle = findViewById(R.id.tv_add_item_title);
        mTvAddItemSave = findViewById(R.id.tv_add_item_save);

        mEtAddItemDescription = findViewById(R.id.et_add_item_description);

        mLlAddItemPriceCard = findViewById(R.id.ll_add_item_price_card);
        mEtAddItemPrice = findViewById(R.id.et_add_item_price);
        mEtAddItemQuantity = findViewById(R.id.et_add_item_quantity);

        mTvAddItemDiscountType = findViewById(R.id.tv_add_item_discount_type);

        mEtAddItemDiscountAmount = findViewById(R.id.et_add_item_discount_amount);
        mTvAddItemTotal = findViewById(R.id.tv_add_item_total);

        mRlAddItemTaxRate = findViewById(R.id.rl_add_item_tax_rate);
        mEtAddItemDetails = findViewById(R.id.et_add_item_details);
        mEtAddItemTaxRate = findViewById(R.id.et_add_item_tax_rate);

        mRlAddItemPrice = findViewById(R.id.rl_add_item_price);
        mRlAddItemQuantity = findViewById(R.id.rl_add_item_quantity);
        mRlAddItemDiscountAmount = findViewById(R.id.rl_add_item_discount_amount);

        SoftHideKeyBoardUtil.assistActivity(this);

        // Called last because initData writes into the views bound above.
        initData();
    }

    /**
     * Picks one of four modes from the InApp flags and sets the title, the quantity row and the
     * initial field values to match.
     */
    private void initData() {

        mCurrency = InvoiceUtil.getCurrency();

        // Bill mode: the caller is the invoice or estimate screen, so quantity is editable. If
        // itemFromActivity names that same screen, the item already sits on the bill; otherwise it
        // comes from the stored list.
        if (InApp.beforeJumpToAddItemActivity.equals("CreateInvoiceEstimateActivity")) {
            mRlAddItemQuantity.setVisibility(View.VISIBLE);
            mTvAddItemTitle.setText("Edit item");
            if ("CreateInvoiceEstimateActivity".equals(InApp.itemFromActivity)) {
                initDataByItemInBill();
            } else {
                initDataByItem();
            }
        } else {
            // Outside bill mode the quantity row is hidden and fixed at "1", so the total equals
            // the discounted price.
            mRlAddItemQuantity.setVisibility(View.GONE);
            mEtAddItemQuantity.setText("1");
            if (InApp.editItem) {
                mTvAddItemTitle.setText("Edit item");
                initDataByItem();
            } else {
                mTvAddItemTitle.setText("Add item");
                mEtAddItemPrice.setHint(mCurrency + "0.00");
                mTvAddItemTotal.setText(mCurrency + "0.00");
            }
        }

    }

    /**
     * Copies the stored item returned by InvoiceUtil.getItem into the fields and shows its total.
     * If no item is available, mItem stays null and the fields stay empty.
     */
    private void initDataByItem() {
        mItem = InvoiceUtil.getItem();

        if (mItem == null) return;
        mEtAddItemDescription.setText(mItem.getDescription());
        mEtAddItemPrice.setText(mItem.getPrice());
        mEtAddItemQuantity.setText(mItem.getQuantity() + "");

        mTvAddItemDiscountType.setText(mItem.getDiscountType());
        // Only the exact type text "None" hides the discount amount row; any other stored type
        // keeps it visible.
        if ("None".equals(mItem.getDiscountType())) {
            mRlAddItemDiscountAmount.setVisibility(View.GONE);
        } else {
            mRlAddItemDiscountAmount.setVisibility(View.VISIBLE);
        }

        // An empty stored discount leaves the field blank, so its hint shows instead of an empty
        // value.
        if (!mItem.getDiscountAmount().equals("")) {
            mEtAddItemDiscountAmount.setText(mItem.getDiscountAmount());
        }

        mEtAddItemTaxRate.setText(mItem.getTaxRate());
        mEtAddItemDetails.setText(mItem.getDetails());
        calculateTotal(mItem.getPrice(), mItem.getQuantity(), mItem.getDiscountAmount(), mItem.getTaxRate());
    }

    /**
     * Same as initDataByItem but reads the bill entry from InvoiceUtil.getItemInBill, which
     * updateItemInBill later changes in place.
     */
    private void initDataByItemInBill() {
        mItemInBill = InvoiceUtil.getItemInBill();

        if (mItemInBill == null) return;
        mEtAddItemDescription.setText(mItemInBill.getDescription());
        mEtAddItemPrice.setText(mItemInBill.getPrice());
        mEtAddItemQuantity.setText(mItemInBill.getQuantity() + "");

        mTvAddItemDiscountType.setText(mItemInBill.getDiscountType());
        if ("None".equals(mItemInBill.getDiscountType())) {
            mRlAddItemDiscountAmount.setVisibility(View.GONE);
        } else {
            mRlAddItemDiscountAmount.setVisibility(View.VISIBLE);
        }

        if (!mItemInBill.getDiscountAmount().equals("")) {
            mEtAddItemDiscountAmount.setText(mItemInBill.getDiscountAmount());
        }

        mEtAddItemTaxRate.setText(mItemInBill.getTaxRate());
        mEtAddItemDetails.setText(mItemInBill.getDetails());
        calculateTotal(mItemInBill.getPrice(), mItemInBill.getQuantity(), mItemInBill.getDiscountAmount(), mItemInBill.getTaxRate());
    }

    @Override
    protected void initClick() {

        //返回
        mIvAddItemBack.setOnClickListener(view -> finish());

        //选择优惠类型
        mTvAddItemDiscountType.setOnClickListener(view -> {
            // Any type picked in the dialog can change the total, so the callback recomputes it
            // from the current field values after setting the label and hint.
            DiscountType2Dialog discountTypeDialog = new DiscountType2Dialog(this);
            discountTypeDialog.show();
            discountTypeDialog.setSelectDiscountTypeCallback(new SelectDiscountTypeCallback() {
                @Override
                public void setDiscountType(String discountType) {
                    mTvAddItemDiscountType.setText(discountType);
                    // These labels must match the strings calculateTotal compares against, or the
                    // chosen discount would not be applied.
                    if (discountType.equals("Percentage(%)")) {
                        mRlAddItemDiscountAmount.setVisibility(View.VISIBLE);
                        mEtAddItemDiscountAmount.setHint("0%");
                    } else if (discountType.equals("Fixed($)")) {
                        mRlAddItemDiscountAmount.setVisibility(View.VISIBLE);
                        mEtAddItemDiscountAmount.setHint(mCurrency + "0.00");
                    } else {
                        mRlAddItemDiscountAmount.setVisibility(View.GONE);
                    }
                    String itemPrice = mEtAddItemPrice.getText().toString();
                    String itemQuantity = mEtAddItemQuantity.getText().toString();
                    String itemDiscountAmount = mEtAddItemDiscountAmount.getText().toString();
                    String itemTaxRate = mEtAddItemTaxRate.getText().toString();
                    calculateTotal(itemPrice, itemQuantity, itemDiscountAmount, itemTaxRate);
                }
            });
        });

        //输入价格
        mEtAddItemPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // All four fields are read again here, so whichever field changed, the total
                // reflects their current contents.
                String itemPrice = mEtAddItemPrice.getText().toString();
                String itemQuantity = mEtAddItemQuantity.getText().toString();
                String itemDiscountAmount = mEtAddItemDiscountAmount.getText().toString();
                String itemTaxRate = mEtAddItemTaxRate.getText().toString();
                calculateTotal(itemPrice, itemQuantity, itemDiscountAmount, itemTaxRate);
            }
        });

        //输入数量
        mEtAddItemQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String itemPrice = mEtAddItemPrice.getText().toString();
                String itemQuantity = mEtAddItemQuantity.getText().toString();
                String itemDiscountAmount = mEtAddItemDiscountAmount.getText().toString();
                String itemTaxRate = mEtAddItemTaxRate.getText().toString();
                calculateTotal(itemPrice, itemQuantity, itemDiscountAmount, itemTaxRate);
            }
        });

        //输入折扣
        mEtAddItemDiscountAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String itemPrice = mEtAddItemPrice.getText().toString();
                String itemQuantity = mEtAddItemQuantity.getText().toString();
                String itemDiscountAmount = mEtAddItemDiscountAmount.getText().toString();
                String itemTaxRate = mEtAddItemTaxRate.getText().toString();

                calculateTotal(itemPrice, itemQuantity, itemDiscountAmount, itemTaxRate);
            }
        });

        //输入税率
        mEtAddItemTaxRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String itemPrice = mEtAddItemPrice.getText().toString();
                String itemQuantity = mEtAddItemQuantity.getText().toString();
                String itemDiscountAmount = mEtAddItemDiscountAmount.getText().toString();
                String itemTaxRate = mEtAddItemTaxRate.getText().toString();
                calculateTotal(itemPrice, itemQuantity, itemDiscountAmount, itemTaxRate);
            }
        });

        //弹出键盘输入价格
        mRlAddItemPrice.setOnClickListener(view -> {
            // Tapping anywhere on the row focuses its field and raises the keyboard, not only a
            // tap on the field itself.
            showSoftKeyboard(mEtAddItemPrice);
        });

        //弹出键盘输入数量
        mRlAddItemQuantity.setOnClickListener(view -> {
            showSoftKeyboard(mEtAddItemQuantity);
        });

        //弹出键盘输入优惠
        mRlAddItemDiscountAmount.setOnClickListener(view -> {
            showSoftKeyboard(mEtAddItemDiscountAmount);
        });

        //弹出键盘输入税率
        mRlAddItemTaxRate.setOnClickListener(view -> {
            showSoftKeyboard(mEtAddItemTaxRate);
        });

        //保存
        mTvAddItemSave.setOnClickListener(view -> {
            saveItem();
        });
    }

    /**
     * 动态弹出输入法
     */
    private void showSoftKeyboard(EditText editText) {
        // Focus must come first; the cursor is then placed after the last character so typing
        // appends to the existing value.
        editText.requestFocus();
        editText.setSelection(editText.getText().toString().length());
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }


    /**
     * Recomputes the total label from the raw field text. It returns without touching the label
     * when checkNumberFormat rejects the input. An empty or zero price or quantity shows 0.00.
     * Otherwise the total is price times quantity less the discount, e.g. price 20 and quantity 3
     * give 60, a Percentage(%) discount of 10 subtracts 6 for 54.00, and a Fixed($) discount of 5
     * gives 55.00.
     */
    private void calculateTotal(String price, String quantity, String discountAmount, String taxRate) {

        if (checkNumberFormat(price, quantity)) return;

        double total = 0;

        if (price.equals("") || Double.parseDouble(price) == 0) {
            mTvAddItemTotal.setText(mCurrency + "0.00");
        } else if (quantity.equals("") || Double.parseDouble(quantity) == 0) {
            mTvAddItemTotal.setText(mCurrency + "0.00");
        } else {
            total = Double.parseDouble(price) * Double.parseDouble(quantity);

            // The discount is read from the type label at the time of the call. A label other than
            // the two known types, such as "None", applies no discount even if an amount is
            // entered.
            if (!discountAmount.equals("")) {
                double discount;
                try {
                    if (mTvAddItemDiscountType.getText().toString().equals("Percentage(%)")) {
                        discount = total / 100 * Double.parseDouble(discountAmount);
                        total = total - discount;
                    } else if (mTvAddItemDiscountType.getText().toString().equals("Fixed($)")) {
                        discount = Double.parseDouble(discountAmount);
                        total = total - discount;
                    }
                } catch (NumberFormatException e) {
                    // An amount that is no number yet, such as a lone ".", leaves the total as it
                    // was.
                    return;
                }
            }

            // Locale.ENGLISH keeps the decimal point as "." whatever the device locale, so the
            // shown total matches the stored number format.
            mTvAddItemTotal.setText(mCurrency + String.format(Locale.ENGLISH, "%.2f", total));
        }
    }

    /**
     * Returns true, after showing a toast, when the price or quantity text starts with "." or
     * holds more than one ".". An empty value passes. Examples: ".5" gives "Wrong price" and
     * "1.2.3" gives "Invalid price". Price is checked first, so only one toast appears per call.
     */
    private boolean checkNumberFormat(String price, String quantity) {

        if (!"".equals(price)) {

            String priceStart = price.substring(0, 1);
            if (priceStart.equals(".")) {
                InApp.showToast("Wrong price");
                return true;
            }

            int dot = 0;
            char[] chars = price.toCharArray();
            for (char c : chars) {
                if (c == '.') {
                    dot += 1;
                }
            }

            if (dot > 1) {
                InApp.showToast("Invalid price");
                return true;
            }

        }

        if (!"".equals(quantity)) {
            String quantityStart = quantity.substring(0, 1);
            if (quantityStart.equals(".")) {
                InApp.showToast("Wrong quantity");
                return true;
            }

            int dot = 0;
            char[] chars = quantity.toCharArray();
            for (char c : chars) {
                if (c == '.') {
                    dot += 1;
                }
            }

            if (dot > 1) {
                InApp.showToast("Invalid quantity");
                return true;
            }
        }

        return false;
    }

    //保存或修改
    private void saveItem() {
        String itemDescription = mEtAddItemDescription.getText().toString();
        String itemSortDescription = ToPinYin(itemDescription);
        String itemPrice = mEtAddItemPrice.getText().toString();
        String itemQuantity = mEtAddItemQuantity.getText().toString();
        String discountType = mTvAddItemDiscountType.getText().toString();
        String discountAmount = mEtAddItemDiscountAmount.getText().toString();
        String taxRate = mEtAddItemTaxRate.getText().toString();
        String itemDetails = mEtAddItemDetails.getText().toString();
        // Taken once, so a new item and an edited stored item get the same save time as their
        // date.
        long itemDate = System.currentTimeMillis();

        // The format check runs before the required-field checks, so a malformed price is reported
        // even when the description is empty.
        if (checkNumberFormat(itemPrice, itemQuantity)) return;

        if (itemDescription.equals("")) {
            InApp.showToast("Description is required");
            return;
        } else if (itemPrice.equals("")) {
            InApp.showToast("Price is required");
            return;
        } else if (itemQuantity.equals("")) {
            InApp.showToast("Quantity is required");
            return;
        }else if (itemQuantity.equals("0")) {
            InApp.showToast("Invalid quantity");
            return;
        }

        // An empty tax rate is stored as "0" rather than left blank.
        if (taxRate.equals("")) {
            taxRate = "0";
        }

        // The discount is stored with two decimals, e.g. "5" becomes "5.00" and "7.5" becomes
        // "7.50". An empty discount stays empty, and one that is no number keeps the screen open.
        if (!"".equals(discountAmount)) {
            try {
                discountAmount = String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(discountAmount));
            } catch (NumberFormatException e) {
                InApp.showToast("Invalid discount");
                return;
            }
        }

        if (InApp.beforeJumpToAddItemActivity.equals("CreateInvoiceEstimateActivity")) {
            if ("CreateInvoiceEstimateActivity".equals(InApp.itemFromActivity)) {
                updateItemInBill(itemDescription, itemPrice, itemQuantity, discountType, discountAmount, taxRate, itemDetails);
            } else {
                // With InApp.addItem set, the entry is stored in the item list with quantity "1".
                // The entered quantity is then set only on the in-memory object sent back in the
                // result Intent, so the bill gets that quantity while the stored list entry keeps
                // 1.
                if (InApp.addItem) {
                    //保存item到item列表,并返回
                    Item item = new Item(itemDescription, itemSortDescription, itemPrice, "1", discountType, discountAmount, taxRate, itemDetails, itemDate);
                    if (item.save()) {
                        //添加item之后，使用跳转传值
                        item.setQuantity(itemQuantity);
                        setResult(RESULT_OK, new Intent().putExtra("item", item));
                        //统计创建的item数量
                        int createItemCount = (int) SpUtil.get(InApp.mContext, SpUtil.CREATE_ITEM_COUNT, 0);
                        createItemCount = createItemCount + 1;
                        SpUtil.put(InApp.mContext, SpUtil.CREATE_ITEM_COUNT, createItemCount);
                    }
                } else {
                    //保存item到bill列表,并返回
                    Item item = new Item(itemDescription, itemSortDescription, itemPrice, itemQuantity, discountType, discountAmount, taxRate, itemDetails, itemDate);
                    itemNoSaveCallback.addItemNoSave(item);
                }
            }
        } else {
            if (InApp.editItem) {
                // updateItem reports how many rows it changed, and listeners are told only when
                // exactly one row changed.
                int updatedRows = updateItem(itemDescription, itemSortDescription, itemPrice, itemQuantity, discountType, discountAmount, taxRate, itemDetails, itemDate);
                if (updatedRows == 1) {
                    //存储成功之后通知更新数据
                    callback.updateItem();
                }
            } else {
                //保存item
                Item item = new Item(itemDescription, itemSortDescription, itemPrice, itemQuantity, discountType, discountAmount, taxRate, itemDetails, itemDate);
                // Outside bill mode the entry keeps the quantity shown in the field, which
                // initData set to "1", and is returned to the caller through setResult.
                if (item.save()) {
                    setResult(RESULT_OK, new Intent().putExtra("item", item));
                    //统计创建的item数量
                    int createItemCount = (int) SpUtil.get(InApp.mContext, SpUtil.CREATE_ITEM_COUNT, 0);
                    createItemCount = createItemCount + 1;
                    SpUtil.put(InApp.mContext, SpUtil.CREATE_ITEM_COUNT, createItemCount);
                }
            }
        }
        finish();
    }

    //更新item到列表
    private void updateItemInBill(String itemDescription, String itemPrice, String itemQuantity, String discountType, String discountAmount, String taxRate, String itemDetails) {

        // Changes the bill entry obtained in initDataByItemInBill in place. No save call is made
        // here; the listener gets only the notification. It assumes initDataByItemInBill loaded a
        // non-null entry.
        mItemInBill.setDescription(itemDescription);
        mItemInBill.setPrice(itemPrice);
        mItemInBill.setQuantity(itemQuantity);
        mItemInBill.setDiscountType(discountType);
        mItemInBill.setDiscountAmount(discountAmount);
        mItemInBill.setTaxRate(taxRate);
        mItemInBill.setDetails(itemDetails);

        callback.updateItem();
    }

    /**
     * Writes the form values onto the item loaded in initDataByItem, including a new sort key and
     * save date, then updates its database row by id and returns the number of rows changed.
     */
    private int updateItem(String itemDescription, String itemSortDescription, String itemPrice, String itemQuantity, String discountType, String discountAmount,
                           String taxRate, String itemDetails, long itemDate) {

        mItem.setDescription(itemDescription);
        mItem.setSortDescription(itemSortDescription);
        mItem.setPrice(itemPrice);
        mItem.setQuantity(itemQuantity);
        mItem.setDiscountType(discountType);
        mItem.setDiscountAmount(discountAmount);
        mItem.setTaxRate(taxRate);
        mItem.setDetails(itemDetails);
        mItem.setSaveDate(itemDate);

        return mItem.update(mItem.getBaseObjId());
    }


    /**
     * Builds the sort key by passing each character through Pinyin.toPinyin, joining the results
     * and upper-casing them. An empty description gives an empty key.
     */
    private String ToPinYin(String s) {
        char[] cs = s.toCharArray();
        String py = "";
        for (char c : cs) {
            py += Pinyin.toPinyin(c);
        }
        return py.toUpperCase();
    }


    @Override
    protected void onDestroy() {
        // The InApp flags are static, so they are reset here. The next launch then starts in plain
        // add mode unless the caller sets them again.
        super.onDestroy();

        InApp.editItem = false;
        InApp.addItem = false;
        InApp.beforeJumpToAddItemActivity = "";
        InApp.itemFromActivity = "";
    }
}
