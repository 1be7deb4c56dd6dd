/*
 * Shows one image in a zoomable SubsamplingScaleImageView, next to three share views. The image's
 * file path comes from the "file_path" intent extra. onCreate binds the views and sets the zoom
 * limits first. Then loadImage reads the extra, measures the image and opens it at a scale that
 * fits 300dp of width.
 */
package com.selmetix.wfc.enterprise.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView.SCALE_TYPE_CUSTOM
import com.selmetix.enterprise.R
import com.selmetix.wfc.enterprise.view.ImageTextView
import app.util.StringUtil
import app.util.TextUtil

class LongGraphActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var scaleImageView: SubsamplingScaleImageView
    lateinit var wechatText: ImageTextView
    lateinit var momentsText: ImageTextView
    lateinit var photosText: ImageTextView
    var filePath: String? = null

    /**
     * With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth and
     * outHeight. It returns [width, height] without keeping any pixel data.
     */
    fun getImageSize(imagePath: String): IntArray {
        val options: BitmapFactory.Options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        val tempBitmap = BitmapFactory.decodeFile(imagePath, options)
        val result = intArrayOf(options.outWidth, options.outHeight)
        if (tempBitmap != null)
            try {
                tempBitmap.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        return result
    }

    private fun loadImage() {
        val intent: Intent? = intent
        if (intent != null) {
            filePath = intent.getStringExtra("file_path")
        }
        if (StringUtil.isNotEmpty(filePath)) {
            val imgInfo = getImageSize(filePath!!)
            val targetWidth = TextUtil.dpToPx(300f)
            // Example: at density 3, 300dp is 900px, so an image 1800px wide opens at scale 0.5.
            // It is centered on source point (0,0) with no rotation.
            val slideScale = targetWidth * 1f / imgInfo[0]
            scaleImageView.setImage(
                ImageSource.uri(filePath!!),
                ImageViewState(slideScale, PointF(0f, 0f), 0)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_long_graph)
        scaleImageView = findViewById(R.id.long_graph)
        wechatText = findViewById(R.id.share_wechat)
        wechatText.setOnClickListener(this)
        momentsText = findViewById(R.id.share_moments)
        momentsText.setOnClickListener(this)
        photosText = findViewById(R.id.share_photos)
        photosText.setOnClickListener(this)
        // The custom minimum scale type makes setMinScale(0.5f) the zoom-out limit instead of a
        // fit-based one. Zoom-in stops at 10x.
        scaleImageView
            .setMinimumScaleType(SCALE_TYPE_CUSTOM)
        scaleImageView
            .setMinScale(0.5f)
        scaleImageView
            .setMaxScale(10f)

        // Runs last because it uses scaleImageView, which must already be bound.
        loadImage()
    }

    override fun onClick(v: View) {
        when (v) {
            wechatText -> {
            }
            momentsText -> {
            }
            photosText -> {
            }
        }
        // A click on any of the three share views ends the activity.
        finish()
    }
}
