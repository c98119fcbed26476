/*
 * Builds a single-image picker without a layout file. The MediaStore image file paths are read
 * newest first into ImageItems, and a three-column GridView is created in code. Each cell loads
 * its picture through the loader held by the shared ImagePickerConfig.
 */
package brivador.blackmusicplayer.imagepicker.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import common.core.picker.ImagePickerConfig;
import common.core.picker.bean.ImageItem;

import java.util.ArrayList;

/**
 * Lists the device's images from MediaStore in a grid. A tap picks one and returns it with
 * result code 1004 as "extra_result_items" (an ArrayList of ImageItem).
 */
public class BlackImageGridActivity extends AppCompatActivity {
    /**
     * Filled once in onCreate. The adapter and the tap listener both index into it by grid
     * position.
     */
    public ArrayList<ImageItem> images = new ArrayList<>();
    public GridView gridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cursor cursor = null;
        // The query is wrapped because it can throw when access to the images is denied; a null
        // cursor is handled after it.
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        } catch (Exception e) {
            // no access to the images: the grid stays empty
        }
        if (cursor != null) {
            // Only column 0 is read, the DATA path, since the projection asks for nothing else.
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = cursor.getString(0);
                images.add(item);
            }
            // Closed once all rows are read; the items keep only the path strings.
            cursor.close();
        }
        gridView = new GridView(this);
        gridView.setNumColumns(3);
        gridView.setAdapter(new ImageAdapter());
        gridView.setOnItemClickListener(new PickListener());
        setContentView(gridView);
    }

    public class PickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ArrayList<ImageItem> picked = new ArrayList<>();
            // One item only, but wrapped in a list, since the result extra carries a list.
            picked.add(images.get(position));
            setResult(1004, new Intent().putExtra("extra_result_items", picked));
            finish();
        }
    }

    public class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A third of the screen width, so three square cells fill a row; for example 1080 px
            // gives 360 px cells.
            int size = getResources().getDisplayMetrics().widthPixels / 3;
            ImageView imageView = (ImageView) convertView;
            // New cells get size and crop once; a recycled cell keeps them and only gets a new
            // image.
            if (imageView == null) {
                imageView = new ImageView(BlackImageGridActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            ImagePickerConfig config = ImagePickerConfig.getInstance();
            // With no loader set, cells stay blank but still exist and can be tapped.
            if (config.imageLoader != null) {
                config.imageLoader.loadImage(BlackImageGridActivity.this, images.get(position).path, imageView, size, size);
            }
            return imageView;
        }
    }
}
