// Stand-in for the vendor card-reader SDK's TransactionInfo: the transaction code and status of a
// payment, as returned in the checkout result ("tx-info").
package com.fenvevo.merchant.reader.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionInfo implements Parcelable {

    private final String transactionCode;
    private final String status;

    public TransactionInfo(String transactionCode, String status) {
        this.transactionCode = transactionCode;
        this.status = status;
    }

    @Override
    public String toString() {
        return "TransactionInfo{transactionCode=" + transactionCode + ", status=" + status + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionCode);
        dest.writeString(status);
    }

    public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>() {
        @Override
        public TransactionInfo createFromParcel(Parcel source) {
            return new TransactionInfo(source.readString(), source.readString());
        }

        @Override
        public TransactionInfo[] newArray(int size) {
            return new TransactionInfo[size];
        }
    };
}
