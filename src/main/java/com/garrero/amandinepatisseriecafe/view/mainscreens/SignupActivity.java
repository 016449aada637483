/*
 * Runs the sign-up screen: it collects name, email and two password fields, enables the sign-up
 * button only while all four hold text, and checks the input locally before handing it to
 * AppCredentialsController to create the account. While a submit or an outside link is in
 * progress, the inherited lock (lockUp, isLocked, unLock) makes further taps do nothing. The
 * keyboard listener fades the logo and messages out when the keyboard appears and back in when it
 * hides, then re-places any visible error popup. Analytics timings are split by whether the screen
 * was opened from the cart flow.
 */
package com.garrero.amandinepatisseriecafe.view.mainscreens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.controller.AnalyticHooks;
import com.garrero.amandinepatisseriecafe.controller.app.AppCredentialsController;
import com.garrero.amandinepatisseriecafe.util.DisplayUtil;
import com.garrero.amandinepatisseriecafe.util.FailureReason;
import com.garrero.amandinepatisseriecafe.util.OnTaskCompleted;
import com.garrero.amandinepatisseriecafe.util.animation.AnimUtil;
import com.garrero.amandinepatisseriecafe.view.component.DisableableScrollView;
import com.garrero.amandinepatisseriecafe.view.extension.CNEditText;
import com.garrero.amandinepatisseriecafe.view.extension.CNIcon;
import com.garrero.amandinepatisseriecafe.view.modal.GenericNetworkFailMessage;
import com.garrero.amandinepatisseriecafe.view.modal.GenericOopsMessage;
import com.garrero.amandinepatisseriecafe.view.modal.LoadingDialog;
import com.garrero.amandinepatisseriecafe.view.modal.MessageDialog;
import com.garrero.amandinepatisseriecafe.view.module.LayoutModule;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class SignupActivity extends BaseActivity {

	/**
	 * Layout ratios handed to LayoutModule in onLayoutReady; each is a fraction that the module
	 * turns into a size, margin or text size for one view.
	 */
	private static final float BOT_MESG_LINE_SPACING = 0.013686131f;
	private final static float BOTTOM_TEXT_RATIO = 0.027f;
	
	private final static float LOGO_WIDTH_RATIO = 0.540625f;
	private final static float LOGO_HEIGHT_MARGIN_RATIO = 0.025284672f;
	private final static float LOGO_HEIGHT_ASPECT_RATIO = 0.48678052f;
	
	private final static float SIGNUP_TEXT_RATIO = 0.032f;			//height
	private final static float SIGNUP_TEXT_WIDTH_RATIO = 0.7078125f;
	private final static float SIGNUP_TEXT_BOTTOM_RATIO = 0.031021899f;
	
	private final static float FIELD_HEIGHT_RATIO = 0.082f;
	private final static float FIELD_TEXT_RATIO = 0.034215327f;			//height
	private final static float FIELD_BOTTOM_RATIO = 0.03649635f;
	
	private final static float LINE_BOTTOM_MARGIN_RATIO = 0.032846715f;
	
	private final static float BUTTON_HEIGHT_RATIO = 0.104927f;
	private final static float BUTTON_BOTTOM_RATIO = 0.014372263f;
	private final static float BUTTON_DEACTIVED = 0.35f;
	private final static float SIGNUP_BUT_TEXT_RATIO = 0.039917883f;
	
	/**
	 * Fragment tag under which the loading dialog is shown during account creation.
	 */
	private static final String SIGNING_UP = "SIGING_UP";
	
	
	
	// the name, email and password input fields
	private CNEditText name;
	private CNEditText email;
	private CNEditText password1;
	private CNEditText password2;
	
	/**
	 * Tracks whether the button is in its enabled state, so activateButton and deactivateButton
	 * only act on a real change.
	 */
	private RelativeLayout button;
	private boolean buttonIsActive;
	
	private CNIcon pass1Icon;
	private CNIcon pass2Icon;
	private CNIcon emailIcon;
	private CNIcon nameIcon;
	
	private DisableableScrollView inputScrollView;
	
	//keeps track if we got here by coming from CartActivity
	private boolean cameFromCart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With no extras, cameFromCart keeps its default of false, so the not-from-cart analytics
		// branch is used.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) 
			cameFromCart = bundle.getBoolean("BEFORE-CART-LOGIN-REQUIRED");
		
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				
		// attach the signup content to the parent
		getLayoutInflater().inflate( R.layout.signup_activity, baseContent );
		// The sign-up layout is added to baseContent before any findViewById call, since every
		// lookup below depends on it.
		titleBar.setVisibility(View.GONE);
		
		// the name, email and password input fields
		name = (CNEditText) findViewById( R.id.signup_name );
		email = (CNEditText) findViewById( R.id.signup_email );
		password1 = (CNEditText) findViewById( R.id.signup_password1 );
		password2 = (CNEditText) findViewById( R.id.signup_password2 );
		
		// this listens for the ENTER key being pressed and fires the same event as clicking the sign up button
		password2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		    {
		        boolean handled = false;
		        // An editor action of IME_NULL (or the login action id) on the second password
		        // submits the same way the button does; other actions are left unhandled and
		        // return false.
		        if (actionId == R.id.login || actionId == EditorInfo.IME_NULL) 
		        {
		        	onSubmit(null);
		            handled = true;
		        }
		        return handled;
		    }
		});
		
		// One shared watcher serves all four fields, so an edit to any of them re-checks all four.
		FieldWatcher watcher = new FieldWatcher();
		email.addTextChangedListener(watcher);
		password1.addTextChangedListener(watcher);
		password2.addTextChangedListener(watcher);
		name.addTextChangedListener(watcher);
		
		// the sign up button
		button = (RelativeLayout) findViewById( R.id.login_signup_wrapper );
		// The button starts faded to BUTTON_DEACTIVED and not clickable; this must match
		// buttonIsActive = false, or the first activate or deactivate call would be skipped.
		buttonIsActive = false;
		ViewHelper.setAlpha(button, BUTTON_DEACTIVED);
		button.setClickable(false);
		
		// Links the password error display to the confirmation field; onSubmit reports a mismatch
		// only on password1.
		password1.getErrorTextModule().linkToOtherField(password2);
		
		pass1Icon = (CNIcon) findViewById(R.id.signup_pass1_icon);
		pass2Icon = (CNIcon) findViewById(R.id.signup_pass2_icon);
		emailIcon = (CNIcon) findViewById(R.id.signup_email_icon);
		nameIcon = (CNIcon) findViewById(R.id.signup_name_icon);
		
		pass1Icon.linkToEditText(password1);
		pass2Icon.linkToEditText(password2);
		emailIcon.linkToEditText(email);
		nameIcon.linkToEditText(name);
		
		final View topLogo 	= findViewById( R.id.signup_logo );
		final View topMesg 	= findViewById( R.id.signup_text );
		final View botMesg		= findViewById( R.id.signup_terms_msg );
		final View botMesg2	= findViewById( R.id.signup_bot_buttons );
		
		inputScrollView = (DisableableScrollView) findViewById(R.id.signup_scroll);
		// Scrolling is turned off for the user; the keyboard callbacks still call
		// smoothScrollTo(0, 0) to reset the view to its top.
		inputScrollView.setScrollingEnabled(false);
		
		setupKeyboardListener(new KeyboardListener()
		{
			@Override
			public void onKeyboardHide()
			{
				
				// Work is posted to the scroll view so it runs on the UI thread after the keyboard
				// change has been handled, rather than inside the listener callback.
				inputScrollView.post(new Runnable() {

					@Override
					public void run() {
						inputScrollView.smoothScrollTo(0, 0);
						alphaInView(topMesg);
						alphaInView(botMesg);
						alphaInView(botMesg2);
						// Only the logo's fade gets the end listener, so the error popup is moved
						// once, after all four 200 ms fades have finished together.
						ObjectAnimator logo = alphaInView(topLogo);
						logo.addListener(new AnimatorListenerAdapter(){
							@Override
							public void onAnimationEnd(Animator animation) {
								refreshErrorPopupLocation();
							}
						});
					}
				});
			}

			@Override
			public void onKeyboardShow(int visibleKeyboardHeight, int keyboardTopYLocation)
			{
				inputScrollView.post(new Runnable() {

					@Override
					public void run() {
						inputScrollView.smoothScrollTo(0, 0);
						alphaOutView(topMesg);
						alphaOutView(botMesg);
						alphaOutView(botMesg2);
						ObjectAnimator logo = alphaOutView(topLogo);
						logo.addListener(new AnimatorListenerAdapter(){
							@Override
							public void onAnimationEnd(Animator animation) {
								refreshErrorPopupLocation();
							}
						});
					}
				});
			}
		});

	}
	
	/**
	 * Checks name, email and password1 in that order and refreshes the popup of the first focused
	 * one; if password2 or no field has focus, nothing is refreshed.
	 */
	private void refreshErrorPopupLocation(){
		if( name.isFocused() ) {
			name.getErrorTextModule().refreshPopupLocation();
		}else if( email.isFocused() ) {
			email.getErrorTextModule().refreshPopupLocation();
		}else if( password1.isFocused() ) {
			password1.getErrorTextModule().refreshPopupLocation();
		}
	}
	
	/**
	 * Fades the view to alpha 0 over 200 ms and only then sets it GONE, so it stays visible during
	 * the fade and frees its space afterwards.
	 */
	private ObjectAnimator alphaOutView(final View view){
		ObjectAnimator fade = AnimUtil.animateAlpha(view, 0, 200);
		fade.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.GONE);
			}
		});
		return fade;
	}
	
	/**
	 * Visibility is restored before the fade, since a GONE view would not show the alpha rising
	 * from 0 to 1.
	 */
	private ObjectAnimator alphaInView(View view){
		view.setVisibility(View.VISIBLE);
		return AnimUtil.animateAlpha(view, 1, 200);
	}
	
	@Override
	protected void onLayoutReady()
	{
		LayoutModule layout = getLayoutModule();
		layout.layoutPaddingWidth( baseContent, 0.0625f );
		layout.layoutHeightFromWidthAspectRatio( R.id.signup_logo, LOGO_HEIGHT_ASPECT_RATIO, LOGO_WIDTH_RATIO );
		layout.layoutWidth( R.id.signup_logo, LOGO_WIDTH_RATIO );
		layout.layoutMarginHeight( R.id.signup_logo, LOGO_HEIGHT_MARGIN_RATIO );
		
		layout.layoutMarginTop( R.id.signup_text, LINE_BOTTOM_MARGIN_RATIO);
		layout.layoutWidth( R.id.signup_text, SIGNUP_TEXT_WIDTH_RATIO );
		layout.layoutTextSize( R.id.signup_text, SIGNUP_TEXT_RATIO );
		
		layout.layoutMarginTop( R.id.signup_fields, SIGNUP_TEXT_BOTTOM_RATIO );
		
		layout.layoutHeight( R.id.signup_email_field, FIELD_HEIGHT_RATIO );
		layout.layoutHeight( R.id.signup_name_field, FIELD_HEIGHT_RATIO );
		layout.layoutHeight( R.id.signup_pass1_field, FIELD_HEIGHT_RATIO );
		layout.layoutHeight( R.id.signup_pass2_field, FIELD_HEIGHT_RATIO );
		
		layout.layoutMarginRight( R.id.signup_email_field, 0.03125f);
		layout.layoutMarginRight( R.id.signup_name_field, 0.03125f);
		layout.layoutMarginRight( R.id.signup_pass1_field, 0.03125f);
		layout.layoutMarginRight( R.id.signup_pass2_field, 0.03125f);
		
		layout.layoutTextSize(email, FIELD_TEXT_RATIO);
		layout.layoutTextSize(name, FIELD_TEXT_RATIO);
		layout.layoutTextSize(password1, FIELD_TEXT_RATIO);
		layout.layoutTextSize(password2, FIELD_TEXT_RATIO);
		
		layout.layoutTextSize(emailIcon, 0.04276916f);
		layout.layoutTextSize(nameIcon, 0.04276916f);
		layout.layoutTextSize(pass1Icon, 0.04276916f);
		layout.layoutTextSize(pass2Icon, 0.04276916f);
		
		layout.layoutPaddingWidth(emailIcon, 0.03125f);
		layout.layoutPaddingWidth(nameIcon, 0.03125f);
		layout.layoutPaddingWidth(pass1Icon, 0.03125f);
		layout.layoutPaddingWidth(pass2Icon, 0.03125f);
		
		layout.layoutMarginBottom( R.id.signup_fields, FIELD_BOTTOM_RATIO );
		
		layout.layoutHeight( R.id.login_signup_wrapper, BUTTON_HEIGHT_RATIO );
		layout.layoutMarginBottom( R.id.login_signup_wrapper, BUTTON_BOTTOM_RATIO );
		
		// the sign up button
		layout.layoutTextSize(R.id.signup_register_button, SIGNUP_BUT_TEXT_RATIO );
		layout.layoutTextSize(R.id.signup_terms_and, BOTTOM_TEXT_RATIO );
		layout.layoutTextSize(R.id.signup_terms_msg, BOTTOM_TEXT_RATIO );
		layout.layoutTextSize(R.id.signup_terms_link1, BOTTOM_TEXT_RATIO );
		layout.layoutTextSize(R.id.signup_terms_link2, BOTTOM_TEXT_RATIO );
		
		layout.layoutTracking( R.id.signup_register_button, 0.0078125f);
		
		layout.layoutMarginHeight( R.id.signup_terms_msg, BOT_MESG_LINE_SPACING);
		
		View signupContent = findViewById(R.id.signup_content);
		// The content is made 1.5 times the screen height, so the height depends on the screen
		// size rather than on the inflated layout.
		signupContent.getLayoutParams().height = Math.round(DisplayUtil.getScreenSize().y * 1.5f);
	}
	
	// this should be called in public void afterTextChanged(Editable s)
	public void activateButton()
	{
		// The guard keeps repeated keystrokes from restarting the fade each time the fields are
		// already complete.
		if (!buttonIsActive)
		{
			buttonIsActive = true;
			button.setClickable(true);
			AnimUtil.animateAlpha(button, 1, 200);
		}
	}
	
	// this should be checked in public void afterTextChanged(Editable s)
	public void deactivateButton()
	{
		if (buttonIsActive)
		{
			buttonIsActive = false;
			button.setClickable(false);
			AnimUtil.animateAlpha(button, BUTTON_DEACTIVED, 200);
		}
	}
	
	@Override
	protected void onCloseApp() {
		super.onCloseApp();
		
		// getActiveTime() is sent to the hook that matches how the screen was reached.
		if(cameFromCart) 
			AnalyticHooks.onBeforeCartCloseAppAtSignup(getActiveTime());
		else 
			AnalyticHooks.onNotBeforeCartCloseAppAtSignup(getActiveTime());
	}
	
	
	/*
	 * Sends appropriate "Exited Screen" timing based off how they got here
	 * finishes this activity
	 */
	private void finished()
	{
		// Records the leave-screen timing before finishing; only the back button goes through
		// here, and a successful signup calls finish() directly.
		if(cameFromCart) AnalyticHooks.onBeforeCartLeaveSignupScreen(getActiveTime());
		else AnalyticHooks.onNotBeforeCartLeaveSignupScreen(getActiveTime());
		
		finish();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
	
	
	/*  SOFTWARE NAVIGATIONAL BUTTONS  */

	@Override
	public void onBackPressed()
	{
		finished();
	}
	
	/*  XML CALLBACKS  */

	public void onSubmit( final View view )
	{
		// While locked (during a signup request, or after a terms or privacy link), taps are
		// ignored, so a double tap cannot start two requests.
		if( !isLocked() )
		{
			lockUp();
			
			password1.getErrorTextModule().removeError();
			name.getErrorTextModule().removeError();
			email.getErrorTextModule().removeError();

			// Old errors are cleared from all four fields first, so only the errors from this
			// attempt are shown.
			password1.setError(null);
			password2.setError(null);
			name.setError(null);
			email.setError(null);
			
			// All three checks always run, so every invalid field shows its message in the same
			// pass instead of one at a time.
			int errors = 0;
			
			// The match check compares the raw text, while the stored password below is trimmed;
			// "abc " and "abc" fail here even though both would be stored as "abc".
			if(!password1.getText().toString().equals(password2.getText().toString()))
			{
				String error = getResources().getString(R.string.error_passwords_dont_match);
				password1.showErrorMessage(error);
				errors++;
			}
			
			// The only email check is a single "@": "a@b" passes, while "ab.com" fails.
			if(!email.getText().toString().contains("@"))
			{
				String error = getResources().getString(R.string.error_invalid_email);
				email.showErrorMessage(error);
				errors++;
			}
			
			// The name must hold a space after trimming, meaning at least two words: " Ann " trims
			// to "Ann" and fails, while "Ann Lee" passes.
			if (!name.getText().toString().trim().contains(" "))
			{
				String error = getResources().getString(R.string.error_name);
				name.showErrorMessage(error);
				errors++;
			}
			
			if (errors > 0)
			{
				// The lock is released at once on local errors, since no request is pending.
				unLock();
			}
			else
			{
				// The shared credentials object is reset first and then filled with the trimmed
				// email, password and name, with Facebook login turned off, before createUser
				// reads it.
				final AppCredentialsController creds = AppCredentialsController.getInstance();
				creds.reset();
				creds.getUser().getCredentials().setFacebookLogin(false);
				creds.setEmail(email.getText().toString().trim());
				creds.setPassword(password1.getText().toString().trim());
				creds.setName(name.getText().toString().trim());
				
				final LoadingDialog loadingDialog = new LoadingDialog();
				loadingDialog.show(getSupportFragmentManager(), SIGNING_UP);

				creds.createUser( new OnTaskCompleted()
				{
					@Override
					public void onSuccess() {
						// Success records the signup timing for the matching flow and closes the
						// screen without the fade transition used by finished().
						if(cameFromCart) AnalyticHooks.onBeforeCartSignup(getActiveTime());
						else AnalyticHooks.onNotBeforeCartSignup(getActiveTime());
						finish();
					}
					
					@Override
					public void onFail( final FailureReason reason )
					{
						// On server-side validation failure, each non-empty field error goes to
						// its field (the username error goes to the email field), and the full
						// message is also shown in a dialog.
						if( reason.equals(FailureReason.SERVER_SIDE_VALIDATION_ERROR)){

							if(creds.getUsernameError().length() > 0) email.showErrorMessage(creds.getUsernameError());
							if(creds.getNameError().length() > 0) name.showErrorMessage(creds.getNameError());
							if(creds.getPasswordError().length() > 0) password1.showErrorMessage(creds.getPasswordError());
		    
							// show the full server validation message
							new MessageDialog().showMessage( SignupActivity.this, creds.getFullErrorMessage(),
									getResources().getString( R.string.signup_error ) );
		    	
						}else if (reason.equals(FailureReason.NETWORK_CONNECTION_FAILED)){
							new GenericNetworkFailMessage().showError(SignupActivity.this);
						}else{
							new GenericOopsMessage().showError(SignupActivity.this);
						}
					}
					
					@Override
					public void onComplete()
					{
						// The loading dialog is dismissed and the lock released here, not in
						// onSuccess or onFail, so both the success and failure paths share this
						// cleanup.
						loadingDialog.dismiss();
						unLock();
					}
				} );
			}
		}
	}
	
	public void showTerms( final View view )
	{
		if( !isLocked() )
		{
			// Nothing here unlocks: submit and the other links stay ignored until onResume releases
			// the lock when the user comes back from the browser.
			lockUp();
			
			// Open error popups are cleared before leaving for the browser, so none are left
			// showing over the form.
			password1.getErrorTextModule().removeError();
			name.getErrorTextModule().removeError();
			email.getErrorTextModule().removeError();

			password1.setError(null);
			password2.setError(null);
			name.setError(null);
			email.setError(null);
			
			// The terms page address comes from the string resources and is opened with a view
			// intent, so whichever app handles the URL shows it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_terms)));
			startActivity(intent);
		}
	}
		
	public void showPrivacy( final View view )
	{
		if( !isLocked() )
		{
			// The lock is taken as in showTerms and is not released in this method either.
			lockUp();
			
			password1.getErrorTextModule().removeError();
			name.getErrorTextModule().removeError();
			email.getErrorTextModule().removeError();

			password1.setError(null);
			password2.setError(null);
			name.setError(null);
			email.setError(null);
			
			// The privacy page opens from its string resource, in the same way as the terms page.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_privacy)));
			startActivity(intent);
		}
	}
	
	private class FieldWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			String em = email.getText().toString();
			String p1 = password1.getText().toString();
			String p2 = password2.getText().toString();
			String nam = name.getText().toString();
			
			// The button is enabled only while all four fields hold at least one character;
			// whitespace counts, so full validation waits until onSubmit.
			if (em.length() > 0 && p1.length() > 0 && p2.length() > 0 && nam.length() > 0) {
				activateButton();
			} else {
				deactivateButton();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
	}

	@Override
	public String getScreenName()
	{
		// Fixed screen name, used to identify this screen wherever the base class reports it.
		return "sign_up_screen";
	}

}
