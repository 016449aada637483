/*
 * Drives the home screen where a customer chooses a restaurant, pickup or delivery, and an order
 * time before opening the menu. State lives in the shared cart, restaurant-data and credentials
 * controllers inherited from BaseActivity, and this screen mostly reads that state and redraws
 * from it. Each resume runs onResumeFragments, which may re-download restaurants behind a loading
 * dialog and then calls refreshVisibleData to redraw the order type, time window, location name,
 * map and status bar. User taps go through the lock from BaseActivity, change the cart, then
 * animate the matching buttons. Results from the location picker (request 1) and the later-time
 * picker (request 2) come back through onActivityResult.
 */
package com.garrero.amandinepatisseriecafe.view.mainscreens;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.config.Icon;
import com.garrero.amandinepatisseriecafe.controller.GarreRoApplication;
import com.garrero.amandinepatisseriecafe.controller.app.AppDataController;
import com.garrero.amandinepatisseriecafe.controller.app.AppShoppingCartController;
import com.garrero.amandinepatisseriecafe.controller.network.GarreroConnectionController;
import com.garrero.amandinepatisseriecafe.model.CNOrderType;
import com.garrero.amandinepatisseriecafe.model.CNRestaurant;
import com.garrero.amandinepatisseriecafe.model.CNRestaurantAddress;
import com.garrero.amandinepatisseriecafe.model.CNTimeWindow;
import com.garrero.amandinepatisseriecafe.model.CNUpdateTransport;
import com.garrero.amandinepatisseriecafe.model.CNUserAddress;
import com.garrero.amandinepatisseriecafe.util.DistanceMeasurer;
import com.garrero.amandinepatisseriecafe.util.FailureMessageHandler;
import com.garrero.amandinepatisseriecafe.util.FailureReason;
import com.garrero.amandinepatisseriecafe.util.FontSpanInfo;
import com.garrero.amandinepatisseriecafe.util.OnTaskCompleted;
import com.garrero.amandinepatisseriecafe.util.ResourceUtil;
import com.garrero.amandinepatisseriecafe.util.SimpleCallback;
import com.garrero.amandinepatisseriecafe.util.SpannableFontBuilder;
import com.garrero.amandinepatisseriecafe.util.TactileUtil;
import com.garrero.amandinepatisseriecafe.util.TransportOnTaskCompleted;
import com.garrero.amandinepatisseriecafe.util.ViewUtil;
import com.garrero.amandinepatisseriecafe.util.animation.AnimUtil;
import com.garrero.amandinepatisseriecafe.view.component.TactileGroup;
import com.garrero.amandinepatisseriecafe.view.customdraw.MapPin;
import com.garrero.amandinepatisseriecafe.view.customdraw.MenuIcon;
import com.garrero.amandinepatisseriecafe.view.extension.CNIcon;
import com.garrero.amandinepatisseriecafe.view.extension.CNTextView;
import com.garrero.amandinepatisseriecafe.view.extension.TextSizeable;
import com.garrero.amandinepatisseriecafe.view.extension.TrackUtil;
import com.garrero.amandinepatisseriecafe.view.modal.AddressModal;
import com.garrero.amandinepatisseriecafe.view.modal.BaseModal;
import com.garrero.amandinepatisseriecafe.view.modal.ConfirmDeliveryModal;
import com.garrero.amandinepatisseriecafe.view.modal.GenericNetworkFailMessage;
import com.garrero.amandinepatisseriecafe.view.modal.GenericOopsMessage;
import com.garrero.amandinepatisseriecafe.view.modal.LoadingDialog;
import com.garrero.amandinepatisseriecafe.view.modal.MessageDialog;
import com.garrero.amandinepatisseriecafe.view.modal.YesNoDialog;
import com.garrero.amandinepatisseriecafe.view.module.LayoutModule;
import com.garrero.amandinepatisseriecafe.view.module.SideBarInterface;
import com.garrero.amandinepatisseriecafe.view.module.SideBarMenuBuilder;
import com.garrero.amandinepatisseriecafe.view.module.SideBarModule;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.Locale;

