/*
 * Shows the signed-in user's stored profile and subscription highlights, and runs a
 * change-password form. onCreateView inflates the layout and wires the buttons, then attaches one
 * shared TextWatcher to the three password fields to show or hide their clear buttons. It then
 * fills in the account info, empties the fields and registers with SessionManager, so that
 * loginStateChanged redraws the screen after a login or logout. changePassword checks the input
 * locally and asks for confirmation, then shows a progress dialog and posts through the requestor.
 * Exactly one of the four listener callbacks should then dismiss that dialog, empty the fields and
 * report the outcome. Every method except viewWillAppear reads the view field without a null check
 * and expects onCreateView to have run first.
 */
package ui.Fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import background.SettingsManager;

import com.brinovik.brinovik.R;

import network.JSONRequestor_changePassword;
import network.utilities.NetworkUtilities;

import tools.KeyboardManager;
import tools.Session.PasswordRecovery;
import tools.Session.SessionManager;

import ui.Activities.BaseActivity;
import ui.Dialogs.CustomDialog;
import ui.Dialogs.CustomProgressDialog;

public class AccountFragment extends BaseFragment implements SessionManager.LoginListener, JSONRequestor_changePassword.JSONListener_changePassword {

	// Layout variables
	private View view = null;


	// JSON requestor for password change
	private JSONRequestor_changePassword jsonRequestor_changePassword = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate user account layout
		view = inflater.inflate(R.layout.fragment_account, container, false);


		TextView navigationBarTitle = (TextView) view.findViewById(R.id.navigationbar_title);


		// Define navigation bar
		Typeface fontNavigationBar = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Book.ttf");

		navigationBarTitle.setTypeface(fontNavigationBar);

		buttonBack = (Button) view.findViewById(R.id.button_back);

