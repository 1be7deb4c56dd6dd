package com.selmetix.wfc.enterprise.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.selmetix.enterprise.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.crash.MainLoopTrap;

/** The long screenshot's preview, opened as LongImageLauncher opens it, shows the stitched image it is given. */
@RunWith(RobolectricTestRunner.class)
public class LongGraphActivityTest {

    @Test
    public void previewShowsTheStitchedImage() throws Exception {
        MainLoopTrap.drop();
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "long.jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(300, 1500, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LongGraphActivity.class).putExtra("file_path", shot.getPath());
        LongGraphActivity preview = Robolectric.buildActivity(LongGraphActivity.class, intent).setup().get();
        SubsamplingScaleImageView image = preview.findViewById(R.id.long_graph);
        for (int i = 0; i < 100 && image.getSHeight() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(300, image.getSWidth());
        assertEquals(1500, image.getSHeight());
    }
}