public class MobileHubActivity extends BaseActivity implements
		SideBarInterface {
	
	@Override
	public String getScreenName(){
		// This screen-name key identifies the screen to the base class.
		return "home_screen";
	}
	
	/**
	 * The fragment's map is null when it is not ready, and setGeo then shows an error image
	 * instead.
	 */
	private SupportMapFragment map;	
	/**
	 * lastLat and lastLong hold the coordinates that setGeo last centred on, starting at 0.0.
	 * setLocation compares against them so the map is rebuilt only when the selected restaurant's
	 * coordinates change.
	 */
	private double lastLat;
	private double lastLong;
	
	private MenuIcon menuIcon;
	/**
	 * Records which order-type button was selected when setOrderTypeViews installed fresh
	 * TransitionDrawables. swapOrderTypeViews needs it to decide whether a swap runs a transition
	 * forward or back.
	 */
	private boolean isPickupSelectedFirst;
	private FailureMessageHandler failureHandler;
	/**
	 * Set just before the later-time picker is launched and cleared in onResume, so the slide-in
	 * animation plays once when that picker closes and not on other resumes.
	 */
	private boolean pushedDateTimePicker;
	
	// user interface
	private CNTextView address;
	private CNTextView location;
	
	private CNTextView pickup;
	private CNTextView delivery;
	
	private RelativeLayout pickupLayout;
	private RelativeLayout deliveryLayout;
	
	private RelativeLayout now;
	private RelativeLayout later;
	
	private CNTextView nowText;
	private CNTextView laterText;
	
	private CNTextView timeWindow;
	
	// sidebar module
	private SideBarModule sideBarModule;
	/**
	 * Pixel heights of the selected and unselected order-type buttons, computed in onLayoutReady.
	 * setOrderTypeViews and swapOrderTypeViews write them straight into layout params.
	 */
	private float selectedOrderTypeHeight;
	private float unselectedOrderTypeHeight;
	
	private static final long BUTTON_CHANGE_DURATION = 200;
	/**
	 * A zero duration, so the order-type background transitions and text-colour changes in
	 * swapOrderTypeViews take effect at once.
	 */
	private static final int DEL_PICK_BUTTON_CHANGE_DURATION = 0;
	
	// constants
	private static final float MAP_ZOOM_LEVEL = 15f;
	/**
	 * The ratios below are fractions handed to LayoutModule, which turns them into pixel sizes,
	 * margins, paddings and text sizes. The map ratio plus the extra ratio is the taller map
	 * height used when only one order type is offered.
	 */
	private static final float MAP_HEIGHT_RATIO = .22447184f;
	private static final float MAP_HEIGHT_EXTRA_RATIO = .029049296f;
	private static final float WINDOWS_XRATIO = .4f;
	private static final float ELEMENT_BOTTOM_RATIO = .04421127f;
	private static final float BUTTON_HEIGHT_RATIO = .101232395f;
	private static final float TIME_WINDOW_HEIGHT_RATIO = .075f;
	private static final float TIME_WINDOW_WIDTH_RATIO = .8125f;
	private static final float ORDER_TYPE_HEIGHT_RATIO = .08802817f;
	private static final float ORDER_TYPE_HEIGHT_UNSELECTED_RATIO = .079225354f;
	private static final float ORDER_TYPE_WIDTH_RATIO = .40625f;
	private static final float ADDRESS_TEXT_RATIO = .025f;
	private static final float LOCATION_TEXT_RATIO = .035f;
	private static final float LOC_TEXT_WIDTH = .7234375f;
	private static final float LOCATION_TOPBAR_HEIGHT_RATIO = .06690141f;
	private static final float LOCATION_BOTTOMBAR_HEIGHT_RATIO = .116197184f;
	private static final float LOCATION_BOTTOMBAR_PAD_RATIO = .046875f;
	private static final float INFO_TEXT_RATIO = .027372263f;
	private static final float ORDER_TIME_HEIGHT_RATIO = .09947183f;
	private static final float TIME_WINDOW_TEXT_RATIO = .03f;
	private static final float ORDER_TYPE_TEXT_RATIO = .038777374f;
	private static final float ARROW_ICON_RATIO = .05f;
	private static final float ORDER_TIME_TEXT_RATIO = .054744527f;
	private static final float ONLY_TEXT_RATIO = .03f;
	

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// The base activity sets up the content frame, lock and controllers first; baseContent,
		// config, appCart and appData are read right after this call.
		super.onCreate(savedInstanceState);
		
		failureHandler = new FailureMessageHandler(this);
		// setGeo and the camera listener read the "mapPin.R" bitmap from the application image
		// cache, so the cache is filled before any map work.
		MapPin.fillCache();
		getLayoutInflater().inflate(R.layout.mobile_hub_activity,baseContent);
		
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR){
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
		
		// The final false turns off buffering of the main screen when the sidebar is pulled out.
		sideBarModule = new SideBarModule(this.getApplicationContext(), this
				.getLayoutInflater(), this.getLayoutModule(), this.base, false);
		
		sideBarModule.setBufferMainScreenOnSideBarPullOut(false);
		
		map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mh_map);
		pickup = (CNTextView)findViewById(R.id.mh_order_type_pickup);
		delivery = (CNTextView)findViewById(R.id.mh_order_type_delivery);
		pickupLayout = (RelativeLayout)findViewById(R.id.mh_order_type_pickup_wrapper);
		deliveryLayout = (RelativeLayout)findViewById(R.id.mh_order_type_delivery_wrapper);
		timeWindow = (CNTextView)findViewById(R.id.mh_order_time_window);
		now = (RelativeLayout)findViewById(R.id.mh_time_now);
		later = (RelativeLayout)findViewById(R.id.mh_time_later);
		nowText = (CNTextView)findViewById(R.id.mh_time_now_text);
		laterText = (CNTextView)findViewById(R.id.mh_time_later_text);
		
		// appear in top bar
		
		menuIcon = (MenuIcon) config.leftButtonInflateView(R.layout.sidebar_icon);
		menuIcon.setColor(this.getResources().getColor(R.color.mh_title));
		
		config.setLeftButtonClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openSidebar();
			}
		});
		
		config.setTitleColor(getResources().getColor(R.color.mh_title));
		
		// A default time window must exist before onLayoutReady, because
		// notifyIfCurrentlyUnavailable reads its relevance without a null check.
		if(appCart.getTimeWindow() == null){
			CNTimeWindow win = appData.getNearestRelevantTimeWindow(getApplicationContext());
			appCart.setOrderTimeWindow(win);
		}
		
		address = (CNTextView)findViewById(R.id.mh_location_address);
		location = (CNTextView)findViewById(R.id.mh_location_name);
		
		// Both location labels sit inside the TactileGroup selector, which handles taps and the
		// pressed effect for them instead.
		address.getTactileTextModule().setActive(false);
		location.getTactileTextModule().setActive(false);
		
		// SHARED CONSTRUCTION //
		SideBarMenuBuilder.buildMenu(this,getApplicationContext());		
		
		// The whole location row is a single tap target that opens the location chooser.
		TactileGroup tg = (TactileGroup) findViewById(R.id.mh_location_selector);
		tg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSelectLocation(v);
			}
		});
		
		TactileUtil.setupTactileButton(deliveryLayout, deliveryLayout, 0x44FFFFFF, false, false, true, true);
		TactileUtil.setupTactileButton(pickupLayout, pickupLayout, 0x44FFFFFF, false, false, true, true);
		TactileUtil.setupTactileButton(tg, tg, 0x88FFFFEB, false, false, true, true);
		TactileUtil.setupTactileButton(later, later, 0x88FFFFEB, false, true, true, false);
		TactileUtil.setupTactileButton(now, now, 0x88FFFFEB, true, false, false, true);
		
		ViewGroup dt = (ViewGroup)findViewById(R.id.mh_choose_items_wrapper);
		TactileUtil.setupTactileButton(dt, dt, 0x44FFFFFF, true, true, true, true);
	}

	/**
	 * Runs once sizes are known and applies every ratio-based size through LayoutModule. It also
	 * stores the two order-type heights for later swaps, then may show the currently-unavailable
	 * prompt, which needs the text sizes computed here.
	 */
	protected void onLayoutReady() {
		final LayoutModule m = getLayoutModule();
		
		// SHARED LAYOUT //
		m.layoutPaddingWidth(R.id.mh_main_layout, 1.0f / 16.0f);
		m.layoutHeight(R.id.mh_choose_items_wrapper, BUTTON_HEIGHT_RATIO);
		m.layoutMarginBottomFromWidthRatio(R.id.mh_choose_items_wrapper, 1.0f / 16.0f);
		m.layoutHeight(timeWindow,TIME_WINDOW_HEIGHT_RATIO);
		m.layoutWidth(timeWindow,TIME_WINDOW_WIDTH_RATIO);
		m.layoutMarginBottom(timeWindow,ELEMENT_BOTTOM_RATIO);
		m.layoutHeight(now,ORDER_TIME_HEIGHT_RATIO);
		m.layoutHeight(later,ORDER_TIME_HEIGHT_RATIO);
		m.layoutMarginBottom(R.id.mh_order_type_buttons,ELEMENT_BOTTOM_RATIO);
		m.layoutHeight(R.id.mh_location_selector, LOCATION_BOTTOMBAR_HEIGHT_RATIO);
		m.layoutPaddingLeft(R.id.mh_location_name_text, LOCATION_BOTTOMBAR_PAD_RATIO);
		m.layoutPaddingLeft(R.id.mh_delivery_status_icon, LOCATION_BOTTOMBAR_PAD_RATIO);
		m.layoutPaddingRight(R.id.mh_delivery_status_icon, LOCATION_BOTTOMBAR_PAD_RATIO / 2);
		m.layoutPaddingRight(R.id.mh_location_arrow,LOCATION_BOTTOMBAR_PAD_RATIO);
		m.layoutHeight(R.id.mh_delivery_status_bar, LOCATION_TOPBAR_HEIGHT_RATIO);
		
		// These heights are read by setOrderTypeViews and swapOrderTypeViews rather than applied
		// here.
		selectedOrderTypeHeight = m.calcHeightPixels(ORDER_TYPE_HEIGHT_RATIO);
		unselectedOrderTypeHeight = m.calcHeightPixels(ORDER_TYPE_HEIGHT_UNSELECTED_RATIO);
		
		m.layoutWidth(menuIcon, .078125f);
		m.layoutHeight(menuIcon, .037846714f);
		// The stroke scales with screen height, so the menu icon's lines keep their proportion
		// across devices.
		menuIcon.setStrokeWidth(m.calcHeightPixels(.004474453f));
		m.layoutWidth(R.id.mh_location_address,LOC_TEXT_WIDTH);
		m.layoutWidth(R.id.mh_location_name, LOC_TEXT_WIDTH);		
		m.layoutTextSize(R.id.mh_time_now_text, ORDER_TIME_TEXT_RATIO);
		m.layoutTextSize(R.id.mh_time_later_text, ORDER_TIME_TEXT_RATIO);	
		m.layoutTextSize(timeWindow, TIME_WINDOW_TEXT_RATIO);
		m.layoutTextSize(R.id.mh_choose_items, ORDER_TYPE_TEXT_RATIO);
		m.layoutTextSize(R.id.mh_location_address, ADDRESS_TEXT_RATIO);
		m.layoutTextSize(R.id.mh_location_name, LOCATION_TEXT_RATIO);
		m.layoutTextSize(R.id.mh_delivery_status_icon, INFO_TEXT_RATIO);
		m.layoutTextSize(R.id.mh_delivery_status, INFO_TEXT_RATIO);
		m.layoutTracking(R.id.mh_time_now_text, 1f/128f);
		m.layoutTracking(R.id.mh_time_later_text, 1f/128f);
		m.layoutTracking(R.id.mh_choose_items, 1f/128f);
		
		// The arrow and the status icon are glyph text views; shifting them down by a third of
		// their font descent lines them up visually with the neighbouring text.
		TextView arrow = (TextView) findViewById(R.id.mh_location_arrow);
		m.layoutTextSize((TextSizeable) arrow, ARROW_ICON_RATIO);
		ViewHelper.setTranslationY(arrow, arrow.getPaint().descent() / 3);
		TextView delStatIcon = (TextView) findViewById(R.id.mh_delivery_status_icon);
		ViewHelper.setTranslationY(delStatIcon, delStatIcon.getPaint().descent() / 3);
		
		notifyIfCurrentlyUnavailable();
	}
	
	@Override
	protected void onPause() {
		// Adds no behaviour beyond the base class.
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Only the return from the later-time picker slides the content back in; the flag is
		// cleared first so later resumes skip the animation.
		if(pushedDateTimePicker){
			pushedDateTimePicker = false;
			animateContentEnterBottom();
		}

		// The sidebar menu is rebuilt on every resume, so entries that depend on login or cart
		// state reflect changes made on other screens.
		SideBarMenuBuilder.buildMenu(this,getApplicationContext());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResumeFragments(){
		super.onResumeFragments();
		
		// The pin bitmap is refilled here too, since this runs before refreshVisibleData and
		// setGeo needs it.
		MapPin.fillCache();
		
		// When the application class reports stale data, restaurants are downloaded before the
		// screen is redrawn. Otherwise the screen redraws at once from the cached data.
		if(GarreRoApplication.needsRefresh()){
			
			final LoadingDialog loading = new LoadingDialog();
			loading.show(getSupportFragmentManager(), REFRESHING_RESTAURANT_DATA);
			
			appData.downloadRestaurants(new OnTaskCompleted() {
				
				@Override
				public void onSuccess() {
					// reset time
					GarreRoApplication.resetRefreshTime();
					// After new restaurant data arrives, the cart's time window is checked against
					// it before the redraw reads it.
					AppShoppingCartController.getInstance().validateTimeWindow();
					refreshVisibleData();
				}
				
				@Override
				public void onFail(FailureReason reason) {
					// Network failures get the connection message; any other reason gets the
					// generic error. On failure the screen is not redrawn.
					if(reason.equals(FailureReason.NETWORK_CONNECTION_FAILED)){
						new GenericNetworkFailMessage().showError(MobileHubActivity.this);
					} else {
						new GenericOopsMessage().showError(MobileHubActivity.this);
					}
				}
				
				@Override
				public void onComplete() {
					// onComplete dismisses the loading dialog on both success and failure. The
					// state-loss variant avoids the exception a normal dismiss throws if the
					// activity has already saved its state.
					loading.dismissAllowingStateLoss();
				}
			});
		} else {
			refreshVisibleData();
		}
	}
	
	/**
	 * Order matters: setOrderType may switch the order type and reset the cart's time window, and
	 * setTimeWindow then reads both. The map and status bar come last and read the selected
	 * restaurant.
	 */
	public void refreshVisibleData(){
		config.setTitle(getResources().getString(R.string.mh_title));
		setOrderType();
		setTimeWindow();
		setLocation();
		setLocationInfoText();
	}
	
	/**
	 * Fragment tag under which the refresh loading dialog is shown.
	 */
	private static final String REFRESHING_RESTAURANT_DATA = "RefreshingData";
	
	/**
	 * Shows a one-time prompt when the app has just opened and the nearest window is not available
	 * now, offering the next start time. The just-opened flag is cleared whether or not the prompt
	 * appears, so it shows at most once per opening.
	 */
	private void notifyIfCurrentlyUnavailable(){
		
		if(AppDataController.isJustOpened() && appCart.getTimeWindow().getRelivance() == CNTimeWindow.Relivance.LATER){
			
			YesNoDialog dialog = new YesNoDialog();
			String message = getResources().getString(R.string.modal_currently_unavailable_msg);
			String nextWindowLine = getResources().getString(R.string.modal_currently_unavailable_msg_2);
			String orderTypeLine = getResources().getString(R.string.modal_currently_unavailable_msg_3);
			String title = getResources().getString(R.string.modal_currently_unavailable_title);
			String startTime = getResources().getString(R.string.time_window_p_format);
			
			CNTimeWindow win = appCart.getTimeWindow();
			
			// The window's start date is formatted through a resource pattern and reused both in
			// the message and as the label of the dialog's second button.
			startTime = String.format(Locale.US, startTime, win.getStartDate());
			
			
			String orderTypeName;
			
			if(appCart.getOrderType() == CNOrderType.PICK_UP)
				orderTypeName = getResources().getString(R.string.mh_pickup_lowercase);
			else
				orderTypeName = getResources().getString(R.string.mh_delviery_lowercase);
			
			// The enum name is turned into title case, for example LATER becomes "Later".
			String relevanceName = win.getRelivance().toString();
			relevanceName = relevanceName.substring(0,1).toUpperCase(Locale.US) + relevanceName.substring(1).toLowerCase(Locale.US);
				
			nextWindowLine = String.format(Locale.US, nextWindowLine, relevanceName,startTime);
			orderTypeLine = String.format(Locale.US, orderTypeLine, orderTypeName);
			
			CNTextView nextWindowText = new CNTextView(this);
			CNTextView orderTypeText = new CNTextView(this);
			nextWindowText.setTextColor(ResourceUtil.getColor(R.color.app_color));
			nextWindowText.setText(nextWindowLine);
			orderTypeText.setText(orderTypeLine);
			nextWindowText.setCustomTypeface("fonts/BerninaSans-CompressedSemibold.otf");
			orderTypeText.setCustomTypeface("fonts/BerninoSans-NarrowRegular.otf");
			nextWindowText.setGravity(Gravity.CENTER);
			orderTypeText.setGravity(Gravity.CENTER);
			
			orderTypeText.setTextColor(ResourceUtil.getColor(R.color.modal_content_text));
			// The two extra lines are sized in pixels from screen height, so the next-window line
			// is twice the size of the order-type line.
			nextWindowText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getLayoutModule().calcHeightPixels(.066f));
			orderTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getLayoutModule().calcHeightPixels(.033f));
			dialog.addExtraContentView(nextWindowText);
			dialog.addExtraContentView(orderTypeText);
			
			dialog.setTitleModifier(.75f);
			
			dialog.setOnConfirmListener(new BaseModal.OnConfirmListener() {		
				// Confirming keeps the cart's current later window unchanged.
				@Override
				public void onConfirm() {
					// leave current time window
				}
			});
			
			dialog.setOnCancelListener(new BaseModal.OnCancelListener() {
				
				@Override
				public void onCancel() {
					// Cancelling opens the later-time picker; null is passed because onOrderLater
					// does not read its view.
					onOrderLater(null);
				}
			});
			
			Bundle b = new Bundle();
			b.putString(YesNoDialog.ARG_YES, getResources().getString(R.string.modal_currently_unavailable_yes));
			b.putString(YesNoDialog.ARG_NO, startTime);
			dialog.setArguments(b);
			
			dialog.showMessage(this, message, title);
		}
		
		AppDataController.setJustOpened(false);
	}
	
	/**
	 * First corrects an order type the selected restaurant cannot serve, resetting the time window
	 * to match. Then it styles the buttons and picks one of three layouts: pickup only, delivery
	 * only, or both buttons.
	 */
	private void setOrderType(){
		
		// reset if currently finds itself in an invalid order type for this location
		
		if(!appData.hasDelivery() && appCart.getOrderType() == CNOrderType.DELIVERY){
			appCart.setOrderType(CNOrderType.PICK_UP);
			appCart.setOrderTimeWindow(appData.getNearestRelevantTimeWindow(getApplicationContext()));	
		} else if(appData.getSelectedRestaurant().getDeliveryOnly() > 0 && appCart.getOrderType() == CNOrderType.PICK_UP){
			appCart.setOrderType(CNOrderType.DELIVERY);
			appCart.setOrderTimeWindow(appData.getNearestRelevantTimeWindow(getApplicationContext()));
		}
		
		if(appCart.getOrderType() == CNOrderType.PICK_UP){
			setOrderTypeViews(pickup,delivery);
		} else if(appCart.getOrderType() == CNOrderType.DELIVERY){
			setOrderTypeViews(delivery,pickup);
		}
		final LayoutModule m = getLayoutModule();
		Resources r = getResources();
		
		// The pickup-only layout is used when there is no delivery and the "redirect_delivery"
		// setting is off. With redirect on, both buttons stay visible so the delivery tap can open
		// the redirect prompt.
		if(!appData.hasDelivery() && !GarreRoApplication.checkSetting("redirect_delivery")){
			deliveryLayout.setVisibility(View.GONE);
			pickupLayout.setVisibility(View.VISIBLE);
			// In single-type layouts the remaining button is not clickable and gets the
			// time-window background, so it reads as a banner.
			pickupLayout.setClickable(false);
			ViewUtil.setBackground(pickupLayout, getResources().getDrawable(R.drawable.mh_order_time_window));
			String s1 = TrackUtil.packString(r.getString(R.string.mh_this_location_is), false);
			String s2 = TrackUtil.packString(" " + r.getString(R.string.mh_pickup) + " ", false);
			String s3 = TrackUtil.packString(r.getString(R.string.mh_only), true);
			
			FontSpanInfo fsi1 = new FontSpanInfo("fonts/BerninoSans-CondensedSemibold.otf",s1);
			FontSpanInfo fsi2 = new FontSpanInfo("fonts/BerninoSans-CondensedSemibold.otf",s2);
			FontSpanInfo fsi3 = new FontSpanInfo("fonts/BerninoSans-CondensedSemibold.otf",s3);
			
			SpannableString ss = SpannableFontBuilder.getCustomFontSpannable(fsi1, fsi2, fsi3);
			// The three packed parts become one spannable, and tracking is applied to it after
			// packing; the same build-then-track order is used for the time-window text.
			TrackUtil.trackPrePackedSpannable(.4f, ss);
			
			pickup.setText(ss);
			
			// Sizes go through onReady so they apply even if this runs before the layout module
			// knows the screen size. With one button instead of two, the map gets the extra height
			// ratio.
			getLayoutModule().onReady(new SimpleCallback() {				
				@Override
				public void call() {
					m.layoutTextSize(pickup, TIME_WINDOW_TEXT_RATIO);
					m.layoutHeight(pickupLayout, TIME_WINDOW_HEIGHT_RATIO);
					m.layoutWidth(pickupLayout, TIME_WINDOW_WIDTH_RATIO);
					float mapHeightRatio = MAP_HEIGHT_RATIO + MAP_HEIGHT_EXTRA_RATIO; 
					m.layoutHeight(map.getView(), mapHeightRatio);
					m.layoutHeight(R.id.mh_map_container, mapHeightRatio);
				}
			});
			
		} else if(appData.getSelectedRestaurant().getDeliveryOnly() > 0){
			pickupLayout.setVisibility(View.GONE);
			deliveryLayout.setVisibility(View.VISIBLE);
			deliveryLayout.setClickable(false);
			ViewUtil.setBackground(deliveryLayout, getResources().getDrawable(R.drawable.mh_order_time_window));
			String s1 = TrackUtil.packString(r.getString(R.string.mh_this_location_is), false);
			String s2 = TrackUtil.packString(" " + r.getString(R.string.mh_delivery) + " ", false);
			String s3 = TrackUtil.packString(r.getString(R.string.mh_only), true);
			
			FontSpanInfo fsi1 = new FontSpanInfo("fonts/BerninoSans-CondensedSemibold.otf",s1);
			FontSpanInfo fsi2 = new FontSpanInfo("fonts/BerninoSans-CondensedSemibold.otf",s2);
			FontSpanInfo fsi3 = new FontSpanInfo("fonts/BerninoSans-CondensedSemibold.otf",s3);
			
			SpannableString ss = SpannableFontBuilder.getCustomFontSpannable(fsi1, fsi2, fsi3);
			TrackUtil.trackPrePackedSpannable(.4f, ss);
			
			delivery.setText(ss);
			m.onReady(new SimpleCallback() {				
				@Override
				public void call() {
					m.layoutTextSize(delivery, TIME_WINDOW_TEXT_RATIO);
					m.layoutHeight(deliveryLayout, TIME_WINDOW_HEIGHT_RATIO);
					m.layoutWidth(deliveryLayout, TIME_WINDOW_WIDTH_RATIO);
					float mapHeightRatio = MAP_HEIGHT_RATIO + MAP_HEIGHT_EXTRA_RATIO; 
					m.layoutHeight(map.getView(), mapHeightRatio);
					m.layoutHeight(R.id.mh_map_container, mapHeightRatio);
				}
			});
			
		}else{
			m.onReady(new SimpleCallback() {				
				@Override
				public void call() {					
					m.layoutTextSize(delivery,ORDER_TYPE_TEXT_RATIO);
					m.layoutTextSize(pickup,ORDER_TYPE_TEXT_RATIO);
					// The selected type uses the taller height ratio and the other the shorter
					// one; both expressions select the same way for the current cart type.
					m.layoutHeight(deliveryLayout,appCart.getOrderType() == CNOrderType.DELIVERY ? ORDER_TYPE_HEIGHT_RATIO : ORDER_TYPE_HEIGHT_UNSELECTED_RATIO);
					m.layoutWidth(deliveryLayout,ORDER_TYPE_WIDTH_RATIO);
					m.layoutHeight(pickupLayout,appCart.getOrderType() != CNOrderType.PICK_UP ? ORDER_TYPE_HEIGHT_UNSELECTED_RATIO : ORDER_TYPE_HEIGHT_RATIO);
					m.layoutWidth(pickupLayout,ORDER_TYPE_WIDTH_RATIO);
					m.layoutHeight(map.getView(), MAP_HEIGHT_RATIO);
					m.layoutHeight(R.id.mh_map_container, MAP_HEIGHT_RATIO);
				}
			});
			deliveryLayout.setVisibility(View.VISIBLE);
			pickupLayout.setVisibility(View.VISIBLE);
			pickupLayout.setClickable(true);
			deliveryLayout.setClickable(true);
			pickup.setText(getResources().getString(R.string.mh_order_type_pickup));
			delivery.setText(getResources().getString(R.string.mh_order_type_delivery));
		}
		
	}
	
	/**
	 * Returns the user's selected delivery address if there is one. Otherwise it returns the last
	 * known position from the best enabled provider with no accuracy or power requirements, or
	 * null when no provider or fix exists.
	 */
	private LatLng getRelativeLatLng(){
		LatLng ret;
		if(appCreds.getUser().getSelectedAddress()!=null){
			ret = appCreds.getUser().getSelectedAddress().getLatLng();
		}
		else {
	
			  LocationManager locationManager =
			          (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			  
			  Criteria criteria = new Criteria();
			  criteria.setAccuracy(Criteria.NO_REQUIREMENT);
			  criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
	
			 // Passing true limits the choice to enabled providers, so the result is null when
			 // location is fully off.
			 String locationProvider = locationManager.getBestProvider(criteria, true);
			 
			 Location myLocation = null;
			 
			 if (locationProvider != null)
				 myLocation = locationManager.getLastKnownLocation(locationProvider);
			  
			 
			 if (myLocation != null){
			      ret = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
			 } else {
				 ret = null;
			 }
		}
		return ret;
	}
	
	/**
	 * Rebuilds the status bar above the location row from scratch each time. The default is a
	 * thumbs-up and the "nearest" text; a missing Play services install or a closer restaurant
	 * replaces it with an error and a tap action.
	 */
	private void setLocationInfoText() {
		
		CNIcon icon = (CNIcon) findViewById(R.id.mh_delivery_status_icon);
		CNTextView text = (CNTextView) findViewById(R.id.mh_delivery_status);	
		
		RelativeLayout bar = (RelativeLayout) findViewById(R.id.mh_delivery_status_bar);
		
		TactileUtil.setupTactileButton(bar, bar, 0x88FFFFEB, true, true, false, false);
		
		// Earlier tap behaviour is cleared first, so a bar that was an error link does not stay
		// clickable once the error is gone.
		bar.setClickable(false);
		bar.setOnClickListener(null);
		
		icon.setTextColor(getResources().getColor(R.color.app_color));
		icon.setIcon(Icon.THUMBSUP);
		text.setTextColor(getResources().getColor(R.color.mh_delivery_info));
		String infoString = getResources().getString(R.string.mh_nearest);
		final LatLng mLocation = getRelativeLatLng();
		CNRestaurant r = appData.getSelectedRestaurant();
		
		// Missing Play services takes priority over the distance check, and the bar opens the
		// store page from a string resource.
		if(!hasGooglePlay()){
			icon.setTextColor(getResources().getColor(R.color.app_error_color));
			icon.setIcon(Icon.ERROR2);
			infoString = getResources().getString(R.string.mh_google_play_missing);
			bar.setClickable(true); 
			bar.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.mh_google_play_url)));
					startActivity(i);
				}
			});
			
		} else if(mLocation != null && r != null){
			
			// When a closer restaurant exists, tapping the bar switches to it and redraws the
			// whole screen.
			if(!DistanceMeasurer.isClosestRestaurant(mLocation, appData.getCurrentSelectedRestaurantIndex())){
				icon.setTextColor(getResources().getColor(R.color.app_error_color));
				icon.setIcon(Icon.ERROR2);
				infoString = getResources().getString(R.string.mh_closer_restaurants);
				bar.setClickable(true);
				bar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSelectedLocation(DistanceMeasurer.indexOfClosestRestaurant(mLocation));
						refreshVisibleData();
					}
				});
			} else {
				// Distances under 1 use a fixed phrase; otherwise the value is formatted into the
				// distance string, for example 2.4 goes through the mh_miles_away pattern.
				double distance = DistanceMeasurer.distFrom(mLocation.latitude, mLocation.longitude, r.getAddress().getLatitude(), r.getAddress().getLongitude());	
				if(distance < 1)
					infoString += " " + getResources().getString(R.string.mh_miles_away_less1);
				else
					infoString += " " + String.format(Locale.US, ResourceUtil.getString(R.string.mh_miles_away), distance);
			}
			
		}
		
		text.setText(infoString);
		
	}
	
	/**
	 * Shows the selected restaurant's name and, for restaurants that are not delivery-only, a
	 * "street, city state" line. The map is rebuilt only when the coordinates differ from those
	 * last drawn.
	 */
	private void setLocation() {
		
		CNRestaurant r = appData.getSelectedRestaurant();
		if(r != null){
			location.setText(r.getName());
			// A delivery-only restaurant shows an empty address line, since its map shows a
			// delivery area rather than a pin.
			if(r.getDeliveryOnly() ==0)
				address.setText(String.format(Locale.US,"%s, %s %s", r.getAddress().getStreetAddress1(), r.getAddress().getCity(), r.getAddress().getState()));
			else
				address.setText("");
			if(r.getAddress() != null){
				if(lastLat != r.getAddress().getLatitude() || lastLong != r.getAddress().getLongitude())
					setGeo(r.getAddress(), r);
			}
		}
	}
	
	/**
	 * Without a usable map or Play services, this shows an error image that links to the store,
	 * and lastLat and lastLong are not updated, so the next redraw tries again. Otherwise it
	 * redraws every restaurant onto a cleared map and centres on the given address.
	 */
	private void setGeo(CNRestaurantAddress ra, CNRestaurant myR) {
		if(map == null || map.getMap() == null || !hasGooglePlay()){
			// show google play error if no map available
			final View svg = findViewById(R.id.mh_google_play_error_svg);
			svg.setVisibility(View.VISIBLE);
			getLayoutModule().onReady(new SimpleCallback() {	
				@Override
				public void call() {
					getLayoutModule().layoutWidthFromHeightRatio(svg, MAP_HEIGHT_RATIO);
					getLayoutModule().layoutHeight(svg, MAP_HEIGHT_RATIO);
				}
			});
			
			findViewById(R.id.mh_map_container).setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.mh_google_play_url)));
					startActivity(i);
				}
			});
			map.getView().setVisibility(View.GONE);
		} else {
			map.getView().setVisibility(View.VISIBLE);
			// The map is cleared first so markers and areas from the previous selection do not
			// pile up.
			map.getMap().clear();
			
			CNRestaurant[] allRestaurants = appData.getRestaurants();
			for(CNRestaurant rest:allRestaurants){
				// Restaurants with a delivery-only flag of 0 get a pin. Those with flag 1 get a
				// delivery area described by their rules array, and any other flag value draws
				// nothing.
				if(rest.getDeliveryOnly() == 0)
					map.getMap().addMarker(new MarkerOptions().position(rest.getLatLng()).icon(BitmapDescriptorFactory.fromBitmap(GarreRoApplication.getImageCache().get("mapPin.R"))));
				else if(rest.getDeliveryOnly() == 1){
					double[] deliveryRules = rest.getDeliveryOnlyArray();
					// Rule kind 1 is a circle: element 1 is a radius in miles, converted to metres
					// with 1609.344, and elements 2 and 3 are the centre latitude and longitude.
					if(deliveryRules[0] == 1){
						CircleOptions c = new CircleOptions();
						c.radius(deliveryRules[1] * 1609.344);
						c.center(new LatLng(deliveryRules[2],deliveryRules[3]));
						// The mask keeps the colour's RGB bits and caps the alpha byte with 0x8f,
						// so an opaque 0xFFRRGGBB becomes 0x8FRRGGBB, partly see-through.
						c.fillColor(ResourceUtil.getColor(R.color.app_color) & 0x8fffffff);
						c.strokeColor(ResourceUtil.getColor(R.color.app_darkcolor_3) & 0x8fffffff);
						map.getMap().addCircle(c);
					} else if (deliveryRules[0] == 2){
						PolygonOptions p = new PolygonOptions();
						for(int i = 1; i < deliveryRules.length;i+=2){
							p.add(new LatLng(deliveryRules[i], deliveryRules[i + 1]));
						}
						p.fillColor(ResourceUtil.getColor(R.color.app_color) & 0x8fffffff);
						p.strokeColor(ResourceUtil.getColor(R.color.app_darkcolor_3) & 0x8fffffff);
						map.getMap().addPolygon(p);
					}
					
				}
			}
			
			map.getMap().getUiSettings().setZoomControlsEnabled(false);
			findViewById(R.id.mh_google_play_error_svg).setVisibility(View.GONE);
			
			// The drawn coordinates are stored only after a real map redraw, so setLocation can
			// skip identical redraws.
			lastLat = ra.getLatitude();
			lastLong = ra.getLongitude();
			LatLng ll = new LatLng(ra.getLatitude(), ra.getLongitude());
			
			// The listener removes itself on the first camera change, so the half-pin-height
			// scroll runs once after the camera move below rather than on every pan or animation.
			map.getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition position) {
					if(map != null && map.getMap() != null){
						GoogleMap m = map.getMap();
						int offset = -GarreRoApplication.getImageCache().get("mapPin.R").getHeight() / 2;
						m.setOnCameraChangeListener(null);
						m.animateCamera(CameraUpdateFactory.scrollBy(0, offset));
					}
				}
			});
			// Restaurants that are not delivery-only use the fixed zoom; delivery-only ones get a
			// zoom fitted to the delivery area, never closer than the fixed zoom.
			float finalZoomLevel = MAP_ZOOM_LEVEL;
			if(myR.getDeliveryOnly() ==0){
				map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(ll, finalZoomLevel));
			} else{ 
				double[] deliveryRules = myR.getDeliveryOnlyArray();
				if(deliveryRules[0] == 1){
					// For a 2-mile radius: 2 × 1609.344 × 1.5 = 4828.0, divided by 500 gives 9.66,
					// log2 of that is 3.27, and 16 − 3.27 = 12.73, which truncates to zoom 12.
					finalZoomLevel = (int) (16 - Math.log((deliveryRules[1] * 1609.344 * 1.5) / 500)/Math.log(2));
				} else if (deliveryRules[0] == 2){
					// Finds the vertices with the highest and lowest latitude, starting both at
					// the first vertex, and uses the straight-line distance between those two
					// vertices in degrees.
					int maxLat = 1;
					int minLat = 1;
					for(int i = 1 ;i < deliveryRules.length;i+=2){
						if(deliveryRules[i] > deliveryRules[maxLat]){
							maxLat = i;
						} else if (deliveryRules[i] < deliveryRules[minLat]) {
							minLat = i;
						}
					}
					double a = Math.abs(deliveryRules[maxLat] - deliveryRules[minLat]);
					a *= a;
					double b = Math.abs(deliveryRules[maxLat + 1] - deliveryRules[minLat + 1]);
					b *= b;
					double l = Math.sqrt(a + b);
					double km = 110600 * l;
					// For example, a 0.02 latitude and 0.01 longitude spread gives l ≈ 0.02236,
					// then 110600 × l ≈ 2473, /1000 = 2.473, log2 ≈ 1.31, and 16 − 1.31 truncates
					// to zoom 14.
					finalZoomLevel = (int) (16 - Math.log(km / 1000)/Math.log(2) );
				}
				if(finalZoomLevel > MAP_ZOOM_LEVEL){
					finalZoomLevel = MAP_ZOOM_LEVEL;
				}
				map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(ll, finalZoomLevel));
			}
			// Gestures are turned off, so the map is a fixed preview and taps go to the
			// surrounding layout.
			map.getMap().getUiSettings().setAllGesturesEnabled(false);
		}
	}
	
	/**
	 * Refreshes the window's context, then styles whichever of the Now and Later buttons matches
	 * its relevance, giving it the bold face, selected colour and selected background and clearing
	 * the other's background.
	 */
	private void setTimeWindow() {
		CNTimeWindow w = appCart.getTimeWindow();
		w.updateContext();
		if(w.getRelivance() == CNTimeWindow.Relivance.NOW){
			nowText.setCustomTypeface("fonts/BerninoSans-CompressedBold.otf");
			laterText.setCustomTypeface("fonts/BerninoSans-CompressedLight.otf");
			nowText.setTextColor(getResources().getColor(R.color.mh_order_time_selected_text));
			laterText.setTextColor(getResources().getColor(R.color.mh_order_time_unselected_text));
			ViewUtil.setBackground(now,getResources().getDrawable(R.drawable.mh_order_time_now_selected));
			ViewUtil.setBackground(later,null);
			setTimeWindowText();
		} else{
			laterText.setCustomTypeface("fonts/BerninoSans-CompressedBold.otf");
			nowText.setCustomTypeface("fonts/BerninoSans-CompressedLight.otf");
			laterText.setTextColor(getResources().getColor(R.color.mh_order_time_selected_text));
			nowText.setTextColor(getResources().getColor(R.color.mh_order_time_unselected_text));
			ViewUtil.setBackground(now,null);
			ViewUtil.setBackground(later,getResources().getDrawable(R.drawable.mh_order_time_later_selected));
			setTimeWindowText();
		}
		
	}
	
	/**
	 * Builds the banner text, for example the pickup word plus the "now" word plus the ASAP word,
	 * or the order word plus a formatted later time. Later times are shrunk one pixel at a time
	 * until they fit.
	 */
	private void setTimeWindowText(){
		Resources r = getResources();
		
		String typeString;
		
		if(appCart.getOrderType() == CNOrderType.PICK_UP){
			typeString = r.getString(R.string.mh_pickup); 
		} else {
			typeString = r.getString(R.string.mh_deliver);
		}
		
		CNTimeWindow currentWindow = appCart.getTimeWindow();
		
		// The text size is reset to the ratio size first, so the shrink loop starts from the full
		// size each time and does not keep the smaller size from an earlier longer text.
		getLayoutModule().layoutTextSize(timeWindow, TIME_WINDOW_TEXT_RATIO);
		if(currentWindow.getRelivance() == CNTimeWindow.Relivance.NOW){
			String s1 = TrackUtil.packString(typeString + " " + r.getString(R.string.mh_relivance_now) + " ", false);
			String s2 = TrackUtil.packString(r.getString(R.string.mh_asap), true);
			FontSpanInfo fs1 = new FontSpanInfo("fonts/BerninoSans-CondensedSemibold.otf",s1);
			FontSpanInfo fs2 = new FontSpanInfo("fonts/BerninoSans-CondensedSemibold.otf",s2);
			SpannableString ss = SpannableFontBuilder.getCustomFontSpannable(fs1, fs2);
			TrackUtil.trackPrePackedSpannable(.4f, ss);
			
			timeWindow.setText(ss);
		}
		else{
			String timeText = getResources().getString(R.string.mh_time);
			String s1 = TrackUtil.packString(typeString + " ", false);
			// The resource pattern receives both the window's time context and the window itself
			// as format arguments.
			String s2 = TrackUtil.packString(String.format(Locale.US, timeText,currentWindow.getTimeContext(),currentWindow), true);
			FontSpanInfo fs1 = new FontSpanInfo("fonts/BerninoSans-CondensedSemibold.otf",s1);
			FontSpanInfo fs2 = new FontSpanInfo("fonts/BerninoSans-CondensedSemibold.otf",s2);
			SpannableString ss = SpannableFontBuilder.getCustomFontSpannable(fs1, fs2);
			TrackUtil.trackPrePackedSpannable(.4f, ss);
			
			timeWindow.setText(ss);
			// The available width is the banner width less a 1/32-of-width inset; on a
			// 720-pixel-wide screen that is about 585 − 22 = 563 pixels.
			int width = getLayoutModule().calcWidthPixels(TIME_WINDOW_WIDTH_RATIO) - getLayoutModule().calcWidthPixels(.03125f);
			
			// shrink the text until it fits the available width
			int textWidth = Math.round(timeWindow.getPaint().measureText(ss, 0, ss.length()));
			while( textWidth > width){
				timeWindow.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeWindow.getTextSize() - 1);
				textWidth = Math.round(timeWindow.getPaint().measureText(ss, 0, ss.length()));
			}
		}
	}

	/**
	 * Both results arrive before onResume, so the screen redraws with the new restaurant or window
	 * on the following resume pass.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1 && resultCode == RESULT_OK){
			// Request 1 is the map picker; a missing index extra falls back to restaurant 0.
			int index = data.getIntExtra("REST_INDEX", 0);
    	    setSelectedLocation(index);
		} else if(requestCode == 2 && resultCode == RESULT_OK){
			// Request 2 is the later-time picker, which returns the chosen window as a parcelable.
			CNTimeWindow w = (CNTimeWindow)data.getParcelableExtra("TIME_WINDOW");
			appCart.setOrderTimeWindow(w);
		}

	}
	
	/**
	 * Changing restaurant invalidates the user's addresses and moves the cart to the nearest
	 * window for the new restaurant, so later code does not act on data for the old one.
	 */
	private void setSelectedLocation(int index) {
		appData.setCurrentSelectedRestaurantIndex(index);
		appCreds.invalidateAddresses();
		appCart.setToNearestTimeWindowRelativeToSelected();
	}

	/**
	 * With Play services, the map picker opens and its result comes back as request 1. Without
	 * them, a single-choice list of location names opens, preselecting the current index, and the
	 * lock is released once the dialog is shown.
	 */
	public void onSelectLocation(View view) {	
		if(!isLocked()){
			lockUp();
			if(hasGooglePlay()){
				Intent i = new Intent(this,MapActivity.class);
				startActivityForResult(i, 1);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
	    	    builder.setTitle(R.string.mh_location_dialog_title);
	    	    CharSequence[] s = appData.getLocationNames();
	    	    int selected = appData.getCurrentSelectedRestaurantIndex();
	    	    builder.setSingleChoiceItems(s, selected, new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int which) {

	    	        	// A choice in the fallback list applies at once and redraws the screen,
	    	        	// since no activity result follows this path.
	    	        	setSelectedLocation(which);
	    	    		refreshVisibleData();

	    	            dialog.cancel();
	    	        }
	    	    });
	    	   
	    	    AlertDialog alert = builder.create();
	    	    alert.show();
	    	    
	    		unLock();
			}
		}
	}
	
	/**
	 * Counts only a full SUCCESS status as available; any other status, such as an out-of-date
	 * install, is treated as missing.
	 */
	private boolean hasGooglePlay() {
		int resultStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		return resultStatus == ConnectionResult.SUCCESS;
	}

	// Sidebar LogicController

	public SideBarModule getSideBarModule() {
		return sideBarModule;
	}

	public void addSidebarOption(String title, View.OnClickListener listener,
			boolean isSelected, View extraView) {
		sideBarModule.addSidebarOption(title, listener, isSelected, extraView);
	}

	public void clearSidebarOptions() {
		sideBarModule.clearSidebarOptions();
	}

	public void openSidebar() {
		sideBarModule.openSideBar();
	}

	public void closeSidebar() {
		sideBarModule.closeSideBar();
	}
	
	/**
	 * The click handler for pickup. A delivery-only restaurant gets an error message; otherwise it
	 * switches only when pickup is not already selected.
	 */
	public void setOrderTypePickUp(View v) {
		if(!isLocked()) {
			if(appData.getSelectedRestaurant().getDeliveryOnly() > 0){
				MessageDialog md = new MessageDialog();
				md.showMessage(this,R.string.mh_pickup_unavailable, R.string.mh_order_type_error_title);
			} else if(appCart.getOrderType() != CNOrderType.PICK_UP){
				setOrderTypePickUp();
			}
		}
	}
	
	/**
	 * The click handler for delivery. The redirect setting comes first and offers to open an
	 * outside link; without it, a restaurant with no delivery shows an error, and otherwise the
	 * address flow decides whether delivery is set.
	 */
	public void setOrderTypeDelivery(View v) {
		if(!isLocked()){
			boolean redirect_delivery = GarreRoApplication.checkSetting("redirect_delivery");
			if(redirect_delivery){
				Bundle b = new Bundle();
				b.putString(YesNoDialog.ARG_YES, getResources().getString(R.string.modal_proceed));
				b.putString(YesNoDialog.ARG_NO, getResources().getString(R.string.modal_cancel));
				b.putFloat(YesNoDialog.ARG_MESSAGE_PAD_WIDTH_RATIO, .03f);
				YesNoDialog m = new YesNoDialog();
				m.setArguments(b);
				m.showMessage(this, R.string.delivery_redirect_message, R.string.delivery_redirect_title);
				m.setOnConfirmListener(new BaseModal.OnConfirmListener() {
					@Override
					public void onConfirm() {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.delivery_redirect_url)));
						startActivity(i);
					}
				});
			} else if(!appData.hasDelivery()){
				MessageDialog md = new MessageDialog();
				md.showMessage(this,R.string.mh_delivery_unavailable, R.string.mh_order_type_error_title);
			} else {
				// The order type does not change here; it becomes delivery only after an address
				// is chosen and validated.
				promptForDeliveryAddress(null);
			}
		}
	}

	/**
	 * Switches the cart to pickup, redraws the status bar and buttons, then picks the nearest
	 * window relative to the old one and animates the Now/Later buttons if the relevance changed.
	 */
	private void setOrderTypePickUp() {
		if(appCart.getOrderType() != CNOrderType.PICK_UP){
			appCart.setOrderType(CNOrderType.PICK_UP);
			setLocationInfoText();
			swapOrderTypeViews(pickup,delivery);
			CNTimeWindow lastWindow = appCart.getTimeWindow();
			appCart.setOrderTimeWindow(appData.getNearestRelevantTimeWindow(getApplicationContext(),lastWindow));
			animateTimeWindowChange(lastWindow, appCart.getTimeWindow());  
		}
	}

	/**
	 * The same steps as the pickup switch, for delivery; the old window is kept so the new nearest
	 * window is chosen relative to it.
	 */
	private void setOrderTypeDelivery(){
		if(appCart.getOrderType() != CNOrderType.DELIVERY){
			appCart.setOrderType(CNOrderType.DELIVERY);
			setLocationInfoText();
			swapOrderTypeViews(delivery,pickup);
			CNTimeWindow lastWindow = appCart.getTimeWindow();
			appCart.setOrderTimeWindow(appData.getNearestRelevantTimeWindow(getApplicationContext(),lastWindow));
			animateTimeWindowChange(lastWindow, appCart.getTimeWindow());
		}
	}
	
	/**
	 * Checks the selected address against the restaurant's delivery area behind a loading dialog.
	 * Failures go through the failure handler with the out-of-range message and the fail callback,
	 * which may be null. With no selected address, neither callback runs.
	 */
	private void validateChosenDeliveryAddress(final SimpleCallback success, final SimpleCallback fail){
		if(appCreds.getUser().getSelectedAddress() != null){
			final LoadingDialog ld = new LoadingDialog();
			ld.show(getSupportFragmentManager(), "VALIDATING_DELIVERY_ADDRESS");
			appCreds.validateChosenAddress(new OnTaskCompleted() {	
				@Override
				public void onSuccess() {
					success.call();
				}
				
				@Override
				public void onFail(FailureReason reason) {
					failureHandler.handleFailure(reason, R.string.modal_dr_outofrange, R.string.modal_dr_outofrange_title, fail);
				}
				
				@Override
				public void onComplete() {
					ld.dismiss();
				}
			});
		}
	}
	
	/**
	 * A logged-in user with saved addresses but none selected gets the first one. No address opens
	 * an empty address form, a guest edits the address they already have, and a logged-in user
	 * with an address gets the confirmation modal.
	 */
	private void promptForDeliveryAddress(SimpleCallback success){
		
		if(appCreds.isLoggedIn() && appCreds.getUser().getSelectedAddress() == null &&
				appCreds.getUser().getAddresses().length > 0){
			appCreds.getUser().setSelectedAddress(appCreds.getUser().getAddresses()[0]);
		}
	
		if(appCreds.getUser().getSelectedAddress() == null){
			showAddressDialog(new CNUserAddress(), success);
		} else if(!appCreds.isLoggedIn()){
			showAddressDialog(appCreds.getUser().getSelectedAddress(), success);
		}else {
			confirmDeliveryDialog(success);
		} 	
		
	}
	
	/**
	 * On confirm, the address is validated; success sets delivery and runs the optional callback,
	 * and failure reopens this same modal, repeating until it validates or the user leaves.
	 */
	private void confirmDeliveryDialog(final SimpleCallback success){
		if(appCreds.isLoggedIn()){
			final ConfirmDeliveryModal m = new ConfirmDeliveryModal();
			m.show(this.getSupportFragmentManager(), "CONFIRM ADDRESS");
			m.setOnConfirmListener(new BaseModal.OnConfirmListener() {
				@Override
				public void onConfirm() {
					validateChosenDeliveryAddress(new SimpleCallback() {							
						@Override
						public void call() {
							setOrderTypeDelivery();
							if(success!=null)
								success.call();
						}
					}, new SimpleCallback() {					
						@Override
						public void call() {
							confirmDeliveryDialog(success);
						}
					});
				}
			});
		}
	}
	
	/**
	 * Opens the address form prefilled with startHint. On confirm it stores the address,
	 * server-side for logged-in users, then validates it; the form closes only after validation
	 * succeeds, and closing it always releases the screen lock.
	 */
	private void showAddressDialog(CNUserAddress startHint, final SimpleCallback success){
		final AddressModal m = new AddressModal();

		
		// Shared by both confirm paths. The fail callback is null, so an out-of-range address only
		// triggers the failure handler and the form stays open for another try.
		final SimpleCallback validation = new SimpleCallback(){
			@Override
			public void call() {
				validateChosenDeliveryAddress(new SimpleCallback() {							
					@Override
					public void call() {
						setOrderTypeDelivery();
						m.dismiss();
						if(success!=null)
							success.call();
					}
				}, null);
			}
		};
		
		m.setAddress(startHint);
		m.setTitle(getResources().getString(R.string.modal_dr_title));
		m.show(getSupportFragmentManager(), "ADD ADDRESS");
		m.setOnDismissListener(new BaseModal.OnDismissListener() {
			@Override
			public void onDismiss() {
				unLock();
			}
		});
		
		m.setOnConfirmListener(new BaseModal.OnConfirmListener() {
			
			@Override
			public void onConfirm() {
				final CNUpdateTransport update = new CNUpdateTransport(appCreds.getUser(), m.getAddress());
				if(appCreds.isLoggedIn()){
					// For logged-in users the address goes to the server first; the returned
					// address is added to the user's list and selected before the base success
					// handling and validation run. Validation failures from the server are
					// reported through the form.
					GarreroConnectionController.getInstance().updateCNIdData(update, new TransportOnTaskCompleted(MobileHubActivity.this,update){
						@Override
						public void onSuccess(){
							CNUserAddress ua = update.getData();
							appCreds.getUser().addAddress(ua);
							appCreds.getUser().setSelectedAddress(ua);
							super.onSuccess();
							validation.call();
						}
					}.setOnValidationFailHandler(m));
				} else {
					// Guests have no saved list, so the entered address is only selected locally.
					appCreds.getUser().setSelectedAddress(m.getAddress());
					validation.call();
				}

			}
		});		
	}

	/**
	 * The Now button handler. It does nothing beyond unlocking if Now is already selected;
	 * otherwise it switches only when the nearest window is available now, and shows a message if
	 * it is not.
	 */
	public void onOrderNow(View v){
		if(!isLocked()){
				this.lockUp();
			if(appCart.getTimeWindow().getRelivance() == CNTimeWindow.Relivance.NOW){
				unLock();
			} else {
				CNTimeWindow nearest = appData.getNearestRelevantTimeWindow(getApplicationContext());
				if(nearest.getRelivance() == CNTimeWindow.Relivance.NOW){
					appCart.setOrderTimeWindow(nearest);
					// The lock is released when the returned animation ends, so another tap cannot
					// start a second swap midway.
					ObjectAnimator animator = swapOrderTimeViews(nowText, laterText, now, later, getResources().getDrawable(R.drawable.mh_order_time_now_selected), BUTTON_CHANGE_DURATION);
					animator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							unLock();
						}
					});
					setTimeWindowText();
				} else {
					final MessageDialog md = new MessageDialog();
					md.setOnConfirmListener(new BaseModal.OnConfirmListener() {
						@Override
						public void onConfirm() {
							unLock();
						}
					});
					md.showMessage(this, getResources().getString(R.string.mh_order_now_unavailable),getResources().getString(R.string.mh_order_time_error_title));
				}
			}
		}
	}
	
	/**
	 * The Later button handler always opens the time picker, even when a later window is already
	 * chosen, so the time can be changed. The button swap runs only when coming from Now, at half
	 * the usual duration.
	 */
	public void onOrderLater(View v){	
		if(!isLocked()){
			this.lockUp();
			if(appCart.getTimeWindow().getRelivance() == CNTimeWindow.Relivance.NOW){
				swapOrderTimeViews(laterText, nowText, later, now, getResources().getDrawable(R.drawable.mh_order_time_later_selected), BUTTON_CHANGE_DURATION/2);
			}
			pushDateTimePicker();
		}		
	}
	
	@SuppressLint("NewApi")
	private void pushDateTimePicker(){
		// The flag must be set before the picker starts, so onResume knows to slide the content in
		// on return.
		pushedDateTimePicker = true;
		Intent i = new Intent(getApplicationContext(),OrderLaterActivity.class);
		startActivityForResult(i, 2);
	}

	/**
	 * Slides the hub's content up from the bottom edge, as the picker closes over it.
	 */
	private void animateContentEnterBottom(){
		// Animates from the current content height to zero, so the content starts one full height
		// lower and rises into place over BUTTON_CHANGE_DURATION.
		ObjectAnimator.ofFloat(baseContent, "translationY", baseContent.getHeight(), 0).setDuration(BUTTON_CHANGE_DURATION).start();
	}

	/**
	 * Swaps the Now/Later buttons only when the relevance differs between the old and new window,
	 * but always rewrites the banner text, since the type word or time may have changed.
	 */
	private void animateTimeWindowChange(CNTimeWindow lastWindow, CNTimeWindow current) {
		if(!lastWindow.getRelivance().equals(current.getRelivance())){
			if(current.getRelivance().equals(CNTimeWindow.Relivance.NOW)){
				swapOrderTimeViews(nowText, laterText, now, later, getResources().getDrawable(R.drawable.mh_order_time_now_selected), BUTTON_CHANGE_DURATION);
			} else {
				swapOrderTimeViews(laterText, nowText, later, now, getResources().getDrawable(R.drawable.mh_order_time_later_selected), BUTTON_CHANGE_DURATION);
			}
		}
		setTimeWindowText();
	}
	
	/**
	 * Sets up the order-type buttons without animation. Each parent gets a new cross-fading
	 * TransitionDrawable at its starting layer, and the heights and faces are set directly; the
	 * selection is recorded in isPickupSelectedFirst for later swaps.
	 */
	private void setOrderTypeViews(CNTextView selected, CNTextView unSelected) {
		unSelected.getTactileTextModule().setTactileColor(getResources().getColor(R.color.app_color_text));
		selected.getTactileTextModule().setTactileColor(getResources().getColor(R.color.app_darkcolor_2));	
		
		int unselectedText = getResources().getColor(R.color.mh_order_type_text_unselected);
		int selectedText = getResources().getColor(R.color.mh_order_type_text_selected);
		
		selected.setTextColor(selectedText);
		unSelected.setTextColor(unselectedText);
		
		// Each call loads new drawables, which resets both transitions to their first layer; this
		// is why the starting selection must be recorded.
		TransitionDrawable sbg = (TransitionDrawable) getResources().getDrawable(R.drawable.mh_order_type_transition);
		TransitionDrawable ubg = (TransitionDrawable) getResources().getDrawable(R.drawable.mh_order_type_transition2);		

	    sbg.setCrossFadeEnabled(true);
	    ubg.setCrossFadeEnabled(true);
	    
	    ViewUtil.setBackground((View)selected.getParent(), sbg);
	    ViewUtil.setBackground((View)unSelected.getParent(), ubg);
		
		if(selected.equals(pickup)){
			isPickupSelectedFirst = true;
		} else {
			isPickupSelectedFirst = false;
		}
		
		((View)unSelected.getParent()).getLayoutParams().height = Math.round(unselectedOrderTypeHeight);
		((View)unSelected.getParent()).requestLayout();
		((View)selected.getParent()).getLayoutParams().height = Math.round(selectedOrderTypeHeight);
		((View)selected.getParent()).requestLayout();
		
		selected.setCustomTypeface("fonts/BerninoSans-CompressedBold.otf");
		unSelected.setCustomTypeface("fonts/BerninoSans-CompressedRegular.otf");
	}
	
	/**
	 * Animates an order-type change on the TransitionDrawables that setOrderTypeViews installed.
	 * It depends on those backgrounds still being in place, since it casts them.
	 */
	private void swapOrderTypeViews(CNTextView selected, CNTextView unSelected) {
		unSelected.getTactileTextModule().setTactileColor(getResources().getColor(R.color.app_color_text));
		selected.getTactileTextModule().setTactileColor(getResources().getColor(R.color.app_darkcolor_2));
		
		int unselectedText = getResources().getColor(R.color.mh_order_type_text_unselected);
		int selectedText = getResources().getColor(R.color.mh_order_type_text_selected);
		
		
		TransitionDrawable sbg = (TransitionDrawable) ((View)selected.getParent()).getBackground();
		TransitionDrawable ubg = (TransitionDrawable) ((View)unSelected.getParent()).getBackground();
		// Moving away from the button that was selected when the drawables were installed runs the
		// transitions forward; moving back to it reverses them. For example, if pickup was first
		// and delivery is now chosen, both start.
		if(isPickupSelectedFirst){
			if(selected.equals(delivery)){
				sbg.startTransition(DEL_PICK_BUTTON_CHANGE_DURATION);
				ubg.startTransition(DEL_PICK_BUTTON_CHANGE_DURATION);
			} else {
				sbg.reverseTransition(DEL_PICK_BUTTON_CHANGE_DURATION);
				ubg.reverseTransition(DEL_PICK_BUTTON_CHANGE_DURATION);
			}
		} else {
			if(selected.equals(pickup)){
				sbg.startTransition(DEL_PICK_BUTTON_CHANGE_DURATION);
				ubg.startTransition(DEL_PICK_BUTTON_CHANGE_DURATION);
			} else {
				sbg.reverseTransition(DEL_PICK_BUTTON_CHANGE_DURATION);
				ubg.reverseTransition(DEL_PICK_BUTTON_CHANGE_DURATION);
			}
		}
		((View)unSelected.getParent()).getLayoutParams().height = Math.round(unselectedOrderTypeHeight);
		((View)unSelected.getParent()).requestLayout();
		((View)selected.getParent()).getLayoutParams().height = Math.round(selectedOrderTypeHeight);
		((View)selected.getParent()).requestLayout();
		
		// Exchanging typefaces moves the bold face to the newly selected button without reloading
		// the font files.
		Typeface oldTypeface = selected.getTypeface();
		selected.setTypeface(unSelected.getTypeface());
		unSelected.setTypeface(oldTypeface);
		
		AnimUtil.animateViewColor("textColor", unselectedText, selectedText, selected, DEL_PICK_BUTTON_CHANGE_DURATION);
		AnimUtil.animateViewColor("textColor", selectedText, unselectedText, unSelected, DEL_PICK_BUTTON_CHANGE_DURATION);
	}
	
	/**
	 * Fades the new background in on the selected layout and the old one out, animates both text
	 * colours, and swaps typefaces. The unselected text animator is returned so callers can act
	 * when the swap finishes.
	 */
	private ObjectAnimator swapOrderTimeViews(TextView selected, TextView unSelected, RelativeLayout selectedLayout, RelativeLayout unSelectedLayout, Drawable selectedBg, long duration){
		int selectedText = getResources().getColor(R.color.mh_order_time_selected_text);		
		int unselectedText = getResources().getColor(R.color.mh_order_time_unselected_text);
		
		// The new background must be set before its drawable is read back, so the alpha fade runs
		// on the drawable that is actually shown.
		ViewUtil.setBackground(selectedLayout, selectedBg);
		Drawable selectedBgDrawable = selectedLayout.getBackground();
		Drawable unselectedBgDrawable = unSelectedLayout.getBackground();
		
		AnimUtil.animateAlpha(selectedLayout, selectedBgDrawable, 0 ,1, duration);
		AnimUtil.animateAlpha(unSelectedLayout, unselectedBgDrawable, 1 ,0, duration);
		
		AnimUtil.animateViewColor("textColor", unselectedText, selectedText, selected, duration);
		
		Typeface oldTypeface = selected.getTypeface();
		selected.setTypeface(unSelected.getTypeface());
		unSelected.setTypeface(oldTypeface);
		
		return AnimUtil.animateViewColor("textColor", selectedText, unselectedText, unSelected, duration);
	}
	

	/**
	 * The menu button handler. Pickup opens the menu at once. Delivery with no address, or with a
	 * delivery-only restaurant, runs the address prompt and then validates again before opening
	 * the menu. Otherwise the existing address is validated first, and a failure releases the
	 * lock.
	 */
	public void showMenu(View v){
		if(!isLocked()){
			this.lockUp();
			if(appCart.getOrderType() == CNOrderType.DELIVERY){
				if(appCreds.getUser().getSelectedAddress() == null || appData.isDeliveryOnly()){
					// The lock is released before the prompt because the address form's dismiss
					// listener and the validation failure path unlock on their own.
					unLock();
					promptForDeliveryAddress(new SimpleCallback() {					
						@Override
						public void call() {
							validateChosenDeliveryAddress(new SimpleCallback() {
								@Override
								public void call() {
									Intent i = new Intent(MobileHubActivity.this,MenuActivity.class);
									startActivity(i);
								}
							}, new SimpleCallback() {
								@Override
								public void call() {
									unLock();
								}
							});
						}
					});
				} else if(appData.getSelectedRestaurant().getDeliveryOnly() > 0) {
				} else {
					validateChosenDeliveryAddress(new SimpleCallback() {
						@Override
						public void call() {
							Intent i = new Intent(MobileHubActivity.this,MenuActivity.class);
							startActivity(i);
						}
					}, new SimpleCallback() {
						@Override
						public void call() {
							unLock();
						}
					});
				}
			} else {
				Intent i = new Intent(this,MenuActivity.class);
				startActivity(i);
			}	
		}
	}
	
}
