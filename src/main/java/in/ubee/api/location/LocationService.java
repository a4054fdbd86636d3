/*
 * Android service that receives location control intents and applies them through a
 * LocationServiceManager on its own message handler thread. onCreate starts the thread and builds
 * the manager, onStartCommand posts each intent to that thread for onHandleIntent, and onDestroy
 * quits the thread and releases LocationController. Any exception from intent handling goes to
 * uncaughtException, which unregisters from LocationController, reports the error and stops the
 * manager. When the location feature is inactive, every intent ends in unregistering and stopping.
 */
package in.ubee.api.location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import in.ubee.api.Ubee.Feature;
import in.ubee.api.SingletonProvider;
import in.ubee.private_.AdsConfig;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LocationMethod;
import in.ubee.private_.LogTags;
import in.ubee.private_.MessageHandlerThread;
import in.ubee.private_.Preconditions;

/**
 * Service to manage location events.
 */
@SuppressLint("Registered")
public final class LocationService extends Service implements Thread.UncaughtExceptionHandler {
    
    private static final String TAG = LogTags.forClass(LocationService.class);
    private LocationServiceManager mServiceManager;
    private MessageHandlerThread mMessageHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // Android calls onCreate before onStartCommand, so mMessageHandler is already set whenever
        // a post is made.
        mMessageHandler = new MessageHandlerThread("LocationService", this);
        mMessageHandler.start();
        mServiceManager = new LocationServiceManager(this, mMessageHandler);
    }
    
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId){
        // Intent handling runs on the message handler thread rather than inside onStartCommand. A
        // null intent is skipped, and an exception is caught and passed to uncaughtException
        // instead of propagating.
        mMessageHandler.post(new Runnable() {
            @Override
            public void run() {
                if(intent != null){
                    try{
                        onHandleIntent(intent);
                    }catch(Exception e){
                        uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        });
        
        // START_NOT_STICKY tells Android not to recreate the service after its process is killed
        // unless new start intents are pending.
        return START_NOT_STICKY;
    }
    
    @Override
    public void onDestroy() {
        if (mMessageHandler != null) {
            mMessageHandler.quit();
        }
        LocationController.release(getApplicationContext());
        super.onDestroy();
    }

    /**
     * sets up the main sequence of events that triggers LocationService.
     * 
     * @param intent
     * @throws Exception
     */
    private void onHandleIntent(Intent intent) throws Exception {
        if (Feature.LOCATION.isActive()) {
            String action = intent.getAction();
            if (action == null) {
                // no action given: re run the service again, do nothing else
                mServiceManager.scheduleLocationUpdates();
                return;
            }
            switch (action) {
            case "in.ubee.service.stop":
                mServiceManager.stop();
                break;
            case "in.ubee.service.request_location":
                mServiceManager.attach(this);
                
                // The flag defaults to false when the extra is absent, and it is set on the
                // manager only after requestLocation has been called.
                boolean showAd = intent.getBooleanExtra("service.advertisement.request_message_tag", false);
                mServiceManager.requestLocation();
                mServiceManager.setAdvertisementRequest(showAd);
                break;
            case "in.ubee.service.location.register":
                mServiceManager.attach(this);
                LocationMethod locationMethod = (LocationMethod)intent.getSerializableExtra(
                                            "in.ubee.service.location.register_type");
                mServiceManager.setLocationMethod(locationMethod);
                // A missing extra leaves locationMethod null, which is not POWER_SAVING, so
                // continuous updates start. An extra of another type throws ClassCastException,
                // which reaches uncaughtException.
                if (locationMethod != LocationMethod.POWER_SAVING) {
                    mServiceManager.startLocationUpdates();
                } else {
                    mServiceManager.scheduleLocationUpdates();
                }
                break;
            case "in.ubee.service.update.extras":
                break;
            case "in.ubee.message.wifi_unavailable":
                    // This action carries an AdsConfig under the authentication token key. It must
                    // be non-null, and it is stored as the gateway config before updates are
                    // scheduled and the controller is registered.
                    AdsConfig config = (AdsConfig) intent.getSerializableExtra(
                                                "in.ubee.service.authentication_token");
                    Preconditions.checkNotNull(config, "Location Authentication Token");
                    SingletonProvider.setGatewayConfig(this, config);
                    
                    mServiceManager.scheduleLocationUpdates();
                    LocationController.register(this);
                break;
            case "in.ubee.service.location.extras_location_goals":
                break;
            default:
                break;
            }
        } else {
            // Location Service is not active, unregister active location
            // receiver and stop service
            LocationController.unregister(this);
            mServiceManager.stop();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        // Unregisters from LocationController before reporting and stopping, the same teardown
        // used when the location feature is inactive.
        LocationController.unregister(this);
        ErrorReporter.report(TAG, error, Feature.LOCATION);
        mServiceManager.stop();
    }
}
