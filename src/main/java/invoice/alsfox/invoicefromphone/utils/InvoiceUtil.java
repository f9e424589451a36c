/*
 * Keeps the app's bill-editing state in static fields and turns LitePal rows into the lists and
 * preview data that the screens show. Bills (InvEst rows) are read from the database and filtered
 * by page type, year, client name and a payment or status label, and obtainBillsByType chains
 * these filters in a fixed order. While a bill is edited, a session identifier, its item, photo
 * and payment lists and three pending-delete lists live here until clear() or
 * billSendActivityClear() resets them, so a new bill's flow should start from a cleared state.
 * initPreviewData and previewMessageData compute per-line and bill-level amounts as display
 * strings. copyBill writes a full duplicate of a bill, its lines and freshly copied photo files.
 */
package invoice.alsfox.invoicefromphone.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.db.BillPhoto;
import invoice.alsfox.invoicefromphone.db.BusinessInfo;
import invoice.alsfox.invoicefromphone.db.Client;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.db.Item;
import invoice.alsfox.invoicefromphone.db.ItemInBill;
import invoice.alsfox.invoicefromphone.db.Payment;
import invoice.alsfox.invoicefromphone.db.PaymentInstructions;
import invoice.alsfox.invoicefromphone.model.PreviewData;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.litepal.LitePal;

/**
 * Every member is static, so all callers in the process share the same cached lists, selected
 * objects and session identifier; nothing here is tied to an instance or a screen.
 */
public class InvoiceUtil {

    private static final String TAG = "InvoiceUtil";

    /**
     * Invoice list built by the no-argument obtainInvoiceBills; it is rebuilt on each call of that
     * method and appended to by addInvoiceInBills.
     */
    private static List<InvEst> invoiceList;
    /**
     * Estimate list built by the no-argument obtainEstimatesBills; it is rebuilt on each call and
     * appended to by addEstimagesInBills.
     */
    private static List<InvEst> estimatesList;
    /**
     * Holds the last result of getClientList; it is only written there and replaced on every call.
     */
    private static List<Client> mClientList;
    /**
     * Lines of the bill being edited, filled once by getBillItemList, then grown by
     * addItemFromItemPage, and kept until clear() nulls it.
     */
    private static List<ItemInBill> itemInBillList;
    private static Client mClient;
    private static Item mItem;
    private static ItemInBill mItemInBill;
    /**
     * Bill currently open, replaced by createNewInvoice, createNewEstimate, setInvEst and both
     * preview methods, which call setInvEst with the bill they render.
     */
    private static InvEst invEst;
    /**
     * Profile row loaded lazily by getBusinessInfo; no member here resets it, so the first row
     * read stays in use for the rest of the process.
     */
    private static BusinessInfo businessInfo;
    /**
     * Photos of one bill, cached on the first getBillPhotosByUnicode call and kept until clear().
     */
    private static List<BillPhoto> billPhotoList;
    private static BillPhoto editBillPhoto;
    private static Payment editPayment;
    /**
     * Rebuilt from the database by every getPaymentsByUnicode call and nulled by clear().
     */
    private static List<Payment> paymentList;
    /**
     * A total string stored by setTotal and read back by getTotal, separate from any bill's own
     * total field.
     */
    private static String paymentTotal;
    /**
     * Combined list of all bills, loaded once by obtainAllBills and kept until clearBillList sets
     * it back to null.
     */
    private static List<InvEst> allBills;
    // 本次票据唯一标识符
    private static String mBillUniqueIdentifier;
    // 货币符
    private static String mCurrency;
    // 货币缩写
    private static String mCurrencyAbbreviation;
    // 待删帐单照片列表
    private static List<BillPhoto> billPhotoDeleteList = new ArrayList<>();
    // 待删帐单收款列表
    private static List<Payment> paymentDeleteList = new ArrayList<>();
    // 待删帐单条目列表
    private static List<ItemInBill> billItemDeleteList = new ArrayList<>();
    // 付款指令
    private static PaymentInstructions paymentInstructions;
    // 货币符列表
    private static Map<String, String> symbols;

    /**
     * 从数据库读取账单信息
     *
     * @return List<Bill>
     */
    public static List<InvEst> obtainInvoiceBills() {
        // The list is replaced on each call, so entries added earlier through addInvoiceInBills
        // are dropped in favour of what the database holds now.
        invoiceList = new ArrayList<>();
        // Every bill row is loaded and filtered in memory; each row needs a non-null page type,
        // because equals is called on it.
        List<InvEst> invEstListFromLitePas = LitePal.findAll(InvEst.class);
        for (InvEst invEst : invEstListFromLitePas) {
            if (invEst.getPageType().equals("INVOICE")) {
                invoiceList.add(invEst);
            }
        }

        return invoiceList;
    }

    /**
     * 向全部Invoice列表添加一项
     *
     * @param invEst 添加项
     */
    public static void addInvoiceInBills(InvEst invEst) {
        // Lazy creation lets this run before obtainInvoiceBills has ever built the list.
        if (invoiceList == null) {
            invoiceList = new ArrayList<>();
        }
        invoiceList.add(invEst);
    }

    /**
     * 向全部Estimates列表添加一项
     *
     * @param invEst 添加项
     */
    public static void addEstimagesInBills(InvEst invEst) {
        // Same lazy creation as addInvoiceInBills, for the estimate list.
        if (estimatesList == null) {
            estimatesList = new ArrayList<>();
        }
        estimatesList.add(invEst);
    }

    /**
     * 获得全部Estimates List
     *
     * @return 返回列表
     */
    public static List<InvEst> obtainEstimatesBills() {
        // Replaced on each call like the invoice list, so earlier additions give way to the
        // current database rows.
        estimatesList = new ArrayList<>();
        List<InvEst> invEstListFromLitePas = LitePal.findAll(InvEst.class);
        for (InvEst invEst : invEstListFromLitePas) {
            // Exact, case-sensitive match on "ESTIMATE"; rows with any other page type are left
            // out.
            if (invEst.getPageType().equals("ESTIMATE")) {
                estimatesList.add(invEst);
            }
        }
        return estimatesList;
    }

    /**
     * 获得所有票据列表，无论所属类型
     *
     * @return List<InvEst> 列表
     */
    public static List<InvEst> obtainAllBills() {
        // Unlike the per-type lists, the combined list is read once and reused until
        // clearBillList; code that saves a bill keeps it current through addToAllBills.
        if (allBills == null) {
            allBills = LitePal.findAll(InvEst.class);
        }
        return allBills;
    }

    /**
     * 在全部票据列表添加一项
     *
     * @param invEst 添加项
     */
    public static void addToAllBills(InvEst invEst) {
        // When the cache has not been loaded yet the bill is not added, because the next
        // obtainAllBills reads it from the database anyway.
        if (allBills != null) {
            allBills.add(invEst);
        }
    }

    /**
     * 清空全部票据列表
     */
    public static void clearBillList() {
        // Clearing first also empties any list reference that obtainAllBills handed out earlier;
        // setting the field to null makes the next obtainAllBills reload.
        if (allBills != null) {
            allBills.clear();
            allBills = null;
        }
    }

    /**
     * 返回所有客户的票据
     *
     * @param clientsUnicode 客户唯一标识符
     * @return List<InvEst>
     */
    public static List<InvEst> obtainClientsBills(String clientsUnicode) {
        List<InvEst> invEstList = new ArrayList<>();
        // Loading the cache here guarantees that the loop below has a list to walk.
        if (allBills == null) {
            obtainAllBills();
        }
        for (InvEst invEst : allBills) {
            // Bills without a client identifier are skipped, and a null clientsUnicode matches
            // nothing, since equals(null) is false.
            if (invEst.getBillToUnicode() != null && invEst.getBillToUnicode().equals(clientsUnicode)) {
                invEstList.add(invEst);
            }
        }
        return invEstList;
    }

    /**
     * 返回相同年份的票据
     *
     * @param invEstList 票据列表
     * @param year       所需年份
     * @return List<InvEst>
     */
    public static List<InvEst> obtainClientsBillsByYear(List<InvEst> invEstList, String year) {
        List<InvEst> invEstNewList = new ArrayList<>();
        for (InvEst invEst : invEstList) {
            // Bills without a create date are left out; for the others the result of
            // DateUtil.dateTrans2 is compared with year as a string.
            if (invEst.getCreateDate() != null && DateUtil.dateTrans2(invEst.getCreateDate()).equals(year)) {
                invEstNewList.add(invEst);
            }
        }
        return invEstNewList;
    }

    /**
     * 返回所有invoice票据
     *
     * @param invEstList 传入的票据列表
     * @return 返回INVOICE票据
     */
    public static List<InvEst> obtainInvoiceBills(List<InvEst> invEstList) {
        // Works on the caller's list and, unlike the no-argument version, leaves the static caches
        // untouched.
        List<InvEst> invEst = new ArrayList<>();
        for (InvEst invEst1 : invEstList) {
            if (invEst1.getPageType().equals("INVOICE")) {
                invEst.add(invEst1);
            }
        }
        return invEst;
    }

    /**
     * 返回所有估价单票据
     *
     * @param invEstList 传入的票据列表
     * @return 返回ESTIMATE票据
     */
    public static List<InvEst> obtainEstimatesBills(List<InvEst> invEstList) {
        // Same as the invoice overload but keeps "ESTIMATE" rows; the caches are not touched.
        List<InvEst> invEst = new ArrayList<>();
        for (InvEst invEst1 : invEstList) {
            if (invEst1.getPageType().equals("ESTIMATE")) {
                invEst.add(invEst1);
            }
        }
        return invEst;
    }

