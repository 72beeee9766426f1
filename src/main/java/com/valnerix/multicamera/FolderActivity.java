/*
 * Shows every file in the MultiCamera folder of external storage as a grid. An inline ArrayAdapter
 * turns each File into an ImageView by decoding the file's pixels.
 */
package com.valnerix.multicamera;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

/**
 * The folder list: every picture saved in the MultiCamera folder of external storage.
 */
public class FolderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder);

        // listFiles() returns null when the folder does not exist or cannot be read, so the
        // adapter is given an empty array in that case and the grid stays empty.
        File[] pictures = new File(Environment.getExternalStorageDirectory(), "MultiCamera").listFiles();
        GridView grid = (GridView) findViewById(R.id.folder_grid);
        // The resource id is 0 because getView is overridden and never inflates a layout.
        grid.setAdapter(new ArrayAdapter<File>(this, 0, pictures == null ? new File[0] : pictures) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused when the grid offers one. The file is decoded again at
                // full size on every call, and a file that is not an image decodes to null, which
                // clears the view.
                ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                image.setAdjustViewBounds(true);
                image.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getPath()));
                return image;
            }
        });
    }
}