		buttonBack.setTypeface(fontNavigationBar);
		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (BaseActivity.getInstance().canGoBack()) {

					BaseActivity.getInstance().goBack();
				}
			}
		});



		// Allocate json requestor
		jsonRequestor_changePassword = new JSONRequestor_changePassword();
		// The listener is set before any post can start, because a post is only issued from a
		// button inside this view.
		jsonRequestor_changePassword.setListener(this);

		Typeface font = Typeface.createFromAsset(BaseActivity.getInstance().getAssets() , "ApexNew-Medium.ttf");



		// Configure buttons

		Button buttonChangePassword = (Button) view.findViewById(R.id.button_account_changePassword);
		buttonChangePassword.setTypeface(font);
		buttonChangePassword.setOnClickListener(new View.OnClickListener() {			

			@Override
			public void onClick(View arg0) {

				changePassword();
			}
		});



		Button buttonResetPassword = (Button) view.findViewById(R.id.button_account_resetPassword);
		buttonResetPassword.setTypeface(font);
		buttonResetPassword.setOnClickListener(new View.OnClickListener() {			

			@Override
			public void onClick(View arg0) {

				resetPassword();
			}
		});



		Button buttonLogout = (Button) view.findViewById(R.id.button_account_logout);
		buttonLogout.setTypeface(font);
		buttonLogout.setOnClickListener(new View.OnClickListener() {			

			@Override
			public void onClick(View arg0) {

				SessionManager.getInstance().doLogout();
			}
		});





		TextWatcher inputTextWatcher = new TextWatcher() {

			public void afterTextChanged(Editable s) {
				
				// The fields are looked up again on every change through the view field, rather
				// than captured, so the watcher always matches against the current widgets.
				EditText editTextOldPassword 	= (EditText) view.findViewById(R.id.editText_account_oldPassword);
				EditText editTextNewPassword1 	= (EditText) view.findViewById(R.id.editText_account_NewPassword1);
				EditText editTextNewPassword2 	= (EditText) view.findViewById(R.id.editText_account_newPassword2);

				// One watcher serves all three password fields. The edited field is the one whose
				// current text is the edited text itself. Its clear button shows only while that
				// field is non-empty.
				if (s == editTextOldPassword.getText()) {

					Button buttonDelete = (Button) view.findViewById(R.id.editText_account_oldpassword_delete);

					if (editTextOldPassword.getText().length() == 0) {

						buttonDelete.setVisibility(Button.GONE);
					}
					else {

						buttonDelete.setVisibility(Button.VISIBLE);
					}
				}
				else if (s == editTextNewPassword1.getText()) {

					Button buttonDelete = (Button) view.findViewById(R.id.editText_account_newpassword1_delete);

					if (editTextNewPassword1.getText().length() == 0) {

						buttonDelete.setVisibility(Button.GONE);
					}
					else {

						buttonDelete.setVisibility(Button.VISIBLE);
					}
				}
				else if (s == editTextNewPassword2.getText()) {

					Button buttonDelete = (Button) view.findViewById(R.id.editText_account_newpassword2_delete);

					if (editTextNewPassword2.getText().length() == 0) {

						buttonDelete.setVisibility(Button.GONE);
					}
					else {

						buttonDelete.setVisibility(Button.VISIBLE);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		};




		Button buttonDeleteOldPassword = (Button) view.findViewById(R.id.editText_account_oldpassword_delete);
		// Each clear button starts hidden because its field starts empty; the watcher reveals it
		// once the first character is typed.
		buttonDeleteOldPassword.setVisibility(Button.GONE);
		buttonDeleteOldPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				EditText editTextOldPassword = (EditText) view.findViewById(R.id.editText_account_oldPassword);
				// Setting empty text triggers the shared watcher, which hides this clear button
				// again.
				editTextOldPassword.setText("");

				KeyboardManager.dismissKeyboard();
			}
		});

		Button buttonDeleteNewPassowrd1 = (Button) view.findViewById(R.id.editText_account_newpassword1_delete);
		buttonDeleteNewPassowrd1.setVisibility(Button.GONE);
		buttonDeleteNewPassowrd1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				EditText editTextNewPassword1 = (EditText) view.findViewById(R.id.editText_account_NewPassword1);
				editTextNewPassword1.setText("");

				KeyboardManager.dismissKeyboard();
			}
		});

		Button buttonDeleteNewPassword2 = (Button) view.findViewById(R.id.editText_account_newpassword2_delete);
		buttonDeleteNewPassword2.setVisibility(Button.GONE);
		buttonDeleteNewPassword2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				EditText editTextNewPassword2 = (EditText) view.findViewById(R.id.editText_account_newPassword2);
				editTextNewPassword2.setText("");

				KeyboardManager.dismissKeyboard();
			}
		});


		// Set up text field listeners
		EditText editTextOldPassword 	= (EditText) view.findViewById(R.id.editText_account_oldPassword);
		EditText editTextNewPassword1 	= (EditText) view.findViewById(R.id.editText_account_NewPassword1);
		EditText editTextNewPassword2 	= (EditText) view.findViewById(R.id.editText_account_newPassword2);


		// The same watcher instance is attached to all three fields; it tells them apart by
		// comparing the Editable it receives with each field's text.
		editTextOldPassword.addTextChangedListener(inputTextWatcher);
		editTextNewPassword1.addTextChangedListener(inputTextWatcher);
		editTextNewPassword2.addTextChangedListener(inputTextWatcher);






		// Update account info
		this.refreshInfo();

		this.clearPasswordChangeField();


		// Add as login listener
		SessionManager.getInstance().addLoggedListener(this);

		KeyboardManager.setupUI(view);

		return view;
	}





	@Override
	public void viewWillAppear() {

		if (buttonBack != null) {

			if (BaseActivity.getInstance().canGoBack()) {

				buttonBack.setVisibility(Button.VISIBLE);
			}
			else {

				buttonBack.setVisibility(Button.GONE);
			}
		}


		if (view != null) {


			// Both calls move the scroll position to the top, so the screen always reopens at its
			// start.
			ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollview_account);
			scrollView.fullScroll(ScrollView.FOCUS_UP);
			scrollView.smoothScrollTo(0, 0);

			EditText editTextOldPassword 	= (EditText) view.findViewById(R.id.editText_account_oldPassword);
			EditText editTextNewPassword1 	= (EditText) view.findViewById(R.id.editText_account_NewPassword1);
			EditText editTextNewPassword2 	= (EditText) view.findViewById(R.id.editText_account_newPassword2);

			// Passwords typed on an earlier visit are wiped each time the screen appears. This
			// also hides the clear buttons through the watcher.
			editTextOldPassword.setText("");
			editTextNewPassword1.setText("");
			editTextNewPassword2.setText("");
		}
	}




	// Refresh account info
	private void refreshInfo() {


		// All labels are fetched up front. Both branches below then set every one of them, so no
		// label keeps a stale value from a previous user.
		TextView textViewEmail 							= (TextView) this.view.findViewById(R.id.textView_account_email);
		TextView textViewFirstName 						= (TextView) this.view.findViewById(R.id.textView_account_firstName);
		TextView textViewSurname 						= (TextView) this.view.findViewById(R.id.textView_account_surname);
		TextView textViewUserName 						= (TextView) this.view.findViewById(R.id.textView_account_username);

		TextView textViewGasDemandDataService 			= (TextView) this.view.findViewById(R.id.textView_account_GasDemandDataService);
		TextView textViewGasMatters 					= (TextView) this.view.findViewById(R.id.textView_account_GasMatters);
		TextView textViewGasMattersToday 				= (TextView) this.view.findViewById(R.id.textView_account_GasMattersToday);
		TextView textViewLngBusinessReview 				= (TextView) this.view.findViewById(R.id.textView_account_LngBusinessReview);
		TextView textViewLngDataService 				= (TextView) this.view.findViewById(R.id.textView_account_LngDataService);
		TextView textViewPricingDataService 			= (TextView) this.view.findViewById(R.id.textView_account_PricingDataService);


		if (SettingsManager.getInstance().getLogged()) {

			String email = SettingsManager.getInstance().getEmail();

			// An empty or null value is shown as "/"; for example, an empty first name displays
			// "/" rather than a blank line. The same rule applies to the next three fields.
			if (email != null && !email.isEmpty()) {

				textViewEmail.setText(email);
			}
			else {

				textViewEmail.setText("/");
			}

			String firstName = SettingsManager.getInstance().getFirstName();

			if (firstName != null && !firstName.isEmpty()) {

				textViewFirstName.setText(firstName);
			}
			else {

				textViewFirstName.setText("/");
			}


			String suname = SettingsManager.getInstance().getLastName();

			if (suname != null && !suname.isEmpty()) {

				textViewSurname.setText(suname);
			}
			else {

				textViewSurname.setText("/");
			}


			String userName = SettingsManager.getInstance().getUserName();

			if (userName != null && !userName.isEmpty()) {

				textViewUserName.setText(userName);
			}
			else {

				textViewUserName.setText("/");
			}



			// Each service label gets its own highlight colour when its expiration value is above
			// zero, and white otherwise. For example, if getExpirationDateGM returns 0, the Gas
			// Matters label stays white.
			if ( SettingsManager.getInstance().getExpirationDateGasDemandService() > 0) {

				textViewGasDemandDataService.setTextColor(Color.parseColor("#fc8002"));

			}
			else {

				textViewGasDemandDataService.setTextColor(Color.parseColor("#ffffff"));
			}

			if ( SettingsManager.getInstance().getExpirationDateGM() > 0) {

				textViewGasMatters.setTextColor(Color.parseColor("#01beff"));

			}
			else {

				textViewGasMatters.setTextColor(Color.parseColor("#ffffff"));
			}

			if ( SettingsManager.getInstance().getExpirationDateGMT() > 0) {

				textViewGasMattersToday.setTextColor(Color.parseColor("#f2c708"));

			}
			else {

				textViewGasMattersToday.setTextColor(Color.parseColor("#ffffff"));
			}

			if ( SettingsManager.getInstance().getExpirationDateLNGBR() > 0) {

				textViewLngBusinessReview.setTextColor(Color.parseColor("#66eae3"));

			}
			else {

				textViewLngBusinessReview.setTextColor(Color.parseColor("#ffffff"));
			}


			if ( SettingsManager.getInstance().getExpirationDateLNGDataService() > 0) {

				textViewLngDataService.setTextColor(Color.parseColor("#9bb520"));

			}
			else {

				textViewLngDataService.setTextColor(Color.parseColor("#ffffff"));
			}



			if ( SettingsManager.getInstance().getExpirationDatePricingDataService() > 0) {

				textViewPricingDataService.setTextColor(Color.parseColor("#e73891"));

			}
			else {

				textViewPricingDataService.setTextColor(Color.parseColor("#ffffff"));
			}
		}
		else {

			// When no one is logged in, every profile field shows "/" and every service label is
			// white, whatever values are still stored.
			textViewEmail.setText("/");
			textViewFirstName.setText("/");
			textViewSurname.setText("/");
			textViewUserName.setText("/");

			textViewGasDemandDataService.setTextColor(Color.parseColor("#ffffff"));
			textViewGasMatters.setTextColor(Color.parseColor("#ffffff"));
			textViewGasMattersToday.setTextColor(Color.parseColor("#ffffff"));
			textViewLngBusinessReview.setTextColor(Color.parseColor("#ffffff"));
			textViewLngDataService.setTextColor(Color.parseColor("#ffffff"));
			textViewPricingDataService.setTextColor(Color.parseColor("#ffffff"));
		}
	}


	/**
	 * Called by SessionManager after a login or logout; it redraws the labels and empties the form
	 * so nothing typed under the previous state remains.
	 */
	@Override
	public void loginStateChanged() {

		this.refreshInfo();

		// Clear change password field
		this.clearPasswordChangeField();
	}


	private void resetPassword() {


		// Only the Reset button has a listener. Cancel passes null, so it does nothing beyond what
		// the dialog itself does.
		View.OnClickListener resetEvent = new View.OnClickListener() {

			public void onClick(View v) {

				PasswordRecovery.getInstance().showPasswordRecoveryDialog();
			}
		};


		// The stored email is inserted into the message at the moment the dialog opens.
		String message = "Confirm the password reset. The link to set your new password will be sent to " + SettingsManager.getInstance().getEmail();


		// Show confirmation dialog
		CustomDialog.getInstance().showDialogGeneric("Confirm", message, "Cancel", null, "Reset", resetEvent, false);

	}


	private void changePassword() {

		// When this check fails, the method returns without validating anything or changing the
		// fields.
		if (NetworkUtilities.isNetworkAvailableAlert()) {

			// All three fields are checked before the method gives up, so every empty field shakes
			// at once. For example, if only the old password is filled, both new-password fields
			// shake and no dialog appears.
			boolean error = false;


			EditText oldPasswordEditText = (EditText) view.findViewById(R.id.editText_account_oldPassword);

			final String oldPassword = oldPasswordEditText.getText().toString();

			if (oldPassword == null || oldPassword.isEmpty()) {

				oldPasswordEditText.startAnimation(AnimationUtils.loadAnimation(BaseActivity.getInstance(), R.anim.shake));
				error = true;
			}


			EditText newPassword1EditText = (EditText) view.findViewById(R.id.editText_account_NewPassword1);

			final String newPassword1 = newPassword1EditText.getText().toString();

			if (newPassword1 == null || newPassword1.isEmpty()) {

				newPassword1EditText.startAnimation(AnimationUtils.loadAnimation(BaseActivity.getInstance(), R.anim.shake));
				error = true;
			}


			EditText newPassword2EditText = (EditText) view.findViewById(R.id.editText_account_newPassword2);

			final String newPassword2 = newPassword2EditText.getText().toString();

			if (newPassword2 == null || newPassword2.isEmpty()) {

				newPassword2EditText.startAnimation(AnimationUtils.loadAnimation(BaseActivity.getInstance(), R.anim.shake));
				error = true;
			}


			if (!error) {


				// The checks run in order: the match between the two new entries first, then the
				// old password against the stored one through checkPassword. A mismatch therefore
				// never reaches the stored-password check.
				if (!newPassword1.equals(newPassword2)) {

					newPassword1EditText.startAnimation(AnimationUtils.loadAnimation(BaseActivity.getInstance(), R.anim.shake));
					newPassword2EditText.startAnimation(AnimationUtils.loadAnimation(BaseActivity.getInstance(), R.anim.shake));


					CustomDialog.getInstance().showDialogGeneric("Error", "New passwords don't match.", "OK", null, null, null, true);
				}
				else if (!SettingsManager.getInstance().checkPassword(oldPassword)) {

					oldPasswordEditText.startAnimation(AnimationUtils.loadAnimation(BaseActivity.getInstance(), R.anim.shake));

					CustomDialog.getInstance().showDialogGeneric("Error", "Incorrect current password.", "OK", null, null, null, true);
				}
				else { // Everything is fine


					// The post is delayed until the user presses Submit. The final locals carry
					// the values typed at validation time into the listener, even if the fields
					// change afterwards.
					View.OnClickListener submitChangePassword = new View.OnClickListener() {

						public void onClick(View v) {

							// Show progress dialog
							CustomProgressDialog.getInstance().showInfiniteProgressDialog();

							// Only the first new password is sent; it is known to equal the second
							// because of the check above.
							jsonRequestor_changePassword.httpPost(oldPassword, newPassword1);
						}
					};

					CustomDialog.getInstance().showDialogGeneric("Confirm", "Please, confirm the password change.", "Cancel", null, "Submit", submitChangePassword, false);
				}
			}
		}
	}

	/**
	 * Setting empty text also runs the shared watcher, so each clear button is hidden along with
	 * its text.
	 */
	private void clearPasswordChangeField() {

		((EditText) view.findViewById(R.id.editText_account_oldPassword)).setText("");
		((EditText) view.findViewById(R.id.editText_account_NewPassword1)).setText("");
		((EditText) view.findViewById(R.id.editText_account_newPassword2)).setText("");
	}



	// JSONListener_changePassword interface

	@Override
	public void changePasswordSucceed(String newPassword) {

		// Dismiss progress dialog
		CustomProgressDialog.getInstance().dismissInfiniteProgressDialog();

		// Stores the password passed back by the requestor, so that later checkPassword calls
		// compare against the new value.
		SettingsManager.getInstance().setPassword(newPassword);

		this.clearPasswordChangeField();

		CustomDialog.getInstance().showDialogGeneric("Operation Succeeded", "Password successfully changed.", "OK", null, null, null, false);
	}

	@Override
	public void changePasswordFailedPasswordValidation() {

		// Dismiss progress dialog
		CustomProgressDialog.getInstance().dismissInfiniteProgressDialog();

		// The progress dialog shown before the post is dismissed first. The fields are then
		// emptied, so the user types all three again before retrying.
		this.clearPasswordChangeField();

		CustomDialog.getInstance().showDialogGeneric("Error", "The new password does not include enough variation to be secure.", "OK", null, null, null, true);
	}


	@Override
	public void changePasswordFailed() {

		// Dismiss progress dialog
		CustomProgressDialog.getInstance().dismissInfiniteProgressDialog();


		// The same clean-up as the other callbacks; the failure dialog only offers OK, and a retry
		// starts again from changePassword.
		this.clearPasswordChangeField();


		CustomDialog.getInstance().showDialogGeneric("Change Password Failed", "An error occurred, please try again.", "OK", null, null, null, true);
	}

	@Override
	public void sessionExpired() {

		// Dismiss progress dialog
		CustomProgressDialog.getInstance().dismissInfiniteProgressDialog();

		this.clearPasswordChangeField();


		// Session expiry is handed to the activity after the progress dialog and fields are
		// cleared here.
		BaseActivity.getInstance().sessionExpired();
	}
}
