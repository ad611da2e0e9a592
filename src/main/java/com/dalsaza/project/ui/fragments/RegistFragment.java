/*
 * Registers a new account by email and password, with an optional avatar taken from the gallery or
 * camera. onClick validates the form, shows a loading dialog, calls requestData(1), and saves any
 * cropped avatar as a JPEG named after the email's local part. buildRequest sends the registration
 * request for ID 1. onReceiveData then stores the returned profile in the "userinfo" preferences
 * and swaps in MainFragment on success, or re-enables the submit button and shows the error
 * message. onActivityResult decodes the chosen picture, squares and scales it with cropToSquare,
 * and shows it in avatarView.
 */
package com.dalsaza.project.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaza.project.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.StartupTask;
import com.dalsaza.project.util.AssetCopier;
import com.dalsaza.project.util.BitmapProcessor;
import com.dalsaza.project.util.LoadingDialog;
import com.dalsaza.project.util.Logger;
import com.dalsaza.project.json.request.RegisterRequest;
import com.dalsaza.project.json.response.BaseResponse;
import com.dalsaza.project.json.response.RegisterResponse;
import com.dalsaza.project.ui.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RegistFragment extends BaseFragment implements View.OnClickListener {
	private int mode = 1;

	Logger registLogger = Logger.getLogger("RegistFragment");
	ImageView submitButton;
	private FragmentTransaction fragmentTransaction;
	TextView titleView;
	EditText emailInput;
	EditText passwordInput;
	EditText confirmInput;
	ImageView backButton;
	ImageView avatarView;
	String emailText;
	String passwordText;
	String confirmText;
	RegisterResponse registerResponse;
	LoadingDialog loadingDialog = null;
	Uri photoUri;
	/**
	 * sourceSide and squareSide both hold the shorter side of the last image passed to
	 * cropToSquare; cropOffsetX and cropOffsetY hold the centering offset of the last crop and are
	 * not reset between calls.
	 */
	int sourceSide;
	int squareSide;
	/**
	 * Output size of cropToSquare: a non-square image is scaled so its centered square comes out
	 * 480 by 480.
	 */
	int targetWidth = 480;
	int targetHeight = 480;
	Matrix scaleMatrix = new Matrix();
	int cropOffsetX = 0;
	int cropOffsetY = 0;
	Canvas canvas = null;
	Bitmap cachedBitmap = null;
	/**
	 * Holds the latest cropToSquare result; onClick saves this bitmap, which is the crop before
	 * BitmapProcessor.process, not the processed photoBitmap shown on screen.
	 */
	Bitmap croppedBitmap = null;
	private Bitmap photoBitmap;
	int requestCount = 0;

	/**
	 * A null result skips both branches but still dismisses the dialog and reaches postResult. A
	 * RegisterResponse overwrites the session keys in "userinfo", marking the user logged in with
	 * type "email" and clearing the Weibo id, profile URL and expiration date.
	 */
	@Override
	protected final void onReceiveData(Object object) {

		if (object != null) {
			SharedPreferences.Editor editor = getActivity()
					.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit();
			if (object instanceof RegisterResponse) {
				registerResponse = (RegisterResponse) object;
				editor.putLong("USER_WEIBO_ID", 0).commit();
				editor.putString("USER_NAME", (String) registerResponse.Email
						.subSequence(0, registerResponse.Email.indexOf("@")))

				.commit();
				editor.putString("USER_PROFILE_URL", "").commit();
				editor.putBoolean("HAS_FOLLOW", false).commit();

				editor.putInt("IS_VIP", registerResponse.IsVip).commit();
				editor.putInt("IS_VALID", registerResponse.IsValid)
						.commit();
				editor.putInt("USER_ID", registerResponse.UserID)
						.commit();
				editor.putBoolean("ISLOGEDIN", true).commit();
				editor.putString("EMAIL", registerResponse.Email)
						.commit();
				editor.putString("USER_TYPE", "email")
						.commit();
				editor.putString("expiration_date", "").commit();

				// Runs only after the preferences are committed, so the startup task and the side
				// menu's refreshUserInfo read the new user; MainFragment then replaces this
				// fragment without a back-stack entry.
				StartupTask startupTask = new StartupTask(MyApplication.instance);
				startupTask.launch();
				LeftFragment leftFragment = LeftFragment
						.getInstance();
				leftFragment.refreshUserInfo();

				fragmentTransaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				MainFragment mainFragment = MainFragment
						.getInstance();
				fragmentTransaction.replace(R.id.layout_fragment, mainFragment);
				fragmentTransaction.commit();

			}
			// Re-enables the submit button at full opacity and shows the server's error message.
			if (object instanceof BaseResponse) {
				submitButton.setOnClickListener(this);
				submitButton.getBackground().setAlpha(255);
				Toast.makeText(getActivity(),
						((BaseResponse) object).getErrMsg(),
						1000).show();
			}
		}
		// Cleared to null after dismissal so a later timeout or result does not dismiss the same
		// dialog twice.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		postResult(object);
	}

	/**
	 * Only ID 1, the ID onClick passes to requestData, builds a request: a RegisterRequest with
	 * the email and password read at submit time. Any other ID returns null.
	 */
	@Override
	protected final Object buildRequest(int requestID) {
		Object result = null;
		switch (requestID) {
		case 1: {
			RegisterRequest request = new RegisterRequest(emailText, passwordText);
			result = httpRequester.send("https://api.app.example/user/regmail", request,
					1);
			break;
		}

		default:
			break;
		}

		return result;

	}

	@Override
	protected final void onTimeout() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		Toast.makeText(getActivity(), "没有网络！", 1000).show();
	}

	/**
	 * The view fields used here are assigned in onCreateView, which runs first.
	 * SOFT_INPUT_ADJUST_PAN pans the window rather than resizing it when the keyboard opens, and
	 * onStart sets it again.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		emailInput.setOnClickListener(this);
		passwordInput.setOnClickListener(this);
		confirmInput.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

	}

	/**
	 * Request code 1000 reads a content URI from the result intent and resolves it to a file path
	 * through the media store's DATA column. Code 1001 decodes the file at photoUri, which must be
	 * set beforehand because it is dereferenced without a check. Any other code asks the user to
	 * pick again.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1000)

		{
			if (data != null) {
				Uri originalUri = data.getData(); // 获得图片的uri
				String[] proj = { MediaStore.Images.Media.DATA };

				// 查询多媒体数据库
				Cursor cursor = getActivity()
						.managedQuery(originalUri, proj, null, null, null);
				// 获得图片路径所在列的索引
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				cursor.moveToFirst();
				// 最后根据索引值获取图片路径
				String path = cursor.getString(column_index);
				// The previous avatar bitmap is recycled before being replaced, so the one shown
				// in avatarView is not kept alive.
				if (photoBitmap != null) {
					photoBitmap.recycle();
				}
				photoBitmap = BitmapFactory.decodeFile(path);
				// Squares and scales first, then BitmapProcessor.process runs on the 480 by 480
				// result.
				photoBitmap = cropToSquare(photoBitmap);
				photoBitmap = BitmapProcessor.process(photoBitmap);

				avatarView.setImageBitmap(photoBitmap);
			}

		} else if (requestCode == 1001) {

			Bitmap bitmap = BitmapFactory.decodeFile(photoUri.getPath());
			// A failed decode leaves the current avatar in place.
			if (bitmap != null) {
				if (photoBitmap != null) {
					photoBitmap.recycle();
				}
				photoBitmap = cropToSquare(bitmap);

				photoBitmap = BitmapProcessor.process(photoBitmap);
				avatarView.setImageBitmap(photoBitmap);
			}

		}

		else {

			Toast.makeText(getActivity(), "请重新选择图片", Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Keeps the centered square of the shorter side and scales it to targetWidth by targetHeight.
	 * A 640x480 image gives a side of 480, cropOffsetX (640-480)/2 = 80 and scale 1, so 480x480. A
	 * 300x600 image gives cropOffsetY 150 and scale 480/300 = 1.6, also 480x480.
	 */
	private Bitmap cropToSquare(Bitmap bitmap) {
		scaleMatrix.reset();
		if (bitmap.getWidth() > bitmap.getHeight()) {
			squareSide = bitmap.getHeight();
			sourceSide = bitmap.getHeight();
			float scaleWidth = (float) targetWidth / squareSide;// 按比例缩放
			float scaleHeight = (float) targetHeight / sourceSide;
			scaleMatrix.postScale(scaleWidth, scaleHeight);
			cropOffsetX = (bitmap.getWidth() - sourceSide) / 2;
			croppedBitmap = Bitmap.createBitmap(bitmap, cropOffsetX, 0,
					sourceSide, sourceSide, scaleMatrix, true);// 创建新的图片对象
		} else if (bitmap.getWidth() < bitmap.getHeight()) {
			squareSide = bitmap.getWidth();
			sourceSide = bitmap.getWidth();
			float scaleWidth = (float) targetWidth / squareSide;// 按比例缩放
			float scaleHeight = (float) targetHeight / sourceSide;
			scaleMatrix.postScale(scaleWidth, scaleHeight);
			cropOffsetY = (bitmap.getHeight() - squareSide) / 2;
			croppedBitmap = Bitmap.createBitmap(bitmap, 0, cropOffsetY,
					squareSide, squareSide, scaleMatrix, true);// 创建新的图片对象
		} else {
			// A square input is returned unscaled, so croppedBitmap is the input bitmap itself at
			// its own size.
			croppedBitmap = bitmap;
		}

		return croppedBitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_submit:
			emailText = emailInput.getText().toString();
			passwordText = passwordInput.getText().toString();
			confirmText = confirmInput.getText().toString();
			// The email must contain "@", the confirmation must be non-empty, and the password
			// must equal it, which also rules out an empty password. For example, "a@b" with
			// "x"/"x" passes, while "ab" or "x"/"y" shows the invalid-input toast.
			if (emailText.equals("") || !emailText.contains("@")
					|| emailText.equals("") || confirmText.equals("")
					|| !passwordText.equals(confirmText)) {
				Toast.makeText(getActivity(), "您的输入不合规范", 3000).show();
			} else {
				// The dialog is shown before the request starts; onReceiveData or onTimeout
				// dismisses it.
				loadingDialog = LoadingDialog.create(getActivity());
				loadingDialog.show();
				requestData(1);

				// Saves the avatar as a quality-100 JPEG at AssetCopier.dirPath/<local part>.jpg,
				// such as "amy.jpg", replacing any existing file. This happens right after
				// requestData(1), regardless of whether the registration later succeeds.
				if (croppedBitmap != null) {
					Bitmap bMap = croppedBitmap;
					String str = (String) emailText.subSequence(0,
							emailText.indexOf("@"));
					Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

					File file = new File(AssetCopier.dirPath + File.separator + str
							+ ".jpg");
					if (file.exists()) {
						file.delete();
					}
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(AssetCopier.dirPath
								+ File.separator + str + ".jpg");
						bMap.compress(format, 100, fos);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

				}

			}
			break;

		case R.id.regist_back:
			((MainActivity) getActivity()).logoutWeibo();
			break;
		case R.id.regist_avatar:
			// The list item index, 0 for album or 1 for camera, goes to PhotoSourceListener, which
			// receives this fragment.
			CharSequence[] item = { "相册", "相机" };
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			PhotoSourceListener photoSourceListener = new PhotoSourceListener(
					this);
			builder.setTitle("选择图片来源").setItems(item, photoSourceListener)
					.create().show();

			break;

		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the login page layout; the title is changed to mark it as the email registration
		// screen.
		View view = inflater.inflate(R.layout.login_page, null);
		submitButton = (ImageView) view.findViewById(R.id.regist_submit);
		titleView = (TextView) view.findViewById(R.id.login_title);
		titleView.setText("邮箱注册");
		emailInput = (EditText) view.findViewById(R.id.email_edittext);
		passwordInput = (EditText) view.findViewById(R.id.password_edittext);
		confirmInput = (EditText) view
				.findViewById(R.id.password_edittext_comfirm);
		backButton = (ImageView) view.findViewById(R.id.regist_back);
		avatarView = (ImageView) view.findViewById(R.id.regist_avatar);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

	}

	/**
	 * Back returns to a fresh LoginFragment without a back-stack entry, then asks the host
	 * activity to show its middle page.
	 */
	@Override
	public final void onBackPressed() {
		FragmentTransaction transaction = getActivity().getSupportFragmentManager()
				.beginTransaction();
		LoginFragment loginFragment = LoginFragment
				.getInstance(null);
		
		transaction.replace(R.id.layout_fragment, loginFragment);
		transaction.commit();
		((MainActivity) getActivity()).showMiddlePage();

	}
}
