/*
 * Computes invoice money figures: line amounts with per-item discounts, the subtotal, the bill
 * discount, tax on the total or per item, and sums of payments and bill totals. Amounts arrive as
 * strings and are parsed with Double.parseDouble. Display results are formatted to two decimals
 * with Locale.ENGLISH, so the separator is a dot in every locale. getTotal reads discount and tax
 * settings from InvoiceUtil.getInvEst(); for "Per Item" tax it calls getPerItemTaxCount, which
 * shares the bill discount across items before taxing them. Discount types are matched against the
 * literal strings "Percentage(%)" and "Fixed($)", and any other type applies no discount.
 */
package invoice.alsfox.invoicefromphone.utils;

import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.db.ItemInBill;
import invoice.alsfox.invoicefromphone.db.Payment;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 计算Subtotal和SalesTax 和total
 */

public class CalculateUtil {
    private static final String TAG = "CalculateUtil";

    // 计算  subtotal
    public static String getSubTotal(List<ItemInBill> list) {
        // An empty list gives "0.00" without parsing anything.
        if (list.size() == 0) {
            return "0.00";
        }
        double subtotal = 0;
        double amount;
        for (ItemInBill itemInBill : list) {
            // amount = price * quantity
            amount = Double.parseDouble(itemInBill.getPrice()) * Double.parseDouble(itemInBill.getQuantity());
            // An empty discount keeps price × quantity; otherwise the line is recomputed, e.g.
            // price 10, quantity 3, "Percentage(%)" 10 gives 27.
            if (!itemInBill.getDiscountAmount().equals("")) {
                amount = getPriceAfterDiscount(itemInBill.getPrice(), itemInBill.getQuantity(), itemInBill.getDiscountType(), itemInBill.getDiscountAmount());
            }
            subtotal += amount;

        }

        return String.format(Locale.ENGLISH,"%.2f",subtotal);
    }


    /**
     * Get the final amount of taxation
     * @param taxRate tax rate
     * @param itemPrice item price
     * 根据商品价格获取商品含税价格
     */
    public static double getPriceAfterTax(String taxRate, double itemPrice) {
        // Rate is a percent: rate "8" on 50 gives 50 + 0.5 × 8 = 54.
        return itemPrice + itemPrice / 100 * Double.parseDouble(taxRate);

    }


    // get per item tax
    public static String getPerItemTaxCount(List<ItemInBill> list, String discountType, String discountAmount) {
        // Two passes over the items: the first sums the discounted line amounts so a fixed bill
        // discount can be shared in proportion, and the second taxes each line after its share.
        if (list.size() == 0) {
            return "0.00";
        }
        double tax = 0;
        //the sum of all itme price
        double sum = 0;
        double amount;
        //先算出总和，以便方便getTotal 算出perItem-tax
        for (ItemInBill itemInBill : list) {
            amount = Double.parseDouble(itemInBill.getPrice()) * Double.parseDouble(itemInBill.getQuantity());
            if (!itemInBill.getDiscountAmount().equals("")) {
                amount = getPriceAfterDiscount(itemInBill.getPrice(), itemInBill.getQuantity(), itemInBill.getDiscountType(), itemInBill.getDiscountAmount());
            }

            sum += amount;
        }
        for (ItemInBill itemInBill : list) {
            amount = Double.parseDouble(itemInBill.getPrice()) * Double.parseDouble(itemInBill.getQuantity());
            if (!itemInBill.getDiscountAmount().equals("")) {
                amount = getPriceAfterDiscount(itemInBill.getPrice(), itemInBill.getQuantity(), itemInBill.getDiscountType(), itemInBill.getDiscountAmount());

            }
            if ("Percentage(%)".equals(discountType)) {
                amount -= amount / 100 * Double.parseDouble(discountAmount);
            } else if ("Fixed($)".equals(discountType) && discountAmount != null) {
                //minus discount; a zero sum (zero-priced items) takes no share of it
                if (sum != 0) amount -= amount / sum * Double.parseDouble(discountAmount);
            }
            //need to calculate tax
            if(itemInBill.getIsCalculateRate()==1){
                tax += amount / 100 * Double.parseDouble(itemInBill.getTaxRate());
            }
        }

        return String.format(Locale.ENGLISH,"%.2f",tax);

    }

    // get tax == tax rate multiply subtotal
    public static String getTaxPrice(String taxRate, String subtotalstr) {
        // For example, rate "5" on subtotal "200.00" gives "10.00".
        if (taxRate == null || subtotalstr == null) {
            return "0.00";
        }
        double tax = Double.parseDouble(subtotalstr) / 100 * Double.parseDouble(taxRate);
        return String.format(Locale.ENGLISH,"%.2f",tax);
    }

