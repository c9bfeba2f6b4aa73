/*
 * Lets the signed-in user edit their name, mobile number, country code, gender and profile
 * picture, and sends the changes to the server. initView loads the stored user from preferences
 * and fills the form. Save validates the fields, sends a NetDataUpdateUser through MyNetUtil,
 * stores the user the server returns and asks ActivityProfile to show the view screen. Picture
 * changes go from the chooser to the gallery branch of onActivityResult, then to performCrop, then
 * to the crop branch, or to performCrop's fallback when no cropper exists. Both paths save the
 * image locally and upload it. The country code picker also reports back through onActivityResult.
 */
package com.dranetro.ryder.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.devspark.robototextview.widget.RobotoButton;
import com.dranetro.ryder.BaseApplication;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityCountryCode;
import com.dranetro.ryder.activity.ActivityOTPVerify;
import com.dranetro.ryder.activity.ActivityProfile;
import com.dranetro.ryder.data.DataUser;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.netdata.CustomMultipartRequest;
import com.dranetro.ryder.netdata.NetDataUpdateUser;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;
import com.dranetro.ryder.utils.Utility;
import com.dranetro.ryder.widget.MyEditText;
import com.dranetro.ryder.widget.MyRoundedImageView;
import com.farbod.labelledspinner.LabelledSpinner;

import java.io.File;
import java.io.IOException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

/**
 * Edit user profile in this application
 *
 */
public class FragmentEditProfile extends MyFragment {
    private static final String TAG = "RYA:FragmentEditProfile";
    /**
     * Request codes only need to be distinct from each other and from 111 and
     * ActivityOTPVerify.REQUEST_CODE, because onActivityResult tells the results apart by these
     * values alone.
     */
    private final int RESULT_CROP = 1000;
    private final int GALLERY_ACTIVITY_CODE = 1001;
    private final int ACTIVITY_RESULT_GET_COUNTRY_CODE = 111;
    private MyEditText mName;
    private MyEditText mEmail;
    private EditText mMobile;
    private DataUser mDataUser;
    private LabelledSpinner mGender;
    private View mEditImage;
    private MyRoundedImageView mRoundImage;
    private ImageView mInnerImage;
    private RobotoButton mSave;
    private RobotoButton mCancel;
    private MyNetUtil mMyNetUtil = new MyNetUtil();
    private ActivityProfile.ProfileActivityCallback mProfileActivityCallback;
    /**
     * Last image URI picked from the chooser; it is set in the gallery branch just before the crop
     * is started.
     */
    private Uri mImageUri;
    private TextView mCountryCode;
    /**
     * Starts from Util.initCountryCode(), but initView replaces it with the stored user's code and
     * the picker result replaces it again. On save it is sent alone and as the prefix of the phone
     * number.
     */
    private String mStringCountryCode = Util.initCountryCode();
    /**
     * Save and cancel do nothing until setProfileActivityCallback has been called with a non-null
     * callback. Cancel drops the edits and calls switchFragment(VIEW_PROFILE_FRAGMENT) without saving.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit_image_holder:
                    // The chooser's result comes back to onActivityResult under
                    // GALLERY_ACTIVITY_CODE, which then starts the crop.
                    Intent intent = Util.getPickImageChooserIntent(mContext);
                    startActivityForResult(intent, GALLERY_ACTIVITY_CODE);
                    break;
                case R.id.save:
                    if (mProfileActivityCallback != null) {
                        saveUserToServer();
                    }
                    break;
                case R.id.cancel:
                    if (mProfileActivityCallback != null) {
                        ((ActivityProfile) getActivity()).switchFragment(ActivityProfile.VIEW_PROFILE_FRAGMENT);
                    }
                    break;
                case R.id.holder_country_code:
                    launchCountryCodeReader();
                    break;
            }
        }
    };

    /**
     * initView reloads mDataUser from preferences, so a value set here is replaced once the view
     * is initialised.
     */
    public void setDataUser(DataUser dataUser) {
        mDataUser = dataUser;
    }

