// Stand-in for the Facebook sign-in SDK: the share dialog's pending call, kept across a saved state.
package com.facebook.widget;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class FacebookDialog {

    public static class PendingCall implements Parcelable {
        private final UUID callId;
        private final int requestCode;

        public PendingCall(int requestCode) {
            this.callId = UUID.randomUUID();
            this.requestCode = requestCode;
        }

        private PendingCall(Parcel in) {
            this.callId = UUID.fromString(in.readString());
            this.requestCode = in.readInt();
        }

        public UUID getCallId() {
            return callId;
        }

        public int getRequestCode() {
            return requestCode;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Unlike the Facebook SDK's PendingCall, this one holds no request intent, so only the
            // call id and request code cross the parcel.
            out.writeString(callId.toString());
            out.writeInt(requestCode);
        }

        public static final Parcelable.Creator<PendingCall> CREATOR = new Parcelable.Creator<PendingCall>() {
            @Override
            public PendingCall createFromParcel(Parcel in) {
                return new PendingCall(in);
            }

            @Override
            public PendingCall[] newArray(int size) {
                return new PendingCall[size];
            }
        };
    }
}
