// Stand-in for Matisse 0.5.x's picker screen (not served): a list of the device's images (MediaStore) and of
// the paths in `pending`, each with a check box, and a "确定" button that returns the checked ones.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zhihu.matisse.engine.ImageEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain list with check boxes stands in for Matisse's album and media grid, with no preview or
 * camera entry. Rows come from the pending paths first, then the MediaStore images, then the
 * videos when a video type was asked for.
 */
public class MatisseActivity extends Activity {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    public static final String EXTRA_THEME = "extra_theme";
    public static final String EXTRA_MAX_SELECTABLE = "extra_max_selectable";
    public static final String EXTRA_MIME_TYPES = "extra_mime_types";

    /** File paths offered besides the MediaStore rows (a test may fill it; they stay until removed). */
    public static final List<String> pending = new ArrayList<>();
    /** The engine of the last forResult (not parcelable, so not in the Intent). */
    public static ImageEngine imageEngine;

    private final List<String> paths = new ArrayList<>();
    private final List<Uri> uris = new ArrayList<>();
    private final List<Boolean> gifs = new ArrayList<>();
    private final List<Integer> checked = new ArrayList<>();
    private int maxSelectable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);
        maxSelectable = getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1);
        ArrayList<String> types = getIntent().getStringArrayListExtra(EXTRA_MIME_TYPES);
        for (String path : pending) add(path, Uri.fromFile(new File(path)), path.toLowerCase().endsWith(".gif"));
        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, types);
        boolean video = false;
        if (types != null) for (String t : types) video |= t.startsWith("video/");
        if (video) query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, types);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        list.setAdapter(new Adapter());
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button apply = new Button(this);
        apply.setText("确定");
        apply.setOnClickListener(v -> apply());
        root.addView(apply, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void query(Uri table, List<String> types) {
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE};
        try (Cursor c = getContentResolver().query(table, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String mime = c.getString(2);
                if (types != null && !types.contains(mime)) continue;
                add(c.getString(1), ContentUris.withAppendedId(table, c.getLong(0)), "image/gif".equals(mime));
            }
        } catch (RuntimeException e) {
            // no media store (or no permission): only the pending paths are offered
        }
    }

    private void add(String path, Uri uri, boolean gif) {
        paths.add(path);
        uris.add(uri);
        gifs.add(gif);
    }

    private void apply() {
        if (checked.isEmpty()) return;
        ArrayList<Uri> selectedUris = new ArrayList<>();
        ArrayList<String> selectedPaths = new ArrayList<>();
        for (int i : checked) {
            selectedUris.add(uris.get(i));
            selectedPaths.add(paths.get(i));
        }
        setResult(RESULT_OK, new Intent()
                .putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, selectedUris)
                .putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, selectedPaths));
        finish();
    }

    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = (int) (64 * getResources().getDisplayMetrics().density);
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(MatisseActivity.this);
                row.addView(new ImageView(MatisseActivity.this), new LinearLayout.LayoutParams(size, size));
                row.addView(new CheckBox(MatisseActivity.this));
            }
            ImageView thumb = (ImageView) row.getChildAt(0);
            CheckBox box = (CheckBox) row.getChildAt(1);
            box.setText(new File(paths.get(position)).getName());
            box.setChecked(checked.contains(position));
            box.setOnClickListener(v -> {
                if (!box.isChecked()) {
                    checked.remove(Integer.valueOf(position));
                } else if (checked.size() >= maxSelectable) {
                    box.setChecked(false);
                    Toast.makeText(MatisseActivity.this, "最多只能选择 " + maxSelectable + " 个文件", Toast.LENGTH_SHORT).show();
                } else {
                    checked.add(position);
                }
            });
            if (imageEngine != null) {
                if (gifs.get(position)) imageEngine.loadGifThumbnail(MatisseActivity.this, size, null, thumb, uris.get(position));
                else imageEngine.loadThumbnail(MatisseActivity.this, size, null, thumb, uris.get(position));
            }
            return row;
        }
    }
}