    /**
     * 根据日期和客户返回对应票据
     *
     * @param invEstList 初始票据列表
     * @param date       根据日期
     * @param client     客户名称
     * @return 返回票据
     */
    public static List<InvEst> obtainBillsByYearAndClient(List<InvEst> invEstList, String date, String client) {
        // Filters by year first, then by client name only if one is asked for.
        List<InvEst> invEsteList = new ArrayList<>();
        for (InvEst invEst : invEstList) {
            // A bill whose create date converts to null is skipped rather than compared.
            String year = DateUtil.dateTrans2(invEst.getCreateDate());
            if (year == null) {
                continue;
            }
            if (year.equals(date)) {
                invEsteList.add(invEst);
            }
        }
        // The literal "All clients" turns off the name filter. Any other value, which must be
        // non-null, has to equal the bill-to name exactly, so two clients with the same name are
        // both matched.
        if (client.equals("All clients")) {
            return invEsteList;
        } else {
            List<InvEst> invEst = new ArrayList<>();
            for (InvEst invEst1 : invEsteList) {
                if (invEst1.getBillToName() != null && invEst1.getBillToName().equals(client)) {
                    invEst.add(invEst1);
                }
            }
            return invEst;
        }
    }

    /**
     * 根据不同的标别返回不同类型的票据
     *
     * @param date     日期
     * @param client   客户
     * @param status   所需状态类型
     * @param pageType 页面类型
     * @return 返回所需票据
     */
    public static List<InvEst> obtainBillsByType(String date, String client, String status, String pageType) {
        // Only "INVOICE" selects invoices; any other non-null pageType falls to the estimate
        // branch.
        if (pageType.equals("INVOICE")) {
            // Order of narrowing: cached bill list, then page type, then year and client, then
            // status. For example, asking for a year, "All clients", "Paid" and "INVOICE" keeps
            // the invoices created that year whose total does not exceed the amount paid.
            List<InvEst> invEstListTmp = obtainBillsByYearAndClient(obtainInvoiceBills(obtainAllBills()), date, client);
            return obtainBillsByType(invEstListTmp, status);
        } else {
            // Same chain as above, but starting from the estimate rows.
            List<InvEst> invEstListTmp = obtainBillsByYearAndClient(obtainEstimatesBills(obtainAllBills()), date, client);
            return obtainBillsByType(invEstListTmp, status);
        }
    }

    /**
     * 根据不同的标别返回不同类型的票据
     *
     * @param invEstList 初始票据
     * @param status     所需状态类型
     * @return 返回所需票据
     */
    private static List<InvEst> obtainBillsByType(List<InvEst> invEstList, String status) {
        // "Overdue", "Accepted", "Rejected" and "Pending" first keep only unpaid bills, so a fully
        // paid bill never appears under them, while "Paid", "Closed" and "All" look at the whole
        // list. An unknown label returns the list unfiltered, and a null status throws in the
        // switch.
        switch (status) {
            case "All":
                return invEstList;
            case "Paid":
                return getPaidBills(invEstList);
            case "Unpaid":
                return getUnpaidBills(invEstList);
            case "Overdue":
                return getOverdueBills(getUnpaidBills(invEstList));
            case "Accepted":
                return getAcceptedBills(getUnpaidBills(invEstList));
            case "Rejected":
                return getRejectedBills(getUnpaidBills(invEstList));
            case "Pending":
                return getPendingBills(getUnpaidBills(invEstList));
            case "Closed":
                return getClosedBills(invEstList);
            default:
                return invEstList;
        }
    }

    /**
     * 获得已接受票据
     *
     * @param invEstList 初始票据列表
     * @return List<InvEst>
     */
    private static List<InvEst> getAcceptedBills(List<InvEst> invEstList) {
        List<InvEst> invEsteList = new ArrayList<>();
        for (InvEst invEst : invEstList) {
            // Every bill passed in needs a non-null statusStatus, because equals is called on it;
            // the match is exact and case-sensitive.
            if (invEst.getStatusStatus().equals("Accepted")) {
                invEsteList.add(invEst);
            }
        }
        return invEsteList;
    }

    /**
     * 获得已拒绝票据
     *
     * @param invEstList 初始票据列表
     * @return List<InvEst>
     */
    private static List<InvEst> getRejectedBills(List<InvEst> invEstList) {
        List<InvEst> invEsteList = new ArrayList<>();
        for (InvEst invEst : invEstList) {
            // Same exact match as getAcceptedBills, here for "Rejected".
            if (invEst.getStatusStatus().equals("Rejected")) {
                invEsteList.add(invEst);
            }
        }
        return invEsteList;
    }

    /**
     * 获得待定票据
     *
     * @param invEstList 初始票据列表
     * @return List<InvEst>
     */
    private static List<InvEst> getPendingBills(List<InvEst> invEstList) {
        List<InvEst> invEsteList = new ArrayList<>();
        for (InvEst invEst : invEstList) {
            // Same exact match, for "Pending", the status that createNewInvoice and
            // createNewEstimate set by default.
            if (invEst.getStatusStatus().equals("Pending")) {
                invEsteList.add(invEst);
            }
        }
        return invEsteList;
    }

    /**
     * 获得已关闭票据
     *
     * @param invEstList 初始票据列表
     * @return List<InvEst>
     */
    private static List<InvEst> getClosedBills(List<InvEst> invEstList) {
        List<InvEst> invEsteList = new ArrayList<>();
        for (InvEst invEst : invEstList) {
            // Matches "Closed" on the whole list handed in by obtainBillsByType, paid or not.
            if (invEst.getStatusStatus().equals("Closed")) {
                invEsteList.add(invEst);
            }
        }
        return invEsteList;
    }

    /**
     * 获得已逾期票据/未付账单
     *
     * @param invEstList 初始票据列表
     * @return List<InvEst>
     */
    private static List<InvEst> getOverdueBills(List<InvEst> invEstList) {
        List<InvEst> invEsteList = new ArrayList<>();
        for (InvEst invEst : invEstList) {
            // A bill needs both a create date and a due date to be considered; the create date is
            // only checked and is not used afterwards.
            if (invEst.getCreateDate() == null || invEst.getDueOn() == null) {
                continue;
            }

            // The current date goes through the same stringToLong conversion as the due date, so
            // the two values compared share one format; it is read again for each bill.
            Long currentDate = DateUtil.stringToLong(DateUtil.getCurrentDate());
            Long dueOn = DateUtil.stringToLong(invEst.getDueOn());

            // Either conversion may yield null, which the Long type allows, and such bills are
            // skipped.
            if (currentDate == null || dueOn == null) {
                continue;
            }

            // Only a current value strictly later than the due value counts as overdue; a bill due
            // at exactly the current value is not.
            if (currentDate > dueOn) {
                invEsteList.add(invEst);
            }
        }
        return invEsteList;
    }

    /**
     * 获得未付款票据
     *
     * @param invEstList 初始票据列表
     * @return List<InvEst>
     */
    private static List<InvEst> getUnpaidBills(List<InvEst> invEstList) {
        List<InvEst> invEsteList = new ArrayList<>();
        for (InvEst invEst : invEstList) {
            // Bills missing a total or paid amount belong to neither the paid nor the unpaid list.
            if (invEst.getTotal() == null || invEst.getPaid() == null) {
                continue;
            }

            // Both strings are parsed as doubles: total "100.00" and paid "40" gives 100 > 40, so
            // the bill is unpaid. A non-numeric string throws NumberFormatException out of the
            // whole query.
            if (Double.parseDouble(invEst.getTotal()) > Double.parseDouble(invEst.getPaid())) {
                invEsteList.add(invEst);
            }
        }
        return invEsteList;
    }

    /**
     * 获得已付账单列表
     *
     * @param invEstList 初始票据列表
     * @return List<InvEst>
     */
    private static List<InvEst> getPaidBills(List<InvEst> invEstList) {
        List<InvEst> invEsteList = new ArrayList<>();
        for (InvEst invEst : invEstList) {
            if (invEst.getTotal() == null || invEst.getPaid() == null) {
                continue;
            }

            // Exact complement of getUnpaidBills for bills that have both amounts: total "100"
            // with paid "100" or "120" counts as paid.
            if (Double.parseDouble(invEst.getTotal()) <= Double.parseDouble(invEst.getPaid())) {
                invEsteList.add(invEst);
            }
        }
        return invEsteList;
    }

    /**
     * 统计每个月份的票据数量
     *
     * @param invEstList 初始票据列表
     * @return 12个月的数量列表
     */
    public static List<Integer> getMonthCount(List<InvEst> invEstList) {
        // Slot m-1 holds the count for month number m, and the twelve zeros let months with no
        // bills still appear in the result.
        List<Integer> integerList = new ArrayList<>();
        // 初始化长度为12的列表，并全部填充为零
        for (int i = 0; i < 12; i++) {
            integerList.add(0);
        }
        for (InvEst invEst : invEstList) {
            // A null result from DateUtil.dateTrans3 skips the bill; otherwise the result must
            // parse as an integer.
            String month = DateUtil.dateTrans3(invEst.getCreateDate());
            if (month == null) {
                continue;
            }

            // For example, "03" parses to 3 and increments slot 2. A value outside 1 to 12 throws
            // IndexOutOfBoundsException, so the month string has to stay in that range.
            int m = Integer.parseInt(month);
            integerList.set(m - 1, integerList.get(m - 1) + 1);
        }
        return integerList;
    }

