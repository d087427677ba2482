/*
 * Lets the user draw on a PaintView and save the drawing as a PNG. Save renders the view to a
 * bitmap on the main thread, writes it on an io thread, and comes back to the main thread to
 * report the result and close. RESULT_OK is set only when the write succeeds. Back asks for
 * confirmation before leaving, while the cancel icon leaves at once.
 */
package mg.dangjian.activity;

import android.content.DialogInterface;
import com.chenenyu.router.annotation.Route;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.PathUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.widget.PaintView;

@Route("paint")
public class PaintActivity extends BaseActivity implements View.OnClickListener {

    private PaintView paintView;
    private ImageView cancelButton;
    private TextView saveButton;
    private ProgressBar progressBar;

    private void initViews() {
        paintView = findViewById(R.id.paint);
        cancelButton = findViewById(R.id.iv_cancel);
        cancelButton.setOnClickListener(this);
        saveButton = findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * Replaces the default back behaviour with a dialog, so the unsaved drawing is lost only after
     * the user confirms.
     */
    @Override
    public void onBackPressed() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("是否退出?")
                .setMessage("当前编辑内容暂未保存,退出后将丢失")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                // The bitmap is taken here on the main thread, because rendering a view must
                // happen there; only the file write moves to the background.
                progressBar.setVisibility(View.VISIBLE);
                Bitmap bitmap = ConvertUtils.view2Bitmap(paintView);
                // write the drawing to a file off the main thread
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        // The same file in the app's internal files directory is used on every
                        // save, and the result carries no Intent, so a caller has to know this
                        // path.
                        String path = PathUtils.getInternalAppFilesPath() + "/paint.png";
                        FileUtils.createOrExistsFile(path);
                        // Emits whether ImageUtils managed to write the PNG; the subscriber
                        // decides the result code from this value.
                        emitter.onNext(ImageUtils.save(bitmap, path, Bitmap.CompressFormat.PNG));
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                // Runs on the main thread because of observeOn, so the views and
                                // the activity result can be changed directly.
                                progressBar.setVisibility(View.GONE);
                                if (aBoolean) {
                                    // Set only on success; after a failed write the activity still
                                    // closes, with its result left unset.
                                    setResult(RESULT_OK);
                                    ToastUtils.showShort("保存成功");
                                } else {
                                    ToastUtils.showShort("保存失败");
                                }
                                finish();
                            }
                        });
                break;
            // Leaves without the confirmation that onBackPressed shows.
            case R.id.iv_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint);
        initViews();
        setStatusBarColor(R.color.white, true);
    }
}
