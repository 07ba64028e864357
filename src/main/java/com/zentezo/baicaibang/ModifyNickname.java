/*
 * Edits either the member's nickname or real name, chosen by the int extra "type", and lets the
 * member replace the avatar shown in headpic. Saving posts the trimmed text to the update
 * endpoint. On success it writes the text into the cached member info held by AppContoroller and
 * returns RESULT_OK. The avatar path runs camera or gallery, then a square crop into the file held
 * in imageUri, then compression, a multipart upload to the same endpoint and a re-fetch of member
 * info. imageUri and dialog are fields shared across these asynchronous steps, so each step reads
 * what the one before it stored.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.MyUserInfoEntity;
import com.zentezo.baicaibang.entity.OnlyEntity;
import com.zentezo.baicaibang.utils.PictureUtil;
import com.zentezo.baicaibang.utils.SDPath;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;
import com.zentezo.baicaibang.view.XCRoundImageViewByXfermode;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * 修改昵称
 * 
 */
public class ModifyNickname extends Activity implements View.OnClickListener,
		TextWatcher {
	private EditText edittext;
	private ImageView empty_bt;
	private XCRoundImageViewByXfermode headpic;
	/**
	 * Only 1 and 2 set a title and preload text. Any other value, including the default 0 when the
	 * extra is absent, leaves both empty, and saving then sends realname because it tests only for
	 * 1.
	 */
	private int type;// 1表示修改昵称，2表示修改姓名

	/**
	 * Holds the photo source chooser built by showDialog. The cancel, gallery and photo buttons
	 * that dismiss it exist only inside that dialog, so it is set whenever they fire.
	 */
	private Dialog dialog;
	/**
	 * Request codes routed in onActivityResult: a capture or an album pick leads to a crop, and a
	 * finished crop leads to the upload.
	 */
	private static final int CAMERA = 1;
	private static final int TAILORING = 2;
	private static final int REQUEST_ALBUM = 3;
	/**
	 * Target file of the camera and of the crop, and the source read by compression; it must
	 * survive from the start of a capture until the crop result returns.
	 */
	private Uri imageUri;
	private String url = "http://203.0.113.10:8099/json/user/infoupdate.aspx";
	private String infourl = "http://203.0.113.10:8099/json/user/info.aspx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {// 相机在前台时本界面可能被重建
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_modifynickname);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this, a recreated activity would have a null imageUri when the camera or crop
		// result arrives, and reading its path would fail.
		outState.putParcelable("imageUri", imageUri);
	}

	private void InitView() {
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		empty_bt = (ImageView) findViewById(R.id.empty_bt);
		empty_bt.setOnClickListener(this);
		edittext = (EditText) findViewById(R.id.edittext);
		edittext.addTextChangedListener(this);
		headpic = (XCRoundImageViewByXfermode) findViewById(R.id.headpic);
		headpic.setOnClickListener(this);

		String nickname = getIntent().getStringExtra("nickname");
		String nickface = getIntent().getStringExtra("nickface");
		String realname = getIntent().getStringExtra("realname");

		type = getIntent().getIntExtra("type", 0);
		TextView title = (TextView) findViewById(R.id.title);
		if (type == 1) {
			title.setText("修改昵称");
			edittext.setText(nickname);
		} else if (type == 2) {
			title.setText("修改姓名");
			edittext.setText(realname);
		}
		BitmapUtils bitmapUtils = new BitmapUtils(ModifyNickname.this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_face);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_face);
		// Loads the avatar from the nickface extra, showing the default face while loading or if
		// the load fails.
		bitmapUtils.display(headpic, nickface);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.save:
			SaveNickName();
			break;
		// The cancel, gallery and photo ids belong to the chooser inflated in showDialog, which
		// routes its clicks back here.
		case R.id.cancel:
			dialog.dismiss();
			break;
		case R.id.empty_bt:
			edittext.setText("");
			break;
		case R.id.headpic:
			showDialog();
			break;
		case R.id.gallery:
			dialog.dismiss();
			selectedgallery();
			break;
		case R.id.photo:
			dialog.dismiss();
			selectedpictures();
			break;
		}
	}

	/**
	 * 保存昵称
	 */
	private void SaveNickName() {
		// Blank input is refused with a prompt that matches type, and nothing is sent.
		if (TextUtils.isEmpty(edittext.getText())) {
			if (type == 1) {
				Toast.makeText(ModifyNickname.this, "请填写昵称", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(ModifyNickname.this, "请填写姓名",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// memberid goes in the query string; the field name sent depends on type, and the
			// value is trimmed.
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("memberid", AppContoroller
					.getController().getMemberid());
			if (type == 1) {
				params.addQueryStringParameter("nickname", edittext.getText()
						.toString().trim());
			} else {
				params.addQueryStringParameter("realname", edittext.getText()
						.toString().trim());
			}
			HttpUtils utils = new HttpUtils();
			utils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						private progressDialog dialog;

						@Override
						public void onStart() {
							// The progress dialog is created when the request starts and dismissed
							// on either outcome.
							dialog = new progressDialog();
							dialog.ShowDialog(ModifyNickname.this);
						}

						@Override
						public void onFailure(HttpException exception,
								String message) {
							Toast.makeText(ModifyNickname.this, "操作失败，请重试！",
									Toast.LENGTH_SHORT).show();
							dialog.DisMiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dialog.DisMiss();
							Gson gson = new Gson();
							OnlyEntity onlyEntity = gson.fromJson(
									responseInfo.result, OnlyEntity.class);
							// res 0 means the server rejected the change, and its msg is shown;
							// any other value is treated as success.
							if (onlyEntity.getRes() == 0) {
								Toast.makeText(ModifyNickname.this,
										onlyEntity.getMsg(), Toast.LENGTH_SHORT)
										.show();
							} else {
								if (type == 1) {
									// Updates the cached member info held by AppContoroller before
									// the result is returned.
									AppContoroller
											.getController()
											.getMemberidinfo()
											.setNickname(
													edittext.getText()
															.toString());
								} else {
									AppContoroller
											.getController()
											.getMemberidinfo()
											.setRealname(
													edittext.getText()
															.toString());
								}
								// Returns RESULT_OK with no extras; the new value travels only
								// through the cached member info.
								setResult(RESULT_OK, new Intent());
								finish();
							}
						};
					});
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the clear button only while the field has text. This also runs for the initial
		// setText in InitView, because the watcher is added first.
		if (TextUtils.isEmpty(s)) {
			empty_bt.setVisibility(View.GONE);
		} else {
			empty_bt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * 显示选择对话框
	 */
	private void showDialog() {
		View view = ModifyNickname.this.getLayoutInflater().inflate(
				R.layout.photo_choose_dialog, null);
		view.findViewById(R.id.gallery).setOnClickListener(this);
		view.findViewById(R.id.photo).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		// A new Dialog is built on every avatar tap and replaces the field, so later dismiss calls
		// act on the latest one.
		dialog = new Dialog(ModifyNickname.this,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 获取窗口对象
		Window window = dialog.getWindow();
		// 设置窗口的大小及对齐方式
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// y is set to the full display height, offsetting the window downward; width fills the
		// parent and height wraps the chooser layout.
		wl.y = ModifyNickname.this.getWindowManager().getDefaultDisplay()
				.getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		// Touching outside dismisses the dialog without a choice, leaving imageUri unchanged.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 从相册中选择
	 */
	private void selectedgallery() {
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, REQUEST_ALBUM);

	}

	/**
	 * 拍照
	 */
	private void selectedpictures() {
		// The photo file name is built from the current time formatted as yyyyMMddhhmmss plus
		// .jpg, inside the directory from SDPath.
		String priname = (String) DateFormat.format("yyyyMMddhhmmss",
				Calendar.getInstance(Locale.CHINA));
		File picture = new File(SDPath.getSDPath(ModifyNickname.this),
				priname + ".jpg");
		imageUri = Uri.fromFile(picture);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to that file instead of returning it
		// in the result intent.
		i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(i, CAMERA);
	}

	private void cropImageUri(Uri uri, Uri uris) {
		// Starts the system crop action with a 1:1 aspect ratio and writes JPEG output to uris.
		// With return-data false, only the file carries the cropped image.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uris);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, TAILORING);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAILORING:
			// 裁剪被取消时不上传
			if (resultCode == RESULT_OK) {
				RequestHttpSend();
			}
			break;
		case CAMERA:
			// The capture result code is not checked; the crop starts only if the camera wrote the
			// file, and it writes back over that same file.
			File file = new File(imageUri.getPath());
			if (file.exists()) {
				cropImageUri(imageUri, imageUri);
			}
			break;
		case REQUEST_ALBUM:
			try {
				// A cancelled pick may return no data, which throws here and is caught, so nothing
				// is cropped. Otherwise the picked image is cropped into a new timestamped file,
				// and imageUri moves to it so compression reads the cropped copy.
				Uri pickedUri = data.getData();
				String priname = (String) DateFormat.format("yyyyMMddhhmmss",
						Calendar.getInstance(Locale.CHINA));
				File picture = new File(SDPath.getSDPath(ModifyNickname.this),
						priname + ".jpg");
				imageUri = Uri.fromFile(picture);
				cropImageUri(pickedUri, imageUri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送修改的头像
	 */
	private void RequestHttpSend() {
		// A null result means writing the compressed copy failed, so the upload is skipped and a
		// failure toast is shown.
		final File compression = compression();
		if (compression == null) {
			Toast.makeText(ModifyNickname.this, "操作失败，请重试！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller
				.getController().getMemberid());
		// The image is sent as a multipart body part named File to the same update endpoint used
		// for names, with memberid still in the query string.
		params.addBodyParameter("File", compression);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				Toast.makeText(ModifyNickname.this, "操作失败，请重试！",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				OnlyEntity onlyEntity = gson.fromJson(responseInfo.result,
						OnlyEntity.class);
				// No progress dialog is shown here. On success the local compressed file is
				// displayed at once, and the member info is then re-fetched.
				if (onlyEntity.getRes() == 0) {
					Toast.makeText(ModifyNickname.this, onlyEntity.getMsg(),
							Toast.LENGTH_SHORT).show();
				} else {
					BitmapUtils bitmapUtils = new BitmapUtils(
							ModifyNickname.this);
					bitmapUtils
							.configDefaultLoadingImage(R.drawable.icon_default_face);
					bitmapUtils
							.configDefaultLoadFailedImage(R.drawable.icon_default_face);
					bitmapUtils.display(headpic, compression.getPath());
					GetUserInfo();
				}
			};
		});
	}

	/**
	 * 压缩图片
	 */
	private File compression() {
		File file;
		try {
			// Example: a crop file named X.jpg yields small_X.jpg in the SDPath directory, written
			// as JPEG at quality 90 from the bitmap that PictureUtil scales down.
			File f = new File(imageUri.getPath());
			/**得到压缩后Bitmap*/
			Bitmap bm = PictureUtil.getSmallBitmap(imageUri.getPath());
			file = new File(SDPath.getSDPath(ModifyNickname.this), "small_"
					+ f.getName());
			FileOutputStream fos = new FileOutputStream(file);
			boolean compress = bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			// If encoding reports failure, the uncompressed crop file is uploaded instead.
			if (compress == false) {
				file = new File(imageUri.getPath());
			}
		} catch (IOException e) {
			file = null;
			e.printStackTrace();
		}
		return file;
	}
	
	/**
	 * 重新获取一次用户信息
	 */
	private void GetUserInfo() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller
				.getController().getMemberid());
		HttpUtils utils = new HttpUtils();
		
		utils.send(HttpRequest.HttpMethod.POST, infourl, params,
				new RequestCallBack<String>() {
					private MyUserInfoEntity userInfoEntity;
					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(ModifyNickname.this);
					}

					@Override
					public void onFailure(HttpException exception,
							String message) {
						dialog.DisMiss();
						Toast.makeText(ModifyNickname.this, "请求失败，请重试！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();

						Gson g = new Gson();

						userInfoEntity = g.fromJson(responseInfo.result,
								MyUserInfoEntity.class);
						// Only res 1 replaces the cached member info. Any other value, or a failed
						// request, leaves the earlier copy in place.
						if (userInfoEntity.getRes() == 1) {
							AppContoroller.getController().setMemberidinfo(
									userInfoEntity);
						}
					}
				});
	}

}
