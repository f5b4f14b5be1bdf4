/*
 * Profile setup. The user may pick an avatar, then enters a nickname, chooses a gender and picks a
 * birthday. OK checks the nickname length, writes all fields to the current user and saves in the
 * background. Success opens the home feed and closes this screen; failure keeps it open for
 * another try.
 */
package com.lorrodex.whysoul.view;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.util.Contants;
import com.lorrodex.whysoul.util.ImageTools;
import com.lorrodex.whysoul.util.Tools;

import java.io.FileNotFoundException;

/**
 * 首次完善资料页：头像、昵称、性别、生日，保存后进入首页
 */
public class WSViewUserInfo extends BaseActivity implements View.OnClickListener {
	private static final int CHOOSE_PICTURE = 1;

	private ImageView userImg;
	private EditText nickName;
	private RadioGroup sex;
	private TextView age;
	/**
	 * Full-size decoded avatar, or null if none was picked; it is resized only when saving.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wsview_user_info);
		((TextView) findViewById(R.id.head_title)).setText("完善资料");
		userImg = (ImageView) findViewById(R.id.user_img);
		nickName = (EditText) findViewById(R.id.nikname);
		sex = (RadioGroup) findViewById(R.id.sex);
		age = (TextView) findViewById(R.id.age);
		userImg.setOnClickListener(this);
		age.setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.user_img) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, CHOOSE_PICTURE);
		} else if (v.getId() == R.id.age) {
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
					// DatePicker months start at 0, so 1 is added. The text has no zero padding:
					// month index 2 and day 5 give a year followed by -3-5.
					age.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
				}
			}, 1995, 1, 1).show();
		} else if (v.getId() == R.id.ok) {
			// The accepted range is 3 to 15 inclusive, counted by Tools.getStrWordNum.
			int len = Tools.getStrWordNum(nickName.getText().toString());
			if (len < 3 || len > 15) {
				Tools.showLongMsg(this, "请填写一个3-15个字符的用户名。");
				return;
			}
			AVUser user = AVUser.getCurrentUser();
			// If no new picture was picked, the avatar field is left unchanged.
			if (bitmap != null) {
				// Scaled to the configured head size before encoding, so the full-size pick is
				// never uploaded.
				Bitmap bm = Tools.resizeImage(bitmap, Contants.HeadImageWidth, Contants.HeadImageHeight);
				user.put("avatar", new AVFile("avatar.jpg", ImageTools.bitmapToBytes(bm)));
			}
			user.put("nickname", nickName.getText().toString());
			// Any selection other than man, including none, is saved as the other value.
			user.put("gender", sex.getCheckedRadioButtonId() == R.id.man ? "男" : "女");
			// Saved as shown; if no date was picked, this is whatever text the view started with.
			user.put("birthday", age.getText().toString());
			// Introduction is reset to empty on every save from this screen.
			user.put("introduction", "");
			user.saveInBackground(new SaveCallback() {
				@Override
				public void done(AVException e) {
					if (e != null) {
						Tools.showLongMsg(WSViewUserInfo.this, "保存失败!");
						return;
					}
					Intent intent = new Intent(WSViewUserInfo.this, FirstPage.class);
					startActivity(intent);
					finish();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CHOOSE_PICTURE && resultCode == RESULT_OK) {
			try {
				// Decodes the whole picture at full size; a missing file only shows a toast and
				// keeps any earlier pick.
				bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
				userImg.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				Tools.showToast(this, "图片读取失败");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Tools.Resume(this, "完善资料页");
	}

	@Override
	public void onPause() {
		super.onPause();
		Tools.Pause(this, "完善资料页");
	}
}