    /**
     * 以某点的值返回坐标纵坐标最大值
     *
     * @param data 初始列表值
     * @return 最大值
     */
    public static Integer getMaxCount(List<Integer> data) {
        // Starting at 0 means an empty or all-zero list still yields an axis top of 10.
        int max = 0;
        for (int i : data) {
            if (i > max) {
                max = i;
            }
        }

        // Rounds up to the next multiple of ten strictly above max, even when max is already a
        // multiple: 37 gives 40, 40 gives 50.
        int totalMax = (max / 10 + 1) * 10;

        // Each check below overrides the rounding only when max divided by that power of ten is
        // exactly 1. So 100 to 199 gives 200, 1000 to 1999 gives 2000 and so on; 150 gives 200,
        // but 250 keeps 260 from the rounding above.
        if ((max / 100) == 1) {
            totalMax = 200;
        }

        if ((max / 1000) == 1) {
            totalMax = 2000;
        }

        if ((max / 10000) == 1) {
            totalMax = 20000;
        }

        if ((max / 100000) == 1) {
            totalMax = 200000;
        }

        if ((max / 1000000) == 1) {
            totalMax = 2000000;
        }

        if ((max / 10000000) == 1) {
            totalMax = 20000000;
        }

        // Values from 20,000,000 up, and every range that does not start with a 1, keep the
        // rounded multiple of ten.
        return totalMax;
    }

    /**
     * Photos are only collected here for later deletion; the null check is needed because clear()
     * and billSendActivityClear() set this list to null.
     */
    public static void addBillPhotoDeleteList(BillPhoto billPhoto) {
        if (billPhotoDeleteList == null) {
            billPhotoDeleteList = new ArrayList<>();
        }
        billPhotoDeleteList.add(billPhoto);
    }

    /**
     * Returns null after clear() or billSendActivityClear() until the next addBillPhotoDeleteList
     * call recreates the list.
     */
    public static List<BillPhoto> getBillPhotoDeleteList() {
        return billPhotoDeleteList;
    }

    /**
     * 从数据库读取图片相关信息
     *
     * @return List<BillPhoto>
     */
    public static List<BillPhoto> getBillPhotosByUnicode(String unicode) {
        // The list is built only while the cache is null, so after the first call the unicode
        // argument is ignored and the same list comes back until clear() resets it. Call clear()
        // before opening another bill.
        if (billPhotoList == null) {
            billPhotoList = new ArrayList<>();

            List<BillPhoto> billPhotoListFromLitePas = LitePal.findAll(BillPhoto.class);

            for (BillPhoto billPhoto : billPhotoListFromLitePas) {
                // Each photo row needs a non-null bill identifier, because equals is called on it.
                if (billPhoto.getBillUniqueIdentifier().equals(unicode)) {
                    billPhotoList.add(billPhoto);
                }
            }
        }

        return billPhotoList;
    }

    /**
     * Single slot for passing one photo between screens; clearEditBillPhoto empties it, but
     * clear() leaves it as it is.
     */
    public static void setEditBillPhoto(BillPhoto billPhoto) {
        InvoiceUtil.editBillPhoto = billPhoto;
    }

    public static BillPhoto getEditBillPhoto() {
        return editBillPhoto;
    }

    public static void clearEditBillPhoto() {
        InvoiceUtil.editBillPhoto = null;
    }

    /**
     * 获取账单付款列表
     *
     * @param unicode 账单唯一juid
     * @return List<Payment>
     */
    public static List<Payment> getPaymentsByUnicode(String unicode) {
        // Unlike photos and items, the payment list is rebuilt on every call, so repeated calls
        // pick up newly saved payments.
        paymentList = new ArrayList<>();

        List<Payment> paymentListFromLitePas = LitePal.findAll(Payment.class);

        for (Payment payment : paymentListFromLitePas) {
            if (payment.getBillUniqueIdentifier().equals(unicode)) {
                paymentList.add(payment);
            }
        }

        return paymentList;
    }

    /**
     * Single slot like the photo one; only clearEditPayment empties it, and clear() does not touch
     * it.
     */
    public static void setEditPayment(Payment payment) {
        editPayment = payment;
    }

    public static Payment getEditPayment() {
        return editPayment;
    }

    public static void clearEditPayment() {
        editPayment = null;
    }

    /**
     * The null check recreates the list after clear() or billSendActivityClear() has nulled it.
     */
    public static void addPaymentDeleteList(Payment payment) {
        if (paymentDeleteList == null) {
            paymentDeleteList = new ArrayList<>();
        }
        paymentDeleteList.add(payment);
    }

    /**
     * May return null after either reset method until the next add.
     */
    public static List<Payment> getPaymentDeleteList() {
        return paymentDeleteList;
    }

    /**
     * 存储总价
     *
     * @param total 总价
     */
    public static void setTotal(String total) {
        // Stored as given, without parsing or formatting; getTotal returns this exact string.
        paymentTotal = total;
    }

    /**
     * 读取总价
     *
     * @return 总价
     */
    public static String getTotal() {
        return paymentTotal;
    }

    /**
     * Cached like the photo list: the unicode of the first call fixes the contents until clear(),
     * and later calls return the same list even when it has been grown by addItemFromItemPage.
     */
    public static List<ItemInBill> getBillItemList(String unicode) {
        if (itemInBillList == null) {
            itemInBillList = new ArrayList<>();

            List<ItemInBill> itemInBillListFromLitePas = LitePal.findAll(ItemInBill.class);

            for (ItemInBill itemInBill : itemInBillListFromLitePas) {
                if (itemInBill.getBillUniqueIdentifier().equals(unicode)) {
                    itemInBillList.add(itemInBill);
                }
            }
        }

        return itemInBillList;
    }

    /**
     * Recreates the list when a reset method has nulled it.
     */
    public static void addBillItemDeleteList(ItemInBill itemInBill) {
        if (billItemDeleteList == null) {
            billItemDeleteList = new ArrayList<>();
        }

        billItemDeleteList.add(itemInBill);
    }

    /**
     * May return null after clear() or billSendActivityClear().
     */
    public static List<ItemInBill> getBillItemDeleteList() {
        return billItemDeleteList;
    }

    public static ItemInBill getItemInBill() {
        return mItemInBill;
    }

    /**
     * Single slot for the bill line being edited; neither reset method clears it.
     */
    public static void setItemInBill(ItemInBill itemInBill) {
        mItemInBill = itemInBill;
    }

    /**
     * 再条目页面点击单一条目，自动填充数据
     *
     * @param item 数据
     */
    public static void addItemFromItemPage(Item item, String taxType) {
        // Copies the catalog item's description, price, quantity, discount, tax rate and details
        // into a new, unsaved bill line.
        ItemInBill itemInBill = new ItemInBill(item.getDescription(), item.getPrice(), item.getQuantity(),
                item.getDiscountType(), item.getDiscountAmount(), item.getTaxRate(), item.getDetails());
        // Only the tax type "Per Item" flags the line for per-line tax, which the preview methods
        // read through getIsCalculateRate; any other value, including null, gives 0.
        if ("Per Item".equals(taxType)) {
            itemInBill.setIsCalculateRate(1);
        } else {
            itemInBill.setIsCalculateRate(0);
        }

        // Needed when this is the first line added before getBillItemList has run, or after
        // clear().
        if (itemInBillList == null) {
            itemInBillList = new ArrayList<>();
        }
        // Lines already in the list decide the identifier, so a reopened bill keeps new lines
        // attached to it; with an empty list the session identifier is used. The call runs in both
        // cases, so it also creates the session identifier if none exists yet.
        String uniqueIdentifier = obtainBillUniqueIdentifier();
        itemInBill.setBillUniqueIdentifier(itemInBillList.size() > 0 ? itemInBillList.get(0).getBillUniqueIdentifier() : uniqueIdentifier);
        itemInBillList.add(itemInBill);
    }

    /**
     * 读取客户信息
     *
     * @return List<Client>
     */
    public static List<Client> getClientList() {
        // Reads every client on each call; nothing is filtered or cached beyond keeping this last
        // result.
        mClientList = LitePal.findAll(Client.class);
        return mClientList;
    }

    /**
     * 获取一个已选的客户对象
     *
     * @return 返回选中的客户对象
     */
    public static Client getClient() {
        return mClient;
    }

    /**
     * 设置一个已选的客户对象
     *
     * @param client 设置客户
     */
    public static void setClient(Client client) {
        mClient = client;
    }

    /**
     * 从条目列表中读取列表
     *
     * @return List<Item>
     */
    public static List<Item> getItemList() {
        // Not cached; each call queries every catalog item from the database.
        return LitePal.findAll(Item.class);
    }

    /**
     * 获取一个已选的条目对象
     *
     * @return 返回选中的条目对象
     */
    public static Item getItem() {
        return mItem;
    }

    /**
     * 设置一个已选的条目对象
     *
     * @param item 设置条目
     */
    public static void setItem(Item item) {
        mItem = item;
    }

    /**
     * 获取条件列表
     *
     * @return List<String>
     */
    public static List<String> getTermsList() {
        // A fresh list on every call. createNewInvoice and createNewEstimate default to the third
        // entry, "Due on receipt", so that string has to stay in step with them.
        List<String> termsList = new ArrayList<>();
        termsList.add("None");
        termsList.add("Custom");
        termsList.add("Due on receipt"); // 马上付款
        termsList.add("Next 15");
        termsList.add("Next 30");
        termsList.add("Next 60");
        return termsList;
    }

