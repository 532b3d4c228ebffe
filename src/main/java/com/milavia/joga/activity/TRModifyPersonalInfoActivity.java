/*
 * Lets the user edit their avatar, display name, gender and description, prefilled from intent
 * extras. A new avatar comes from a gallery pick, made after a storage permission check, then a
 * system crop into the session photo path, which sets avatarChanged. Saving posts message 119 to
 * the shared client and, when no avatar was picked, also sends the fields to
 * ServerApi.updateUserInfo; the save button stays disabled until that call's callback restores it.
 * infoChanged is set only by description edits and decides whether leaving first shows a
 * save-or-quit dialog. The upload listener builds an avatar URL from an uploaded key and submits
 * it.
 */
package com.milavia.joga.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.log.Logger;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.EditTextTouch;
import com.milavia.components.utils.ErrorCodes;
import com.milavia.components.utils.FileUtils;
import com.milavia.components.utils.MiscUtils;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.milavia.components.utils.ToastUtils;
import com.milavia.core.view.TRImageView;
import com.milavia.joga.stats.event.SettingStats;
import com.milavia.joga.dialog.TREditGenderDialog;
import com.milavia.joga.dialog.TRExitDialog;
import com.milavia.joga.helper.EmojiInputFilter;
import com.milavia.joga.helper.ErrorMessages;
import com.milavia.joga.helper.FilePathResolver;
import com.milavia.joga.helper.PermissionHelper;
import com.milavia.joga.manager.UploadManager2;
import com.milavia.joga.manager.UserSession;
import com.funny.joga.R;

import java.io.File;

