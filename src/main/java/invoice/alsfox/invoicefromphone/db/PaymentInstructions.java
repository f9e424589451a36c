/*
 * Database record of the payment details printed on documents: a receiving email, bank transfer
 * text and other bank text. It is stored through LitePal and is Java-serializable.
 */
package invoice.alsfox.invoicefromphone.db;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class PaymentInstructions extends LitePalSupport implements Serializable {

    /**
     * 接收邮箱
     */
    private String email;

    /**
     * 银行转账
     */
    private String bankTransfer;

    /**
     * 银行其他
     */
    private String bankOthers;

    /**
     * LitePal uses this empty constructor when it reads rows back, so every field starts null.
     */
    public PaymentInstructions() {
    }

    public PaymentInstructions(String email, String bankTransfer, String bankOthers) {
        this.email = email;
        this.bankTransfer = bankTransfer;
        this.bankOthers = bankOthers;
    }

    /**
     * Widens LitePal's protected row-id getter to public so callers can update this record by id.
     */
    @Override
    public long getBaseObjId() {
        return super.getBaseObjId();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBankTransfer() {
        return bankTransfer;
    }

    public void setBankTransfer(String bankTransfer) {
        this.bankTransfer = bankTransfer;
    }

    public String getBankOthers() {
        return bankOthers;
    }

    public void setBankOthers(String bankOthers) {
        this.bankOthers = bankOthers;
    }
}
