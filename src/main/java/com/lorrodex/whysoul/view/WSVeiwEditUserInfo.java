/*
 * Lets the signed-in user edit their avatar, nickname, birthday and introduction, then saves them
 * to the current AVUser through the AVOS cloud SDK. onCreate reads old values from the intent
 * extras, but initData replaces them with fields from User.getCurrentUser(). Those loaded values
 * are what the back handlers compare the on-screen text against. Tapping the avatar opens a
 * camera/album chooser. The result passes through onActivityResult to the system crop screen and
 * comes back as the bitmap field, which sendUserInfo uploads only when it is set. Leaving with
 * edits shows MyAlertDialog_Tishi, whose buttons ExitListener handles.
 */
package com.lorrodex.whysoul.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.WSApp;
import com.lorrodex.whysoul.bean.User;
import com.lorrodex.whysoul.util.Contants;
import com.lorrodex.whysoul.util.ImageTools;
import com.lorrodex.whysoul.util.Tools;
import com.lorrodex.whysoul.util.YImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class WSVeiwEditUserInfo extends BaseActivity implements OnClickListener {

	/**
	 * Request codes shared by the startActivityForResult calls and the switch in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	private static final int CROP = 2;
	private static final int CROP_PICTURE = 3;
	private static final int FABU_PICTURE = 4;
	/**
	 * Divisor for width and height in the uncropped camera case, e.g. a 3000x2000 photo gives
	 * 3000/5 x 2000/5 = 600x400.
	 */
	private static final int SCALE = 5;// 照片缩小比例

	private static boolean isFromTipDetail=false;
	private Context context;// 上下文对象
	private ListView list;
	/**
	 * These keep the values as loaded and are not updated by edits, so the back check can compare
	 * the screen against them.
	 */
	private String headUrl = null, nickName = null, ageDate = null,desInfo =null;// 这里存的是数据库中的用户数据：头像url，昵称，出生日期，描述
	private TextView head_title, nickNameV,ageV,desV;// 界面上显示的用户信息：
	private YImageLoader imageLoader;
	private static AVObject topic_net=null;
	private RelativeLayout head_re;
	private InputStream photoStream;
	/**
	 * Cropped avatar set in the CROP_PICTURE branch; when non-null, sendUserInfo uploads it as a
	 * new avatar.
	 */
	Bitmap bitmap;
	/**
	 * uritempFile is the crop output target set by startPhotoZoom; yuanuri is the source image
	 * handed to the crop screen.
	 */
	private Uri uritempFile,yuanuri;
	private boolean isFromCarmare = false;
	/**
	 * File name taken from the crop output path and used as the AVFile name on upload.
	 */
	private String photoname;
	private ImageView headImg = null;

	/**
	 * Static, so the value outlives one instance of this screen within the process; onCreate
	 * reseeds it from shared preferences, and it only picks the default drawable when there is no
	 * avatar URL.
	 */
	private static boolean isHeadChanged = false;// 头像是否修改过

	private AlertDialog dialog = null;
	
	private MyAlertDialog_Tishi tishi_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wsview_edit_my_info);

		context = this;
// 头像是否修改过
		if (Tools.readSpStr(Contants.HEAD_CHANGED, "1", context).equals("0")) {
			isHeadChanged = true;
		} else {
			isHeadChanged = false;
		}
// 定义图片加载
		WSApp myapp = (WSApp) getApplication();
		imageLoader = YImageLoader.getImageloader(context, myapp);
