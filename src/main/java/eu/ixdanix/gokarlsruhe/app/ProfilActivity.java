/*
 * Shows the current user's avatar, name and email, plus an editable form for gender, age range,
 * profession and home and work addresses, all filled from the profile held by SharedData. onCreate
 * calls initGui once, which finds the views, keeps them in fields and fills them, so checkProfile
 * can read the edited values back later. The Up arrow and Back both lead to checkProfile, which
 * builds a new MProfile from the form and merges it into the stored profile's copy() result. If
 * updateProfile reports a change, a dialog asks whether to keep it; confirming puts the copy on
 * the user in SharedData, writes the user through DBHelper and posts a SEND_PROFILE sync request
 * on the EventBus before finishing. Watchers on the two city fields show a district spinner only
 * while the city reads as Karlsruhe, and otherwise hide it and reset it to its first entry.
 */
package eu.ixdanix.gokarlsruhe.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgSyncTask;
import eu.ixdanix.gokarlsruhe.app.common.SharedData;
import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.model.MAddress;
import eu.ixdanix.gokarlsruhe.app.model.MProfile;
import eu.ixdanix.gokarlsruhe.app.model.MUser;
import eu.ixdanix.gokarlsruhe.app.net.SynchronizeManager;
import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;
import eu.ixdanix.gokarlsruhe.common.messages.Profiles;
import eu.ixdanix.gokarlsruhe.common.messages.Profiles.AddressType;
import eu.ixdanix.gokarlsruhe.common.messages.Profiles.ProfileAge;
import eu.ixdanix.gokarlsruhe.common.messages.Profiles.ProfileDistrict;
import eu.ixdanix.gokarlsruhe.common.messages.Profiles.ProfileGender;

import java.util.ArrayList;
import java.util.EnumSet;

import org.greenrobot.eventbus.EventBus;

/**
 * The view fields below are assigned only when a current user with a profile exists; otherwise
 * they stay null and checkProfile finishes without reading them.
 */
public class ProfilActivity extends AppCompatActivity {

	/**
	 * Compile-time switch for the debug logging of the loaded user and of the database update
	 * result.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = ProfilActivity.class.getSimpleName();

	private CollapsingToolbarLayout mCollapsingToolbar;
	private RadioGroup radioGroup;

	/**
	 * Read from SharedData in initGui, and read again in the confirm handler before the new
	 * profile is attached, so the profile lands on whatever user SharedData holds at that moment.
	 */
	private MUser mUser;
	private Spinner mSpinner, mSpinnerWorkDistrict, mSpinnerHomeDistrict;
	private EditText mEditTextProfession, mEditTextHomeStreet, mEditTextHomeNumber, mEditTextHomePLZ,
			mEditTextHomeCity, mEditTextJobStreet, mEditTextJobNumber, mEditTextJobPLZ,
			mEditTextJobCity;
	private RelativeLayout mRelativeWorkDistrict, mRelativeHomeDistrict;