    public static InvEst getInvEst() {
        return invEst;
    }

    /**
     * The preview methods also call this, so showing a preview replaces the current bill with the
     * previewed one.
     */
    public static void setInvEst(InvEst invEst) {
        InvoiceUtil.invEst = invEst;
    }

    /**
     * 创建一个新的Invoice票据
     */
    public static void createNewInvoice() {
        // Builds a fresh invoice in the shared field; nothing is saved to the database here.
        invEst = new InvEst();
        // Takes the session identifier, so lines added through addItemFromItemPage in the same
        // session share it; unless clear() runs first, the previous bill's identifier is reused.
        invEst.setBillUniqueIdentifier(obtainBillUniqueIdentifier());
        invEst.setPageType("INVOICE");
        invEst.setTerms("Due on receipt"); // 马上付款
        // 业务方信息
        invEst.setBusinessLogoPath(getBusinessInfo().getLogoPath());
        invEst.setBusinessName(getBusinessInfo().getName());
        invEst.setBusinessMobile(getBusinessInfo().getMobile());
        invEst.setBusinessEmail(getBusinessInfo().getEmail());
        invEst.setBusinessAddress(getBusinessInfo().getAddress());
        invEst.setBusinessOwnerName(getBusinessInfo().getOwnerName());
        invEst.setBusinessNumber(getBusinessInfo().getNumber());
        invEst.setBusinessPhone(getBusinessInfo().getPhone());
        invEst.setBusinessWebsite(getBusinessInfo().getWebsite());
        // 付款信息
        invEst.setPaypalEmail(getPaymentInstructionsInfo().getEmail());
        // 银行信息
        invEst.setBankTransfer(getPaymentInstructionsInfo().getBankTransfer());
        // Bank details, like the PayPal email above, come from the latest stored payment
        // instructions row, cached after the first read.
        invEst.setBankOthers(getPaymentInstructionsInfo().getBankOthers());
        // 状态默认为pending
        invEst.setStatusStatus("Pending");
        // 标记已付为否
        invEst.setMarkAsPaid(0);
        // 设置为未发邮件
        invEst.setIsSend(0);
    }

    /**
     * 创建一个新的估价单票据
     */
    public static void createNewEstimate() {
        // Same as createNewInvoice, except that the page type is "ESTIMATE" and no payment
        // instruction fields are copied.
        invEst = new InvEst();
        invEst.setBillUniqueIdentifier(obtainBillUniqueIdentifier());
        invEst.setPageType("ESTIMATE");
        invEst.setTerms("Due on receipt"); // 马上付款
        // 业务方信息
        invEst.setBusinessLogoPath(getBusinessInfo().getLogoPath());
        invEst.setBusinessName(getBusinessInfo().getName());
        invEst.setBusinessMobile(getBusinessInfo().getMobile());
        invEst.setBusinessEmail(getBusinessInfo().getEmail());
        invEst.setBusinessAddress(getBusinessInfo().getAddress());
        invEst.setBusinessOwnerName(getBusinessInfo().getOwnerName());
        invEst.setBusinessNumber(getBusinessInfo().getNumber());
        invEst.setBusinessPhone(getBusinessInfo().getPhone());
        invEst.setBusinessWebsite(getBusinessInfo().getWebsite());
        // 状态默认为pending
        invEst.setStatusStatus("Pending");
        // 标记已付为否
        invEst.setMarkAsPaid(0);
        // 设置为未发邮件
        invEst.setIsSend(0);
    }


    /**
     * 获取一个保存过的业务方数据
     *
     * @return BusinessInfo
     */
    public static BusinessInfo getBusinessInfo() {
        // Loaded once. The last row in findAll order is used, and an empty table yields a new,
        // unsaved BusinessInfo, so callers get an object even when nothing is stored.
        if (businessInfo == null) {
            List<BusinessInfo> businessInfoList = LitePal.findAll(BusinessInfo.class);
            // A null result and an empty result are handled alike.
            if (businessInfoList == null) {
                businessInfo = new BusinessInfo();
            } else if (businessInfoList.isEmpty()) {
                businessInfo = new BusinessInfo();
            } else {
                // 默认读取最后一个记录
                businessInfo = businessInfoList.get(businessInfoList.size() - 1);
            }
        }
        return businessInfo;
    }

    /**
     * 获取一个保存过的付款指示数据
     *
     * @return PaymentInstructions
     */
    public static PaymentInstructions getPaymentInstructionsInfo() {
        // Same lazy rule as getBusinessInfo: the last stored row, or a new unsaved object when the
        // table is empty.
        if (paymentInstructions == null) {
            List<PaymentInstructions> paymentInstructionsList = LitePal.findAll(PaymentInstructions.class);
            if (paymentInstructionsList == null) {
                paymentInstructions = new PaymentInstructions();
            } else if (paymentInstructionsList.isEmpty()) {
                paymentInstructions = new PaymentInstructions();
            } else {
                // 默认读取最后一个记录
                paymentInstructions = paymentInstructionsList.get(paymentInstructionsList.size() - 1);
            }
        }
        return paymentInstructions;
    }

    /**
     * 用原始账单数据还原当前账单数据
     *
     * @param invEst  当前章单数据
     * @param invEst1 原始账单数据
     */
    public static void restoreBillData(InvEst invEst, InvEst invEst1) {
        // A null original leaves the current bill unchanged. The bill identifier and page type are
        // not copied, so the current object keeps its own and stays linked to its lines, photos
        // and payments.
        if (invEst1 != null) {

            invEst.setInvEstNo(invEst1.getInvEstNo());
            invEst.setCreateDate(invEst1.getCreateDate());
            invEst.setTerms(invEst1.getTerms());
            invEst.setDueOn(invEst1.getDueOn());
            invEst.setPoNumber(invEst1.getPoNumber());

            invEst.setBusinessLogoPath(invEst1.getBusinessLogoPath());
            invEst.setBusinessName(invEst1.getBusinessName());
            invEst.setBusinessOwnerName(invEst1.getBusinessOwnerName());
            invEst.setBusinessNumber(invEst1.getBusinessNumber());
            invEst.setBusinessMobile(invEst1.getBusinessMobile());
            invEst.setBusinessEmail(invEst1.getBusinessEmail());
            invEst.setBusinessAddress(invEst1.getBusinessAddress());
            invEst.setBusinessPhone(invEst1.getBusinessPhone());
            invEst.setBusinessWebsite(invEst1.getBusinessWebsite());

            invEst.setBillToUnicode(invEst1.getBillToUnicode());
            invEst.setBillToName(invEst1.getBillToName());
            invEst.setBillToPhone(invEst1.getBillToPhone());
            invEst.setBillToEmail(invEst1.getBillToEmail());
            invEst.setBillToAddress(invEst1.getBillToAddress());
            invEst.setBillToMobile(invEst1.getBillToMobile());
            invEst.setBillToFax(invEst1.getBillToFax());
            invEst.setBillToNotes(invEst1.getBillToNotes());

            invEst.setDiscountType(invEst1.getDiscountType());
            invEst.setDiscountAmount(invEst1.getDiscountAmount());

            invEst.setTaxType(invEst1.getTaxType());
            invEst.setTaxLabel(invEst1.getTaxLabel());
            invEst.setTaxRate(invEst1.getTaxRate());

            // Paid state, totals, payment date and send flag are restored too, so the rollback
            // also undoes payment-related edits made on the current object.
            invEst.setMarkAsPaid(invEst1.getMarkAsPaid());
            invEst.setPaypalEmail(invEst1.getPaypalEmail());
            invEst.setBankTransfer(invEst1.getBankTransfer());
            invEst.setBankOthers(invEst1.getBankOthers());

            invEst.setSignatureBytes(invEst1.getSignatureBytes());
            invEst.setSignatureBoardBytes(invEst1.getSignatureBoardBytes());
            invEst.setSignedDate(invEst1.getSignedDate());
            invEst.setNotes(invEst1.getNotes());

            invEst.setStatusStatus(invEst1.getStatusStatus());

            invEst.setTotal(invEst1.getTotal());
            invEst.setPaid(invEst1.getPaid());
            invEst.setPaymentDate(invEst1.getPaymentDate());
            invEst.setDateLong(invEst1.getDateLong());

            invEst.setIsSend(invEst1.getIsSend());
        }
    }

