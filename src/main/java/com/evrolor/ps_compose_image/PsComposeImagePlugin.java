/*
 * Flutter method-channel handler on Android that renders product and invite-poster layouts into
 * bitmaps, saves them as JPEGs under the external DCIM folder, and shares or deletes saved images.
 * Each compose call resets shared per-call state (items, itemInfo, renderedViews, savedPaths,
 * completedCount), inflates a layout, fills its text and a ZXing QR code, and then loads a cover
 * image. A local cover is decoded synchronously from a file; a remote one goes through an image
 * loader. Once every cover is resolved, a Message with a fixed what code goes to a Handler, which
 * captures the rendered views, saves them and answers the Flutter Result. Sharing builds one
 * explicit intent per share target, filtered by a static package exclusion list that registerWith
 * fills, and launches them through a chooser.
 */
package com.evrolor.ps_compose_image;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** PsComposeImagePlugin */
public class PsComposeImagePlugin implements MethodChannel.MethodCallHandler {

    /**
     * Static, so every instance shares the activity last passed to the constructor; the static
     * shareImages method reads it for its Toast.
     */
    private static Activity activity;
    /**
     * Filled only by registerWith; isExcludedPackage iterates it, so sharing expects registerWith
     * to have run first.
     */
    private static List<String> excludedPackages;

    /**
     * Product maps for composeImages; onMethodCall replaces the list with the call arguments, and
     * the loader callbacks read its size to detect completion.
     */
    private List<Map<String,String>> items = new ArrayList<>();
    /**
     * Single product map for composite1688Image, taken straight from the call arguments; null
     * makes composite1688Picture answer with no image.
     */
    private Map<String,String> itemInfo;
    /**
     * Paths written by the last compose call, or the list last passed to deleteImages or
     * shareImages; both of those fall back to it when called without arguments.
     */
    private List<String> savedPaths = new ArrayList<>();
    /**
     * Views whose cover image is set, in the order their covers finished loading rather than item
     * order; the handlers capture each one.
     */
    private List<View> renderedViews = new ArrayList<>();
    /**
     * Count of items whose cover failed, was cancelled or could not be decoded; together with
     * renderedViews.size() it tracks how many items are resolved.
     */
    private int completedCount = 0;
    /**
     * Holds the last captured bitmap across handler runs; each capture overwrites it.
     */
    private Bitmap cachedBitmap = null;

