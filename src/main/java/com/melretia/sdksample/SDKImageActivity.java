package com.melreTia.sdksample;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melreTia.main.R;
import com.zendeto.androidlelibrary.config.SPreferences;

import java.io.File;

/**
 * Browses images stored as camera_<n>.jpg in the storage path, starting at index 1.
 */
public class SDKImageActivity extends Activity {
    private int picIndex = 1; // Start index of the photos during dl

    // The numbering starts at picIndex and goes up incrementally for the proceeding photos.
    private String fileName = "camera_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_image);
        // Loads the image that corresponds to the index: by default the first image
        showImage();
    }

    // Returns the file of the desired image
    private File getFile(int picIndex) {
        return new File(SPreferences.getStoragePath(getApplicationContext()), this.fileName + Integer.toString(picIndex) + ".jpg");
    }

    // Shows the image corresponding to picIndex and sets the buttons
    public void showImage() {
        // LOAD THE IMAGE FILE
        File imgFile = getFile(this.picIndex);
        // If the file is missing, the previously shown bitmap stays on screen.
        if (imgFile.exists()){
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            ImageView myImage = (ImageView)findViewById(R.id.main_img);
            myImage.setImageBitmap(myBitmap);
        }

        // Set buttons to enabled depending on if the previous/next picture exists
        Button prevButton = (Button) findViewById(R.id.btnPrevious);
        Button nextButton = (Button) findViewById(R.id.btnNext);
        // The buttons are enabled only when the neighbouring file exists. This is the only guard
        // against stepping onto a missing index.
        prevButton.setEnabled(this.getFile(this.picIndex - 1).exists());
        nextButton.setEnabled(this.getFile(this.picIndex + 1).exists());
    }

    /**
     * The View parameter matches the signature that a layout onClick handler needs.
     */
    public void showNextImage(View v) {
        this.picIndex += 1;
        this.showImage();
    }

    public void showPrevImage(View v) {
        // Allows the index to reach 0, so camera_0.jpg is also shown when it exists.
        if (this.picIndex > 0) {
            this.picIndex += -1;
            this.showImage();
        }
    }
}