    /**
     * 初始化预览数据
     */
    public static PreviewData initPreviewData(Context context, InvEst invEst) {
        PreviewData previewData = new PreviewData();
        // Logo
        if (invEst.getBusinessLogoPath() != null && !"".equals(invEst.getBusinessLogoPath())) {
            // A non-empty logo path becomes a URI string through FileUtil; a null or empty path
            // leaves logo unassigned.
            previewData.logo = FileUtil.obtainUriByPath(context, invEst.getBusinessLogoPath()).toString();
        }
        // Business
        previewData.businessName = invEst.getBusinessName();
        previewData.businessOwnerName = invEst.getBusinessOwnerName();
        previewData.businessNumber = invEst.getBusinessNumber();
        previewData.businessAddress = invEst.getBusinessAddress();
        previewData.businessMobile = invEst.getBusinessMobile();
        previewData.businessPhone = invEst.getBusinessPhone();
        previewData.businessWebsite = invEst.getBusinessWebsite();
        previewData.businessEmail = invEst.getBusinessEmail();
        // Invoice
        previewData.invoiceNo = invEst.getPoNumber();
        previewData.invoiceCreateDate = invEst.getCreateDate();
        previewData.invoiceDueDate = invEst.getDueOn();
        // Client
        previewData.clientName = invEst.getBillToName();
        previewData.clientAddress = invEst.getBillToAddress();
        previewData.clientEmail = invEst.getBillToEmail();
        previewData.clientPhone = invEst.getBillToPhone();
        // 货币符
        String currency = getCurrency();

        // Items
        List<ItemInBill> previewItemInBillList = new ArrayList<>();
        // Lines are read fresh from the database by bill identifier, not from the cached
        // itemInBillList, so only saved lines appear in the preview.
        List<ItemInBill> itemInBillList = LitePal.findAll(ItemInBill.class);
        for (ItemInBill itemInBill : itemInBillList) {
            if (itemInBill.getBillUniqueIdentifier().equals(invEst.getBillUniqueIdentifier())) {
                previewItemInBillList.add(itemInBill);
            }
        }

        List<PreviewData.Items> previewItemsList = new ArrayList<>();
        // 条目折扣
        double itemDiscount;
        for (ItemInBill itemInBill : previewItemInBillList) {
            PreviewData.Items items = new PreviewData.Items();
            items.description = itemInBill.getDescription();
            items.rate = currency + itemInBill.getPrice();
            items.qty = itemInBill.getQuantity();
            // Price and quantity must parse as doubles, so a quantity such as "1.5" counts as is.
            itemDiscount = Double.parseDouble(itemInBill.getPrice()) * Double.parseDouble(itemInBill.getQuantity());
            // An empty discount amount is checked before the type is read; a non-empty amount
            // needs a non-null discount type.
            if (itemInBill.getDiscountAmount().equals("")) {
                items.discount = null;
            } else if (itemInBill.getDiscountType().equals("Percentage(%)")) {
                // Percentage discount: price 20 and quantity 3 give 60, and a discount of 10 gives
                // 60 - 60/100*10 = 54, shown as "10%".
                itemDiscount = itemDiscount - itemDiscount / 100 * Double.parseDouble(itemInBill.getDiscountAmount());
                items.discount = itemInBill.getDiscountAmount() + "%";
            } else if (itemInBill.getDiscountType().equals("Fixed($)")) {
                // 折扣百分比按折扣前金额计算
                BigDecimal a1 = new BigDecimal(Double.parseDouble(itemInBill.getDiscountAmount()));
                BigDecimal a2 = new BigDecimal(itemDiscount);
                // The fixed discount is shown as a share of the pre-discount amount, kept to four
                // decimals with half-up rounding: 6 off 60 gives 0.1000, shown as "10.00%". The
                // share must be taken before the subtraction below, which then makes the line
                // amount 54.
                BigDecimal p = a1.divide(a2, 4, BigDecimal.ROUND_HALF_UP);
                items.discount = String.format(Locale.ENGLISH, "%.2f", p.doubleValue() * 100) + "%";
                itemDiscount = itemDiscount - Double.parseDouble(itemInBill.getDiscountAmount());
            } else {
                items.discount = null;
            }
            // 税额预算
            if (itemInBill.getIsCalculateRate() == 1) {
                // Tax applies only when the line is flagged and its rate is neither empty nor "0":
                // 54 at rate 5 gives 54/100*5 = 2.70, shown with the currency sign. A flagged line
                // with such a rate leaves items.tax unassigned.
                if (!"".equals(itemInBill.getTaxRate()) && !"0".equals(itemInBill.getTaxRate())) {
                    double tax = itemDiscount / 100 * Double.parseDouble(itemInBill.getTaxRate());
                    items.tax = currency + String.format(Locale.ENGLISH, "%.2f", tax);
                }
            } else {
                items.tax = null;
            }
            if (!itemInBill.getPrice().equals("")) {
                // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale,
                // matching the amounts parsed elsewhere with Double.parseDouble.
                items.amount = currency + String.format(Locale.ENGLISH, "%.2f", itemDiscount);
            }
            previewItemsList.add(items);
        }
        previewData.items = previewItemsList;

        // From here on getInvEst returns the bill being previewed.
        setInvEst(invEst);
        // Sub Total
        String subTotal = CalculateUtil.getSubTotal(previewItemInBillList);
        // subTotal is parsed back to a double for the discount, tax and total steps below, so the
        // currency sign is added only to the display copy.
        previewData.subTotal = currency + subTotal;
        // Discount
        if (invEst.getDiscountType() == null || invEst.getDiscountAmount() == null) {
            previewData.discountPercentage = null;
            previewData.discount = null;
        } else {
            // "None" is treated like a missing discount; any other type goes to
            // CalculateUtil.getDiscountDetails, whose "discount" entry is the label and whose
            // "discountPrice" entry is shown with a leading minus.
            if ("None".equals(invEst.getDiscountType())) {
                previewData.discountPercentage = null;
                previewData.discount = null;
            } else {
                Map<String, String> discountData = CalculateUtil.getDiscountDetails(invEst.getDiscountType(),
                        invEst.getDiscountAmount(), Double.parseDouble(subTotal));
                previewData.discountPercentage = discountData.get("discount");
                previewData.discount = "-" + discountData.get("discountPrice");
            }
        }
        // Tax
        if (invEst.getTaxType() == null) {
            previewData.tax = null;
        } else {
            // With "Per Item" tax the bill-level rate is ignored and the sum comes from the lines,
            // passed together with the bill discount settings; an empty line list or a "0.00"
            // result hides the tax row.
            if ("Per Item".equals(invEst.getTaxType())) {
                if (previewItemInBillList.size() == 0) {
                    previewData.tax = null;
                } else {
                    String perItemTaxCount = CalculateUtil.getPerItemTaxCount(previewItemInBillList, invEst.getDiscountType(), invEst.getDiscountAmount());
                    if ("0.00".equals(perItemTaxCount)) {
                        previewData.tax = null;
                    } else {
                        previewData.tax = currency + perItemTaxCount;
                    }
                }
            } else {
                // Bill-level tax: a null or "0" rate hides it; otherwise the rate is applied to
                // the subtotal after the bill discount, handed over as a string built by
                // concatenation.
                if (invEst.getTaxRate() == null) {
                    previewData.tax = null;
                } else {
                    if ("0".equals(invEst.getTaxRate())) {
                        previewData.tax = null;
                    } else {
                        double subTotalAfterDiscount = CalculateUtil.getSubTotalAfterDiscount(invEst.getDiscountType(), invEst.getDiscountAmount(), Double.parseDouble(subTotal));
                        String taxPrice = CalculateUtil.getTaxPrice(invEst.getTaxRate(), subTotalAfterDiscount + "");
                        // Zero
                        if ("0.00".equals(taxPrice)) {
                            previewData.tax = null;
                        } else {
                            previewData.tax = currency + taxPrice;
                        }
                    }
                }
            }
        }
        // Total
        String total = CalculateUtil.getTotal(Double.parseDouble(subTotal), previewItemInBillList);
        // The total comes from CalculateUtil.getTotal with the numeric subtotal and the line list,
        // and it is the starting point for the balance due below.
        previewData.total = currency + total;
        // Paid & Balance Due
        List<Payment> previewPaymentList = new ArrayList<>();
        // Payments are also read fresh by bill identifier rather than taken from the cached
        // paymentList.
        List<Payment> paymentList = LitePal.findAll(Payment.class);
        for (Payment payment : paymentList) {
            if (payment.getBillUniqueIdentifier().equals(invEst.getBillUniqueIdentifier())) {
                previewPaymentList.add(payment);
            }
        }

        // With no payments the balance shows the total string unchanged. Otherwise payments are
        // summed and subtracted: total 54.00 and payments of 20 show paid 20.00 and balance 34.00,
        // and an overpaid bill shows a negative balance.
        if (previewPaymentList.size() == 0) {
            previewData.paid = currency + "0.00";
            previewData.balanceDue = currency + total;
        } else {
            double paidPrice = CalculateUtil.getPaidAmount(previewPaymentList);
            double balanceDuePrice = Double.parseDouble(total) - paidPrice;
            previewData.paid = currency + String.format(Locale.ENGLISH, "%.2f", paidPrice);
            previewData.balanceDue = currency + String.format(Locale.ENGLISH, "%.2f", balanceDuePrice);
        }
        // Signed
        if (invEst.getSignatureBytes() != null) {
            // The stored signature value is appended to a PNG base64 data URI prefix; the signed
            // date is filled only when a signature exists.
            previewData.signSrc = "data:image/png;base64," + invEst.getSignatureBytes();
            previewData.signDate = invEst.getSignedDate();
        }
        // Payment Instructions
        previewData.paymentEmail = invEst.getPaypalEmail();
        // Only the bank transfer text is shown; getBankOthers is not part of the preview.
        previewData.paymentBank = invEst.getBankTransfer();
        // Attachments
        List<PreviewData.Attaches> previewAttachList = new ArrayList<>();
        List<BillPhoto> tmpBillPhotoList = new ArrayList<>();
        // Each photo of this bill becomes an attachment entry with a title, a description and a
        // file URI string.
        List<BillPhoto> billPhotoList = LitePal.findAll(BillPhoto.class);
        for (BillPhoto photo : billPhotoList) {
            if (photo.getBillUniqueIdentifier().equals(invEst.getBillUniqueIdentifier())) {
                tmpBillPhotoList.add(photo);
            }
        }

        for (BillPhoto billPhoto : tmpBillPhotoList) {
            PreviewData.Attaches attaches = new PreviewData.Attaches();
            attaches.attachTit = billPhoto.getDescription();
            attaches.attachDesc = billPhoto.getAdditionalDetail();
            attaches.attachSrc = FileUtil.obtainUriByPath(context, billPhoto.getPhotoPath()).toString();
            previewAttachList.add(attaches);
        }

        previewData.attaches = previewAttachList;
        // Notes
        previewData.notes = invEst.getNotes();

        return previewData;
    }