public class TRModifyPersonalInfoActivity extends TRBaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView saveButton;
	private TRImageView avatarView;
	private RelativeLayout avatarLayout;
	private TextView genderText;

	private EditText nameEdit;
	private TextView nameCountText;
	private EditText descEdit;
	private TextView descCountText;

	/**
	 * Original values from the intent; saveIfChanged compares the edited fields against these to
	 * spot a save that changes nothing, and the upload listener replaces userImage.
	 */
	private String userName;
	private String userImage;
	private String userDesc;
	private String sex;

	private TREditGenderDialog genderDialog;

	/**
	 * Set once a cropped photo has been written; while true, saveIfChanged skips the direct server
	 * update and leaves the change to message 119.
	 */
	private boolean avatarChanged = false;
	private boolean fromGuide = false;
	private boolean fromProfile = false;
	private boolean needRefresh = false;
	private InputMethodManager inputMethodManager;
	private TextView titleText;
	private View mainView;
	/**
	 * Becomes true only through the description watcher; back navigation uses it to choose between
	 * the exit dialog and closing at once, and clears it afterwards.
	 */
	private boolean infoChanged = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setStatusBarStyle(true, ContextCompat.getColor(this, R.color.h3));
		super.onCreate(savedInstanceState);
		genderDialog = new TREditGenderDialog();
		inputMethodManager= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Must run before the views are filled, because it loads the intent extras the code below
		// reads.
		setLandscapeMode();
		// May be null; the camera-result branch of onActivityResult then builds the File from the
		// same path.
		photoFile = FileUtils.getExistingFile(UserSession.getInstance().getPhotoPath());
		setContentView(R.layout.e9);
		mainView =  findViewById(R.id.xs);
		titleText = (TextView) findViewById(R.id.ut);
		titleText.setText(getString(R.string.j4));
		avatarView = (TRImageView) findViewById(R.id.hc);
		// With no remote avatar URL, the local cropped photo is shown only when the caller passes
		// the "head" extra as true.
		if (StringUtils2.isBlankOrNull(userImage)) {
			Uri destinationUri = Uri.fromFile(new File(UserSession.getInstance().getPhotoPath()));
			if (destinationUri == null) {
				avatarView.setImageUrl(userImage, R.drawable.pa, R.drawable.pa);
			} else {
				boolean extra = this.getIntent().getBooleanExtra("head", false);
				if (extra) {
					avatarView.setImageURI(destinationUri);
				}
			}
		} else {
			avatarView.setImageUrl(userImage, R.drawable.pa, R.drawable.pa);
		}
		avatarView.setCircle();
		avatarLayout = (RelativeLayout) findViewById(R.id.ge);
		avatarLayout.setOnClickListener(this);
		genderText = (TextView) findViewById(R.id.tq);
		// A missing or "male" sex shows the fp label and anything else the fo label; the save
		// paths map back the same way, so fp becomes "male" and any other text "female".
		if (TextUtils.isEmpty(sex) || sex.equals("male")) {
			genderText.setText(R.string.fp);
		} else {
			genderText.setText(R.string.fo);
		}
		genderText.setOnClickListener(this);

		nameCountText = (TextView) findViewById(R.id.eh);
		descCountText = (TextView) findViewById(R.id.ej);

		saveButton = (TextView) findViewById(R.id.sd);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);
		saveButton.setText(getString(R.string.k4));
		backButton = (ImageView) findViewById(R.id.hr);
		backButton.setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.eg);
		nameEdit.setText(userName);
		// Emoji are filtered out and names are capped at 20 characters, matching the name
		// counter's limit.
		nameEdit.setFilters(new InputFilter[]{new EmojiInputFilter(), new InputFilter.LengthFilter(20)});
		if (!StringUtils2.isBlankOrNull(userName) && userName.length() <= 20) {
			nameEdit.setSelection(StringUtils2.isBlankOrNull(userName) ? 0 : userName.length());
		}
		findViewById(R.id.nw).setOnClickListener(this);
		findViewById(R.id.o5).setOnClickListener(this);
		findViewById(R.id.ns).setOnClickListener(this);
		// Attached after setText so that prefilling the name does not toggle the save button.
		nameEdit.addTextChangedListener(nameWatcher);

		descEdit = (EditText) findViewById(R.id.ei);
		descEdit.setText(userDesc);
		// userDesc is read directly, so callers must supply the userDesc extra; the watcher is
		// added later so this prefill does not set infoChanged.
		updateCountText(descCountText, userDesc.length(), 150);
		// Each counter is visible only while its own field has focus.
		descEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					descCountText.setVisibility(View.VISIBLE);
				} else {
					descCountText.setVisibility(View.INVISIBLE);
				}
			}
		});

		descEdit.addTextChangedListener(descWatcher);

		updateCountText(nameCountText, nameEdit.length(), 20);
		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					nameCountText.setVisibility(View.VISIBLE);
				} else {
					nameCountText.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void setLandscapeMode() {
		userName = getIntent().getStringExtra("userName");
		userImage = getIntent().getStringExtra("userImage");
		userDesc = getIntent().getStringExtra("userDesc");
		fromGuide = getIntent().getBooleanExtra("fromGuide", false);
		sex = getIntent().getStringExtra("sex");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.hr:
				if (infoChanged) {
					exitFullscreenLayout();
				} else {
					finish();
				}
				// Cleared even when the dialog is shown, so the dialog's save handler later sees
				// infoChanged as false.
				infoChanged = false;
				break;
			case R.id.sd: {
				if (NetworkUtils.isNetworkAvailable(this)) {
					SettingStats.trackSetting("me_profile_edit_save");
					String sex;
					// This local sex, read from the current label, shadows the field that holds
					// the original value.
					if (genderText.getText().equals(getResources().getString(R.string.fp))) {
						sex = "male";
					} else {
						sex = "female";
					}
					// Runs while the button is still enabled, before it disables it; the message
					// below is posted whether or not saveIfChanged went ahead.
					saveIfChanged();
					// Message 119 carries the edited profile to the shared client
					SimpleData smsg = new SimpleData(119);
					smsg.setArgs(new Object[]{avatarChanged,
							userImage,
							nameEdit.getText() == null ? "" : nameEdit.getText().toString(),
							sex,
							descEdit.getText() == null ? "" : StringUtils2.trimNewlines(descEdit.getText().toString()),
					});
					SharedClient.getClient().post(smsg);
					// With a new avatar and no description edit, the screen closes at once, since
					// saveIfChanged sends no server update in that case.
					if (avatarChanged && !infoChanged) {
						finish();
					}
				} else {
					ToastUtils.showToastRes(this, R.string.k5);
				}
			}
			break;
			case R.id.ge:
				// 16063 is the request code; when permission still has to be asked,
				// onRequestPermissionsResult opens the gallery once every permission is granted.
				if (PermissionHelper.checkStoragePermissions(this, 16063)) {
					setPortraitMode();
				}
				break;
			case R.id.ns:
			case R.id.tq:
				genderDialog.setListener(new TREditGenderDialog.OnGenderSelectedListener() {
					@Override
					public void onSelected(int id, int idCount, final Object item) {
						// Only events with id 16 update the label, and the item is a string
						// resource id.
						if (id == 16) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									genderText.setText((Integer) item);
									// Uses the field sex, the original value: save is enabled only
									// when it was "female" and the new label is not fo, so a
									// female profile switching to fp enables it while a male
									// profile switching to fo does not.
									if ((!genderText.getText().equals(getResources().getString(R.string.fp)) || !"male".equals(sex))
											&& !genderText.getText().equals(getResources().getString(R.string.fo))
											&& "female".equals(sex)) {
										saveButton.setEnabled(true);
									}
								}
							});
						}
					}
				});
				genderDialog.show(getSupportFragmentManager(), "gender");
				break;
			case R.id.nw: {
				// Tapping the row moves focus to its edit field.
				nameEdit.requestFocus();
				inputMethodManager.showSoftInput(nameEdit, 0);
				break;
			}
			case R.id.o5: {
				descEdit.requestFocus();
				inputMethodManager.showSoftInput(descEdit, 0);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Matched in onActivityResult, where each branch also needs RESULT_OK, so a cancelled picker
	 * or crop changes nothing.
	 */
	private static final int REQUEST_CODE_MODIFY_PORTRAIT = 1003;
	private static final int REQUEST_CODE_MODIFY_PORTRAIT_FROM_GALLERY = 1004;
	private static final int REQUEST_CODE_MODIFY_CROP_IMAGE = 1005;

	private File photoFile;

	/**
	 * The picked image comes back to onActivityResult under the gallery request code.
	 */
	public void setPortraitMode() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_MODIFY_PORTRAIT_FROM_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_MODIFY_PORTRAIT && resultCode == RESULT_OK) {
			if (photoFile == null) {
				photoFile = new File(UserSession.getInstance().getPhotoPath());
			}
			// From Android M the camera file is handed on through the FileProvider authority
			// instead of as a file URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Uri uri = FileProvider.getUriForFile(this,
					PermissionHelper.getFileProviderAuthority(getApplicationContext()),
						photoFile);
				cropImage(uri);
			} else {
				cropImage(Uri.fromFile(photoFile));
			}
		} else if (requestCode == REQUEST_CODE_MODIFY_PORTRAIT_FROM_GALLERY && resultCode == RESULT_OK) {
			if (data == null)
				return;
			// The picked content URI is resolved to a filesystem path so it can be wrapped again
			// below.
			Uri uri = Uri.parse(FilePathResolver.getPathFromUri(this, data.getData()));
			if (Build.VERSION.SDK_INT >= 24) {
				Uri fileUri=FileProvider.getUriForFile(this,
						PermissionHelper.getFileProviderAuthority(getApplicationContext()), new File(uri.getPath()));
				cropImage(fileUri);
			} else {
				cropImage(uri);
			}
		} else if (requestCode == REQUEST_CODE_MODIFY_CROP_IMAGE && resultCode == RESULT_OK) {
			// The cropper wrote to the session photo path given as EXTRA_OUTPUT, so the avatar is
			// reloaded from that file.
			File photoFile=new File(UserSession.getInstance().getPhotoPath());
			Uri destinationUri = Uri.fromFile(photoFile);
			avatarView.setImageURI(destinationUri, true);
			avatarChanged = true;

		}
	}
	/**
	 * Asks a system crop activity for a square 200x200 JPEG written to the session photo path;
	 * return-data false keeps the bitmap out of the result, so onActivityResult reads the file.
	 * The read and write grants let the cropper open a content URI. Any exception, such as no
	 * activity handling the crop action, is logged and the avatar stays as it was.
	 */
	private void cropImage(Uri uri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.setDataAndType(uri,"image/*");
			intent.putExtra("crop", true);
			intent.putExtra("scale", true);
			intent.putExtra("aspectX",1);
			intent.putExtra("aspectY",1);
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY",200 );
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(UserSession.getInstance().getPhotoPath())));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			startActivityForResult(intent, REQUEST_CODE_MODIFY_CROP_IMAGE);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Adds a slash only when the base lacks one: ("img/", "a.jpg") and ("img", "a.jpg") both give
	 * "img/a.jpg".
	 */
	private String joinUrl(String endPoint, String key) {
		if (endPoint.endsWith("/")) {
			return endPoint + key;
		}
		return endPoint + "/" + key;
	}
	/**
	 * Sends the name and description through escapeUnicode, the description with newlines trimmed
	 * first, plus the gender from the label and userImage as the avatar.
	 */
	private void enterFullscreenLayout(){
		String avatar = userImage;
		String gender;
		if (genderText.getText().equals(getResources().getString(R.string.fp))) {
			gender = "male";
		} else {
			gender = "female";
		}
		String desc = StringUtils2.trimNewlines(descEdit.getText().toString());
		ServerApi.updateUserInfo(this, nameEdit.getText() == null ? "" : StringUtils2.escapeUnicode(nameEdit.getText().toString()),
				desc == null ? "" : StringUtils2.escapeUnicode(desc),
				gender, avatar, new ItemNotifier() {
					@Override
					public void notifyAndPost(ApiResponse response) {
						// A null response is ignored, which leaves the save button disabled.
						if (response == null) {
							return;
						}
						// 1000 counts as success: a toast, the guide or refresh flag set according
						// to how the screen was opened, then the screen closes.
						if (response.getCode() == 1000) {
							ToastUtils.showToast(TRModifyPersonalInfoActivity.this, getString(R.string.h8));
							if (fromGuide) {
								PreferenceStore.setModified(true);
							}
							if (fromProfile) {
								needRefresh = true;
							}
							TRModifyPersonalInfoActivity.this.finish();
						} else {
							// Every other code also closes the screen: codes flagged by ErrorCodes
							// log the user out, 1203 gets its own message, and the rest get a
							// message looked up by code.
							if (ErrorCodes.isSpecialErrorCode(response.getCode())) {
								UserSession.logout();
							} else if (response.getCode() == 1203) {
								ToastUtils.showToast(TRModifyPersonalInfoActivity.this, getString(R.string.ia));
							} else {
								ToastUtils.showToast(TRModifyPersonalInfoActivity.this, ErrorMessages.getErrorMessage(response.getCode()));
							}
							TRModifyPersonalInfoActivity.this.finish();
						}
					}

					@Override
					public void post(ApiResponse response) {
						ToastUtils.showToast(TRModifyPersonalInfoActivity.this, getString(R.string.h7));
						saveButton.setText(getString(R.string.k4));
						saveButton.setAlpha(1.0f);
						saveButton.setEnabled(true);
					}
				});
	}
	UploadManager2 uploadManager;
	/**
	 * Turns a finished upload into the avatar URL and submits the profile; an upload error closes
	 * the screen.
	 */
	UploadManager2.UploadListener uploadListener = new UploadManager2.UploadListener() {
		@Override
		public void onProgress(int progress) {

		}

		@Override
		public void onSuccess(String key) {
			// endPoint receives the media key and expectedKey the CDN base; joinUrl puts the base
			// first.
			String endPoint = uploadManager.getMediaEntry().getQiniuKey();
			String expectedKey = uploadManager.getMediaEntry().getQiniuCdn();
			String result = joinUrl(expectedKey, endPoint);
			userImage = result;
			enterFullscreenLayout();
		}

		@Override
		public void onError(String key, int responseCode) {
			TRModifyPersonalInfoActivity.this.finish();
		}
	};
	/**
	 * On each press, hides the keyboard when the touch lands outside the focused editor and not
	 * below the description field; the event always goes on to super.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (EditTextTouch.isTouchOutsideEditText(getCurrentFocus(), ev) && !MiscUtils.isTouchBelow(ev, descEdit)) {
				if (inputMethodManager.isActive()){
					inputMethodManager.hideSoftInputFromWindow(descEdit.getWindowToken(), 0);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Grant results of 0 mean PERMISSION_GRANTED, so the gallery opens only when all of them
		// are granted; the request code is not checked.
		boolean allGranted = MiscUtils.allZero(grantResults);
		if (allGranted) {
			setPortraitMode();
		} else {
			ToastUtils.showToast(this, getString(R.string.ij));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null checks cover destruction before onCreate assigned the fields.
		if (nameEdit != null) {
			nameEdit.removeTextChangedListener(nameWatcher);
		}
		if (descEdit != null) {
			descEdit.removeTextChangedListener(descWatcher);
		}
	}

	/**
	 * Asks whether to save before leaving. Quit closes the screen. Save posts message 119 like the
	 * save button, but with the session photo path as the image and without a direct server
	 * update; both callers clear infoChanged right after showing the dialog, so its finish check
	 * comes down to avatarChanged.
	 */
	private void exitFullscreenLayout(){
		TRExitDialog exitDialog = new TRExitDialog.Builder()
				.setTitle("")
				.setMessage(getString(R.string.dv))
				.setPositiveText(getString(R.string.k4))
				.setNegativeText(getString(R.string.je))
				.setNegativeListener(new TRExitDialog.NegativeListener() {
					@Override
					public void onNegative() {
						TRModifyPersonalInfoActivity.this.finish();
						SettingStats.trackSetting("me_profile_edit_quit");
					}
				})
				.setPositiveListener(new TRExitDialog.PositiveListener() {
					@Override
					public void onPositive() {
						String sex;
						if (genderText.getText().equals(getResources().getString(R.string.fp))) {
							sex = "male";
						} else {
							sex = "female";
						}
						SimpleData smsg = new SimpleData(119);
						smsg.setArgs(new Object[]{avatarChanged,
								UserSession.getInstance().getPhotoPath(),
								nameEdit.getText() == null ? "" : nameEdit.getText().toString(),
								sex,
								descEdit.getText() == null ? "" : StringUtils2.trimNewlines(descEdit.getText().toString()),
						});
						SharedClient.getClient().post(smsg);
						if (avatarChanged && !infoChanged) {
							finish();
						}
						SettingStats.trackSetting("me_profile_edit_save");
					}
				})
				.build();
		exitDialog.show(this.getSupportFragmentManager(), "publish");
	}
	@Override
	public void onBackPressed() {
		// Same rule as the back button: unsaved description edits show the exit dialog first.
		if (infoChanged) {
			exitFullscreenLayout();
		} else {
			super.onBackPressed();
		}
		infoChanged = false;
	}
	private void saveIfChanged() {
		// The button is disabled by an empty name and by a save already started; in either case
		// nothing is sent.
		if (!saveButton.isEnabled()) {
			return;
		}
		// Goes ahead when the name is non-blank or an avatar was picked; a blank name with no new
		// avatar only shows the hd toast.
		if (nameEdit.getText() == null || !StringUtils2.isBlankOrNull(nameEdit.getText().toString().trim()) || avatarChanged) {
			if (nameEdit.getText() != null && userName != null) {
				// If the name (compared with the trimmed original), the description and the gender
				// label all match and no avatar was picked, the screen is closed; finish() does
				// not return early, so the update below is still sent.
				if (userName.trim().equals(nameEdit.getText().toString())) {
					if (descEdit.getText() != null && descEdit.getText().toString().equals(userDesc)) {
						if (!avatarChanged && ((genderText.getText().equals(getResources().getString(R.string.fp)) && "male".equals(sex)) || (genderText.getText().equals(getResources().getString(R.string.fo)) && "female".equals(sex)))) {
							TRModifyPersonalInfoActivity.this.finish();
						}
					}
				}
			}
			// The k7 text, dim alpha and disabled state mark a request in flight until post() in
			// enterFullscreenLayout restores them.
			saveButton.setText(getString(R.string.k7));
			saveButton.setAlpha(0.4f);
			saveButton.setEnabled(false);
			// With a new avatar the direct update is skipped and the caller's 119 message carries
			// the change.
			if (!avatarChanged) {
				enterFullscreenLayout();
			}
		} else {
			ToastUtils.showToast(this, getString(R.string.hd));
		}
	}

	/**
	 * Keeps the name counter current and enables save only for a non-empty name; it never sets
	 * infoChanged, so name edits alone do not bring up the exit dialog.
	 */
	private TextWatcher nameWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			if (charSequence != null && nameEdit != null) {
				updateCountText(nameCountText, charSequence.length(), 20);
				if (charSequence.length() > 0) {
					saveButton.setAlpha(1.0f);
					saveButton.setEnabled(true);
				} else {
					saveButton.setAlpha(0.4f);
					saveButton.setEnabled(false);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	};


	/**
	 * Shows "count/limit" in d3 at or over the limit and in bx below it, for example d3 for 20/20
	 * and bx for 19/20.
	 */
	private void updateCountText(TextView countView, int count, int limit) {
		countView.setText(count + "/" + limit);
		if (count >= limit) {
			countView.setTextColor(ContextCompat.getColor(this, R.color.d3));
		} else {
			countView.setTextColor(ContextCompat.getColor(this, R.color.bx));
		}
	}
	/**
	 * The description has no length filter, so it can pass 150; each change at 150 or more shows a
	 * long toast with the limit formatted into string an. Every change after the prefill sets
	 * infoChanged.
	 */
	private TextWatcher descWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			if (charSequence != null) {
				int max = 150;
				updateCountText(descCountText, charSequence.length(), max);
				if (charSequence.length() >= max) {
					String message = getString(R.string.an, max);
					ToastUtils.showToast(TRModifyPersonalInfoActivity.this, message, Toast.LENGTH_LONG);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			infoChanged = true;
		}
	};

}
