/*
 * Persists the user's business details through LitePal. Each field is a string column with a plain
 * getter and setter. Serializable lets a whole record be put into an Intent extra or Bundle.
 */
package invoice.alsfox.invoicefromphone.db;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/**
 * LitePalSupport gives the record its save, update and delete calls and its row id.
 */
public class BusinessInfo extends LitePalSupport implements Serializable {

    /**
     * Logo path
     */
    private String logoPath;

    /**
     * Name
     */
    private String name;

    /**
     * Owner name
     */
    private String ownerName;

    /**
     * Business number
     */
    private String number;

    /**
     * Email
     */
    private String email;

    /**
     * Phone
     */
    private String phone;

    /**
     * Mobile
     */
    private String mobile;

    /**
     * Website
     */
    private String website;

    /**
     * Address
     */
    private String address;

    /**
     * LitePal builds records through this no-argument constructor when it reads rows. All fields
     * stay null until they are set or loaded.
     */
    public BusinessInfo() {
    }

    /**
     * Makes the row id readable outside LitePal, for example to update or find the same row again.
     */
    @Override
    public long getBaseObjId() {
        return super.getBaseObjId();
    }

    /**
     * This is null when no logo was chosen, so callers check it before loading an image.
     */
    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
