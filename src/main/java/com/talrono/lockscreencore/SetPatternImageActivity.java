/*
 * Lets the user give each cell of a SetPatternView grid its own image. Tapping a cell records its
 * index, opens an image picker with request 10, then CropActivity with request 11, whose output
 * name is cropped_temp plus that index; on success the view shows the cache file. OK copies each
 * existing temp crop to files/pattern/cropped plus its index and deletes the temp, while Cancel
 * deletes all temps. selectedIndex carries the tapped cell across both results and goes back to -1
 * when a step is cancelled or the crop ends.
 */
package com.talrono.lockscreencore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.talrono.app.photolock.free.R;
import com.talrono.internal.widget.SetPatternView;
import com.talrono.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SetPatternImageActivity extends Activity {

    SetPatternView patternView;

    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_image_pattern);

        patternView = (SetPatternView) findViewById(R.id.pattern);

        patternView.setOnPatternListener(new SetPatternView.OnPatternListener() {
            @Override
            public void onCellSelected(int row, int col) {
                // Row-major index: with a grid length of 3, row 1 column 2 gives 5, which names
                // both cropped_temp5 and cropped5.
                selectedIndex = row * patternView.getGridLength() + col;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");

                try {
                    startActivityForResult(intent, 10);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(SetPatternImageActivity.this, "error", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletes temp crops for every index, so images picked during this visit are
                // dropped while crops already saved under files/pattern stay.
                for(int i = 0; i < patternView.getGridLength() * patternView.getGridLength(); i++) {
                    File fFrom = new File(getCacheDir(), "cropped_temp" + i);
                    if(fFrom.exists()){
                        fFrom.delete();
                    }
                }


                finish();
            }
        });

        findViewById(R.id.ok_btn).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only cells with a temporary crop are copied, so earlier images for the other
                // cells are kept. The temporary file is removed once copied; a failed copy keeps it
                // and stays on this screen.
                for(int i = 0; i < patternView.getGridLength() * patternView.getGridLength(); i++) {
                    File fFrom = new File(getCacheDir(), "cropped_temp" + i);
                    File fTo = new File(getFilesDir()
                            + "/pattern/", "cropped" + i);

                    File dirPattern = new File(getFilesDir()
                            + "/pattern/");

                    if (!dirPattern.exists()) {
                        dirPattern.mkdir();
                    }
                    if (fFrom.exists()) {
                        if (fTo.exists()) {
                            fTo.delete();
                        }
                        try {
                            FileUtils.copy(new FileInputStream(fFrom),
                                    new FileOutputStream(fTo));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The partial copy is removed so no truncated file remains under this
                            // index.
                            fTo.delete();
                            Toast.makeText(SetPatternImageActivity.this, "error", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        fFrom.delete();

                    }
                }


                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        patternView.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                // pass the picked image on to the crop screen
                startCrop(data.getData());
            } else {
                // A cancelled pick forgets the cell, so the next tap starts fresh.
                selectedIndex = -1;
            }
        } else if (requestCode == 11) {
            // handle results from the cropping activity
            handleCropResult(resultCode, data);
        }
    }

    private void startCrop(Uri source) {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("KEY_SOURCE", source);
        // The index in the name links the crop to its cell; OK, Cancel and handleCropResult all
        // look for this name.
        intent.putExtra("KEY_OUTPUT_NAME", "cropped_temp" + selectedIndex);
        startActivityForResult(intent, 11);
    }

    private void handleCropResult(int resultCode, Intent result) {

        if (resultCode == Activity.RESULT_OK) {
            // The view gets the temp path, so the preview shows before OK makes the image
            // permanent.
            patternView.setCellImage(getCacheDir() + "/cropped_temp" + selectedIndex, selectedIndex);
            selectedIndex = -1;
        } else {
            selectedIndex = -1;
        }
    }
}
