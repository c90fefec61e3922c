/*
 * Holds one account's access token, phone number and uid, and passes them between Android
 * components as a Parcelable. writeToParcel and CREATOR must write and read the three fields in
 * the same order: token, phone number, then uid. Equality and hash code depend only on the uid.
 */
package com.albevex.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountBean implements Parcelable {
    private String access_token;
    private String phone_number;
    private Integer uid;

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public Integer getUid() {
        return uid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setPhoneNumber(String phoneNumber) {
        phone_number = phoneNumber;
    }
    public String getPhoneNumber() {
        return phone_number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel; the uid is written as a primitive int by
        // unboxing the Integer.
        dest.writeString(access_token);
        dest.writeString(phone_number);
        dest.writeInt(uid);

    }

    public static final Parcelable.Creator<AccountBean> CREATOR = new Parcelable.Creator<AccountBean>() {

        @Override
        public AccountBean createFromParcel(Parcel source) {
            AccountBean accountBean = new AccountBean();
            accountBean.access_token = source.readString();
            accountBean.phone_number = source.readString();
            accountBean.uid = source.readInt();
            return accountBean;
        }

        @Override
        public AccountBean[] newArray(int size) {
            return new AccountBean[size];
        }
    };
    
    
    
    @Override
    public boolean equals(Object o) {
        // Two accounts are equal when their uids are equal, whatever their tokens or phone
        // numbers; hashCode uses the same uid so both agree in hash-based collections.
        return o instanceof AccountBean && ((AccountBean) o).getUid().equals(getUid());
    }

    @Override
    public int hashCode() {
        return getUid() == null ? 0 : getUid().hashCode();
    }
}