// 定义头部按钮
		head_re = (RelativeLayout) findViewById(R.id.head_re);
		Button back = (Button) findViewById(R.id.head_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		Button ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(this);
// 定义头部标签
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("编辑资料");
// 定义旧的用户信息
		Intent intent = getIntent();
		if (intent != null) {
			// The four extras are read here, but initData overwrites them with the current user's
			// fields.
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				headUrl = bundle.getString("headUrl");
				nickName = bundle.getString("nickName");
				ageDate = bundle.getString("ageDate");
				desInfo = bundle.getString("desInfo");
			}
		}
		// 初始化头像、昵称等信息
		initData();
	}

	// 初始化头像、昵称等信息
	private void initData() {
		//在有些时候，也许服务器端的数据库会修改后，而手机客户端的内存中没修改，那么就要重新实例化user;
		AVObject user = User.getCurrentUser();
		// headUrl keeps the extra's value when the user has no avatar file.
		if (user.getAVFile("avatar") != null) {
			headUrl = user.getAVFile("avatar").getUrl();
		}
		nickName = user.getString("nickname");
		desInfo=user.getString("introduction");
		ageDate = user.getString("birthday");
// 显示用户头像
		headImg = (ImageView) findViewById(R.id.headImg);
		if (headUrl != null) {
			imageLoader.disPlayImage(headUrl, headImg);
		} else if (isHeadChanged) {
			headImg.setImageResource(R.drawable.default_head1);
		} else
			headImg.setImageResource(R.drawable.default_head);
		headImg.setOnClickListener(this);
// 显示用户昵称
		nickNameV = (TextView) findViewById(R.id.nick_name);
		// Prepending "" turns a null nickname into the text "null", which the back check also
		// produces via String.valueOf, so an untouched null still counts as unchanged.
		nickNameV.setText("" + nickName);
// 显示用户的出生年月
		ageV = (TextView) findViewById(R.id.age);
		// The text is set only when non-empty, matching the back check, which treats a null
		// ageDate as "".
		if(ageDate!=null&&ageDate.length()>0){
			ageV.setText(""+ageDate);
		}
		ageV.setOnClickListener(this);
// 显示用户的描述信息		
		desV = (TextView) findViewById(R.id.des);
		desV.setText("" + desInfo);
		// Tapping the description marks the screen as changed, so leaving will always ask before
		// closing.
		desV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				isChanged = true;
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_back) {
			if(!isChanged){//如果isChanged，没有改变，就判断两个值是否相等
				String nickname = String.valueOf(nickNameV.getText());
				String agestr = String.valueOf(ageV.getText());
				String contentstr = String.valueOf(desV.getText());
				// String.valueOf turns a null original into "null", the same string shown on
				// screen, so an untouched screen closes without the dialog.
				if(String.valueOf(nickName).equals(nickname)&&(ageDate == null ? "" : ageDate).equals(agestr)&&String.valueOf(desInfo).equals(contentstr)){
					finish();
					return;
				}
			}
			
			Activity activity = (Activity) context;
			// Walks up to the outermost activity so the dialog attaches to the top-level window
			// when this screen is nested in a parent activity.
			while (activity.getParent() != null) {
				activity = activity.getParent();
			}

			tishi_dialog = new MyAlertDialog_Tishi(activity, R.style.dialog,
					new ExitListener());
			tishi_dialog.show();
			
		} else if (Tools.isOutNetWork(context)) {
			Tools.showToast(context, "网络连接断开，请检查网络。");
		} else if (v.getId() == R.id.ok) {
			// Records in preferences that ok was pressed, which switches the no-avatar drawable to
			// default_head1 on later visits.
			if (!isHeadChanged) {
				isHeadChanged = true;
				Tools.writeSpStr(Contants.HEAD_CHANGED, "0", context);
			}
// 昵称验证
			String username = nickNameV.getText().toString();
			if (username == null || username.equals("")) {
				Tools.showLongMsg(context, "用户名不能为空。");
				return;
			}else {
				// The count comes from Tools.getStrWordNum and must be 3 to 15 inclusive; a count
				// of 2 or 16 shows the message and nothing is sent.
				int username_len = Tools.getStrWordNum(username);
				if (username_len < 3|| username_len > 15) {
					Tools.showLongMsg(context,"请填写一个3-15个字符的用户名。");
					return;
				} else {// 验证成功
					sendUserInfo();
				}
			}
		} else if (v.getId() == R.id.age) {
			// Opens on a fixed date; the month argument is zero-based, so 1 means February 1995.
			DatePickerDialog dialog = new DatePickerDialog(context, onDateSetListener, 1995, 1, 1);

			dialog.show();
		} else if (v.getId() == R.id.headImg) {
			isChanged= true;
			Tools.eventTongji(context, "个人_编辑资料_编辑头像");
			// Always passes true, so both sources go through cropping.
			showPicturePicker(context, true);
		}

	}

	/*
	 * 选择图片来源：拍照或从相册中选择
	 */
	public void showPicturePicker(Context context, final boolean isCrop) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("图片来源");
		builder.setNegativeButton("取消", null);
		builder.setItems(new String[] { "拍照", "相册" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri imageUri = null;
						String fileName = null;
						Intent openCameraIntent = null;
						Intent openAlbumIntent = null;
						int REQUEST_CODE;
						switch (which) {
						// 相机
						case 0:
							isFromCarmare = true;
							// 拍摄照片
							openCameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 输出图片，设置存储路径
							if (isCrop) {

								// With cropping, the photo is written to a new timestamped file,
								// and its name is stored as tempName so onActivityResult can
								// rebuild the path when the result intent is null.
								REQUEST_CODE = CROP;
								SharedPreferences sharedPreferences = getSharedPreferences(
										"temp", Context.MODE_PRIVATE);
								// Deletes the file named by the previous tempName first, so old
								// photos do not pile up.
								ImageTools.deletePhotoAtPathAndName(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath(), sharedPreferences
										.getString("tempName", ""));// 先删除上一张编辑的图片
								fileName = String.valueOf(System
										.currentTimeMillis()) + ".jpg";// 用时间命名图片
								Editor editor = sharedPreferences.edit();
								editor.putString("tempName", fileName);// 记录当前编辑的图片
								// commit writes synchronously, so the name is stored before the
								// camera starts.
								editor.commit();
							} else {
								REQUEST_CODE = TAKE_PICTURE;// 不剪切
								fileName = "image.jpg";
							}
							imageUri = Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(), fileName));// 指定文件存储路径；
							openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									imageUri);
							startActivityForResult(openCameraIntent,
									REQUEST_CODE);
							break;

						// 从相册中选择
						case 1:
							isFromCarmare = false;
							openAlbumIntent = new Intent(
									Intent.ACTION_GET_CONTENT);
							if (isCrop) {
								// The album pick also uses CROP, so both sources land in the same
								// onActivityResult branch and are told apart by whether data is
								// null.
								REQUEST_CODE = CROP;
							} else {
								REQUEST_CODE = CHOOSE_PICTURE;
							}
							openAlbumIntent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(openAlbumIntent,
									REQUEST_CODE);
							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				});

		dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, leaving the bitmap field and the shown avatar unchanged.
		if (resultCode == RESULT_OK) {
			Bitmap bitmap;
			Intent intent = new Intent();
			switch (requestCode) {
			// 如果是调用相机拍照时（不剪切）
			case TAKE_PICTURE:
				String path = Environment.getExternalStorageDirectory()
						+ "/image.jpg";
				bitmap = BitmapFactory.decodeFile(path);
				ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / SCALE,
						bitmap.getHeight() / SCALE);
				bitmap.recycle();
				break;
			// 如果是直接从相册获取（不剪切）
			case CHOOSE_PICTURE:
				ContentResolver resolver = getContentResolver();
				// 照片的原始资源地址
				Uri originalUri = data.getData();
				try {
					// 使用ContentProvider通过URI获取原始图片
					bitmap = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					if (bitmap != null) {
						bitmap.recycle();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			// 取得原图后进行剪切
			case CROP:
				// A non-null intent means an album pick, with the image URI in getData(); null
				// means the camera wrote to the file named by tempName.
				if (data != null) {
					isFromCarmare = false;
					yuanuri = data.getData();
					System.out.println("Data");
				} else {
					isFromCarmare = true;
					System.out.println("File");				
					SharedPreferences sharedPreferences = getSharedPreferences("temp", Context.MODE_PRIVATE);
					String fileName = sharedPreferences.getString("tempName", "");	

					yuanuri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), fileName));
				}
				// Either source goes to the crop screen, which returns under CROP_PICTURE.
				startPhotoZoom(yuanuri, Contants.HeadImageWidth, Contants.HeadImageHeight, CROP_PICTURE);
				break;
			// 取得裁剪后的图片
			case CROP_PICTURE: {
				InputStream photoStream = null;
				// uritempFile is set only by startPhotoZoom, so it is null if cropping never
				// started.
				if (uritempFile != null) {
					try {
						photoStream = getContentResolver().openInputStream(
								Uri.parse(uritempFile.toString()));
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					photoname = ImageTools.getNamebyPath(uritempFile.toString());
					this.bitmap = BitmapFactory.decodeStream(photoStream);
					if (photoStream != null) {
						try {
							photoStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The bitmap is shown at once but is uploaded only when sendUserInfo runs.
					if (this.bitmap != null) {
						headImg.setImageBitmap(this.bitmap);
					}
				}
				break;
			}
			case FABU_PICTURE:
				// Re-crops whatever source yuanuri last held.
				startPhotoZoom(yuanuri, Contants.HeadImageWidth, Contants.HeadImageHeight, CROP_PICTURE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 启动系统裁剪界面，裁剪结果保存到 small.jpg
	 */
	private void startPhotoZoom(Uri uri, int outputX, int outputY,
			int requestCode) {
		// Requests a square (1:1) crop saved as a 700x700 JPEG to small.jpg in external storage.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框宽高比 1:1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();

		// 输出图片的宽高
		intent.putExtra("outputX", 700);
		intent.putExtra("outputY", 700);
		// 不进行人脸检测
		intent.putExtra("noFaceDetection", true);
		// 把切割好的图片保存到指定位置
		uritempFile = Uri.parse("file:///"
				+ Environment.getExternalStorageDirectory().getPath()
				+ "/small.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 输出图片的格式
		startActivityForResult(intent, requestCode);
	}
	
		/** 更改个人信息 */
		public void sendUserInfo() {
			// Called from the ok button or the dialog's OK button, both after the nickname length
			// check.
			final AVUser avObject = User.getCurrentUser();
			if(bitmap!=null){
				// Resizes the cropped bitmap to HeadImageWidth x HeadImageHeight and wraps its
				// bytes in a new AVFile named after the crop file.
				Bitmap bm = Tools.resizeImage(bitmap, Contants.HeadImageWidth, Contants.HeadImageHeight);
				AVFile avFile = new AVFile(photoname,ImageTools.bitmapToBytes(bm));
				avObject.put("avatar", avFile);	
			}
			// All three text fields are written on every save; birthday is the shown text, e.g.
			// "1995-2-1" from the picker.
			avObject.put("nickname", nickNameV.getText().toString());
			avObject.put("birthday", ageV.getText().toString());
			avObject.put("introduction", desV.getText().toString());
			// The save runs in the background, and done receives a null exception on success.
			avObject.saveInBackground(new SaveCallback() {
				@Override
				public void done(AVException e) 
				{
					Intent it = new Intent();
					if (e == null) {
					Toast.makeText(context, "修改成功", Toast.LENGTH_LONG).show();
					if(tishi_dialog!=null&&tishi_dialog.isShowing()){
						tishi_dialog.dismiss();
					}
					// Returns RESULT_OK with an empty intent so the calling screen knows the
					// profile changed.
					setResult(RESULT_OK, it);
					finish();
					} else {
					// On failure the screen stays open with the edits in place, so the user can
					// retry.
					Toast.makeText(context, "修改失败!", Toast.LENGTH_LONG).show();
					System.out.println(e.getMessage());
					}
				}
			});
		}

	@Override
	public void onResume() {
		super.onResume();
		// Tools.Resume and Tools.Pause are paired with the same page name.
		Tools.Resume(this, "个人页_编辑资料");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Tools.Pause(this, "个人页_编辑资料");
	}
	
	//有没有要保存数据呢？
	private boolean isChanged = false;
	
	@Override
	public void onBackPressed() {
		// Same unchanged check as the back button in onClick.
		if(!isChanged){
			String nickname = String.valueOf(nickNameV.getText());
			String agestr = String.valueOf(ageV.getText());
			String contentstr = String.valueOf(desV.getText());
			if(String.valueOf(nickName).equals(nickname)&&(ageDate == null ? "" : ageDate).equals(agestr)&&String.valueOf(desInfo).equals(contentstr)){
				finish();
				return;
			}
		}
		Activity activity = (Activity) context;
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
	
		tishi_dialog = new MyAlertDialog_Tishi(activity, R.style.dialog,
				new ExitListener());
		tishi_dialog.show();
	}
	
	
    // 为弹出窗口实现监听类
	public class ExitListener implements OnClickListener {
		

		public void onClick(View view) {
			// Cancel discards the edits and closes both the dialog and the screen.
			if (view.getId() == R.id.btnCancle) {
				tishi_dialog.dismiss();

				finish();
				return;
			}
			// Every other button first needs a network connection.
			if (Tools.isOutNetWork(context)) {
				Tools.showToast(context, "网络连接断开，请检查网络。");
				return;
			}
			switch (view.getId()) {
			// Same nickname rule as the ok button, but HEAD_CHANGED is not written here; the
			// dialog is dismissed in sendUserInfo's success callback.
			case R.id.btnOK: {
// 昵称验证
				String username = nickNameV.getText().toString();
				if (username == null || username.equals("")) {
					Tools.showLongMsg(context, "用户名不能为空。");
					return;
				}else {
					int username_len = Tools.getStrWordNum(username);
					if (username_len < 3|| username_len > 15) {
						Tools.showLongMsg(context,"请填写一个3-15个字符的用户名。");
						return;
					} else {// 验证成功
						sendUserInfo();
					}
				}

			}
				break;
			}
		}
	}
/**
	 * 日期选择器
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
			// The picker's month is zero-based, hence +1; e.g. year 1995, month 0, day 5 shows
			// "1995-1-5", with no zero padding.
			ageV.setText(year+"-"+(month+1)+"-"+dayOfMonth);
		}
	};
}