    // subtotal - discount
    public static double getSubTotalAfterDiscount(String discountType, String discountAmount, double subTotal) {

        // A missing or empty type or amount returns the subtotal unchanged; a fixed discount
        // larger than the subtotal gives a negative result, since nothing clamps it.
        if (discountType == null || discountAmount == null || discountType.isEmpty() || discountAmount.isEmpty())
            return subTotal;
        double discount=Double.parseDouble(discountAmount);
        if (discountType.equals("Percentage(%)")) {
            subTotal -=subTotal/100*discount;
        } else if (discountType.equals("Fixed($)")) {
            subTotal -= discount;
        }
        return subTotal;
    }

    // the item returns the total using subTotal-Discount
    public static double getPriceAfterDiscount(String itemPrice, String quantity, String discountType, String disCountPrice) {

        // A fixed discount comes off the whole line, not off each unit: 10 × 3 with "Fixed($)" 5
        // gives 25. An unknown type returns price × quantity.
        double amount = Double.parseDouble(itemPrice) * Double.parseDouble(quantity);
        if (discountType.equals("Percentage(%)")) {
            amount = amount - amount / 100.00 * Double.parseDouble(disCountPrice);
        } else if (discountType.equals("Fixed($)")) {
            amount = amount - Double.parseDouble(disCountPrice);
        }
        return amount;
    }

    // get total = subtotal -  discount+ taxes
    public static String getTotal(double subTotal, List<ItemInBill> list) {
        // The bill discount is applied first and tax after it. For example, subtotal 100,
        // "Percentage(%)" 10 and "On The Total" rate 5 gives 90, then 94.50. "Per Item" tax is
        // worked out again from the list, not from subTotal.
        double total = 0;

        InvEst invEst = InvoiceUtil.getInvEst();
        total = subTotal;
        if (invEst.getDiscountType() != null) {
            if (invEst.getDiscountType().equals("Percentage(%)")) {
                total -= (subTotal / 100) * Double.parseDouble(invEst.getDiscountAmount());
            } else if (invEst.getDiscountType().equals("Fixed($)")) {
                total -= Double.parseDouble(invEst.getDiscountAmount());
            }
        }

        if (invEst.getTaxType() != null) {
            if (invEst.getTaxType().equals("On The Total")) {
                total = getPriceAfterTax(invEst.getTaxRate(), total);
            } else if (invEst.getTaxType().equals("Per Item")) {

                double tax = Double.parseDouble(getPerItemTaxCount(list, invEst.getDiscountType(), invEst.getDiscountAmount()));
                total += tax;
            }


        }
//format the double value
        return String.format(Locale.ENGLISH,"%.2f",total);


    }

    /**
     * @return The "discount" key represents the percentage, and the "discountPrice" represents the discount price
     */
    public static Map<String, String> getDiscountDetails(String discountType, String discountAmount, double total) {
        // "Percentage(%)" 10 on a total of 200 gives "10.00%" and currency plus "20.00".
        // "Fixed($)" 15 on 200 divides to 0.0750 at four places, shown as "7.50%".
        Map<String, String> map = new HashMap<>();
        if (discountType == null || discountAmount == null) {
            map.put("discount", "0%");
            map.put("discountPrice", InvoiceUtil.getCurrency() + "0.00");
            return map;
        }

        double dis=Double.parseDouble(discountAmount);
        if (discountType.equals("Percentage(%)")) {
            map.put("discount", String.format(Locale.ENGLISH, "%.2f", dis) + "%");
            map.put("discountPrice", InvoiceUtil.getCurrency() + String.format(Locale.ENGLISH,"%.2f", total / 100 * dis));
        } else if (discountType.equals("Fixed($)")) {
            map.put("discountPrice", InvoiceUtil.getCurrency() + String.format(Locale.ENGLISH,"%.2f",dis));
            BigDecimal bigDecimalDiscount=new BigDecimal(dis);
            BigDecimal bigDecimalTotal=new BigDecimal(total);
            // A zero total (no or zero-priced items) has no share to show, so it shows 0%.
            double discountPercentage=total == 0 ? 0 : bigDecimalDiscount.divide(bigDecimalTotal,4,BigDecimal.ROUND_HALF_UP).doubleValue() * 100.0;
            map.put("discount", String.format(Locale.ENGLISH, "%.2f", discountPercentage) + "%");
        } else {
            map.put("discount", "0%");
            map.put("discountPrice", InvoiceUtil.getCurrency() + "0.00");
        }
        return map;
    }




    /**
     * Sums the parsed payment amounts; an empty list gives 0.
     */
    public static double getPaidAmount(List<Payment> paymentList) {
        double paidAmount = 0;
        for (Payment payment : paymentList) {
            paidAmount += Double.parseDouble(payment.getAmount());
        }
        return paidAmount;
    }

    public static double getBillsTotal(List<InvEst> list) {
        double total = 0;
        for (InvEst invest : list) {
            // Bills with no total are skipped and do not add to the sum.
            if (invest.getTotal() == null) continue;
            total += Double.parseDouble(invest.getTotal());
        }

        return total;

    }

}