    /**
     * Only registerWith creates the plugin, and the assignment writes the static activity field.
     */
    private PsComposeImagePlugin(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * 截取view生成图片
     */
    private Bitmap captureView(View view) {
        //备份
        view.clearFocus();
        // Clearing focus and pressed state keeps those drawable states out of the captured image.
        view.setPressed(false);
        // Saved so the view's own caching flag can be put back after the capture.
        boolean willNotCache = view.willNotCacheDrawing();
        //清除cache
        view.setWillNotCacheDrawing(false);
        // A nonzero cache background color means an existing cache was built with it, so that
        // cache is dropped and the next one is built with a transparent background.
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);
        if (color != 0) {
            view.destroyDrawingCache();
        }
        //控件大小
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED specs let the detached, freshly inflated view take its natural content size
        // instead of being constrained by a parent.
        view.measure(widthSpec, heightSpec);
        // The view is never attached to a window, so it is laid out by hand at the origin before
        // drawing.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        //开启绘图的cache
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // getDrawingCache returns null when the measured size is zero or too large for a cache;
        // callers skip a null capture.
        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null){
            return null;
        }
        //在此需要重新创建，否则返回的Bitmap可能为空，导致生成的图片是空白的
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        //回复原来的状态
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }
    
    /**
     * 生成二维码，尺寸固定
     */
    private Bitmap createQrCode(String qrText){
        // Fixed 300-pixel square used by the product and poster layouts; generateQrCode asks for
        // 400 instead.
        return createQrCodeSized(qrText, 300);
    }

    /**
     * 生成二维码
     */
    private Bitmap createQrCodeSized(String qrText, int width){
        MultiFormatWriter mQRCodeWriter = new MultiFormatWriter();
        Bitmap bitmap = null;
        try {
            // High error correction lets the code still scan when part of it is covered, a
            // 2-module quiet zone surrounds it, and UTF-8 allows non-ASCII text.
            Map<EncodeHintType, Object> hst = new HashMap<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hst.put(EncodeHintType.MARGIN, 2);

            // The matrix is at least the requested size, e.g. 300x300, with modules scaled up and
            // padded; empty or unencodable text raises one of the two caught exceptions and leaves
            // the result null.
            BitMatrix m = mQRCodeWriter.encode(qrText,BarcodeFormat.QR_CODE,width, width,hst);
            int w = m.getWidth();
            int h = m.getHeight();
            // Row-major buffer: pixel (x, y) sits at y * w + x, so a 300x300 matrix fills 90000
            // entries.
            int[] data = new int[w * h];
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    data[offset + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            // RGB_565 has no alpha channel, which is enough for a pure black and white image and
            // uses two bytes per pixel.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            bitmap.setPixels(data, 0, w, 0, 0, w, h);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Null when encoding failed; callers pass it to setImageBitmap without checking.
        return bitmap;
    }

    /**
     * 生成普通订单图片的handler类
     */
    private class ComposeHandler extends Handler {
        /**
         * Flutter reply for this compose call, answered when the completion message arrives.
         */
        private final MethodChannel.Result result;

        /**
         * The no-argument Handler superconstructor binds to the calling thread's Looper, so
         * messages are handled on the thread that ran onMethodCall, after it returns.
         */
        public ComposeHandler(MethodChannel.Result resultArg) {
            this.result = resultArg;
        }

        @Override
        public void handleMessage(Message msg) {
            // 100000001 is sent by composeItemPictures once every item's cover has loaded, failed
            // or been cancelled.
            if (msg.what == 100000001) {
                // Views are captured in renderedViews order, so saved paths follow cover
                // completion order.
                for (View view : renderedViews) {
                    cachedBitmap = captureView(view);
                    //保存生成的图片对象
                    if (cachedBitmap != null) {
                        try {
                            // A failed save is swallowed, so savedPaths may hold fewer entries
                            // than there were items.
                            String path = saveBitmapToGallery(cachedBitmap);
                            savedPaths.add(path);
                        } catch (Exception e) {

                        }
                    }
                }

                // Answers the path list, which can be empty.
                result.success(savedPaths);
            }
        }
    }

    /**
     * 以1688商品为基础生成图片的handler类
     */
    private class Compose1688Handler extends Handler {
        private final MethodChannel.Result result;

        public Compose1688Handler(MethodChannel.Result resultArg) {
            this.result = resultArg;
        }

        @Override
        public void handleMessage(Message msg) {
            // 100000002 is sent by composite1688Picture on every outcome, including a missing item
            // or failed cover; in those cases renderedViews is empty and the reply is an empty
            // string.
            if (msg.what == 100000002) {
                for (View view : renderedViews) {
                    cachedBitmap = captureView(view);
                    //保存生成的图片对象
                    if (cachedBitmap != null) {
                        try {
                            String path = saveBitmapToGallery(cachedBitmap);
                            savedPaths.add(path);
                        } catch (Exception e) {

                        }
                    }
                }

                // At most one view is rendered per call, so only the first path is taken.
                result.success(savedPaths.size()!=0 ? savedPaths.get(0) : "");
            }
        }
    }

    /**
     * 生成普通订单图片，通过handler在内存中创建图片对象
     */
    private void composeItemPictures(final Handler callBackHandler) {
        // Items are processed one by one on this thread; local covers resolve inside the loop,
        // remote ones later in loader callbacks.
        for (Map<String,String> item : items) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflated with a null parent, the view stays detached; captureView measures and lays
            // it out itself.
            final View compositeView = inflater.inflate(R.layout.activity_make_picture_v2,null);

            //取界面控件
            final ImageView picture = (ImageView)compositeView.findViewById(R.id.picture);
            //使用时间与券额是一块显示，取得父层布局
            LinearLayout discountRl = (LinearLayout)compositeView.findViewById(R.id.discount_ll);
            TextView discount = (TextView)compositeView.findViewById(R.id.discount);
            TextView useTime = (TextView)compositeView.findViewById(R.id.use_time);
            // A missing or empty coupon, or a zero written as "0", "0.0" or "0.00", hides the
            // whole coupon block; any other text, such as "5", is shown together with the period.
            String coupon = item.get("coupon");
            //无券显示
            if("".equals(coupon) || coupon==null || "0".equals(coupon) || "0.0".equals(coupon) || "0.00".equals(coupon)){
                discountRl.setVisibility(View.GONE);
            }else{
                discount.setText(coupon);
                //有券时显示使用天数
                useTime.setText(item.get("period"));
            }

            TextView typeIcon = (TextView)compositeView.findViewById(R.id.type_icon);
            // Three known type strings map to fixed platform labels; any other value, including
            // null, gets the default label.
            String itemType = "taobao".equals(item.get("type")) ? "淘宝" : ("tmall".equals( item.get("type")) ? "天猫" : ("jingdong".equals( item.get("type")) ? "京东" : "优品"));
            typeIcon.setText(itemType);

            TextView itemName = (TextView)compositeView.findViewById(R.id.name);
            //名称前添加空格
            itemName.setText("\t\t\t\t\t" + item.get("name"));

            TextView originPrice = (TextView)compositeView.findViewById(R.id.oldprice);
            // The origin price is printed after a currency sign; a missing value prints as the
            // text "null".
            originPrice.setText(String.format("￥%s",item.get("origin_price")));
            //删除线
            originPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            //券后价
            TextView discountPrice = (TextView)compositeView.findViewById(R.id.newprice);
            discountPrice.setText(item.get("discount_price"));

            //利润
            String profit = item.get("profit");
            //无利润隐藏赚label
            LinearLayout profitLl = (LinearLayout)compositeView.findViewById(R.id.ll_profit);
            TextView profitCount = (TextView)compositeView.findViewById(R.id.profit);
            // Profit uses the same zero tests as the coupon, but INVISIBLE keeps its space in the
            // layout, whereas the coupon block's GONE collapses it.
            if("".equals(profit) || profit==null || "0".equals(profit) || "0.0".equals(profit) || "0.00".equals(profit)){
                profitLl.setVisibility(View.INVISIBLE);
            }else{
                //有利润显示元
                profitCount.setText("￥" + profit);
            }

            TextView inviteCode = (TextView)compositeView.findViewById(R.id.inviteCode);
            inviteCode.setText("邀请码:" + item.get("invite_code"));

            TextView saleNum = (TextView)compositeView.findViewById(R.id.sale_number);
            // The count is concatenated with its unit, so a missing sale_amount prints as "null"
            // followed by the unit.
            saleNum.setText(item.get("sale_amount") + "件");

            //二维码
            ImageView qrCode = (ImageView)compositeView.findViewById(R.id.qrcode);
            String qrText = item.get("qr_text");
            // Without QR text, the QR view keeps whatever the layout gives it.
            if(qrText != null && qrText.length() > 0){
                Bitmap qrBmap =createQrCode(qrText);
                qrCode.setImageBitmap(qrBmap);
            }

            // Its displayImage loads asynchronously and reports back through the listener below.
            final ImageLoaderUtil loaderUtil = new ImageLoaderUtil(activity);
            String filepath = item.get("cover");
            // Only values starting with "http" go to the loader; any other value is treated as a
            // local file path.
            if (filepath != null && filepath.startsWith("http")){
                //网络地址，先下载再处理
                loaderUtil.displayImage(filepath, picture, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        //开始加载
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        //加载失败
                        completedCount++;
                        // Fires once, when the last item resolves. For example, with 3 items of
                        // which one failed (completedCount 1) and two rendered, 3 - 1 == 2 and the
                        // message is sent; any earlier state leaves the two sides unequal.
                        if (items.size()-completedCount == renderedViews.size()){
                            Message msg1 = new Message();
                            msg1.what = 100000001;
                            callBackHandler.sendMessage(msg1);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        //加载完成
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // A portrait cover is cropped to its top square, e.g. 800x1200 becomes
                        // 800x800 from the top edge; landscape or square covers stay as the loader
                        // set them.
                        if (height > width){
                            Bitmap localBmp = Bitmap.createBitmap(bitmap ,0,0,width,width);
                            ImageView picture = (ImageView)compositeView.findViewById(R.id.picture);
                            picture.setImageBitmap(localBmp);
                        }
                        //显示后才加入进renderViews里面
                        renderedViews.add(compositeView);
                        // Same completion test as above, with this rendered view counted on the
                        // right-hand side instead of in completedCount.
                        if (items.size()-completedCount == renderedViews.size()){
                            Message msg1 = new Message();
                            msg1.what = 100000001;
                            callBackHandler.sendMessage(msg1);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        //取消
                        completedCount++;
                        if (items.size()-completedCount == renderedViews.size()){
                            Message msg1 = new Message();
                            msg1.what = 100000001;
                            callBackHandler.sendMessage(msg1);
                        }
                    }
                });
                //异步操作不做任何解析
                continue;
            }
            //本地图片
            Bitmap filebitmap = ImageLoaderUtil.loadBitmapFromFile(filepath);
            //同步操作
            if(filebitmap == null){
                // An unreadable local cover counts as finished without a view, so that item is
                // left out of the output.
                completedCount++;
                if (items.size()-completedCount == renderedViews.size()){
                    Message msg1 = new Message();
                    msg1.what = 100000001;
                    callBackHandler.sendMessage(msg1);
                }
            }else {
                picture.setImageBitmap(filebitmap);
                //显示后才加入进renderViews里面
                renderedViews.add(compositeView);
                // If this local item is the last to resolve, the message is queued now, but the
                // handler still runs only after the loop and the method call return.
                if(items.size()-completedCount == renderedViews.size()){
                    Message msg1 = new Message();
                    msg1.what = 100000001;
                    callBackHandler.sendMessage(msg1);
                }
            }
        }
    }

    /**
     * 批量删除生成的图片
     */
    private boolean deleteFiles(List<String> filepathList){
        // Paths that no longer exist are skipped; the method returns true in every case, whether
        // or not each delete succeeded.
        for (String fullPath : filepathList){
            File file = new File(fullPath);
            if (file.exists()){
                file.delete();
            }
        }
        return true;
    }

    /**
     * 以1688商品为基础生成图片，通过handler在内存中创建图片对象
     */
    private void composite1688Picture(final Handler callBackHandler) {
        // Unlike composeItemPictures, every branch here sends exactly one completion message, so
        // the handler answers once per call.
        if(itemInfo != null){
            LayoutInflater inflater = LayoutInflater.from(activity);
            final View compositeView = inflater.inflate(R.layout.activity_make_picture_1688,null);

            //取界面控件
            final ImageView pictureV = (ImageView)compositeView.findViewById(R.id.picture);
            String coupon = itemInfo.get("coupon");

            TextView itemName = (TextView)compositeView.findViewById(R.id.name);
            itemName.setText(itemInfo.get("title"));

            //券后价
            TextView discountPrice = (TextView)compositeView.findViewById(R.id.newprice);
            discountPrice.setText(itemInfo.get("price"));

            TextView quantityBegin = (TextView)compositeView.findViewById(R.id.quantityBegin);
            // Shown as given; a null value leaves the TextView empty.
            String quantityB=itemInfo.get("quantityBegin");
            quantityBegin.setText(quantityB);

            //二维码
            ImageView qrCode = (ImageView)compositeView.findViewById(R.id.qrcode);
            // The key here is qrText, while composeImages items use qr_text.
            String qrText =itemInfo.get("qrText");
            if(qrText != null && qrText.length() > 0){
                Bitmap qrBmap =createQrCode(qrText);
                qrCode.setImageBitmap(qrBmap);
            }

            final ImageLoaderUtil loaderUtil = new ImageLoaderUtil(activity);
            String filepath = itemInfo.get("cover");
            // A remote cover sends the completion message from a loader callback; a local path
            // sends it before this method returns.
            if (filepath != null && filepath.startsWith("http")){
                //网络地址，先下载再处理
                loaderUtil.displayImage(filepath, pictureV, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        //开始加载
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        //加载失败
                        Message msg1 = new Message();
                        msg1.what = 100000002;
                        // A failed download still sends the message; renderedViews stays empty, so
                        // the reply is an empty string.
                        callBackHandler.sendMessage(msg1);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        //加载完成
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        if (height > width){
                            // Same top-square crop for portrait covers as in composeItemPictures.
                            Bitmap localBmp = Bitmap.createBitmap(bitmap ,0,0,width,width);
                            ImageView picture = (ImageView)compositeView.findViewById(R.id.picture);
                            picture.setImageBitmap(localBmp);
                        }

                        //显示后才加入进renderViews里面
                        renderedViews.add(compositeView);
                        Message msg1 = new Message();
                        msg1.what = 100000002;
                        callBackHandler.sendMessage(msg1);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        //取消
                        Message msg1 = new Message();
                        msg1.what = 100000002;
                        callBackHandler.sendMessage(msg1);
                    }
                });
                //异步操作不做任何解析
            }else {
                //本地图片
                Bitmap filebitmap = ImageLoaderUtil.loadBitmapFromFile(filepath);
                //同步操作
                if (filebitmap != null) {
                    pictureV.setImageBitmap(filebitmap);

                    //显示后才加入进renderViews里面
                    renderedViews.add(compositeView);
                }
                // Sent whether or not the file decoded; without a rendered view the reply is an
                // empty string.
                Message msg1 = new Message();
                msg1.what = 100000002;
                callBackHandler.sendMessage(msg1);
            }
        }else {
            // No item given: the reply is "" as for a cover that could not be read.
            Message msg1 = new Message();
            msg1.what = 100000002;
            callBackHandler.sendMessage(msg1);
        }

    }


    /**
     * 刷新图片
     */
    private void scanMediaFile(String path){
        // Broadcasts a media scan for the file URI so the gallery indexes the new JPEG.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        scanIntent.setData(contentUri);
        activity.sendBroadcast(scanIntent);
    }

    /**
     * 保存生成的图片
     */
    private String saveBitmapToGallery(Bitmap bitmap) throws Exception {
        //Xiaomi设备放在DCIM/Camera目录
        String albulmPath = Build.BRAND.equals( "Xiaomi" ) ? Environment.getExternalStorageDirectory().getPath()+ "/DCIM/Camera/" : Environment.getExternalStorageDirectory().getPath()+ "/DCIM/";
        // One device brand gets the DCIM/Camera subfolder and all others DCIM itself, both under
        // the external storage root.
        File file = new File(albulmPath);
        if (!file.exists()) {
            // mkdir creates only the last folder and its result is not checked; if it fails,
            // opening the stream throws FileNotFoundException.
            file.mkdir();
        }
        //文件名
        String fileName = ""+System.currentTimeMillis()+".jpg";
        // Named by the current time in milliseconds plus a .jpg suffix.
        File imageFile = new File(file, fileName);
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            // Encodes at JPEG quality 95 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            scanMediaFile(imageFile.getAbsolutePath());
            fos.flush();

        } catch (RuntimeException e) {
            // No bitmap to write (a null one, say): the stream is closed and no empty file is left.
            imageFile.delete();
            throw e;
        } catch (FileNotFoundException e) {
            // File and I/O failures propagate unchanged; callers turn any exception into a failure
            // reply or skip the image.
            throw e;
        } catch (IOException e) {
            throw e;
        }
        // The absolute path of the written file is what the Flutter side receives.
        return imageFile.getAbsolutePath();
    }

    /**
     * 根据文件获取content类型的uri
     */
    private static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Looks up a MediaStore image row whose DATA column equals the file's absolute path.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null );
        if (cursor != null && cursor.moveToFirst()) {
            // A match yields the external images content URI plus the row id, e.g. id 42 gives
            // ".../images/media/42".
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // With no matching row, a new row is inserted for an existing file and the insert's
            // URI is returned; a missing file gives null.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
    
    /**
     * 查询第三方应用
     */
    public static List<ResolveInfo> queryShareActivities(Context context,int fileCount){
        //通过隐式意图获取
        Intent shareIntent = null;
        // A count of exactly 1 queries single-item send targets; any other count, including 0,
        // queries multiple-item targets.
        if (fileCount == 1){
            //单选
            shareIntent = new Intent(Intent.ACTION_SEND, null);
        }else {
            //多选
            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE, null);
        }
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);//默认category
        shareIntent.setType("image/*");

        //再通过PackageManager查询符合的activity,未排序的
        return context.getPackageManager().queryIntentActivities(shareIntent, 0);
    }
    
    private static boolean isExcludedPackage(String packageName){
        // Substring match: an entry excludes every package name that contains it, not just an
        // equal one.
        Iterator<String> iter = excludedPackages.iterator();
        while (iter.hasNext()){
            String item = iter.next();
            if(packageName.contains(item)){
               return true;
            }
        }
        
        return false;
    }

    /**
     * 分享图片
     */
    private static boolean shareImages(Context context,List<String> imgs) {
        //共享传递的文件列表，使用Uri类封装。
        List<Uri> uriImageList = new ArrayList<Uri>();
        File file;
        // Paths whose files do not exist are dropped without notice.
        for (String path : imgs) {
            file = new File(path);
            if (file.exists()){
                // From Android 7.0, file URIs cannot be handed to other apps, so a MediaStore
                // content URI is used instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    //android 7.0以上的系统，通过媒体库获取content类型的URI。
                    uriImageList.add(getImageContentUri(context,file));
                }
                else
                {
                    //非7.0以上的系统，直接使用Uri类生成file类型的URI。
                    uriImageList.add(Uri.fromFile(file));
                }
            }
        }

        //没有存在的文件，返回失败
        if (uriImageList.isEmpty()){
            return false;
        }

        //执行分享
        Intent intent = new Intent();
        intent.putExtra("Kdescription","分享图片");
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        List<ResolveInfo> resInfoList;
        // The query kind follows the number of existing files: 1 selects single send, anything
        // more selects multiple send.
        if(uriImageList.size()==1){
            //单选
            resInfoList = queryShareActivities(context,1);
        }else {
            //多选
            resInfoList = queryShareActivities(context,2);
        }
        if (resInfoList.isEmpty() ){
            return false;
        }

        List<Intent> targetShareIntents = new ArrayList<>();
        for (ResolveInfo resInfo : resInfoList) {
            ActivityInfo activityInfo = resInfo.activityInfo;
            // Excluded targets get no intent, so they do not appear in the chooser.
            if (isExcludedPackage(activityInfo.packageName))
                continue;
            // Each target gets an explicit intent naming its package and activity, carrying either
            // the one URI or the whole URI list.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if (uriImageList.size()==1){
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uriImageList.get(0));
            }else{
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) uriImageList);
            }
            shareIntent.setType("image/*");
            shareIntent.setPackage(activityInfo.packageName);
            shareIntent.setClassName(activityInfo.packageName, activityInfo.name);
            targetShareIntents.add(shareIntent);
        }
        //全部应用都被排除时没有可分享的目标
        if (targetShareIntents.isEmpty()) {
            return false;
        }
        // The first explicit intent becomes the chooser's base, and remove(0) takes it out of the
        // list so it is not offered twice; the remaining intents go in as initial intents.
        Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "请选择分享平台");
        if (chooserIntent == null) {
            return false;
        }
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
        try {
            context.startActivity(chooserIntent);
            return true;
        } catch (ActivityNotFoundException ex) {
            // The toast uses the static activity, not the context passed in.
            Toast.makeText(activity, "找不到该分享应用组件", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 生成指定邀请码图片
     */
    private void composeInvitePoster(String fileUrl,String qrText,String code,final Handler callBackHandler) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Results go to the caller's Handler: 100000003 with the saved path under "path" in the
        // message's data Bundle, or 100000004 on any failure.
        final View compositeView = inflater.inflate(R.layout.invite_share_poster,null);

        final ImageView poster = (ImageView)compositeView.findViewById(R.id.poster);

        //二维码
        ImageView qrCode = (ImageView)compositeView.findViewById(R.id.qrcode);
        TextView qrText1=(TextView) compositeView.findViewById(R.id.inviteCode);
        String qrC =code;
        // A null code shows only the label prefix.
        if(qrC==null){
            qrC = "";
        }
        qrText1.setText("邀请码:" + qrC);
        //生成二维码
        Bitmap qrBmap =createQrCode(qrText);
        qrCode.setImageBitmap(qrBmap);
        /**
         * 到此为止，二维码就填完了
         */

        final ImageLoaderUtil loaderUtil = new ImageLoaderUtil(activity);
        // A remote poster is captured inside the loader callback after the image is set; a local
        // one is captured straight away.
        if (fileUrl != null && fileUrl.startsWith("http")){
            //网络地址，先下载再处理
            loaderUtil.displayImage(fileUrl, poster, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    //开始加载
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    //加载失败
                    Message msg1 = new Message();
                    msg1.what = 100000004;
                    callBackHandler.sendMessage(msg1);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    //加载完成
                    if (bitmap==null){
                        //报错
                        Message msg1 = new Message();
                        msg1.what = 100000004;
                        callBackHandler.sendMessage(msg1);
                    }else {
                        ImageView poster = (ImageView) view.findViewById(R.id.poster);
                        poster.setImageBitmap(bitmap);

                        //生成图片
                        Message msg1 = new Message();
                        // Captured only once the downloaded poster is in place, so the saved image
                        // includes it.
                        Bitmap posterBitmap = captureView(compositeView);
                        try {
                            // If captureView returned null, saveBitmapToGallery throws and the
                            // catch turns that into a failure message.
                            String path = saveBitmapToGallery(posterBitmap);
                            Bundle data = new Bundle();
                            data.putString("path",path);
                            msg1.what = 100000003;
                            msg1.setData(data);
                        } catch (Exception e) {
                            // The finally block sends the message on both outcomes, so the caller
                            // hears exactly once from this callback.
                            msg1.what = 100000004;
                        }finally {
                            //只有图片加载完成了才能走这里，所以下载图片失败就视为生成海报失败
                            callBackHandler.sendMessage(msg1);
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    //取消
                    Message msg1 = new Message();
                    msg1.what = 100000004;
                    callBackHandler.sendMessage(msg1);
                }
            });
            //异步操作不做任何解析
        }else{
            //本地图片
            Bitmap filebitmap = ImageLoaderUtil.loadBitmapFromFile(fileUrl);
            //同步操作
            Message msg1 = new Message();
            // A local poster that cannot be decoded fails at once, without a capture.
            if(filebitmap == null){
                //报错
                msg1.what = 100000004;
                callBackHandler.sendMessage(msg1);
            }else {
                poster.setImageBitmap(filebitmap);

                //生成图片
                Bitmap posterBitmap = captureView(compositeView);
                try {
                    String path = saveBitmapToGallery(posterBitmap);
                    Bundle data = new Bundle();
                    data.putString("path",path);
                    msg1.what = 100000003;
                    msg1.setData(data);
                } catch (Exception e) {
                    msg1.what = 100000004;
                }finally {
                    callBackHandler.sendMessage(msg1);
                }
            }
        }
    }

    /**
     * Registrar-based registration: it binds a new handler to the "ps_compose_image" channel with
     * the registrar's activity, then rebuilds the static exclusion list.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "ps_compose_image");
        channel.setMethodCallHandler(new PsComposeImagePlugin(registrar.activity()));
        //初始化排除第三方应用，用于分享
        excludedPackages = new ArrayList<>();
        // Entries are matched by substring in isExcludedPackage, so each one also covers longer
        // package names that contain it.
        excludedPackages.add("com.taobao.idlefish");
        excludedPackages.add("com.taobao.taobao");
        excludedPackages.add("com.cnzz.site");
        excludedPackages.add("com.hoge.appk");
        excludedPackages.add("com.smzdm.client");
        excludedPackages.add("com.eg.android.AlipayGphone");
        excludedPackages.add("com.taobao.ju.android");
        excludedPackages.add("com.tmall.wireless");
        excludedPackages.add("com.alibaba.mobileim");
        excludedPackages.add("com.alibaba.android.rimet");
        excludedPackages.add("com.taobao.qianniu");
        excludedPackages.add("com.taobao.etao");
        excludedPackages.add("com.alibaba.wireless");
        excludedPackages.add("com.alibaba.wireless.microsupplly");
    }

    /**
     * 检查存储权限
     */
    private boolean checkStoragePermission(){
        // Runtime permissions start at API 23, so the check is made from there; below it the method reports granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both write and read storage permissions must be granted; if either is missing, both
            // are requested.
            int hasWriteContactsPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadContactsPermission =  ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED || hasReadContactsPermission != PackageManager.PERMISSION_GRANTED) {
                // 请求存储权限
                ActivityCompat.requestPermissions(activity,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE ,Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                // Returns false at once; the user's answer arrives later through the activity, so
                // the current call gets a failure reply.
                return false;
            }else {
                return true;
            }
        }
        return true;
    }


    /**
     * 重写function
     */
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        // Handlers created below bind to this thread, so every compose reply is posted back to it
        // after this method returns.
        switch (call.method) {
            case "composite1688Image":
                // Reset before each compose so paths, views and counts from an earlier call do not
                // leak into this reply.
                items.clear();
                renderedViews.clear();
                savedPaths.clear();
                completedCount = 0;

                if(checkStoragePermission()){
                    //获取商品信息
                    itemInfo = call.arguments();
                    //生成图片
                    composite1688Picture(new Compose1688Handler(result));
                }else {
                    // Without permission, the reply is an empty string straight away, since
                    // savedPaths was just cleared.
                    result.success(savedPaths.size()!=0 ? savedPaths.get(0) : "");
                }
                break;
            case "composeImages":
                items.clear();
                renderedViews.clear();
                savedPaths.clear();
                completedCount = 0;
                //保存图片调用,检查权限，不具有权限给出提醒
                if(checkStoragePermission()){
                    //获取商品信息
                    items = call.arguments();
                    //生成图片
                    composeItemPictures(new ComposeHandler(result));
                }else {
                    // Without permission, the reply is the just-cleared, empty list.
                    result.success(savedPaths);
                }
                break;
            case "deleteImages":
                Map<String,Object> deleteStatus = new HashMap<>();
                boolean deleteResult = true;
                //删除多张照片
                Object dargs = call.arguments();
                // Given paths replace savedPaths; with no arguments, the paths from the last
                // compose or share call are deleted.
                if(dargs != null){
                    savedPaths.clear();
                    // Unchecked cast: the arguments must be a list of path strings.
                    savedPaths = (List<String>) dargs;
                }
                deleteResult = deleteFiles(savedPaths);
                deleteStatus.put("success", deleteResult);
                result.success(deleteStatus);
                break;
            case "generateQrCode":
                // The argument is the QR text itself. A 400-pixel code is saved and its path
                // returned; an encoding or save failure becomes an error reply.
                Bitmap qrBmap =createQrCodeSized(call.arguments(),400);
                try {
                    String path = saveBitmapToGallery(qrBmap);
                    result.success(path);
                } catch (Exception e) {
                    // The fixed failure text is the error code, and the exception's message
                    // becomes the error message.
                    result.error("生成二维码失败", e.getMessage(), null);
                }
                break;
            case "shareImages":
                boolean shareResult = true;
                Map<String,Object> rs = new HashMap<>();
                //分享图片
                Object sargs = call.arguments();
                // Same path fallback as deleteImages.
                if(sargs != null){
                    savedPaths.clear();
                    savedPaths = (List<String>) sargs;
                }
                shareResult = shareImages(activity,savedPaths);
                // Reported as 1 or 0 rather than as a boolean, unlike deleteImages.
                rs.put("success", shareResult ? 1 : 0);
                result.success(rs);
                break;
           case "shareInvitePoster":
               //生成二维码文件参数
               String qrText = call.argument("qrText");
               //邀请码
               String code = call.argument("code");
               //海报图片地址
               String poster = call.argument("poster");
               //检查存储权限
               if(checkStoragePermission()){
                   //保存图片调用
                   composeInvitePoster(poster ,qrText ,code,new Handler(){
                       // Anonymous Handler bound to this thread; it waits for the poster's success
                       // or failure message and answers the call.
                       @Override
                       public void handleMessage(Message msg) {
                           Map<String,Object> rs = new HashMap<>();
                           switch (msg.what){
                               case 100000003:
                                   //获取路径，并通知分享
                                   String path = msg.getData().getString("path");
                                   // The reply is success 1 once the poster is saved; the result
                                   // of shareImages is not part of it.
                                   shareImages(activity,Arrays.asList(path));
                                   rs.put("success", 1);
                                   result.success(rs);
                                   break;
                               case 100000004:
                                   rs.put("success", 0);
                                   rs.put("message", "分享失败");
                                   result.success(rs);
                                   break;
                               default:
                                   break;
                           }
                       }
                   });
               }else {
                   // Without permission, the reply is success 0 with no message key.
                   Map<String,Object> status = new HashMap<>();
                   status.put("success", 0);
                   result.success(status);
               }
                break;
            default:
                result.notImplemented();
                break;
        }
    }
}