    public void setProfileActivityCallback(ActivityProfile.ProfileActivityCallback profileActivityCallback) {
        mProfileActivityCallback = profileActivityCallback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_ attributes are not applied against
        // the container.
        return inflater.inflate(R.layout.fragment_edit_profile, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActionBarTitle(R.string.edit_profile);
        Log.d("RYA:FragmentEditProfile", "inside onActivityCreated");
        // Runs after onCreateView, so getView() returns the inflated layout that initView wires
        // up.
        initView(getView());
    }

    /**
     * Initialize the views of this fragment
     */
    private void initView(View view) {
        Log.d("RYA:FragmentEditProfile", "inside initView");
        // Without a view, nothing is wired, so the buttons and the spinner stay without listeners.
        if (view == null) {
            Log.d("RYA:FragmentEditProfile", "inside initView view null");
            return;
        }
        mDataUser = DataUser.getUserDetailsFromPref();
        mName = (MyEditText) view.findViewById(R.id.contact_name);
        mEmail = (MyEditText) view.findViewById(R.id.contact_email);
        mMobile = (EditText) view.findViewById(R.id.contact_mobile);
        mGender = (LabelledSpinner) view.findViewById(R.id.contact_gender);
        mInnerImage = (MyRoundedImageView) view.findViewById(R.id.inside_edit_imageview);
        mEditImage = view.findViewById(R.id.edit_image_holder);
        mSave = (RobotoButton) view.findViewById(R.id.save);
        mCancel = (RobotoButton) view.findViewById(R.id.cancel);
        view.findViewById(R.id.holder_country_code).setOnClickListener(mOnClickListener);
        mCountryCode = (TextView) view.findViewById(R.id.country_code);
        mStringCountryCode = mDataUser.getPhone_country_code();
        // The "+" is added only when it is missing, so a stored "91" and a stored "+91" both
        // display as "+91".
        if (!mStringCountryCode.startsWith("+")) {
            mStringCountryCode = "+" + mStringCountryCode;
        }
        mCountryCode.setText(mStringCountryCode);
        mGender.setLabelText(R.string.gender);
        mGender.setDividerPadding(1);
        mGender.setItemsArray(R.array.gender_llist);
        // The stored gender is trimmed and compared without case, so " Male " selects position 1.
        // Any other value, including a blank one, selects position 0, which validation rejects
        // when its text contains the choose_gender string.
        if (mDataUser.getGender().trim().equalsIgnoreCase("male")) {
            mGender.setSelection(1);
        } else if (mDataUser.getGender().trim().equalsIgnoreCase("female")) {
            mGender.setSelection(2);
        } else {
            mGender.setSelection(0);
        }
        mGender.setOnItemChosenListener(new LabelledSpinner.OnItemChosenListener() {
            @Override
            public void onItemChosen(View labelledSpinner, AdapterView<?> adapterView, View itemView, int position, long id) {
                // Re-applies the chosen position; save later reads the spinner's selected item,
                // not this callback's arguments.
                mGender.setSelection(position);
            }

            @Override
            public void onNothingChosen(View labelledSpinner, AdapterView<?> adapterView) {
            }

        });
        mName.setText(mDataUser.getName());
        mEmail.setText(mDataUser.getEmail());
        mMobile.setText(mDataUser.getMobile_number());
        mEditImage.setOnClickListener(mOnClickListener);
        mSave.setOnClickListener(mOnClickListener);
        mCancel.setOnClickListener(mOnClickListener);
        Bitmap bitmap = null;
        // A cached profile bitmap replaces the layout's default image only when Util has one.
        bitmap = Util.getProfileBitmap();
        if (bitmap != null)
            mInnerImage.setImageBitmap(bitmap);
    }

    /**
     * Nothing is sent unless validation passes. The request carries the name, the country code,
     * the full phone number and the gender text.
     */
    private void saveUserToServer() {
        if (validateUpdateCredentials()) {
            // Every callback below hides the progress again. onResponseCode does this through a
            // posted runnable.
            showProgress(true);
            final NetDataUpdateUser netDataUpdateUser = new NetDataUpdateUser();
            netDataUpdateUser.setName(Utility.getStringFromTextView(mName));
            netDataUpdateUser.setCountryCode(mStringCountryCode);
            // The phone number is the code followed by the digits typed, for example "+91" and
            // "9876543210" give "+919876543210".
            netDataUpdateUser.setPhone(mStringCountryCode + Utility.getStringFromTextView(mMobile));
            // Gender is sent as the displayed item text, not as the spinner position.
            netDataUpdateUser.setGender(mGender.getSpinner().getSelectedItem().toString());
            MyNetUtil util = new MyNetUtil();
            util.request(netDataUpdateUser, new MyNetUtil.MyNetCallbacks() {
                @Override
                public void onResponse(String response) {
                    showProgress(false);
                    JSONObject jsonResponse = Util.getJSONFromString(response);
                    // If the response is not valid JSON, nothing is stored and the screen stays on
                    // the edit form.
                    if (jsonResponse != null) {
                        Log.d(TAG, "jsonResponse " + jsonResponse);
                        // The server's copy becomes the stored user, so the view screen and the
                        // next initView show what the server accepted.
                        mDataUser = DataUser.getUserData(jsonResponse);
                        Log.d(TAG, " postAppSign mDataUser " + mDataUser);
                        DataUser.saveUserToPref(mDataUser);
                        // The OTP screen is started from the activity, so its result first reaches
                        // the activity. The OTP request code's branch below runs only if it is passed
                        // on. The fragment switch runs whether or not the number is verified.
                        if (!mDataUser.isMobile_verified()) {
                            Intent intent = new Intent(getActivity(), ActivityOTPVerify.class);
                            intent.putExtra("KEY_PHONE", mDataUser.getMobile_number());
                            intent.putExtra("KEY_PHONE_COUNTRY_CODE", mDataUser.getPhone_country_code());
                            intent.putExtra("KEY_OTP_REQUEST_ON_CREATE", false);
                            intent.putExtra("KEY_HIDE_EDIT_NO_VIEW", true);
                            getActivity().startActivityForResult(intent, ActivityOTPVerify.REQUEST_CODE);
                        }
                        ((ActivityProfile) getActivity()).switchFragment(ActivityProfile.VIEW_PROFILE_FRAGMENT);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    showProgress(false);
                }

                @Override
                public void onErrorResponseData(ErrorResponseData error) {
                    showProgress(false);
                }

                @Override
                public void onResponseCode(int code) {
                    Log.d(TAG, " onResponseCode code " + code);
                    // Posting to the main looper makes the progress change and the toast run on
                    // the UI thread, whatever thread delivers the code.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            showProgress(false);
                            // The message depends on the request object's isSuccess(), not on the
                            // numeric code passed in.
                            if (netDataUpdateUser.isSuccess()) {
                                Util.toast(R.string.alert__lbl__your_profile_was_updated_successfully_);
                            } else {
                                Util.toast(R.string.alert__lbl__the_profile_info_is_not_updated_successfully_please_try_again_);
                            }
                        }
                    };
                    mainHandler.post(myRunnable);


                }
            });
        }

    }

