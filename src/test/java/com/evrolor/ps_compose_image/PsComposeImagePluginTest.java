/*
 * Drives the image plugin through its Flutter method channel under Robolectric. Remote covers come
 * from MockWebServer, the media store is a fake provider, and local covers are generated
 * solid-colour PNGs. Each test starts MainActivity with storage permissions granted, calls a
 * method and, where the work is asynchronous, waits for the reply. It then checks saved pictures
 * by their pixel size scaled from dp, their QR content decoded with ZXing, or the share intents
 * the activity started. The last test leaves out the permission grant to check the request path.
 */
package com.evrolor.ps_compose_image;

import static com.evrolor.pushuo.FlutterSide.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.evrolor.pushuo.FlutterSide;
import com.evrolor.pushuo.Reply;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PsComposeImagePluginTest {
    /**
     * This is the channel name the plugin registers under, and every call in this class goes
     * through it.
     */
    private static final String PLUGIN = "ps_compose_image";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The density turns the dp sizes the plugin draws at into the pixel sizes of the saved files.
     */
    private final float density = app.getResources().getDisplayMetrics().density;

    /** Serves covers and posters over http, on this machine. */
    @Rule
    public final MockWebServer images = new MockWebServer();

    /** The device's media store as an app targeting SDK 28 sees it: a picture is added by its path. */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * Paths are kept in insertion order, and a path's id is its index plus one, which matches
         * the uri that insert returns.
         */
        private final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
            // The first selection argument is taken as the file path to look up. A path that was
            // never inserted gives an empty cursor.
            if (paths.contains(selectionArgs[0])) {
                rows.addRow(new Object[] {paths.indexOf(selectionArgs[0]) + 1});
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // Ids start at 1: after the first insert paths.size() is 1, so the returned uri ends
            // in /1.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Deletes are not modelled here and always report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private FlutterSide started() {
        // The fake provider is registered before the activity starts, so the plugin's media store
        // calls reach LegacyMediaStore.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        // Granting both storage permissions up front lets the compose and share calls go ahead
        // without the request flow that withoutStoragePermissionItAsksAndAnswersEmpty checks.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return FlutterSide.start();
    }

    private static byte[] png(int width, int height) {
        // Only the 400 by 600 size and the fact that the file decodes matter, so a single solid
        // fill is enough.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 136, 229));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /**
     * The file is written to the app's cache directory, and its absolute path is what the plugin
     * reads as a local cover.
     */
    private String localImage(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(400, 600));
        }
        return file.getAbsolutePath();
    }

    private String servedImage() {
        byte[] image = png(400, 600);
        // Every request, whatever its path, gets the same PNG, so the returned cover.png url
        // always resolves.
        images.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(image));
            }
        });
        return images.url("/cover.png").toString();
    }

    /**
     * Every field a card needs gets a sample value, and only the cover changes between tests.
     */
    private static Map<String, String> item(String cover) {
        Map<String, String> item = new HashMap<>();
        item.put("cover", cover);
        item.put("name", "羽绒服");
        item.put("coupon", "20");
        item.put("period", "3天");
        item.put("type", "tmall");
        item.put("origin_price", "199");
        item.put("discount_price", "179");
        item.put("profit", "8.5");
        item.put("invite_code", "AB12");
        item.put("sale_amount", "100");
        item.put("qr_text", "http://backend.example/i/1");
        return item;
    }

    private Reply answered(Reply reply) {
        // The plugin answers after working off the main looper, so the looper is spun until the
        // reply arrives.
        idleUntil(() -> reply.answered);
        return reply;
    }

    private void assertSavedPicture(String path, int widthDp, int heightDp) {
        Bitmap saved = BitmapFactory.decodeFile(path);
        // For example, at density 1.5 a width of 360 dp must be 540 pixels.
        assertEquals(Math.round(widthDp * density), saved.getWidth());
        assertEquals(Math.round(heightDp * density), saved.getHeight());
    }

    /** Saved pictures are named by the millisecond, so the newest sorts last. */
    private static String newestSaved() {
        // If DCIM is missing, listFiles returns null, and if it is empty the index throws; either
        // way the test fails.
        File[] saved = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM").listFiles();
        // Files are ordered by path name, so millisecond names of equal length sort oldest to
        // newest.
        Arrays.sort(saved);
        return saved[saved.length - 1].getPath();
    }

    private static String qrText(Bitmap bitmap) throws Exception {
        // The reader needs the pixels as packed ARGB ints, one per pixel, row by row.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    private void shareTarget(String packageName) {
        // A fake activity is named after its package plus .Share, so the chooser can target it by
        // package.
        ComponentName target = new ComponentName(packageName, packageName + ".Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    @Test
    public void composeImagesSavesACardForEachCoverLocalOrServed() throws IOException {
        FlutterSide flutter = started();

        // One local file and one served url exercise both ways of loading a cover in a single
        // call.
        Reply reply = answered(flutter.call(PLUGIN, "composeImages",
                new ArrayList<>(Arrays.asList(item(localImage("a.png")), item(servedImage())))));

        List<?> paths = (List<?>) reply.value;
        assertEquals(2, paths.size());
        for (Object path : paths) {
            // Every card is 360 by 560 dp, whatever the 400 by 600 source size.
            assertSavedPicture((String) path, 360, 560);
        }
    }

    @Test
    public void unreadableCoversAreLeftOutOfTheAnswer() throws IOException {
        FlutterSide flutter = started();

        // The missing cover comes first, to show that a failed item is skipped and does not end
        // the batch.
        Reply reply = answered(flutter.call(PLUGIN, "composeImages",
                new ArrayList<>(Arrays.asList(item("/no/such/cover.png"), item(localImage("b.png"))))));

        // Only the readable cover's card comes back; the list gets shorter instead of holding a
        // placeholder.
        assertEquals(1, ((List<?>) reply.value).size());
        assertSavedPicture((String) ((List<?>) reply.value).get(0), 360, 560);
    }

    @Test
    public void composite1688ImageSavesOneCardOrAnswersEmpty() throws IOException {
        FlutterSide flutter = started();
        Map<String, String> product = new HashMap<>();
        product.put("cover", localImage("c.png"));
        product.put("title", "连衣裙");
        product.put("price", "39");
        product.put("quantityBegin", "2件起批");
        product.put("qrText", "http://backend.example/1688/1");

        // The composite1688Image card is 360 by 520 dp.
        assertSavedPicture((String) answered(flutter.call(PLUGIN, "composite1688Image", product)).value, 360, 520);
        product.put("cover", "/no/such/cover.png");
        // A failed cover answers with an empty string, not an error.
        assertEquals("", answered(flutter.call(PLUGIN, "composite1688Image", product)).value);
    }

    @Test
    public void deleteImagesDeletesTheGivenPathsOrTheLastComposed() throws IOException {
        FlutterSide flutter = started();
        String given = localImage("d.png");
        // deleteImages answers without a wait, and its reply is a map with success true.
        assertEquals(Collections.singletonMap("success", true),
                flutter.call(PLUGIN, "deleteImages", new ArrayList<>(Collections.singletonList(given))).value);
        assertFalse(new File(given).exists());

        String composed = (String) ((List<?>) answered(flutter.call(PLUGIN, "composeImages",
                new ArrayList<>(Collections.singletonList(item(localImage("e.png")))))).value).get(0);
        // A null argument falls back to the pictures of the latest composeImages call.
        flutter.call(PLUGIN, "deleteImages", null);
        assertFalse(new File(composed).exists());
    }

    @Test
    public void generateQrCodeSavesA400PixelCodeOfTheText() throws Exception {
        FlutterSide flutter = started();

        // The path comes back without waiting, and the file is read straight from it.
        Bitmap code = BitmapFactory.decodeFile((String) flutter.call(PLUGIN, "generateQrCode", "http://backend.example/invite/AB12").value);

        // The check allows a width above 400.
        assertTrue(code.getWidth() >= 400);
        assertEquals("http://backend.example/invite/AB12", qrText(code));
        // Empty text fails with the plugin's error code instead of returning a path.
        assertEquals("生成二维码失败", flutter.call(PLUGIN, "generateQrCode", "").errorCode);
    }

    @Test
    public void shareImagesOffersTheTargetsThatAreNotExcluded() throws IOException {
        FlutterSide flutter = started();
        List<String> pictures = Arrays.asList(localImage("f.png"), localImage("g.png"));
        // With no share target installed, the answer is success 0.
        assertEquals(Collections.singletonMap("success", 0), flutter.call(PLUGIN, "shareImages", new ArrayList<>(pictures)).value);
        shareTarget("com.taobao.taobao");
        // An excluded package alone still leaves nothing to offer, so the answer stays 0.
        assertEquals(Collections.singletonMap("success", 0), flutter.call(PLUGIN, "shareImages", new ArrayList<>(pictures)).value);

        shareTarget("com.tencent.mm");
        shareTarget("com.sina.weibo");
        // Two acceptable targets make the answer 1.
        assertEquals(Collections.singletonMap("success", 1), flutter.call(PLUGIN, "shareImages", new ArrayList<>(pictures)).value);

        Intent chooser = shadowOf(flutter.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries one target in EXTRA_INTENT and the rest in EXTRA_INITIAL_INTENTS, so
        // two targets are split one and one.
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, first.getAction());
        assertEquals(2, first.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, others.length);
        String[] offered = {first.getPackage(), ((Intent) others[0]).getPackage()};
        // Which package lands in which slot is not fixed, so both are sorted before the
        // comparison.
        Arrays.sort(offered);
        assertArrayEquals(new String[] {"com.sina.weibo", "com.tencent.mm"}, offered);
    }

    @Test
    public void shareInvitePosterSavesThePosterWithItsCodeAndSharesIt() throws Exception {
        FlutterSide flutter = started();
        shareTarget("com.tencent.mm");
        Map<String, String> invite = new HashMap<>();
        invite.put("qrText", "http://backend.example/invite/AB12");
        invite.put("code", "AB12");

        // The poster is given once as a local file and once as a served url, and each must be
        // shared through a chooser.
        for (String poster : new String[] {localImage("h.png"), servedImage()}) {
            invite.put("poster", poster);
            assertEquals(Collections.singletonMap("success", 1), answered(flutter.call(PLUGIN, "shareInvitePoster", invite)).value);
            Intent shared = shadowOf(flutter.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, shared.getAction());
        }
        // The poster is decoded now because the next call's poster becomes the newest saved file.
        Bitmap poster = BitmapFactory.decodeFile(newestSaved());
        assertSavedPicture(newestSaved(), 360, 640);
        assertEquals("http://backend.example/invite/AB12", qrText(poster));
        invite.put("code", "CD34");
        answered(flutter.call(PLUGIN, "shareInvitePoster", invite));
        // A different code must change the pixels of the saved picture.
        assertFalse("the code reaches the poster", poster.sameAs(BitmapFactory.decodeFile(newestSaved())));
        invite.remove("code");
        // Without a code, the poster is still shared.
        assertEquals(Collections.singletonMap("success", 1), answered(flutter.call(PLUGIN, "shareInvitePoster", invite)).value);

        invite.put("poster", "/no/such/poster.png");
        Map<String, Object> failed = new HashMap<>();
        failed.put("success", 0);
        failed.put("message", "分享失败");
        // An unreadable poster answers success 0 together with the plugin's failure message.
        assertEquals(failed, answered(flutter.call(PLUGIN, "shareInvitePoster", invite)).value);
    }

    @Test
    public void withoutStoragePermissionItAsksAndAnswersEmpty() throws IOException {
        // The activity starts without started(), so the storage permissions are not granted.
        FlutterSide flutter = FlutterSide.start();

        // The call answers an empty list at once instead of composing anything.
        assertEquals(Collections.emptyList(), flutter.call(PLUGIN, "composeImages",
                new ArrayList<>(Collections.singletonList(item(localImage("i.png"))))).value);
        assertTrue(Arrays.asList(shadowOf(flutter.activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }
}
