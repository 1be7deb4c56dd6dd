/*
 * Takes a long screenshot of a scrolling page element in a web view, stitches the pieces into one
 * bitmap, paints a footer with logo, text and QR code, and saves the result to the photo album.
 * After a delay, capture reads the element's scroll height, takes a first shot and schedules
 * stepwise scrolls. A scroll listener then collects one shot per scroll event until the bottom
 * test passes. Saving dismisses the loading dialog, shows the path and calls back into the page.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import com.blankj.utilcode.util.ImageUtils;
import com.selmetix.enterprise.R;
import com.selmetix.log.log1.Logger;
import com.selmetix.wfc.enterprise.activity.NewWindowActivity;
import com.selmetix.wfc.enterprise.widgets.GELX5WebView;

import app.jump.value.ScreenMetrics;
import app.log.LogHelper;
import app.util.AppContext;
import app.util.ThreadHelper;
import app.util.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class LongImageShare {

    /**
     * Shared by the capture callbacks. It is set when a capture starts and cleared on a failed
     * height read or after saving. The scroll listener stays attached and checks it on every
     * event.
     */
    public static boolean isCapturing = false;

    /**
     * 在画布底部绘制水印（Logo、文字、二维码）
     */
    public static void drawWatermark(Canvas canvas) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();

        // Footer height is 70 times the integer part of the density: density 3 gives 210 px and
        // 2.75 gives 140 px. A density of zero or less counts as 2.
        int waterHeight = 70;
        float density = ScreenMetrics.density;
        if (density <= 0) density = 2;
        waterHeight *= (int) density;   // 高

        int wrapHeight;
        int wrapOffsetTop;


        // 边界空间
        int padding = 12 * (int) density;
        // Logo 尺寸
        int logoSize = 38 * (int) density;

        BitmapDrawable qrCode = (BitmapDrawable) AppContext.getDrawable(R.drawable.gel_qr_code);
        BitmapDrawable shareLogo = (BitmapDrawable) AppContext.getDrawable(R.drawable.share_logo);

        Bitmap qrBitmap = (qrCode != null) ? qrCode.getBitmap() : null;
        Bitmap bitmapShareLogo = (shareLogo != null) ? shareLogo.getBitmap() : null;
        Paint paint = new Paint();
        //纯色背景
        paint.setColor(0xFF252525);

        // The footer covers the bottom waterHeight rows. captureLongImage reserves exactly that
        // much extra height below the stitched shots, so no captured content is painted over.
        int bottomTop = h - waterHeight;
        canvas.drawRect(new Rect(0, bottomTop, w, h), paint);


        // 绘制Logo图标
        wrapHeight = waterHeight - logoSize;
        wrapOffsetTop = wrapHeight / 2;
        if (bitmapShareLogo != null && bitmapShareLogo.getWidth() > 0 && bitmapShareLogo.getHeight() > 0) {
            Bitmap scaledLogo;
            // If the image width differs from the target by more than the free vertical space, the
            // image is drawn into a logoSize square. Otherwise its own height becomes the size and
            // it is centred vertically. Example at density 3: target 114, free space 96. A 300 px
            // wide image lands in 114×114, while a 120×120 one keeps 120 with top offset
            // (210-120)/2 = 45.
            if (Math.abs(logoSize - bitmapShareLogo.getWidth()) > wrapHeight) {
                scaledLogo = Bitmap.createScaledBitmap(bitmapShareLogo, logoSize, logoSize, false);
            } else {
                logoSize = bitmapShareLogo.getHeight();
                wrapOffsetTop = (waterHeight - logoSize) / 2;
                scaledLogo = null;
            }
            canvas.save();
            canvas.translate(padding, bottomTop + wrapOffsetTop);
            canvas.drawBitmap(bitmapShareLogo, new Rect(0, 0, bitmapShareLogo.getWidth(), bitmapShareLogo.getHeight()), new Rect(0, 0, logoSize, logoSize), null);
            canvas.restore();
            if (scaledLogo != null && !scaledLogo.isRecycled()) {
                scaledLogo.recycle();
            }
        }

        // 绘制文字
        int left = logoSize + padding + 9 * (int) density;
        // The text starts right of the logo, at the size actually drawn, plus a 9-unit gap. The
        // outer save is undone after both lines, so the QR code is placed from the canvas origin
        // again.
        canvas.save();
        int titleSize = 16 * (int) density;
        // The title baseline sits 18 units plus the title size below the band top. Each line is
        // lifted by its font descent so descenders stay above that baseline.
        canvas.translate(left, 18 * (int) density + bottomTop + titleSize);

        canvas.save();
        paint.setColor(0xFFFFFFFF);
        float scalableDpi = (float) titleSize;
        paint.setTextSize(scalableDpi);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        canvas.translate(0, -metrics.descent);
        canvas.drawText(AppContext.getString(R.string.share_title_str), 0, 0, paint);
        canvas.restore();


        canvas.translate(0, scalableDpi);

        paint.setColor(0xFF939393);
        paint.setTextSize(padding);
        metrics = paint.getFontMetrics();
        canvas.translate(0, -metrics.descent);
        canvas.drawText(AppContext.getString(R.string.share_description_str), 0, 0, paint);
        canvas.restore();

        // 绘制右边图片(二维码)
        int qrCodeSize = 58 * (int) density;
        int rightPadding = 4 * (int) density;
        // The QR code sits at the right edge with a 4-unit gap and follows the same sizing rule as
        // the logo. When its own height is kept, left is recomputed so the right gap stays 4
        // units.
        left = w - (qrCodeSize + rightPadding);
        wrapHeight = waterHeight - qrCodeSize;
        wrapOffsetTop = wrapHeight / 2;
        if (qrBitmap != null && qrBitmap.getWidth() > 0 && qrBitmap.getHeight() > 0) {
            Bitmap scaledQrCode;
            if (Math.abs(qrCodeSize - qrBitmap.getWidth()) > wrapHeight) {
                scaledQrCode = Bitmap.createScaledBitmap(qrBitmap, qrCodeSize, qrCodeSize, false);
            } else {
                qrCodeSize = qrBitmap.getHeight();
                left = w - (rightPadding + qrCodeSize);
                wrapOffsetTop = (waterHeight - qrCodeSize) / 2;
                scaledQrCode = null;
            }
            canvas.save();
            canvas.translate(left, bottomTop + wrapOffsetTop);
            canvas.drawBitmap(qrBitmap, new Rect(0, 0, qrBitmap.getWidth(), qrBitmap.getHeight()), new Rect(0, 0, qrCodeSize, qrCodeSize), null);
            canvas.restore();
            if (scaledQrCode != null && !scaledQrCode.isRecycled()) {
                scaledQrCode.recycle();
            }
        }

    }


    /**
     * 滚动截取长图，结果异步保存
     *
     * @return 始终为 null
     */
    public static String captureLongImage(Context context, GELX5WebView gelX5WebView) {
        // The try guards only the scheduling below; the callbacks run later, outside it.
        // One-element arrays hold the height and finish flag so the lambdas can write to them,
        // since captured locals must be effectively final.
        try {
            //js高度
            final double[] webViewContentHeightPx = {0};
            // 是否积累截图完成
            final boolean[] isImageFinish = {false};
            int waterHeight = 70;
            float density = ScreenMetrics.density;
            if (density <= 0) density = 2;
            waterHeight *= (int) density;   // 高
            // 正在截图中……
            final int waterHeight2 = waterHeight;
            isCapturing = true;
            int delayMillis = 500 * 3;
            ThreadHelper.runOnUiDelayed(() -> {
                if (context instanceof NewWindowActivity) {
                    NewWindowActivity gelActivity = (NewWindowActivity) context;
                    gelActivity.showLoading();
                }
                // Reads scrollHeight of the first element with class companyDetail-box. A value
                // that does not parse as a number ends the capture and closes the loading dialog.
                gelX5WebView.evaluateJavascript("javascript:document.getElementsByClassName('companyDetail-box')[0].scrollHeight", (value) -> {
                    LogHelper.debug("长图分享", "滚动区域高度=" + value);

                    try {
                        webViewContentHeightPx[0] = Double.parseDouble(value);
                    } catch (NumberFormatException e) {
                        Logger.getInstance().logThrowableWithMessage(LongImageShare.class.getName(), e);
                        isCapturing = false;
                        if (context instanceof NewWindowActivity) {
                            ((NewWindowActivity) context).dismissLoading();
                        }
                        return;
                    }
                    // 每次滚动的步长
                    int mSuSize = 500;
                    // 可以积累多少文件
                    int supIndex = (int) Math.ceil(webViewContentHeightPx[0] / (double) mSuSize);

                    List<Bitmap> bitmapList = new ArrayList<>();
                    Bitmap bitmap = captureViewBitmap(gelX5WebView);
                    // 保存第一个截图
                    bitmapList.add(bitmap);

                    // 依次滚动页面
                    for (int i = 0; i < supIndex; i++) {
                        int toY = i * mSuSize;
                        ThreadHelper.runOnUiDelayed(() -> {
                            gelX5WebView.loadUrl("javascript:" + ("document.getElementsByClassName('companyDetail-box')[0].scrollTop=" + toY + ";"));
                        }, i * delayMillis);
                    }

                    // The collecting listener needs API 23; on older devices only the first shot
                    // is taken and nothing is stitched or saved.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        gelX5WebView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                            // Outside a capture the listener returns at once. Otherwise each
                            // reported scroll change reads the element's scrollTop and appends a
                            // viewport shot, in event order.
                            if (!isCapturing) return;
                            // 判断已经滑动到了底部
                            gelX5WebView.evaluateJavascript("javascript:document.getElementsByClassName('companyDetail-box')[0].scrollTop", (v2) -> {
                                LogHelper.debug("长图分享", "距离顶部高度=" + v2);
                                Bitmap bitmap1 = captureViewBitmap(gelX5WebView);
                                // 所有截图集合
                                bitmapList.add(bitmap1);

                                // Bottom test: scrollTop plus view height minus one step must
                                // exceed the content height. Example: with height 2300 and view
                                // 1200, it passes at scrollTop 1700, since 1700 + 1200 - 500 =
                                // 2400.
                                if (Double.parseDouble(v2) + gelX5WebView.getMeasuredHeight() - mSuSize > webViewContentHeightPx[0]) {
                                    isImageFinish[0] = true;
                                    // 算出图片总高度
                                    int sumHeight = 0;
                                    for (Bitmap bitmap2 : bitmapList) {
                                        sumHeight += bitmap2.getHeight();
                                    }
                                    // 创建一上总图
                                    Bitmap newBitmap = Bitmap.createBitmap(bitmapList.get(0).getWidth(), sumHeight + waterHeight2 * 1, Bitmap.Config.RGB_565);
                                    Canvas canvas2 = new Canvas(newBitmap);
                                    int spaceY = 0;
                                    for (Bitmap bitmap2 : bitmapList) {
                                        canvas2.drawBitmap(bitmap2, 0, spaceY, null);
                                        spaceY += bitmap2.getHeight();
                                    }

                                    bitmapList.clear();
                                    drawWatermark(canvas2);
                                    LogHelper.debug("长图分享", Thread.currentThread().getName() + "开始保存");
                                    saveBitmap(newBitmap, context, gelX5WebView);
                                }
                            });
                        });
                    }
                });
            }, 1500);

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getInstance().logThrowableWithMessage(LongImageShare.class.getName(), ex);
        }
        return null;
    }


    /**
     * @param gelX5WebView WebView
     * @return 当前屏幕的Bitmap
     */
    public static Bitmap captureViewBitmap(GELX5WebView gelX5WebView) {
        // 当前屏幕Bitmap
        gelX5WebView.capturePicture();
        gelX5WebView.setDrawingCacheEnabled(true);
        // The drawing cache is copied because disabling the cache on the next line discards its
        // bitmap.
        Bitmap tempCacheBitmap = Bitmap.createBitmap(gelX5WebView.getDrawingCache());
        gelX5WebView.setDrawingCacheEnabled(false);
        return tempCacheBitmap;
    }

    /**
     * @param bitmap      待存储Bitmap
     * @param context     上下文
     * @param gelX5WebView WebView
     */
    public static void saveBitmap(Bitmap bitmap, Context context, GELX5WebView gelX5WebView) {
        // The returned file may be null, in which case no path toast is shown. The bitmap is
        // recycled right after saving, so callers must not use it again.
        File file = ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.JPEG);
        bitmap.recycle();
        if (context instanceof NewWindowActivity) {
            NewWindowActivity gelActivity = (NewWindowActivity) context;
            gelActivity.dismissLoading();
        }
        LogHelper.debug("长图分享", Thread.currentThread().getName() + "截图完成");
        // The toast and the page callback run on the UI thread. The page is told through
        // window.eventCenter.screenShotSuccessCallBack() even when no file was returned.
        ThreadHelper.runOnUi(() -> {
            if (file != null) {
                ToastHelper.show("截图保存在" + file.getPath());
            }
            gelX5WebView.loadUrl("javascript:" + ("window.eventCenter.screenShotSuccessCallBack();"));
        });
        isCapturing = false;
    }
}
