/*
 * Builds a score certificate image for a photo and opens FaceScoreActivity with it. render stores
 * the context, shows a progress dialog and loads the font. If the photo has scores, it calls the
 * cloud function "certificate" and draws the average, number, percentage, a random title and a
 * timestamp onto a background asset. It then pastes the scaled photo and logo. Otherwise it scales
 * a no-score asset. uploadImg saves the image as a file, finds or creates the user's UserFS
 * record, links the file and launches the activity. The helpers read the static context, font and
 * dialog, so render must set them first.
 */
package com.lorrodex.whysoul.picture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.util.ImageTools;
import com.lorrodex.whysoul.util.Tools;
import com.lorrodex.whysoul.view.FaceScoreActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceScore {
    //位置参数
    private static Point photoSize = new Point(605, 630);
    /**
     * Pixel offsets on the background asset: text positions are drawText baselines and image
     * positions are top-left corners. The user photo is first scaled to photoSize.
     */
    private static Point numPosition = new Point(530, 245);
    private static Point pointPosition = new Point(245, 1030);
    private static Point effectPosition = new Point(245, 1110);
    private static Point namePosition = new Point(170, 1216);
    private static Point picPosition = new Point(73, 268);
    private static Point logoPosition = new Point(490, 650);
    private static Point weChatPosition = new Point(530, 1050);

    /**
     * Final size that both certificate variants are scaled to before upload.
     */
    private static Point targetSize = new Point(390 , 693);

    /**
     * Set by render and read by every helper for assets, inflation and startActivity;
     * showDownDialog casts it, so it must be an Activity.
     */
    public static Context context;//上下文

    private static String tmp = "temp.jpeg";
    private static String back = "back.jpeg";
    /**
     * Asset used in place of a drawn certificate when the photo has no scores.
     */
    private static String certNoScore = "certNoScore.jpg";

    /**
     * Loaded in render; until then it is null and text draws with the default typeface.
     */
    private static Typeface customFont ;


    /**
     * Holds the most recently shown dialog. closeDownDialog dismisses it but never clears the
     * field.
     */
    private static AlertDialog downingDialog = null;

    /**
     * 弹出生成证书对话框
     */
    public static void showDownDialog(){
        Activity activity = (Activity) context;
        // Climbs to the outermost parent activity so the dialog is built on it, while the layout
        // is still inflated from context itself.
        for( ; activity.getParent() != null ; activity = activity.getParent());
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.downing_dialog, (ViewGroup) ((Activity)context).findViewById(R.id.dialog));
        downingDialog = new AlertDialog.Builder(activity)
                .setTitle("生成中...")
                .setView(dialogView)
                .show();

    }

    /**
     * 关闭生成证书对话框
     */
    public static void closeDownDialog(){
        // Guards against a close call before any dialog has been shown.
        if(downingDialog!=null){
            downingDialog.dismiss();
        }
    }

    /**
     * 通过assets里的图片图片的打入文字
     *
     * @param srcImg
     *            图片地址
     * @param color
     *            字体颜色
     * @param size
     *            字体大小
     * @param text
     *            打入文字
     * @param x
     *            打入位置x
     * @param y
     *            打入位置y
     * @return
     */
    public static Bitmap pressText(String srcImg, int color, int size, String text, int x, int y) {

        InputStream is = null;
        try {
            is = context.getAssets().open(srcImg);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap Img = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decoded asset bitmaps are immutable and a Canvas needs a mutable one, so the image is
        // copied as mutable ARGB_8888.
        Img = Img.copy(Bitmap.Config.ARGB_8888, true);
        Paint p = new Paint();
        p.setColor(color);
        p.setTextSize(size);
        p.setTypeface(customFont);
        // Narrows glyphs to 70% width; only this overload does so.
        p.setTextScaleX(0.7f);
        Canvas canvas = new Canvas(Img);
        canvas.drawText(text, x, y, p);
        return Img;
    }

    /**
     * 通过已有图片图片的打入文字
     *
     * @param Img
     *            图片
     * @param color
     *            字体颜色
     * @param size
     *            字体大小
     * @param text
     *            打入文字
     * @param x
     *            打入位置x
     * @param y
     *            打入位置y
     * @return
     */
    public static Bitmap pressText(Bitmap Img, int color, int size, String text, int x, int y) {
        // Draws straight onto the given bitmap, which must be mutable, and returns that same
        // instance.
        Paint p = new Paint();
        p.setColor(color);
        p.setTextSize(size);
        p.setTypeface(customFont);
        Canvas canvas = new Canvas(Img);
        canvas.drawText(text, x, y, p);

        return Img;
    }

    /**
     * 通过assets里的图片图片的打入图片
     *
     * @param srcImg
     *            图片地址
     * @param bitmap
     *            背景图片
     * @param x
     *            打入位置x
     * @param y
     *            打入位置y
     * @return
     */
    public static Bitmap pressImage(String srcImg, Bitmap bitmap, int x, int y) {
        InputStream is = null;
        try {
            is = context.getAssets().open(srcImg);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap Img = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Img = Img.copy(Bitmap.Config.ARGB_8888, true);
        // The canvas wraps the background, not the asset, so the asset is painted onto the
        // caller's bitmap with its top-left at x,y.
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(Img, x, y, null);
        return bitmap;
    }

    /**
     * Runs three chained background saves or queries: file save, UserFS lookup, UserFS save. Each
     * step starts only if the previous one succeeded.
     */
    private static void uploadImg(String userid, final Bitmap bm) {
        //存用户
        final AVObject user = AVObject.createWithoutData("_User", userid);
        //bitmap转成byte[]

        final AVFile avFile = new AVFile("" + userid, ImageTools.bitmapToBytes(bm));
        avFile.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if(e == null){
                    // Queries so each user keeps one UserFS row; if several match, the first is
                    // reused.
                    AVQuery<AVObject> query = new AVQuery<AVObject>("UserFS");
                    query.whereEqualTo("user", user);
                    query.findInBackground(new FindCallback<AVObject>() {
                        public void done(List<AVObject> avObjects, AVException e) {
                            if (e == null) {
                                final AVObject userFS;
                                if(avObjects.size() == 0){
                                    userFS = new AVObject("UserFS");
                                    userFS.put("user", user);
                                }else{
                                    userFS = avObjects.get(0);
                                }
                                userFS.put("image", avFile);
                                userFS.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if(e == null){
                                            // The page URL uses the UserFS id, which exists only
                                            // after this save succeeds.
                                            String faceUrl = "http://dev.faceapp.example/photoscore/" + userFS.getObjectId();
                                            String imgUrl = avFile.getUrl();
                                            Intent intent =new Intent();
                                            intent.setClass(context, FaceScoreActivity.class);
                                            // Hands the bitmap over through a static field rather
                                            // than an intent extra.
                                            FaceScoreActivity.bitmap = bm;
                                            intent.putExtra("faceUrl", faceUrl);
                                            intent.putExtra("imgUrl", imgUrl);
                                            // The dialog is dismissed here, just before the
                                            // activity starts.
                                            closeDownDialog();
                                            context.startActivity(intent);
                                        }else{
                                            Tools.showLog("保存颜值证书错误");
                                        }
                                    }
                                });
                            } else {
                                Log.d("失败", "查询错误: " + e.getMessage());
                            }
                        }
                    });
                }else{
                    Log.e("失败", "查询错误: " + e.getMessage());
                }
            }
        });

    }

    /**
     * Entry point: records the context and starts the dialog before any async work, so the dialog
     * is already shown while the cloud call and upload run.
     */
    public static void render(Context ctx, final Bitmap bitmap, final AVObject photo, final String userid){
        context = ctx;
        FaceScore.showDownDialog();
        final String photoId = photo.getObjectId();
        // 设置字体
        customFont = Typeface.createFromAsset(context.getAssets(), "fonts/pic.ttf");

        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("photoId", photoId);

        //已有评分则生成颜值证书，否则使用未打分证书。
        Number number = photo.getNumber("scoresCount");

        // A zero scoresCount selects the no-score certificate.
        if(number.intValue()!=0){
            // Truncates the average to one decimal without rounding: "7.856" becomes "7.8", while
            // "8" has no dot and stays "8".
            String tempScore = photo.getNumber("scoresAverage").toString();
            final String[] scoreAvg = new String[1];
            if(tempScore!=null&&tempScore.indexOf(".")==-1){
                scoreAvg[0] = tempScore;
            }else{
                scoreAvg[0] = tempScore.substring(0,tempScore.indexOf(".")+2);
            }

            // The certificate function returns a list: [titles, description, certificate number,
            // percentage].
            AVCloud.callFunctionInBackground("certificate", parameters, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, AVException e) {
                    if(e == null){
                        Tools.showLog(object.toString());
                        ArrayList<Object> results = (ArrayList<Object>)object;
                        ArrayList<String> titles = (ArrayList<String>)results.get(0);
                        // Math.random() is below 1, so radNum lies in 0 to size-1.
                        int radNum = (int) (Math.random() * titles.size());
                        final String title = titles.get(radNum);

                        final String description = (String)results.get(1);
                        final Integer certificateNumber = (Integer)results.get(2);

                        String percentage = results.get(3).toString();
                        // 保留两位小数
                        if(percentage!=null&&percentage.indexOf(".")!=-1&&percentage.length()>percentage.indexOf(".")+3){
                            percentage= percentage.substring(0,percentage.indexOf(".")+3);
                        }
                        final Integer pert = (int)(Double.parseDouble(percentage)*100);
                        percentage = pert + "%";

                        // Scales to exactly 605x630, ignoring the photo's aspect ratio.
                        Bitmap srcImg = Bitmap.createScaledBitmap(bitmap, photoSize.x, photoSize.y, true);//原图
                        // Loads a mutable background with the average drawn on it; the calls that
                        // follow draw onto this same bitmap.
                        Bitmap bgImg = pressText("background.jpg", Color.rgb(255, 241, 0),  74, scoreAvg[0], pointPosition.x, pointPosition.y);
                        // Prepends a fixed "0000" rather than padding: 12 becomes "000012".
                        pressText(bgImg, Color.rgb(0, 0, 0), 28, "0000"+certificateNumber+"", numPosition.x, numPosition.y);
                        pressText(bgImg, Color.rgb(255, 241, 0), 56, percentage, effectPosition.x, effectPosition.y);
                        pressText(bgImg, Color.rgb(255, 241, 0), 42, title, namePosition.x, namePosition.y);
                        Date date = new Date();
                        // Two-digit year and minute precision, in the device's default time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
                        String currentTime = sdf.format(date);
                        int dateX = 475;
                        int dateY = 1270;
                        pressText(bgImg, Color.rgb(0,0,0),  27, currentTime, dateX, dateY);

                        // The photo and then the logo are drawn after the text, so they cover any
                        // text under their areas.
                        Canvas canvas = new Canvas(bgImg);
                        canvas.drawBitmap(srcImg, picPosition.x, picPosition.y, null);
                        pressImage("logo.png", bgImg, logoPosition.x, logoPosition.y);
                        Bitmap bm = Bitmap.createScaledBitmap(bgImg, targetSize.x, targetSize.y, true);
                        uploadImg(userid, bm);
                    }
                    else{
                        Tools.showLog("获取颜值信息失败");
                    }
                }
            });
        }else{
            //这里生成一个 未打分证书！
            InputStream is = null;
            try {
                is = context.getAssets().open(certNoScore);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The no-score path skips the cloud call and uploads the asset at the same target
            // size.
            Bitmap certImg = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            certImg = certImg.copy(Bitmap.Config.ARGB_8888, true);
            certImg = Bitmap.createScaledBitmap(certImg, targetSize.x, targetSize.y, true);
            uploadImg(userid,certImg);
        }

    }
}