    /**
     * 预览短信图片
     *
     * @param context 上下文对象
     * @param invEst  InvEst 对象
     * @return PreviewData
     */
    public static PreviewData previewMessageData(Context context, InvEst invEst) {
        // Builds the same data as initPreviewData but without the logo and the attachments; the
        // amount steps follow the same order and rules.
        PreviewData previewData = new PreviewData();
        // Business
        previewData.businessName = invEst.getBusinessName();
        previewData.businessOwnerName = invEst.getBusinessOwnerName();
        previewData.businessNumber = invEst.getBusinessNumber();
        previewData.businessAddress = invEst.getBusinessAddress();
        previewData.businessMobile = invEst.getBusinessMobile();
        previewData.businessPhone = invEst.getBusinessPhone();
        previewData.businessWebsite = invEst.getBusinessWebsite();
        previewData.businessEmail = invEst.getBusinessEmail();
        // Invoice
        previewData.invoiceNo = invEst.getPoNumber();
        previewData.invoiceCreateDate = invEst.getCreateDate();
        previewData.invoiceDueDate = invEst.getDueOn();
        // Client
        previewData.clientName = invEst.getBillToName();
        previewData.clientAddress = invEst.getBillToAddress();
        previewData.clientEmail = invEst.getBillToEmail();
        previewData.clientPhone = invEst.getBillToPhone();
        // 货币符
        String currency = getCurrency();

        // Items
        List<ItemInBill> previewItemInBillList = new ArrayList<>();
        List<ItemInBill> itemInBillList = LitePal.findAll(ItemInBill.class);
        for (ItemInBill itemInBill : itemInBillList) {
            if (itemInBill.getBillUniqueIdentifier().equals(invEst.getBillUniqueIdentifier())) {
                previewItemInBillList.add(itemInBill);
            }
        }

        List<PreviewData.Items> previewItemsList = new ArrayList<>();
        // 条目折扣
        double itemDiscount;
        for (ItemInBill itemInBill : previewItemInBillList) {
            PreviewData.Items items = new PreviewData.Items();
            items.description = itemInBill.getDescription();
            items.rate = currency + itemInBill.getPrice();
            items.qty = itemInBill.getQuantity();
            // Price and quantity must parse as doubles, as in initPreviewData.
            itemDiscount = Double.parseDouble(itemInBill.getPrice()) * Double.parseDouble(itemInBill.getQuantity());
            if (itemInBill.getDiscountAmount().equals("")) {
                items.discount = null;
            } else if (itemInBill.getDiscountType().equals("Percentage(%)")) {
                itemDiscount = itemDiscount - itemDiscount / 100 * Double.parseDouble(itemInBill.getDiscountAmount());
                items.discount = itemInBill.getDiscountAmount() + "%";
            } else if (itemInBill.getDiscountType().equals("Fixed($)")) {
                // 折扣百分比按折扣前金额计算
                BigDecimal a1 = new BigDecimal(Double.parseDouble(itemInBill.getDiscountAmount()));
                BigDecimal a2 = new BigDecimal(itemDiscount);
                BigDecimal p = a1.divide(a2, 4, BigDecimal.ROUND_HALF_UP);
                items.discount = String.format(Locale.ENGLISH, "%.2f", p.doubleValue() * 100) + "%";
                itemDiscount = itemDiscount - Double.parseDouble(itemInBill.getDiscountAmount());
            } else {
                items.discount = null;
            }
            // 税额预算
            if (itemInBill.getIsCalculateRate() == 1) {
                if (!"".equals(itemInBill.getTaxRate()) && !"0".equals(itemInBill.getTaxRate())) {
                    double tax = itemDiscount / 100 * Double.parseDouble(itemInBill.getTaxRate());
                    items.tax = currency + String.format(Locale.ENGLISH, "%.2f", tax);
                }
            } else {
                items.tax = null;
            }
            if (!itemInBill.getPrice().equals("")) {
                items.amount = currency + String.format(Locale.ENGLISH, "%.2f", itemDiscount);
            }
            previewItemsList.add(items);
        }
        previewData.items = previewItemsList;

        // As in initPreviewData, this makes the previewed bill the shared current bill.
        setInvEst(invEst);
        // Sub Total
        String subTotal = CalculateUtil.getSubTotal(previewItemInBillList);
        previewData.subTotal = currency + subTotal;
        // Discount
        if (invEst.getDiscountType() == null || invEst.getDiscountAmount() == null) {
            previewData.discountPercentage = null;
            previewData.discount = null;
        } else {
            if ("None".equals(invEst.getDiscountType())) {
                previewData.discountPercentage = null;
                previewData.discount = null;
            } else {
                Map<String, String> discountData = CalculateUtil.getDiscountDetails(invEst.getDiscountType(),
                        invEst.getDiscountAmount(), Double.parseDouble(subTotal));
                previewData.discountPercentage = discountData.get("discount");
                previewData.discount = "-" + discountData.get("discountPrice");
            }
        }
        // Tax
        if (invEst.getTaxType() == null) {
            previewData.tax = null;
        } else {
            if ("Per Item".equals(invEst.getTaxType())) {
                if (previewItemInBillList.size() == 0) {
                    previewData.tax = null;
                } else {
                    String perItemTaxCount = CalculateUtil.getPerItemTaxCount(previewItemInBillList, invEst.getDiscountType(), invEst.getDiscountAmount());
                    if ("0.00".equals(perItemTaxCount)) {
                        previewData.tax = null;
                    } else {
                        previewData.tax = currency + perItemTaxCount;
                    }
                }
            } else {
                if (invEst.getTaxRate() == null) {
                    previewData.tax = null;
                } else {
                    // Unlike initPreviewData there is no separate "0" rate check here, so such a
                    // rate reaches CalculateUtil.getTaxPrice and the row is hidden only when that
                    // returns "0.00".
                    double subTotalAfterDiscount = CalculateUtil.getSubTotalAfterDiscount(invEst.getDiscountType(), invEst.getDiscountAmount(), Double.parseDouble(subTotal));
                    String taxPrice = CalculateUtil.getTaxPrice(invEst.getTaxRate(), subTotalAfterDiscount + "");
                    // Zero
                    if ("0.00".equals(taxPrice)) {
                        previewData.tax = null;
                    } else {
                        previewData.tax = currency + taxPrice;
                    }
                }
            }
        }
        // Total
        String total = CalculateUtil.getTotal(Double.parseDouble(subTotal), previewItemInBillList);
        previewData.total = currency + total;
        // Paid & Balance Due
        List<Payment> previewPaymentList = new ArrayList<>();
        List<Payment> paymentList = LitePal.findAll(Payment.class);
        for (Payment payment : paymentList) {
            if (payment.getBillUniqueIdentifier().equals(invEst.getBillUniqueIdentifier())) {
                previewPaymentList.add(payment);
            }
        }

        if (previewPaymentList.size() == 0) {
            previewData.paid = currency + "0.00";
            previewData.balanceDue = currency + total;
        } else {
            double paidPrice = CalculateUtil.getPaidAmount(previewPaymentList);
            double balanceDuePrice = Double.parseDouble(total) - paidPrice;
            previewData.paid = currency + String.format(Locale.ENGLISH, "%.2f", paidPrice);
            previewData.balanceDue = currency + String.format(Locale.ENGLISH, "%.2f", balanceDuePrice);
        }
        // Signed
        if (invEst.getSignatureBytes() != null) {
            previewData.signSrc = "data:image/png;base64," + invEst.getSignatureBytes();
            previewData.signDate = invEst.getSignedDate();
        }
        // Payment Instructions
        previewData.paymentEmail = invEst.getPaypalEmail();
        previewData.paymentBank = invEst.getBankTransfer();
        // Notes
        previewData.notes = invEst.getNotes();
        return previewData;
    }