    /**
     * Checks the name, the mobile number, the email and the gender in that order. The first
     * failing check ends the chain with flag still false. Only the gender branch sets an error
     * message here.
     */
    private boolean validateUpdateCredentials() {
        boolean flag = false;
        if (Util.isEditTextEmpty(mContext, mName)) {
        } else if (!Util.isEmpty(mContext, mMobile)) {
        } else if (!Util.isEmail(mContext, mEmail)) {
        } else if (mGender.getSpinner().getSelectedItem().toString().contains(getString(R.string.choose_gender))) {
            setErrorMessage(R.string.please_select_gender);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Gives the cropper the temp file as its EXTRA_OUTPUT target, so the cropped image is written
     * where the crop branch reads it back.
     */
    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * Create temp file to save cropped image
     */
    private File getTempFile() {
        // The file is always temp.png at the external storage root. createNewFile leaves an
        // existing file in place, so repeated calls refer to the same file.
        if (isSDCARDMounted()) {
            File f = new File(Environment.getExternalStorageDirectory(), "temp.png");
            try {
                f.createNewFile();
            } catch (IOException e) {
                // When creation fails, the user is warned about the storage permission, but the
                // File object is still returned.
                Util.toast(R.string.write_storage_permission_warning);
            }
            return f;
        } else {
            return null;
        }
    }

    private boolean isSDCARDMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount, which has its own state, is treated as not
        // mounted.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }

    /**
     * Asks an external cropper for a 1:1 crop scaled to 280 by 280 pixels and written to the temp
     * file. The result comes back under RESULT_CROP.
     */
    private void performCrop(Uri picUri) {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
            cropIntent.setDataAndType(picUri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 280);
            cropIntent.putExtra("outputY", 280);
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, RESULT_CROP);
        }
        catch (ActivityNotFoundException anfe) {
            // When no app handles the crop action, the uncropped image is shown, saved as the
            // profile image and uploaded right away. The user is told that no cropper was found.
            mInnerImage.setImageURI(picUri);
            Util.updateProfile(mContext, mInnerImage);
            Util.toast(R.string.no_image_cropper_app);
            uploadDPtoServer();
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, " onActivity Result fragment");
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch tests its own request code and a result code. Because the codes are
        // distinct, at most one branch acts on a given result.
        if (requestCode == GALLERY_ACTIVITY_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = Util.getPickImageResultUri(mContext, data);
            mImageUri = imageUri;
            performCrop(mImageUri);
        }
        if (requestCode == ACTIVITY_RESULT_GET_COUNTRY_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The picked code is stored as returned. Unlike initView, no "+" is added here.
                mStringCountryCode = data.getStringExtra("KEY_COUNTRY_CODE");
                Util.toast(mStringCountryCode + " mStringCountryCode");
                mCountryCode.setText(mStringCountryCode);

            }

        }
        if (requestCode == RESULT_CROP && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                data.getExtras();
            }
            // The cropped image is read back from the temp file, shown, saved as the profile image
            // and uploaded. The temp file is removed last, after the bitmap has been passed to
            // Util.updateProfile.
            mInnerImage.setImageBitmap(Util.getProfileBitmap(getTempFile()));
            Util.updateProfile(mContext, Util.getProfileBitmap(getTempFile()));
            uploadDPtoServer();
            Util.removeFile(getTempFile());
        }
        if (requestCode == ActivityOTPVerify.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The host type is checked before the cast, because this result can arrive when the
            // fragment is not in an ActivityProfile.
            if (getActivity() != null && getActivity() instanceof ActivityProfile) {
                // The edit flag picks the edit screen, and anything else the view screen.
                boolean isEdit = data.getBooleanExtra("KEY_EDIT_FRAGMENT", false);
                if (isEdit) {
                    ((ActivityProfile) getActivity()).switchFragment(ActivityProfile.EDIT_PROFILE_FRAGMENT);
                } else {
                    ((ActivityProfile) getActivity()).switchFragment(ActivityProfile.VIEW_PROFILE_FRAGMENT);

                }
            }
        }

    }

    /**
     * Upload profile picture into the server
     */
    private void uploadDPtoServer() {
        // Uploads the locally saved profile image, not the temp file, as the single multipart part
        // "user[profile_pictures]". The server's reply and any error are only logged.
        File final_file = Util.getProfileImage();
        try {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("user[profile_pictures]", new FileBody(final_file));
            CustomMultipartRequest req = new CustomMultipartRequest("https://api.service.example/users/profile_picture.json", new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("VolleyError  " + error.getMessage());
                }
            }, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("Response  " + response);
                }
            }, entity);
            // With caching off, Volley neither stores this upload's response nor serves it from
            // its cache.
            req.setShouldCache(false);
            // The request goes on the application-wide queue under an empty tag.
            BaseApplication.getInstance().addToRequestQueue(req, "");
        }
        catch (NoSuchMethodError noSuchMethodError) {
            Log.e(TAG, " NoSuchMethodError ", noSuchMethodError);
        }

    }

    private void launchCountryCodeReader() {
        Intent intent = new Intent(getActivity(), ActivityCountryCode.class);
        // The chosen code returns to onActivityResult under ACTIVITY_RESULT_GET_COUNTRY_CODE.
        startActivityForResult(intent, ACTIVITY_RESULT_GET_COUNTRY_CODE);
    }
}
