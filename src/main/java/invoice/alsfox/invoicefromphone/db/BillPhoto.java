/*
 * Database record for one photo attached to a bill, stored through LitePal and also
 * Java-serializable. It links to its bill by a plain string identifier, not by a LitePal relation.
 * Each field is a String that callers set through a constructor or a setter.
 */
package invoice.alsfox.invoicefromphone.db;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class BillPhoto extends LitePalSupport implements Serializable {

    /**
     * 与Bill绑定的唯一标识
     */
    private String billUniqueIdentifier;

    /**
     * 照片路径
     */
    private String photoPath;

    /**
     * 照片描述
     */
    private String description;

    /**
     * 附加详情
     */
    private String additionalDetail;

    /**
     * LitePal builds instances from query rows through this empty constructor, leaving every field
     * null.
     */
    public BillPhoto() {
    }

    /**
     * Leaves billUniqueIdentifier null, so the photo is tied to no bill until
     * setBillUniqueIdentifier is called.
     */
    public BillPhoto(String photoPath, String description, String additionalDetail) {
        this.photoPath = photoPath;
        this.description = description;
        this.additionalDetail = additionalDetail;
    }

    public BillPhoto(String billUniqueIdentifier, String photoPath, String description, String additionalDetail) {
        this.billUniqueIdentifier = billUniqueIdentifier;
        this.photoPath = photoPath;
        this.description = description;
        this.additionalDetail = additionalDetail;
    }

    /**
     * LitePalSupport declares getBaseObjId as protected, and this override makes the row id
     * public. The id is what LitePal's update(id) and delete calls take.
     */
    @Override
    public long getBaseObjId() {
        return super.getBaseObjId();
    }

    public String getBillUniqueIdentifier() {
        return billUniqueIdentifier;
    }

    public void setBillUniqueIdentifier(String billUniqueIdentifier) {
        this.billUniqueIdentifier = billUniqueIdentifier;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAdditionalDetail() {
        return additionalDetail;
    }

    public void setAdditionalDetail(String additionalDetail) {
        this.additionalDetail = additionalDetail;
    }
}