    /**
     * Estimate 转 Invoice
     *
     * @param invEst 操作账单
     * @return InvEst
     */
    public static InvEst estToInv(InvEst invEst) {
        // Returns a new, unsaved object; the bill identifier is left unset here, so lines and
        // photos are linked only once an identifier is assigned.
        InvEst invEsteInvoice = new InvEst();

        // The page type is forced to "INVOICE", while status, paid amount, mark-as-paid and send
        // flag are carried over from the estimate unchanged.
        invEsteInvoice.setPageType("INVOICE");

        invEsteInvoice.setInvEstNo(invEst.getInvEstNo());
        invEsteInvoice.setCreateDate(invEst.getCreateDate());
        invEsteInvoice.setTerms(invEst.getTerms());
        invEsteInvoice.setDueOn(invEst.getDueOn());
        invEsteInvoice.setPoNumber(invEst.getPoNumber());

        invEsteInvoice.setBusinessLogoPath(invEst.getBusinessLogoPath());
        invEsteInvoice.setBusinessName(invEst.getBusinessName());
        invEsteInvoice.setBusinessOwnerName(invEst.getBusinessOwnerName());
        invEsteInvoice.setBusinessNumber(invEst.getBusinessNumber());
        invEsteInvoice.setBusinessMobile(invEst.getBusinessMobile());
        invEsteInvoice.setBusinessEmail(invEst.getBusinessEmail());
        invEsteInvoice.setBusinessAddress(invEst.getBusinessAddress());
        invEsteInvoice.setBusinessPhone(invEst.getBusinessPhone());
        invEsteInvoice.setBusinessWebsite(invEst.getBusinessWebsite());

        invEsteInvoice.setBillToUnicode(invEst.getBillToUnicode());
        invEsteInvoice.setBillToName(invEst.getBillToName());
        invEsteInvoice.setBillToPhone(invEst.getBillToPhone());
        invEsteInvoice.setBillToEmail(invEst.getBillToEmail());
        invEsteInvoice.setBillToAddress(invEst.getBillToAddress());
        invEsteInvoice.setBillToMobile(invEst.getBillToMobile());
        invEsteInvoice.setBillToFax(invEst.getBillToFax());
        invEsteInvoice.setBillToNotes(invEst.getBillToNotes());

        invEsteInvoice.setDiscountType(invEst.getDiscountType());
        invEsteInvoice.setDiscountAmount(invEst.getDiscountAmount());

        invEsteInvoice.setTaxType(invEst.getTaxType());
        invEsteInvoice.setTaxLabel(invEst.getTaxLabel());
        invEsteInvoice.setTaxRate(invEst.getTaxRate());

        invEsteInvoice.setMarkAsPaid(invEst.getMarkAsPaid());
        invEsteInvoice.setPaypalEmail(invEst.getPaypalEmail());
        invEsteInvoice.setBankTransfer(invEst.getBankTransfer());
        invEsteInvoice.setBankOthers(invEst.getBankOthers());

        invEsteInvoice.setSignatureBytes(invEst.getSignatureBytes());
        invEsteInvoice.setSignatureBoardBytes(invEst.getSignatureBoardBytes());
        invEsteInvoice.setSignedDate(invEst.getSignedDate());
        invEsteInvoice.setNotes(invEst.getNotes());

        invEsteInvoice.setStatusStatus(invEst.getStatusStatus());

        invEsteInvoice.setTotal(invEst.getTotal());
        invEsteInvoice.setPaid(invEst.getPaid());
        invEsteInvoice.setPaymentDate(invEst.getPaymentDate());
        invEsteInvoice.setDateLong(invEst.getDateLong());

        invEsteInvoice.setIsSend(invEst.getIsSend());

        return invEsteInvoice;
    }

    /**
     * 克隆条目
     *
     * @param itemInBill 目标条目
     * @return ItemInBill 新条目
     */
    public static ItemInBill cloneItemInBill(ItemInBill itemInBill) {
        // Copies the line fields but not the bill identifier, which copyBill sets afterwards for
        // the new bill.
        ItemInBill itemInBillNew = new ItemInBill();
        itemInBillNew.setDescription(itemInBill.getDescription());
        itemInBillNew.setPrice(itemInBill.getPrice());
        itemInBillNew.setQuantity(itemInBill.getQuantity());
        itemInBillNew.setDiscountType(itemInBill.getDiscountType());
        itemInBillNew.setDiscountAmount(itemInBill.getDiscountAmount());
        itemInBillNew.setTaxRate(itemInBill.getTaxRate());
        itemInBillNew.setDetails(itemInBill.getDetails());
        itemInBillNew.setIsCalculateRate(itemInBill.getIsCalculateRate());
        return itemInBillNew;
    }

