package jalveno.base.bluetoothdial.basebluetooth;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The Bluetooth LE link to an InBody H dial: the same UART link as ClsBLEService, bound under
 * its own name.
 */
public class ClsBLEServiceInBodyH extends ClsBLEService {

    public class LocalBinder extends Binder {
        public ClsBLEServiceInBodyH getService() {
            return ClsBLEServiceInBodyH.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
