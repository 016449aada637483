/*
 * Shows the loading screen while restaurant data downloads, restores any saved login, and then
 * opens MobileHubActivity. onCreate inflates the layout, prepares and caches images, and sends
 * start-up analytics. The first window focus starts the download and, if enabled, the background
 * blur. When the download yields restaurants, refreshUser tries a Google or stored-credential
 * login, and every outcome ends in showMobileHub, directly or through userRefreshFailed.
 * showMobileHub waits for any running blur, fades the wheel and calls pushMobileHub, which clears
 * isLoading before starting the hub so that onPause no longer kills the process.
 */
package com.garrero.amandinepatisseriecafe.view.mainscreens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.controller.AnalyticHooks;
import com.garrero.amandinepatisseriecafe.controller.GarreRoApplication;
import com.garrero.amandinepatisseriecafe.controller.app.AppCredentialsController;
import com.garrero.amandinepatisseriecafe.controller.app.AppDataController;
import com.garrero.amandinepatisseriecafe.gcm.GCMHandler;
import com.garrero.amandinepatisseriecafe.model.BaseAnalyticData;
import com.garrero.amandinepatisseriecafe.model.CNUser;
import com.garrero.amandinepatisseriecafe.util.Blend;
import com.garrero.amandinepatisseriecafe.util.BlurAppBackgroundImageHandler;
import com.garrero.amandinepatisseriecafe.util.ConnectionChecker;
import com.garrero.amandinepatisseriecafe.util.DeviceUtil;
import com.garrero.amandinepatisseriecafe.util.DistanceMeasurer;
import com.garrero.amandinepatisseriecafe.util.FailureReason;
import com.garrero.amandinepatisseriecafe.util.ImageHelper;
import com.garrero.amandinepatisseriecafe.util.ImageResourceDimens;
import com.garrero.amandinepatisseriecafe.util.OnTaskCompleted;
import com.garrero.amandinepatisseriecafe.util.SimpleCallback;
import com.garrero.amandinepatisseriecafe.util.ViewUtil;
import com.garrero.amandinepatisseriecafe.view.customdraw.LoadingWheel;
import com.garrero.amandinepatisseriecafe.view.modal.BaseModal;
import com.garrero.amandinepatisseriecafe.view.modal.GenericErrorMessage;
import com.garrero.amandinepatisseriecafe.view.modal.GenericNetworkFailMessage;
import com.garrero.amandinepatisseriecafe.view.modal.GenericOopsMessage;
import com.garrero.amandinepatisseriecafe.view.modal.MessageDialog;
import com.garrero.amandinepatisseriecafe.view.module.LayoutModule;
import com.facebook.Session;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.plus.Plus;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class SplashScreenActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    
    /**
     * Default-preferences key that records whether the app has run before; onCreate reads it to
     * send install analytics only once.
     */
    public final static String FIRST_LOAD = "hasBeenLoadedForFirstTime";
    
    /**
     * Stays true until pushMobileHub is about to start the hub, so pausing at any earlier point
     * ends the process. This includes the finish() call when no restaurant is selected.
     */
    private boolean isLoading = true;
    /**
     * Request code matched in onActivityResult for a Google sign-in resolution; a successful
     * result reconnects the client.
     */
    private static final int RC_SIGN_IN = 507;

    @Override
    protected void onPause() {
        super.onPause();
        if (isLoading) {
            System.exit(0); // Hard kill if they background us while loading.
        }
    }

    /**
     * Request code matched in onActivityResult for an authorization result; a successful result
     * runs the Google login task directly.
     */
    protected static final int REQUEST_AUTHORIZATION = 506;
    /**
     * Created only on first focus with blur enabled. It stays null otherwise, which showMobileHub
     * treats as nothing to wait for.
     */
    private BlurAppBackgroundImageHandler blurHandler;
    /** Set on the first focus gain, which starts the loading. */
    private boolean loadStarted;
    
    /**
     * Built only in refreshUser for users whose saved credentials are a Google login.
     * onActivityResult reconnects it after a sign-in result.
     */
    GoogleApiClient mGoogleApiClient;
    
    /**
     * Logo width as a fraction given to the layout module; the logo height is derived from this
     * together with the logo's own aspect ratio.
     */
    private static float LOGO_WIDTH_RATIO = 0.625f;
    private static float LOGO_TOP_MARGIN = 0.09f;
    
    private static float LOADING_MARGIN_TOP_RATIO = 0.03f;
    
    private LoadingWheel loading;
    
    /**
     * Fractions given to the layout module for the bottom branding block: bottom margin,
     * height-to-width ratio and width.
     */
    private static float BRANDING_MARGIN_BOTTOM_RATIO = 0.045829512f;
    private static float BRANDING_HEIGHT_RATIO = 0.235f;
    private static float BRANDING_WIDTH_RATIO = 0.8f;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for the push registration key and posts it to the app credentials only when it is
        // non-null and non-empty.
        GCMHandler.getGCMRegistrationKey(new GCMHandler.ApplyRegId() {
            @Override public void onRegIdObtained(String key) { if (null != key && false == key.isEmpty()) { appCreds.postDeviceToken(key); }  }
            @Override public void cancelRegistration() { }
        });

        getLayoutInflater().inflate(R.layout.splash_screen_activity, baseContent);

        // Records the fresh open in the shared app data before any download starts.
        AppDataController.setJustOpened(true);

        if (GarreRoApplication.blurBackground()) {
            // Blends the background with its mask and caches the result under "PreBlur". The same
            // cache is later handed to the blur handler in onWindowFocusChanged.
            Bitmap bmp = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.garrero_background);
            Bitmap mask = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.garrero_background_mask);
            final RelativeLayout master_layout = (RelativeLayout) findViewById(R.id.splash_container);
            Bitmap preblur = Blend.overlay(bmp, mask);
            GarreRoApplication.getImageCache().put("PreBlur", preblur);
            Drawable bkg = new BitmapDrawable(this.getResources(), preblur);
            ViewUtil.setBackground(master_layout, bkg);
        }

        Bitmap undercrop_logo = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.logo);
        // Caches the logo with vertical whitespace trimmed, under the key "croped logo" exactly as
        // spelled.
        GarreRoApplication.getImageCache().put("croped logo", ImageHelper.cropVerticalWhitesapce(undercrop_logo));

        titleBar.setVisibility(View.GONE);
        titleDivider.setVisibility(View.GONE);


        ViewGroup logoContainer = (ViewGroup) findViewById(R.id.logo_container);
        // The wheel is added in code, not from the layout, so onLayoutReady and showMobileHub
        // reach it through this field.
        loading = new LoadingWheel(getApplicationContext());
        loading.rotate();
        logoContainer.addView(loading);
        ViewUtil.makeLayoutWrapContent(loading);

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is written with the synchronous commit before the events are sent. The
        // version-install and first-load events, each with value 1, therefore fire only on a first
        // run, while "app_started" fires on every create with value 0.
        if (false == defaultPrefs.getBoolean(FIRST_LOAD, false)) {
            defaultPrefs.edit().putBoolean(FIRST_LOAD, true).commit();
            BaseAnalyticData version = new BaseAnalyticData("version_number_installs", DeviceUtil.getVersionNumber(), null, 1L);
            AnalyticHooks.handleAnalyticData(version);
            BaseAnalyticData first_load = new BaseAnalyticData("app_loaded", DeviceUtil.getDeviceName(), null, 1L);
            AnalyticHooks.handleAnalyticData(first_load);
        }

        BaseAnalyticData app_started = new BaseAnalyticData("app_started", DeviceUtil.getDeviceName() + " " + DeviceUtil.getVersionNumber(), null, 0L);
        AnalyticHooks.handleAnalyticData(app_started);
    }

    @Override
    protected void onLayoutReady() {
        LayoutModule m = getLayoutModule();

        BitmapFactory.Options dimens = ImageResourceDimens.getDimensions(R.drawable.logo);
        // Height over width of the logo resource; a 400×200 logo gives 0.5. That is passed with
        // the 0.625 width fraction so the logo keeps its shape.
        float ratio = ((float) dimens.outHeight) / dimens.outWidth;

        m.layoutMarginTop(R.id.splashscreen_logo, LOGO_TOP_MARGIN);
        m.layoutHeightFromWidthAspectRatio(R.id.splashscreen_logo, ratio, LOGO_WIDTH_RATIO);
        m.layoutWidth(R.id.splashscreen_logo, LOGO_WIDTH_RATIO);
        
        m.layoutMarginTop(loading, LOADING_MARGIN_TOP_RATIO);

        m.layoutMarginBottom(R.id.splashscreen_branding, BRANDING_MARGIN_BOTTOM_RATIO);
        m.layoutHeightFromWidthAspectRatio(R.id.ss_vert_logo, BRANDING_HEIGHT_RATIO, BRANDING_WIDTH_RATIO);
        m.layoutWidth(R.id.ss_vert_logo, BRANDING_WIDTH_RATIO);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only the first focus gain starts the download and, with blur on, the blur pass; a later
        // gain (after the notification shade, say) must not load or hand off again.
        if (hasFocus && !loadStarted) {
            loadStarted = true;
            downloadRestaurantData();
            if (GarreRoApplication.blurBackground()) {
                // Kept in a field so showMobileHub can defer the hand-off until this blur pass
                // reports completion.
                blurHandler = new BlurAppBackgroundImageHandler(getApplicationContext(), GarreRoApplication.getImageCache());
                blurHandler.blurBgImage();
            }
        }
    }

    private void downloadRestaurantData() {
        // With no connection the network error is shown at once, and confirming it finishes the
        // activity.
        if (!ConnectionChecker.hasInternet()) {
            showError(new GenericNetworkFailMessage());
        } else {
            AppDataController.getInstance().downloadRestaurants(new OnTaskCompleted() {
                @Override
                public void onSuccess() {
                    // Login refresh starts only when at least one restaurant arrived; otherwise
                    // only onComplete acts.
                    if (appData.getRestaurantCount() > 0) { refreshUser(); }
                }

                @Override
                public void onFail(FailureReason reason) {
                    final GenericErrorMessage showError;
                    // Only a network-connection failure gets the network message; any other reason
                    // gets the generic one.
                    if (reason.equals(FailureReason.NETWORK_CONNECTION_FAILED)) {
                        showError = new GenericNetworkFailMessage();
                    } else {
                        showError = new GenericOopsMessage();
                    }
                    showError(showError);
                }

                @Override
                public void onComplete() {
                    // If no restaurant ended up selected, a message explains this and dismissing
                    // it ends the process, since the hub cannot open without a selection.
                    if (null == appData.getSelectedRestaurant()) {
                        final MessageDialog m = new MessageDialog();
                        m.setOnDismissListener(new BaseModal.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                System.exit(0);
                            }
                        });
                        m.showMessage(SplashScreenActivity.this, R.string.modal_no_restaurants_message, R.string.modal_no_restaurants_title);
                    }
                }
            });
        }
    }

    private void showError(GenericErrorMessage show) {
        // Every error path here ends the splash screen once the user confirms the message.
        show.showError(this).setOnConfirmListener(new BaseModal.OnConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
    }

    private void refreshUser() {
        final CNUser user = AppCredentialsController.getInstance().getUser();
        // A saved, logged-in user is needed to refresh. Google users go through the Plus client,
        // whose callbacks lead to onConnected, onConnectionFailed or onConnectionSuspended. Others
        // log in again through the credentials controller.
        if (user.loadFromDisk() && user.isLoggedIn()) {
            if (user.getCredentials().getIsGoogleLogin()) {
                mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE).addScope(Plus.SCOPE_PLUS_LOGIN).build();
                mGoogleApiClient.connect();
            } else {
                AppCredentialsController.getInstance().login(new OnTaskCompleted() {
                    @Override
                    public void onSuccess() {
                        showMobileHub();
                    }

                    @Override
                    public void onFail(FailureReason reason) {
                        userRefreshFailed();
                    }

                    @Override
                    public void onComplete() { }
                });
            }
        } else {
            userRefreshFailed();
        }
    }
    
    /**
     * Clears the stored credentials and still opens the hub, so a failed or missing login
     * continues as a logged-out session instead of blocking.
     */
    final void userRefreshFailed() {
        AppCredentialsController.getInstance().reset();
        showMobileHub();
    }

    // === ANIMATIONS === //

    protected void startTransitionAnimation() {
        // Shrinks the logo to 60% on both axes over 300 ms. Only the X animator's end listener
        // chains to part 2, since both animators run the same length.
        final ImageView logo = (ImageView)findViewById(R.id.splashscreen_logo);

        final ValueAnimator scaleX = ObjectAnimator.ofFloat(logo, "scaleX", 1.0f, 0.6f);
        final ValueAnimator scaleY = ObjectAnimator.ofFloat(logo, "scaleY", 1.0f, 0.6f);

        scaleX.setDuration(300);
        scaleY.setDuration(300);
        scaleX.start();
        scaleY.start();
        scaleX.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animator) {  }

            @Override
            public void onAnimationEnd(Animator animator) {
                startTransitionAnimationPart2();
            }

            @Override public void onAnimationCancel(Animator animator) {  }
            @Override public void onAnimationRepeat(Animator animator) {  }
        });
    }

    protected void startTransitionAnimationPart2() {
        final ImageView logo = (ImageView)findViewById(R.id.splashscreen_logo);
        // Moves the logo's top edge to minus its height, fully above the screen, over 500 ms, then
        // hands off to the hub.
        final ObjectAnimator moveUpAnimator = ObjectAnimator.ofFloat(logo, "y", -logo.getHeight());
        moveUpAnimator.setDuration(500);
        moveUpAnimator.start();
        moveUpAnimator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animator) {  }

            @Override
            public void onAnimationEnd(Animator animator) {
                pushMobileHub();
            }

            @Override public void onAnimationCancel(Animator animator) {  }
            @Override public void onAnimationRepeat(Animator animator) {  }
        });

    }

    private LatLng getLatLng() {
        final LocationManager locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        final Criteria criteria = new Criteria();
        // With no accuracy or power requirement and only enabled providers, any enabled provider
        // can be chosen. A null provider or no cached fix yields null, not a fresh location
        // request.
        criteria.setAccuracy(Criteria.NO_REQUIREMENT);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        final String provider = locationManager.getBestProvider (criteria, true);
        Location location = null;
        if (null != provider) {
            location = locationManager.getLastKnownLocation(provider);
        }
        return (null != location) ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
    }

    private void pushMobileHub() {
        // Resets the shared refresh time before the hub opens.
        GarreRoApplication.resetRefreshTime();
        final LatLng latLng = getLatLng();
        // The closest restaurant is chosen only for logged-out users with a known location. An
        // index of -1 leaves the current selection untouched.
        if (null != latLng && false == appCreds.isLoggedIn()) {
            final int index = DistanceMeasurer.indexOfClosestRestaurant(latLng);
            if (index != -1) {
                appData.setCurrentSelectedRestaurantIndex(index);
            }
        }
        if (null != appData.getSelectedRestaurant()) {
            Intent i = new Intent(getApplicationContext(), MobileHubActivity.class);
            // Logs the load with the active time as its value, labelled as seconds to load.
            BaseAnalyticData load = new BaseAnalyticData("app_loaded", DeviceUtil.getDeviceName() + " " + DeviceUtil.getVersionNumber(), "time_in_seconds_to_load", getActiveTime());
            AnalyticHooks.handleAnalyticData(load);
            // Cleared before startActivity so the pause caused by leaving this screen does not
            // exit the process.
            isLoading = false;
            startActivity(i);
        }

        // Finishes whether or not the hub was started; without a selected restaurant the
        // finish-triggered pause meets isLoading still true.
        finish();
    }

    protected void showMobileHub() {
        // If the blur pass is still running, the fade and hand-off wait for its completion
        // callback. Otherwise the wheel fades out over 200 ms and the hub is pushed right away.
        if (blurHandler != null && !blurHandler.isComplete()) {
            blurHandler.setOnComplete(new SimpleCallback() {

                @Override
                public void call() {
                    loading.fadeOut(200, new SimpleCallback() {

                        @Override
                        public void call() {
                            pushMobileHub();
                        }
                        
                    });
                }
                
            });
        } else {
            loading.fadeOut(200, new SimpleCallback() {

                @Override
                public void call() {
                    pushMobileHub();
                }
                
            });
        }
    }

    @Override
    public String getScreenName() {
        return "loading_screen";
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        userRefreshFailed();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Passes the result to the active Facebook session first, so its login flow also sees
        // results from this screen.
        Session session = Session.getActiveSession();
        if(null != session) {
            session.onActivityResult(this, requestCode, responseCode, data);
        }
        
        // A successful sign-in reconnects the client unless a connection is already under way. A
        // successful authorization skips reconnecting and runs the login task through onConnected.
        // Any other result for these two codes falls back to a logged-out session, and other codes
        // are left to the session and superclass.
        if (requestCode == RC_SIGN_IN && responseCode == RESULT_OK) {
            mIntentInProgress = false;
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
            
        } else if (requestCode == REQUEST_AUTHORIZATION && responseCode == RESULT_OK) {
            onConnected(null);
        } else if (requestCode == RC_SIGN_IN || requestCode == REQUEST_AUTHORIZATION) {
            userRefreshFailed();
        }
        
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Runs the Google login on a background task; GoogleLoginTaskCallback routes its result
        // back to showMobileHub or userRefreshFailed.
        AsyncTaskInstrumentation.execute(new GoogleLoginTask(this));
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is treated like a failed login, and the app continues logged out.
        userRefreshFailed();
    }

    private boolean mIntentInProgress;

}
