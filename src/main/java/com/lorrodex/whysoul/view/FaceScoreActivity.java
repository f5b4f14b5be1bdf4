/*
 * Shows a certificate image that the caller passes in through the static bitmap field, and lets
 * the user share it. The share button opens a dialog. The id of the tapped dialog button picks a
 * platform label. That label, with the faceUrl and imgUrl extras, goes to SocialShare.share, and a
 * toast then names the label.
 */
package com.lorrodex.whysoul.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.util.Tools;
import com.umeng.socialize.SocialShare;

/**
 * 颜值证书页：显示FaceScore生成的证书图
 */
public class FaceScoreActivity extends BaseActivity {
	/**
	 * Must be set before this activity starts; onCreate reads it once, and a null value leaves the
	 * image view empty.
	 */
	public static Bitmap bitmap;
	private MyAlertDialog_Share shareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facescore);
		((ImageView) findViewById(R.id.img_facescore)).setImageBitmap(bitmap);
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shareDialog = new MyAlertDialog_Share(this, R.style.dialog, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				// Any id other than relay1 to relay3 falls through to the last label.
				String platform = v.getId() == R.id.relay1 ? "QQ空间" : v.getId() == R.id.relay2 ? "微信" : v.getId() == R.id.relay3 ? "朋友圈" : "微博";
				SocialShare.share(platform, getIntent().getStringExtra("faceUrl"), getIntent().getStringExtra("imgUrl"));
				Tools.showToast(FaceScoreActivity.this, "已分享到" + platform);
			}
		});
		findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.show();
			}
		});
	}
}
