/*
 * Keeps the chosen pictures in data and mirrors them into cells, the adapter's list, with a
 * trailing null add cell while there is room. Every change to data or maxSize goes through rebuild
 * before any callback is told of it.
 */
package mg.dangjian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.PictureUploadAdapter;
import mg.dangjian.model.PictureUpModel;
import mg.dangjian.utils.PictureUpCallback;

/**
 * 选图网格：每行4格，PictureUploadAdapter 显示已选的图片（带删除），末尾的 null 是"添加"格，
 * 满 maxSize 张时不再显示"添加"。
 * 点"添加"回调 onPicturesLoaded(maxSize, 当前图片)，由调用方打开选图；选好后调用方用 setAddData
 * 交回，这一批替换之前显示的图片（调用方每次选图都重新压缩整批文件，两边按下标对齐）。
 * 删除第 i 张回调 onPicturesChanged(i, 剩下的图片)。
 */
public class PictureUploadView<T extends PictureUpModel> extends RecyclerView {
    private final List<T> data = new ArrayList<>();
    /**
     * Shared with the adapter by reference, so it is only changed in place and never replaced.
     */
    private final List<T> cells = new ArrayList<>();
    private final PictureUploadAdapter<T> adapter;
    private int maxSize = 9;
    private PictureUpCallback<T> callback;

    public PictureUploadView(Context context) {
        this(context, null);
    }

    public PictureUploadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new PictureUploadAdapter<>(R.layout.layout_picture_upload_item, cells);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A null cell is the add cell; because pictures come first, any other position is
                // also that picture's index in data.
                if (cells.get(position) == null) {
                    if (view.getId() == R.id.ii_img && callback != null) {
                        callback.onPicturesLoaded(maxSize, data);
                    }
                } else if (view.getId() == R.id.ii_del) {
                    removePicture(position);
                }
            }
        });
        setAdapter(adapter);
        rebuild();
    }

    /**
     * Lowering it below the number shown keeps those pictures and only hides the add cell.
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        rebuild();
    }

    public void setPicUploadCallback(PictureUpCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * 新选好的图片：替换当前显示的图片（超出 maxSize 的丢弃），每张回调一次 onPictureAdded
     */
    public void setAddData(List<T> list) {
        // Clearing first makes each call a replacement, not an append; with maxSize 9 and 12
        // items, items 0 to 8 are kept and the add cell disappears.
        data.clear();
        if (list != null) {
            for (T item : list) {
                if (data.size() >= maxSize) {
                    break;
                }
                data.add(item);
            }
        }
        rebuild();
        // Callbacks run after rebuild, so the grid already shows the new batch, and each callback
        // gets its picture's index in data.
        if (callback != null) {
            for (int i = 0; i < data.size(); i++) {
                callback.onPictureAdded(i, data.get(i), data);
            }
        }
    }

    private void removePicture(int position) {
        data.remove(position);
        rebuild();
        if (callback != null) {
            // The position reported is the removed picture's old index, and the list passed is
            // what remains.
            callback.onPicturesChanged(position, data);
        }
    }

    //图片后面跟一个"添加"格(null)
    private void rebuild() {
        cells.clear();
        cells.addAll(data);
        if (data.size() < maxSize) {
            cells.add(null);
        }
        adapter.notifyDataSetChanged();
    }
}
