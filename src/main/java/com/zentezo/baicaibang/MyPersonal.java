/*
 * Shows the signed-in member's profile and lets the user change the avatar by taking or picking a
 * photo, cropping it square and uploading it. Profile data comes from the entity cached in
 * AppContoroller, or from the info request when nothing is cached. Both paths end in InitData
 * filling the views. An avatar change runs as a chain of activity results: camera or album, then
 * crop into imageUri, then compression and upload, then a fresh info request that refreshes the
 * cache and the views. imageUri carries the file through that chain and is kept in the instance
 * state.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

public class MyPersonal extends Activity implements View.OnClickListener {
	private XCRoundImageViewByXfermode headpic;
	private TextView tx_nickname, tx_realname, tx_mobile, tx_address;
	private MyUserInfoEntity memberidinfo;
	private Dialog dialog;
	/**
	 * Target file for the camera shot and for the crop output. onActivityResult and compression
	 * read it back, so it must be set before those results arrive.
	 */
	private Uri imageUri;
	/**
	 * Request codes told apart in onActivityResult. NICK is shared by the nickname and real-name
	 * edits, and its result only reloads the cached entity.
	 */
	private static final int NICK = 0;
	private static final int CAMERA = 1;
	private static final int TAILORING = 2;
	private static final int REQUEST_ALBUM = 3;
	private String infourl = "http://203.0.113.10:8099/json/user/info.aspx";
	private String infoupdateurl = "http://203.0.113.10:8099/json/user/infoupdate.aspx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {// 相机在前台时本界面可能被重建
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_mypersonal);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the restore in onCreate. Without it, imageUri would be null when the camera
		// returns to a rebuilt activity, and the CAMERA case would fail on getPath.
		outState.putParcelable("imageUri", imageUri);
	}

	private void InitView() {
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.ll_nickname).setOnClickListener(this);
		findViewById(R.id.ll_address).setOnClickListener(this);
		findViewById(R.id.headpic).setOnClickListener(this);
		findViewById(R.id.ll_realname).setOnClickListener(this);
		headpic = (XCRoundImageViewByXfermode) findViewById(R.id.headpic);
		tx_nickname = (TextView) findViewById(R.id.tx_nickname);
		tx_realname = (TextView) findViewById(R.id.tx_realname);
		tx_mobile = (TextView) findViewById(R.id.tx_mobile);
		tx_address = (TextView) findViewById(R.id.tx_address);
		// A cached entity skips the network request. Otherwise GetUserInfo fetches the profile,
		// and on res 1 caches and displays it.
		memberidinfo = AppContoroller.getController().getMemberidinfo();
		if (memberidinfo != null) {
			InitData(memberidinfo);
		} else {
			GetUserInfo();
		}
	}

	private void InitData(MyUserInfoEntity memberidinfo) {
		// BitmapUtils loads the face URL asynchronously and shows the default face while loading
		// and when loading fails.
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_face);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_face);
		bitmapUtils.display(headpic, memberidinfo.getFace());
		tx_nickname.setText(memberidinfo.getNickname());
		tx_realname.setText(memberidinfo.getRealname());
		tx_mobile.setText(memberidinfo.getMobile());
		tx_address.setText(memberidinfo.getAddress());
	}

	@Override
	public void onClick(View v) {
		// One Intent is built up front; only the branches that open another screen use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.ll_nickname:
			// Both edit rows do nothing until profile data has loaded. The type extra, 1 for
			// nickname and 2 for real name, tells ModifyNickname which field is being edited.
			if (memberidinfo != null) {
				intent.setClass(this, ModifyNickname.class);
				intent.putExtra("nickname", memberidinfo.getNickname());
				intent.putExtra("nickface", memberidinfo.getFace());
				intent.putExtra("type", 1);
				startActivityForResult(intent, NICK);
			}
			break;
		case R.id.headpic:
			showDialog();
			break;
		// gallery, photo and cancel live inside the chooser dialog, which showDialog wires to this
		// same listener, so dialog is always set when these cases run.
		case R.id.gallery:
			dialog.dismiss();
			selectedgallery();
			break;
		case R.id.photo:
			dialog.dismiss();
			selectedpictures();
			break;
		case R.id.cancel:
			dialog.dismiss();
			break;
		case R.id.ll_realname:
			if (memberidinfo != null) {
				intent.setClass(this, ModifyNickname.class);
				intent.putExtra("realname", memberidinfo.getRealname());
				intent.putExtra("nickface", memberidinfo.getFace());
				intent.putExtra("type", 2);
				startActivityForResult(intent, NICK);
			}
			break;
		case R.id.ll_address:
			intent.setClass(this, ShoppingAddress.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 获得个人信息
	 */
	private void GetUserInfo() {
		// The member id is sent as a query parameter even though the method is POST.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller
				.getController().getMemberid());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, infourl, params,
				new RequestCallBack<String>() {

					// This progress dialog shadows the activity's chooser dialog inside the
					// callback; onStart creates it, and both outcomes dismiss it.
					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(MyPersonal.this);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.DisMiss();
						Toast.makeText(MyPersonal.this, "请求失败，请重试！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Gson gson = new Gson();
						MyUserInfoEntity userinfo = gson.fromJson(
								responseInfo.result, MyUserInfoEntity.class);
						// Only res 1 updates the cache and the views. Any other value leaves the
						// screen unchanged and shows no message.
						if (userinfo.getRes() == 1) {
							memberidinfo = userinfo;
							AppContoroller.getController().setMemberidinfo(
									memberidinfo);
							InitData(memberidinfo);
						}
					}
				});
	}

	private void showDialog() {
		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog,
				null);
		view.findViewById(R.id.gallery).setOnClickListener(this);
		view.findViewById(R.id.photo).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		// The chooser is stretched to full width and given a y offset equal to the display height,
		// which pushes it toward the bottom edge; tapping outside cancels it.
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);

		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// Applies the edited attributes to the dialog window before it is shown.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 调用系统相册
	 */
	private void selectedgallery() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_ALBUM);
	}

	/**
	 * 调用系统拍照
	 */
	private void selectedpictures() {
		// The timestamp pattern yields a 14-digit name plus .jpg in the SD path, so two shots in
		// the same second share one file.
		String priname = (String) DateFormat.format("yyyyMMddhhmmss",
				Calendar.getInstance(Locale.CHINA));// 以时间作图片名称
		File files = new File(SDPath.getSDPath(this), priname + ".jpg");
		imageUri = Uri.fromFile(files);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to imageUri instead of returning a
		// thumbnail, so the CAMERA case reads the file rather than data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, CAMERA);
	}

	/**
	 * 系统裁剪图片的方法
	 */
	private void cropImageUri(Uri uri, Uri photoUri) {
		// aspectX and aspectY of 1 request a square crop. With return-data false and EXTRA_OUTPUT
		// set, the crop is written into photoUri, which compression later reads through imageUri.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, TAILORING);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Whether the file exists, not the result code, decides whether cropping starts, since a
		// canceled shot leaves no file. Source and output are the same Uri, so the crop overwrites
		// the photo.
		case CAMERA: {
			// 从相机返回的照片
			File files = new File(imageUri.getPath());
			if (files.exists()) {
				cropImageUri(imageUri, imageUri);
			}
			break;
		}
		case TAILORING: {
			// 裁剪完后，被取消时不上传
			if (resultCode == RESULT_OK) {
				RequestHttpSend();
			}
			break;
		}
		case REQUEST_ALBUM: {
			// A fresh timestamped file receives the crop, so the album original is not written to.
			// If data is null, the exception is caught and printed, and nothing is cropped.
			try {
				Uri uri = data.getData();
				String priname = (String) DateFormat.format("yyyyMMddhhmmss",
						Calendar.getInstance(Locale.CHINA));// 以时间作图片名称
				File files = new File(SDPath.getSDPath(this), priname + ".jpg");
				imageUri = Uri.fromFile(files);
				cropImageUri(uri, imageUri);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case NICK:
			// InitData runs on whatever AppContoroller now holds, regardless of resultCode.
			memberidinfo = AppContoroller.getController().getMemberidinfo();
			InitData(memberidinfo);
			break;
		default:
			break;
		}
	}

	private void RequestHttpSend() {
		// compression returns null only when writing the smaller copy throws an IOException. In
		// that case the upload is skipped and a toast is shown.
		File file = compression();
		if (file == null) {
			Toast.makeText(MyPersonal.this, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller
				.getController().getMemberid());
		// The image goes in the multipart body under File, while memberid stays in the query
		// string.
		params.addBodyParameter("File", file);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, infoupdateurl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(MyPersonal.this, "操作失败，请重试！",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						OnlyEntity onlyentity = gson.fromJson(
								responseInfo.result, OnlyEntity.class);
						// res 0 shows the server's message. Any other value re-fetches the
						// profile, which re-caches it and displays the new face.
						if (onlyentity.getRes() == 0) {
							Toast.makeText(MyPersonal.this, onlyentity.getMsg(),
									Toast.LENGTH_SHORT).show();
						} else {
							GetUserInfo();
						}
					}
				});
	}

	private File compression() {
		File pictures = null;
		try {
			File f = new File(imageUri.getPath());
			// PictureUtil produces a reduced bitmap from the cropped file. It is re-encoded as
			// JPEG at quality 90 under the same name with a small_ prefix; for example, abc.jpg
			// becomes small_abc.jpg.
			Bitmap bm = PictureUtil.getSmallBitmap(imageUri.getPath());
			File vFile = new File(SDPath.getSDPath(this), "small_" + f.getName());
			FileOutputStream vOut = new FileOutputStream(vFile);
			boolean ress = bm.compress(Bitmap.CompressFormat.JPEG, 90, vOut);
			vOut.close();
			// If compress reports failure, the uncompressed crop is uploaded instead.
			if (ress) {
				pictures = vFile;
			} else {
				pictures = new File(imageUri.getPath());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pictures;
	}
}