    /**
     * 复制一张新的账单(包含条目、图片),并存入数据库
     *
     * @param invEstOldData 需要拷贝的账单
     * @return 是否成功
     */
    public static boolean copyBill(InvEst invEstOldData, Context context) {
        // Any exception from cloning, saving or copying files is caught and reported as false;
        // rows saved before the failure stay in the database.
        try {
            // The clone gets a fresh identifier and the current bill number, without advancing the
            // counter; setBillNo runs further down.
            InvEst invEst = cloneInvEst(invEstOldData);

            List<ItemInBill> itemInBillList = new ArrayList<>();
            List<ItemInBill> itemInBillListFromLitePas = LitePal.findAll(ItemInBill.class);
            for (ItemInBill itemInBill : itemInBillListFromLitePas) {
                if (itemInBill.getBillUniqueIdentifier().equals(invEstOldData.getBillUniqueIdentifier())) {
                    itemInBillList.add(itemInBill);
                }
            }

            // 保存条目
            for (ItemInBill itemInBill : itemInBillList) {
                // Each line is saved as a new row under the new bill's identifier, leaving the
                // original lines untouched.
                ItemInBill itemInBill1 = cloneItemInBill(itemInBill);
                itemInBill1.setBillUniqueIdentifier(invEst.getBillUniqueIdentifier());
                itemInBill1.save();
            }

            List<BillPhoto> billPhotoList = new ArrayList<>();
            List<BillPhoto> billPhotoListFromLitePas = LitePal.findAll(BillPhoto.class);
            for (BillPhoto billPhoto : billPhotoListFromLitePas) {
                if (billPhoto.getBillUniqueIdentifier().equals(invEstOldData.getBillUniqueIdentifier())) {
                    billPhotoList.add(billPhoto);
                }
            }

            // 保存照片，这里需要照片本地化
            for (BillPhoto billPhoto : billPhotoList) {
                // Each photo is decoded and written again into a new file under the app's external
                // files folder, so the copy shares no file with the original, and deleting one
                // bill's photos leaves the other's intact.
                Bitmap bitmap = BitmapUtil.pathToBitmap(billPhoto.getPhotoPath());
                File file = createFile(context);
                BitmapUtil.bitmapToPath(bitmap, file.getAbsolutePath());
                BillPhoto newBillPhoto = new BillPhoto(invEst.getBillUniqueIdentifier(), file.getAbsolutePath(), billPhoto.getDescription(), billPhoto.getAdditionalDetail());
                newBillPhoto.save();
            }
            // The counter advances before the save, whether or not the save succeeds, so the
            // number taken in cloneInvEst is not handed out again.
            setBillNo();
            boolean isSaved = invEst.save();
            if (isSaved) {
                // On success the new bill goes into the matching per-type cache and the combined
                // cache, and a stored count of created bills is raised by one.
                if (invEst.getPageType().equals("INVOICE")) {
                    addInvoiceInBills(invEst);
                } else {
                    addEstimagesInBills(invEst);
                }
                addToAllBills(invEst);
                int count = (int) SpUtil.get(InApp.mContext, SpUtil.CREATE_BILL_COUNT, 0);
                count++;
                SpUtil.put(InApp.mContext, SpUtil.CREATE_BILL_COUNT, count);
            }
            return isSaved;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "copyBill: ----------" + e.getMessage());
            return false;
        }
    }

    /**
     * 本地化旧Invoice至新Invoice
     *
     * @param invEstOldData 旧Invoice
     * @return InvEst
     */
    private static InvEst cloneInvEst(InvEst invEstOldData) {
        // The identifier is built from the millisecond time plus generateRandom, independent of
        // the session identifier.
        InvEst invEstNew = new InvEst();
        invEstNew.setBillUniqueIdentifier(String.valueOf(System.currentTimeMillis()) + generateRandom());

        invEstNew.setPageType(invEstOldData.getPageType());

        // Reads the bill number without advancing it; copyBill calls setBillNo afterwards.
        invEstNew.setInvEstNo(getBillNo());
        invEstNew.setCreateDate(invEstOldData.getCreateDate());
        invEstNew.setTerms(invEstOldData.getTerms());
        invEstNew.setDueOn(invEstOldData.getDueOn());
        invEstNew.setPoNumber(invEstOldData.getPoNumber());

        invEstNew.setBusinessLogoPath(invEstOldData.getBusinessLogoPath());
        invEstNew.setBusinessName(invEstOldData.getBusinessName());
        invEstNew.setBusinessOwnerName(invEstOldData.getBusinessOwnerName());
        invEstNew.setBusinessNumber(invEstOldData.getBusinessNumber());
        invEstNew.setBusinessMobile(invEstOldData.getBusinessMobile());
        invEstNew.setBusinessEmail(invEstOldData.getBusinessEmail());
        invEstNew.setBusinessAddress(invEstOldData.getBusinessAddress());
        invEstNew.setBusinessPhone(invEstOldData.getBusinessPhone());
        invEstNew.setBusinessWebsite(invEstOldData.getBusinessWebsite());

        invEstNew.setBillToUnicode(invEstOldData.getBillToUnicode());
        invEstNew.setBillToName(invEstOldData.getBillToName());
        invEstNew.setBillToPhone(invEstOldData.getBillToPhone());
        invEstNew.setBillToEmail(invEstOldData.getBillToEmail());
        invEstNew.setBillToAddress(invEstOldData.getBillToAddress());
        invEstNew.setBillToMobile(invEstOldData.getBillToMobile());
        invEstNew.setBillToFax(invEstOldData.getBillToFax());
        invEstNew.setBillToNotes(invEstOldData.getBillToNotes());

        invEstNew.setDiscountType(invEstOldData.getDiscountType());
        invEstNew.setDiscountAmount(invEstOldData.getDiscountAmount());

        invEstNew.setTaxType(invEstOldData.getTaxType());
        invEstNew.setTaxLabel(invEstOldData.getTaxLabel());
        invEstNew.setTaxRate(invEstOldData.getTaxRate());

        // The copy starts unpaid: markAsPaid 0, paid "0.00" and isSend 0, while total, status and
        // payment date are copied as they were.
        invEstNew.setMarkAsPaid(0); // 默认为未付款
        invEstNew.setPaypalEmail(invEstOldData.getPaypalEmail());
        invEstNew.setBankTransfer(invEstOldData.getBankTransfer());
        invEstNew.setBankOthers(invEstOldData.getBankOthers());

        invEstNew.setSignatureBytes(invEstOldData.getSignatureBytes());
        invEstNew.setSignatureBoardBytes(invEstOldData.getSignatureBoardBytes());
        invEstNew.setSignedDate(invEstOldData.getSignedDate());
        invEstNew.setNotes(invEstOldData.getNotes());

        invEstNew.setStatusStatus(invEstOldData.getStatusStatus());

        invEstNew.setTotal(invEstOldData.getTotal());
        invEstNew.setPaid("0.00");
        invEstNew.setPaymentDate(invEstOldData.getPaymentDate());
        invEstNew.setDateLong(invEstOldData.getDateLong());

        invEstNew.setIsSend(0);
        return invEstNew;
    }

    /**
     * 将图片本地化，进行复制
     *
     * @param context 上下文对象
     * @return 本地化文件对象
     * @throws Exception 文件获取异常
     */
    public static File createFile(Context context) throws Exception {
        // Photos go into an Invoice/Photo folder under the app's external files directory;
        // getExternalFilesDir can return null when external storage is unavailable, which throws
        // here and makes copyBill return false.
        String filePath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "Invoice" + File.separator + "Photo";
        // Named after the current millisecond with a .jpg extension.
        String fileName = System.currentTimeMillis() + ".jpg";
        File dir = new File(filePath);
        if (!dir.exists()) {
            // A failed mkdirs is only logged; createNewFile below then throws an IOException if
            // the folder is still missing.
            boolean result = dir.mkdirs();
            if (!result) {
                Log.i(TAG, "create failed");
            }
        }

        File file = new File(filePath, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * 克隆账单付款付款对象
     *
     * @param payment 初始对象
     * @return Payment
     */
    public static Payment clonePayment(Payment payment) {
        // Copies amount, method, date, notes and paid flag, but not the bill identifier, so the
        // caller decides which bill the copy belongs to.
        Payment paymentNew = new Payment();
        paymentNew.setAmount(payment.getAmount());
        paymentNew.setPaymentMethod(payment.getPaymentMethod());
        paymentNew.setDate(payment.getDate());
        paymentNew.setNotes(payment.getNotes());
        paymentNew.setMarkAsPaid(payment.getMarkAsPaid());
        return paymentNew;
    }

    /**
     * 获取账单号
     *
     * @return 返回账单号
     */
    public static String getBillNo() {
        // The counter is kept through SpUtil under BILL_NO, starting at 1, and reading it does not
        // advance it. Padding: 7 gives "#007", 12 gives "#012" and 123 gives "#0123".
        int no = (int) SpUtil.get(InApp.mContext, SpUtil.BILL_NO, 1);
        if (no < 10) {
            return "#00" + no;
        }
        return "#0" + no;
    }

    /**
     * 账单号加一
     */
    public static void setBillNo() {
        // Advances the stored counter by one; pair it with getBillNo so that a number once read is
        // not handed out again.
        int no = (int) SpUtil.get(InApp.mContext, SpUtil.BILL_NO, 1);
        no++;
        SpUtil.put(InApp.mContext, SpUtil.BILL_NO, no);
    }

    /**
     * 读取当前货币符号
     *
     * @return String
     */
    public static String getCurrency() {
        // Cached after the first read, with "$" as the default when nothing is stored;
        // clearCurrencyValue forces a fresh read.
        if (mCurrency == null) {
            mCurrency = (String) SpUtil.get(InApp.mContext, "currency", "$");
        }
        return mCurrency;
    }

    /**
     * 读取当前货币增略符号
     *
     * @return String
     */
    public static String getCurrencyAbbreviation() {
        if (mCurrencyAbbreviation == null) {
            // Same lazy caching as getCurrency, with "USD" as the default.
            mCurrencyAbbreviation = (String) SpUtil.get(InApp.mContext, "CurrencyAbbreviation", "USD");
        }
        return mCurrencyAbbreviation;
    }


    /**
     * Drops both cached values so that the next getters read the stored settings again.
     */
    public static void clearCurrencyValue() {
        mCurrency = null;
        mCurrencyAbbreviation = null;
    }

    /**
     * Seventeen codes in alphabetical order, each of which is also a key in the currencyToSymbol
     * map.
     */
    public static List<String> getCurrencyList() {
        List<String> currencyList = new ArrayList<>();
        currencyList.add("AUD");
        currencyList.add("BRL");
        currencyList.add("CAD");
        currencyList.add("CHF");
        currencyList.add("EUR");
        currencyList.add("GBP");
        currencyList.add("HKD");
        currencyList.add("INR");
        currencyList.add("JPY");
        currencyList.add("KRW");
        currencyList.add("MOP");
        currencyList.add("NZD");
        currencyList.add("RUB");
        currencyList.add("SEK");
        currencyList.add("SGD");
        currencyList.add("TWD");
        currencyList.add("USD");
        return currencyList;
    }

    /**
     * 货币转换
     *
     * @param currency 三字缩写
     * @return 货币符
     */
    public static String currencyToSymbol(String currency) {
        // The map is built on first use; a code outside the seventeen keys, or null, returns null.
        if (symbols == null) {
            symbols = new HashMap<>();
            symbols.put("AUD", "A$");
            symbols.put("BRL", "R$");
            symbols.put("CAD", "C$");
            symbols.put("CHF", "CHF");
            symbols.put("EUR", "€");
            symbols.put("GBP", "£");
            symbols.put("HKD", "HK$");
            symbols.put("INR", "INR");
            symbols.put("JPY", "¥");
            symbols.put("KRW", "₩");
            symbols.put("MOP", "MOP$");
            symbols.put("NZD", "NZ$");
            symbols.put("RUB", "₽");
            symbols.put("SEK", "Kr");
            symbols.put("SGD", "S$");
            symbols.put("TWD", "NT$");
            symbols.put("USD", "$");
        }
        return symbols.get(currency);
    }

    /**
     * 获取本次票据唯一标识符
     *
     * @return 标识符字符串
     */
    public static String obtainBillUniqueIdentifier() {
        // Created once per editing session and reused until clear(), billSendActivityClear() or
        // reStoreBillUniqueIdentifier replaces it; the value is the millisecond time followed by a
        // number from 1 to 99.
        if (mBillUniqueIdentifier == null) {
            mBillUniqueIdentifier = String.valueOf(System.currentTimeMillis()) + generateRandom();
        }
        return mBillUniqueIdentifier;
    }

    /**
     * 将原票据标识符传入
     *
     * @param billUniqueIdentifier 票据标识符
     */
    public static void reStoreBillUniqueIdentifier(String billUniqueIdentifier) {
        // Lets a reopened bill use its stored identifier, so addItemFromItemPage and
        // createNewInvoice or createNewEstimate then pick it up.
        mBillUniqueIdentifier = billUniqueIdentifier;
    }

    /**
     * 获取客户唯一标识符
     *
     * @return 标识符字符串
     */
    public static String obtainClientUniqueIdentifier() {
        // Not cached: each call builds a new value from the time and generateRandom.
        return String.valueOf(System.currentTimeMillis()) + generateRandom();
    }

    public static int generateRandom() {
        // The millisecond time modulo 99, plus 1, gives 1 to 99: a time whose remainder is 41
        // gives 42.
        return (int) (System.currentTimeMillis() % 99 + 1);
    }

    public static void clear() {
        // Ends the editing session by dropping the identifier and nulling every per-bill list, so
        // the lazy loaders reload and the add methods recreate their lists; clearing each list
        // first also empties references already returned by the getters.
        mBillUniqueIdentifier = null;
        if (itemInBillList != null) {
            itemInBillList.clear();
            itemInBillList = null;
        }

        if (paymentList != null) {
            paymentList.clear();
            paymentList = null;
        }

        if (billPhotoList != null) {
            billPhotoList.clear();
            billPhotoList = null;
        }

        if (billItemDeleteList != null) {
            billItemDeleteList.clear();
            billItemDeleteList = null;
        }

        if (paymentDeleteList != null) {
            paymentDeleteList.clear();
            paymentDeleteList = null;
        }

        if (billPhotoDeleteList != null) {
            billPhotoDeleteList.clear();
            billPhotoDeleteList = null;
        }
    }

    public static void billSendActivityClear() {
        // A lighter reset of only the identifier and the three pending-delete lists; the cached
        // lines, payments and photos stay for the current screen to keep using.
        mBillUniqueIdentifier = null;

        if (billItemDeleteList != null) {
            billItemDeleteList.clear();
            billItemDeleteList = null;
        }

        if (paymentDeleteList != null) {
            paymentDeleteList.clear();
            paymentDeleteList = null;
        }

        if (billPhotoDeleteList != null) {
            billPhotoDeleteList.clear();
            billPhotoDeleteList = null;
        }
    }
}
