// Stand-in for RxPermissions 0.9.x (com.tbruyelle.rxpermissions2, not served here): the headless
// fragment that asks for permissions and receives onRequestPermissionsResult.
package com.tbruyelle.rxpermissions2;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;

import io.reactivex.ObservableEmitter;

public class RxPermissionsFragment extends Fragment {

    /** Request codes start here and grow by one per request. */
    public static final int FIRST_REQUEST_CODE = 42;

    private final SparseArray<ObservableEmitter<Boolean>> pending = new SparseArray<ObservableEmitter<Boolean>>();
    private int nextRequestCode = FIRST_REQUEST_CODE;

    public RxPermissionsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    void requestPermissions(String[] permissions, ObservableEmitter<Boolean> emitter) {
        // The library uses request code 42 for every request; here each request gets its own code,
        // 42, 43 and so on, so each result reaches only its own emitter.
        int requestCode = nextRequestCode++;
        pending.put(requestCode, emitter);
        requestPermissions(permissions, requestCode);
    }

    /**
     * Emits true when every grant result is PERMISSION_GRANTED. Unknown request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ObservableEmitter<Boolean> emitter = pending.get(requestCode);
        if (emitter == null) {
            return;
        }
        pending.remove(requestCode);
        boolean allGranted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
        }
        emitter.onNext(allGranted);
        emitter.onComplete();
    }
}
