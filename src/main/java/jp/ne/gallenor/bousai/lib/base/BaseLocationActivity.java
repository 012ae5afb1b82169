/*
 * Base activity that starts LocationService once and binds to it while the activity is in the
 * foreground, exposing the bound instance as locationService. The service is bound in onResume and
 * unbound in onPause. Binding completes asynchronously, so locationService can still be null right
 * after onResume.
 */
package jp.ne.gallenor.bousai.lib.base;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import jp.ne.gallenor.bousai.lib.utils.LogUtils;
import jp.ne.gallenor.bousai.location.LocationService;

/**
 * 現在地関連のProcessを必要とするActivityのベースとなるActivityクラス
 */
@SuppressLint("Registered")
public class BaseLocationActivity extends BaseActivity {

    /** LocationServiceの実装 */
    public LocationService locationService;

    /**
     * @return LocationService
     */
    public LocationService getLocationService() {
        return locationService;
    }

    /**
     * LocationServiceとの接続クラス
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to LocationService.LocationServiceBinder, so this connection must
            // only be bound to that service.
            BaseLocationActivity.this.locationService = ((LocationService.LocationServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            BaseLocationActivity.this.locationService = null;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.dMethodName();

        // The service is started only when there is no saved state, so recreation such as rotation
        // does not start it again; startService keeps it running after unbinding.
        if (savedInstanceState == null) {
            Intent intent = new Intent(this, LocationService.class);
            startService(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtils.dMethodName();

        // This undoes the bind made in onResume.
        unbindService(serviceConnection);
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtils.dMethodName();

        Intent intent = new Intent(this, LocationService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }
}
