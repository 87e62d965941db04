/*
 * Checks that a ResultParcel written to a Parcel and recreated through CREATOR still delivers
 * results to the object that was written. The test delivers on the copy's receiver and asserts
 * that the original's onResult recorded the code and the bundle.
 */
package app.result;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A ResultParcel sent through a parcel calls back its original. */
@RunWith(RobolectricTestRunner.class)
public class ResultParcelTest {

    @Test
    public void resultThroughTheParcelledCopyReachesTheOriginal() throws Exception {
        Parcel empty = Parcel.obtain();
        // The constructor reads from a parcel holding only a null binder, rewound so reading
        // starts at its beginning.
        empty.writeStrongBinder(null);
        empty.setDataPosition(0);
        // One-element arrays let the anonymous subclass record values, because locals captured by
        // it must be effectively final.
        Bundle[] got = new Bundle[1];
        int[] code = {0};
        ResultParcel original = new ResultParcel(empty) {
            @Override
            protected void onResult(int resultCode, Bundle resultData) {
                code[0] = resultCode;
                got[0] = resultData;
            }
        };
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        // Rewound so CREATOR reads what writeToParcel just wrote.
        parcel.setDataPosition(0);
        ResultParcel copy = ResultParcel.CREATOR.createFromParcel(parcel);

        Bundle data = new Bundle();
        data.putString("file", "a.jpg");
        // Result code 7 and the "file" entry must reach the original's onResult, not the copy.
        copy.receiver.deliverResult(7, data);

        assertEquals(7, code[0]);
        assertEquals("a.jpg", got[0].getString("file"));
    }
}
