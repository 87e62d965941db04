package app.result;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable result receiver. Results delivered through its binder are passed to
 * {@link #onResult(int, Bundle)}.
 */
@SuppressLint("BanParcelableUsage")
public class ResultParcel implements Parcelable {

    /**
     * Parcelable Creator for an ResultParcel object.
     */
    public static final Parcelable.Creator<ResultParcel> CREATOR = new Parcelable.Creator<ResultParcel>() {
        @Override
        public ResultParcel createFromParcel(Parcel parcel) {
            return new ResultParcel(parcel);
        }

        @Override
        public ResultParcel[] newArray(int size) {
            return new ResultParcel[size];
        }
    };

    /** Binder stub that forwards delivered results to onResult. */
    class ResultParcelReceiver extends ResultCallback.ResultCallbackStub {
        @Override
        public void deliverResult(int resultCode, Bundle resultData) {
            // With a handler, the result is posted to that handler's thread. Without one, onResult
            // runs on the calling thread, which for remote calls is a binder thread.
            if (handler != null) {
                handler.post(new ResultDeliveryRunnable(resultCode, resultData));
            } else {
                onResult(resultCode, resultData);
            }
        }
    }

    /** Delivers a result to onResult when posted to a handler. */
    class ResultDeliveryRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultDeliveryRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            onResult(resultCode, resultData);
        }
    }

    final Handler handler;
    ResultCallback receiver;

    ResultParcel(Parcel parcel) {
        // An instance rebuilt from a parcel has no handler. It holds the sender's callback: the
        // original stub within one process, a proxy otherwise.
        this.handler = null;
        receiver = ResultCallback.ResultCallbackStub.fromBinder(parcel.readStrongBinder());
    }

    /**
     * Called when a result has been delivered.
     *
     * @param resultCode result code
     * @param resultData optional result data or {@code null}
     */
    protected void onResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        synchronized (this) {
            // The stub is created on the first write and then reused, so every parcelled copy
            // refers to one binder. The lock keeps concurrent writes from creating two.
            if (this.receiver == null) {
                this.receiver = new ResultParcelReceiver();
            }
            parcel.writeStrongBinder(this.receiver.asBinder());
        }
    }
}