	/**
	 * The unsaved-changes dialog, kept so onStop can cancel it; it stays null until checkProfile
	 * finds a change.
	 */
	private AlertDialog mDialogProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profil);

		initGui();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The collapsing toolbar shows its own title, so it is set on every resume, using the same
		// DebugSettings.setDebugTitle call that initGui uses for the action bar.
		if (mCollapsingToolbar != null){
			mCollapsingToolbar.setTitle(DebugSettings.setDebugTitle(getResources().getString(R.string.title_activity_profil)));
		}
	}

	@Override
	protected void onStop() {
		// Cancelling the dialog when the activity stops keeps it from outliving the window; only
		// the positive button saves, so a change left unanswered here is not stored.
		if (mDialogProfile != null) {
			mDialogProfile.cancel();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		int id = item.getItemId();
		switch (id) {
			// The Up arrow enabled in initGui goes through the same change check as Back instead
			// of navigating away directly.
			case android.R.id.home:
				checkProfile();
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back never closes the screen by itself; checkProfile finishes
		// either at once or after the dialog.
		checkProfile();
	}

	private void initGui() {
		Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolBar);

		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			// Enables the Up arrow, which onOptionsItemSelected receives as android.R.id.home.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(DebugSettings.setDebugTitle(getResources().getString(R.string.title_activity_profil)));
		}

		mCollapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
		if (mCollapsingToolbar != null) {
		}

		TextView mTextViewName = (TextView) findViewById(R.id.profile_first_last_name);
		TextView mTextViewEmail = (TextView) findViewById(R.id.profile_email);

		// Everything below depends on a current user and, for the form, on a profile; when either
		// is missing, only the header or nothing at all is filled.
		mUser = SharedData.getInstance().getCurrentUser();

		if (DEBUG && mUser != null) Log.d(TAG, mUser.toString());
		if (mUser != null) {

			final ImageView imageViewAvatar = (ImageView) findViewById(R.id.profile_Avatar_ImageView);
			Uri photoUri = Uri.parse(mUser.getAvatarUrl());
			if (imageViewAvatar != null) {
				// Glide loads the avatar as a center-cropped bitmap and shows ic_person until the
				// image arrives.
				Glide.with(this).load(photoUri).asBitmap().centerCrop().placeholder(ContextCompat.getDrawable(this, R.drawable.ic_person)).into(new BitmapImageViewTarget(imageViewAvatar) {

					@Override
					protected void setResource(Bitmap resource) {
						// Overriding setResource replaces the plain bitmap with a circular
						// drawable, so the loaded avatar appears round.
						RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(ProfilActivity.this.getApplicationContext().getResources(), resource);
						circularBitmapDrawable.setCircular(true);
						imageViewAvatar.setImageDrawable(circularBitmapDrawable);
					}
				});
			}

			if (mTextViewName != null) {
				String fullName = mUser.getFirstName() + " " + mUser.getLastName();
				mTextViewName.setText(fullName);
			}

			if (mTextViewEmail != null) {
				mTextViewEmail.setText(mUser.getEmail());
			}

			if (mUser.getProfile() != null) {
				RadioButton radioButtonMale = (RadioButton) findViewById(R.id.radioButton_male);
				RadioButton radioButtonFemale = (RadioButton) findViewById(R.id.radioButton_female);
				RadioButton radioButtonNeither = (RadioButton) findViewById(R.id.radioButton_neither);

				ProfileGender profileGender = mUser.getProfile().getGender();
				// Checks one of the three buttons to match the stored gender; the stored gender
				// must not be null, because switching on a null enum throws a
				// NullPointerException.
				switch (profileGender) {

					case MALE:
						if (radioButtonMale != null) {
							radioButtonMale.setChecked(true);
						}
						if (radioButtonFemale != null) {
							radioButtonFemale.setChecked(false);
						}
						if (radioButtonNeither != null) {
							radioButtonNeither.setChecked(false);
						}
						break;
					case FEMALE:
						if (radioButtonMale != null) {
							radioButtonMale.setChecked(false);
						}
						if (radioButtonFemale != null) {
							radioButtonFemale.setChecked(true);
						}
						if (radioButtonNeither != null) {
							radioButtonNeither.setChecked(false);
						}
						break;
					case NEITHER:
						if (radioButtonMale != null) {
							radioButtonMale.setChecked(false);
						}
						if (radioButtonFemale != null) {
							radioButtonFemale.setChecked(false);
						}
						if (radioButtonNeither != null) {
							radioButtonNeither.setChecked(true);
						}
					default:
						break;
				}

				// Kept in a field because checkProfile reads the chosen gender from
				// getCheckedRadioButtonId.
				radioGroup = (RadioGroup) findViewById(R.id.profile_gender_radio_group);

				// The list follows ProfileAge declaration order, and the same list is searched
				// below to select the stored age.
				ArrayList<AgeEnumString> mAgeArrayList = getArrayListAge();
				ArrayAdapter<AgeEnumString> adapter = new ArrayAdapter<AgeEnumString>(this, R.layout.layout_spinner_item, mAgeArrayList);
				mSpinner = (Spinner) findViewById(R.id.profile_age_spinner);
				if (mSpinner != null) {
					mSpinner.setAdapter(adapter);
				}

				// Selects the entry whose enum equals the stored age; when none matches, the
				// spinner keeps its first entry.
				ProfileAge profileAge = mUser.getProfile().getAge();
				for (AgeEnumString s : mAgeArrayList) {
					if (s.getProfileAge() == profileAge) {
						mSpinner.setSelection(adapter.getPosition(s));
					}
				}


				mEditTextProfession = (EditText) findViewById(R.id.profile_edit_text_job);
				mEditTextProfession.setText(mUser.getProfile().getProfession());

				mRelativeHomeDistrict = (RelativeLayout) findViewById(R.id.relativeLayout_spinner_district);
				mRelativeWorkDistrict = (RelativeLayout) findViewById(R.id.relativeLayout_spinner_district_job);
				ArrayList<DistrictEnumString> mDistrictArrayList = getArrayListDistrict();
				// Separate adapters over the same list give every district the same position in
				// both spinners, and that position equals its district number.
				final ArrayAdapter<DistrictEnumString> adapterDistrictHome = new ArrayAdapter<DistrictEnumString>(this, R.layout.layout_spinner_item, mDistrictArrayList);
				final ArrayAdapter<DistrictEnumString> adapterDistrictWork = new ArrayAdapter<DistrictEnumString>(this, R.layout.layout_spinner_item, mDistrictArrayList);
				mSpinnerHomeDistrict = (Spinner) findViewById(R.id.profile_spinner_address_district);
				mSpinnerWorkDistrict = (Spinner) findViewById(R.id.profile_spinner_address_district_job);

				mSpinnerHomeDistrict.setAdapter(adapterDistrictHome);
				mSpinnerWorkDistrict.setAdapter(adapterDistrictWork);



				// A profile without a stored address selects no district.
				ProfileDistrict profileDistrictHome = mUser.getProfile().getHomeAddress() != null
						? mUser.getProfile().getHomeAddress().getDistrict() : ProfileDistrict.NOTCHOOSEN;
				// Selects the entry whose district number equals the stored one. The selection is
				// posted, so it runs after initGui returns and before the reset that the city
				// watcher posts later. Example: a stored home address with district Durlach and
				// city Karlsruhe ends with Durlach selected and the row visible; with any other
				// city, the later reset to entry 0 wins.
				for (final DistrictEnumString s : mDistrictArrayList) {
					if (s.getProfileDistrict().getNumber() == profileDistrictHome.getNumber()) {
						mSpinnerHomeDistrict.post(new Runnable() {
							@Override
							public void run() {
								mSpinnerHomeDistrict.setSelection(adapterDistrictHome.getPosition(s));
							}
						});
					}
				}

				ProfileDistrict profileDistrictWork = mUser.getProfile().getWorkAddress() != null
						? mUser.getProfile().getWorkAddress().getDistrict() : ProfileDistrict.NOTCHOOSEN;
				// Same as for home, matching the stored work district against each entry's enum.
				for (final DistrictEnumString s : mDistrictArrayList) {
					if (s.getProfileDistrict() == profileDistrictWork) {
						mSpinnerWorkDistrict.post(new Runnable() {
							@Override
							public void run() {
								mSpinnerWorkDistrict.setSelection(adapterDistrictWork.getPosition(s));
							}
						});
					}
				}

				mEditTextHomeStreet = (EditText) findViewById(R.id.profile_edit_text_address_street);
				mEditTextHomeNumber = (EditText) findViewById(R.id.profile_edit_text_address_nr);
				mEditTextHomePLZ = (EditText) findViewById(R.id.profile_edit_text_address_plz);
				mEditTextHomeCity = (EditText) findViewById(R.id.profile_edit_text_address_city);
				// Fires on every edit of the city, including the setText below. Any city other
				// than Karlsruhe hides the district row and resets the spinner to entry 0, the one
				// built for district number 0, so a hidden district is not carried into the saved
				// profile.
				mEditTextHomeCity.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (shouldShowDistrict(s)) {
							mRelativeHomeDistrict.setVisibility(View.VISIBLE);
						} else {
							mRelativeHomeDistrict.setVisibility(View.GONE);
							mSpinnerHomeDistrict.post(new Runnable() {
								@Override
								public void run() {
									mSpinnerHomeDistrict.setSelection(0);
								}
							});
						}

					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				// Filled only after the watcher is attached, so setting the stored city also sets
				// the district row's visibility and possibly resets the spinner. Without a stored
				// address the fields stay empty and the watcher is not triggered.
				MAddress homeAddress = mUser.getProfile().getHomeAddress();
				if (homeAddress != null) {
					mEditTextHomeStreet.setText(homeAddress.getStreet());
					mEditTextHomeNumber.setText(homeAddress.getNumber());
					mEditTextHomePLZ.setText(homeAddress.getPLZ());
					mEditTextHomeCity.setText(homeAddress.getCity());
				}

				mEditTextJobStreet = (EditText) findViewById(R.id.profile_edit_text_address_street_job);
				mEditTextJobNumber = (EditText) findViewById(R.id.profile_edit_text_address_nr_job);
				mEditTextJobPLZ = (EditText) findViewById(R.id.profile_edit_text_address_plz_job);
				mEditTextJobCity = (EditText) findViewById(R.id.profile_edit_text_address_city_job);
				// Same rule as the home city: the work district row is shown only for Karlsruhe,
				// and otherwise it is hidden and reset to entry 0.
				mEditTextJobCity.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (shouldShowDistrict(s)) {
							mRelativeWorkDistrict.setVisibility(View.VISIBLE);
						} else {
							mRelativeWorkDistrict.setVisibility(View.GONE);
							mSpinnerWorkDistrict.post(new Runnable() {
								@Override
								public void run() {
									mSpinnerWorkDistrict.setSelection(0);
								}
							});

						}
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				// Filled after attaching the watcher, for the same reason as the home address.
				MAddress workAddress = mUser.getProfile().getWorkAddress();
				if (workAddress != null) {
					mEditTextJobStreet.setText(workAddress.getStreet());
					mEditTextJobNumber.setText(workAddress.getNumber());
					mEditTextJobPLZ.setText(workAddress.getPLZ());
					mEditTextJobCity.setText(workAddress.getCity());
				}
			}
		}
	}

	// The district selection is only offered for addresses in Karlsruhe.
	private boolean shouldShowDistrict(CharSequence s) {
		// Removes every space and lowercases before comparing, so "Karls ruhe" or "KARLSRUHE"
		// match, while "Karlsruhe-Durlach" does not.
		String cityName = s.toString().replace(" " , "").toLowerCase();
		return cityName.equals("karlsruhe");
	}


	/**
	 * Builds a profile from the current form, then compares it with a copy of the stored one. If
	 * updateProfile reports a change, the user is asked whether to keep it. Otherwise the activity
	 * simply closes. Both the Up button and Back end up here, so leaving the screen always passes
	 * through this check. Without a user or profile the form was never built, and the screen just
	 * closes.
	 */
	private void checkProfile() {
		if (mUser == null || mUser.getProfile() == null) {
			finish();
			return;
		}
		// Built only from the form, then passed to updateProfile as the source of changes rather
		// than stored directly.
		MProfile profileNew = new MProfile();


		// A checked id other than the three buttons, such as -1 for no selection, leaves the
		// gender unset on the new profile.
		switch (radioGroup.getCheckedRadioButtonId()) {
			case R.id.radioButton_male:
				profileNew.setGender(ProfileGender.MALE);
				break;
			case R.id.radioButton_female:
				profileNew.setGender(ProfileGender.FEMALE);
				break;
			case R.id.radioButton_neither:
				profileNew.setGender(ProfileGender.NEITHER);
				break;
			default:
				break;
		}

		// The spinner holds only AgeEnumString items, so the selected item is cast back to read
		// its enum.
		AgeEnumString ageEnumString = (AgeEnumString) mSpinner.getSelectedItem();
		profileNew.setAge(ageEnumString.getProfileAge());

		profileNew.setProfession(mEditTextProfession.getText().toString());


		// Both addresses are created even when all their fields are blank, so updateProfile always
		// receives a home and a work address, with empty strings for blank fields.
		profileNew.setHomeAddress(new MAddress(AddressType.HOME));
		MAddress homeAddress = profileNew.getHomeAddress();
		homeAddress.setStreet(mEditTextHomeStreet.getText().toString());
		homeAddress.setNumber(mEditTextHomeNumber.getText().toString());
		homeAddress.setPLZ(mEditTextHomePLZ.getText().toString());
		homeAddress.setCity(mEditTextHomeCity.getText().toString());
		// The selected entry maps back to a ProfileDistrict; when the row was hidden, the watcher
		// has reset it to entry 0.
		DistrictEnumString districtEnumStringHome = (DistrictEnumString)mSpinnerHomeDistrict.getSelectedItem();
		homeAddress.setDistrict(districtEnumStringHome.getProfileDistrict());

		profileNew.setWorkAddress(new MAddress(AddressType.WORK));
		MAddress workAddress = profileNew.getWorkAddress();
		workAddress.setStreet(mEditTextJobStreet.getText().toString());
		workAddress.setNumber(mEditTextJobNumber.getText().toString());
		workAddress.setPLZ(mEditTextJobPLZ.getText().toString());
		workAddress.setCity(mEditTextJobCity.getText().toString());
		DistrictEnumString districtEnumStringWork = (DistrictEnumString)mSpinnerWorkDistrict.getSelectedItem();
		workAddress.setDistrict(districtEnumStringWork.getProfileDistrict());


		// The changes go into the result of copy(), and the user's profile is replaced by it only
		// when the dialog is confirmed; if copy() returns null, the screen closes without asking.
		final MProfile profile = mUser.getProfile().copy();

		if (profile != null && profile.updateProfile(profileNew)) {

			// The changed copy is passed in, so the dialog saves exactly the merged profile.
			showProfileDialog(profile, (this));
		} else {
			finish();
		}

	}

	private void showProfileDialog(final MProfile profile, final Activity activity) {
		// The dialog is not cancelable by Back or an outside touch, so the user must pick one of
		// the two buttons; onStop is the only other path that closes it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

// set dialog message
		alertDialogBuilder
				.setMessage("Das Profil wurde verändert. Möchten Sie die Änderungen übernehmen?")
				.setCancelable(false)
				.setPositiveButton("Übernehmen", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Re-reads the current user; if SharedData no longer has one, nothing is
						// saved, but the activity still finishes.
						mUser = SharedData.getInstance().getCurrentUser();
						if (mUser != null) {
							mUser.setProfile(profile);
							// Order: memory first, then the database, then the sync request, so
							// the sync work can find the profile already stored.
							SharedData.getInstance().setCurrentUser(mUser);

							DBHelper dbHelper = DBHelper.getInstance(activity);
							// The return value of updateUser is only logged, so a failed database
							// write still posts the sync request and closes the screen.
							int ret = dbHelper.updateUser(mUser);

							if (DEBUG) Log.d(TAG, "update User: " + ret);



							// Requests only the SEND_PROFILE task; whichever EventBus subscriber
							// handles MsgSyncTask carries out the send.
							EventBus.getDefault().post(new MsgSyncTask(EnumSet.of(SynchronizeManager.SyncTask.SEND_PROFILE)));


						}



						// Finishing the activity passed in rather than this one lets the same
						// handler close whichever activity showed the dialog.
						activity.finish();
					}
				})
				.setNegativeButton("Verwerfen", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// discard the changes and close the activity
						dialog.cancel();
						activity.finish();
					}
				});

		// create alert dialog
		mDialogProfile = alertDialogBuilder.create();

		// show it
		mDialogProfile.show();
	}


	/**
	 * Iterates the enum, so the order follows ProfileAge; a constant without a case here gets no
	 * entry and cannot be shown or selected.
	 */
	private ArrayList<AgeEnumString> getArrayListAge() {
		ArrayList<AgeEnumString> arrayList = new ArrayList<>();
		for (ProfileAge age : ProfileAge.values()) {
			switch (age) {
				case RANGE_10TO17:
					arrayList.add(new AgeEnumString(ProfileAge.RANGE_10TO17, "10 bis 17 Jahre"));
					break;
				case RANGE_18TO25:
					arrayList.add(new AgeEnumString(ProfileAge.RANGE_18TO25, "18 bis 25 Jahre"));
					break;
				case RANGE_26TO35:
					arrayList.add(new AgeEnumString(ProfileAge.RANGE_26TO35, "26 bis 35 Jahre"));
					break;
				case RANGE_36TO45:
					arrayList.add(new AgeEnumString(ProfileAge.RANGE_36TO45, "36 bis 45 Jahre"));
					break;
				case RANGE_45TO60:
					arrayList.add(new AgeEnumString(ProfileAge.RANGE_45TO60, "45 bis 60 Jahre"));
					break;
				case RANGE_60PLUS:
					arrayList.add(new AgeEnumString(ProfileAge.RANGE_60PLUS, "über 60 Jahre"));
					break;
			}
		}

		return arrayList;
	}

	/**
	 * Pairs each label with ProfileDistrict.forNumber of its index. Entry 0 is the placeholder
	 * label, and index 3 pairs the third district label with number 3. initGui relies on this,
	 * because a spinner position equals the district number.
	 */
	private ArrayList<DistrictEnumString> getArrayListDistrict() {
		ArrayList<DistrictEnumString> arrayList = new ArrayList<>();
		String strings[] = {"< Stadtteil auswählen >", "Beiertheim-Bulach", "Daxlanden", "Durlach",
				"Grötzingen", "Grünwettersbach", "Grünwinkel", "Hagsfeld", "Hohenwettersbach",
				"Innenstadt-Ost", "Innenstadt-West", "Knielingen", "Mühlburg", "Neureut", "Nordstadt",
				"Nordweststadt", "Oberreut", "Oststadt", "Palmbach", "Rintheim", "Rüppurr", "Stupferich",
				"Südstadt", "Südweststadt", "Waldstadt", "Weiherfeld-Dammerstock", "Weststadt",
				"Wolfartsweier"};
		// the position in the array is the district number
		int i = 0;
		for (String s : strings) {
			// The counter is compared against the number of enum constants before each add, and it
			// advances only when an entry is added.
			if (Profiles.ProfileDistrict.values().length >= i) {
				arrayList.add(new DistrictEnumString(Profiles.ProfileDistrict.forNumber(i++), s));
			}
		}


		return arrayList;
	}

	/**
	 * A spinner item pairing an age range with its German label. ArrayAdapter displays toString,
	 * so the label is what the user sees. getPosition uses the inherited identity equals, so
	 * lookups must use instances from the same list, as initGui does.
	 */
	private class AgeEnumString {
		ProfileAge mProfileAge;
		String mRepresentation;

		public AgeEnumString(ProfileAge profileAge, String representation) {
			mProfileAge = profileAge;
			mRepresentation = representation;
		}

		public ProfileAge getProfileAge() {
			return mProfileAge;
		}

		public void setProfileAge(ProfileAge profileAge) {
			mProfileAge = profileAge;
		}

		public String getRepresentation() {
			return mRepresentation;
		}

		public void setRepresentation(String representation) {
			mRepresentation = representation;
		}

		@Override
		public String toString() {
			return mRepresentation;
		}
	}


	/**
	 * A spinner item pairing a district with its label. toString supplies the shown text, and, as
	 * with AgeEnumString, adapter lookups match by identity against the list's own instances.
	 */
	private class DistrictEnumString {
		ProfileDistrict mProfileDistrict;
		String mRepresentation;

		public DistrictEnumString(ProfileDistrict mProfileDistrict, String mRepresentation) {
			this.mProfileDistrict = mProfileDistrict;
			this.mRepresentation = mRepresentation;
		}

		public ProfileDistrict getProfileDistrict() {
			return mProfileDistrict;
		}

		public void setProfileDistrict(ProfileDistrict mProfileDistrict) {
			this.mProfileDistrict = mProfileDistrict;
		}

		public String getRepresentation() {
			return mRepresentation;
		}

		public void setRepresentation(String mRepresentation) {
			this.mRepresentation = mRepresentation;
		}

		@Override
		public String toString() {
			return mRepresentation;
		}


	}

}
