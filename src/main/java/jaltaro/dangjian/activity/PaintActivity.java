/*
 * Full-screen drawing screen built around a PaintView. On save, a Bitmap is obtained from the view
 * on the main thread. It is passed with a paint.png path and PNG format to work run on an RxJava
 * scheduler, and that work emits a Boolean. Back on the main thread the progress bar is hidden,
 * RESULT_OK is set only when the Boolean is true, and the screen finishes either way. The back key
 * asks for confirmation before leaving, while the cancel icon finishes at once.
 */
package jaltaro.dangjian.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.c;
import com.blankj.utilcode.util.e;
import com.blankj.utilcode.util.f;
import com.blankj.utilcode.util.i;
import com.blankj.utilcode.util.p;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.widget.PaintView;

public class PaintActivity extends BaseActivity implements View.OnClickListener {

    private PaintView paintView;
    private ImageView cancelView;
    private TextView saveView;
    /**
     * Shown from the moment save is tapped until the result comes back.
     */
    private ProgressBar progressBar;

    private void initViews() {
        paintView = findViewById(R.id.paint);
        cancelView = findViewById(R.id.iv_cancel);
        cancelView.setOnClickListener(this);
        saveView = findViewById(R.id.tv_save);
        saveView.setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar);
    }

    @Override
    public void onBackPressed() {
        // OK finishes without saving; Cancel only closes the dialog. super.onBackPressed is never
        // called, so the screen stays open unless OK is pressed.
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle("是否退出?")
                .setMessage("当前编辑内容暂未保存,退出后将丢失")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                // Leaves without the confirmation that the back key shows.
                finish();
                break;
            case R.id.tv_save:
                progressBar.setVisibility(View.VISIBLE);
                // Taken on the main thread before the background step starts; it is final so the
                // inner class can use it.
                final Bitmap bmpToSave = c.a(paintView);
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        // The file name is fixed, so each save uses the same paint.png path.
                        String bmpPath = i.d() + "/paint.png";
                        e.a(bmpPath);
                        // The emitted Boolean decides which outcome the subscriber below takes.
                        emitter.onNext(f.a(bmpToSave,
                                bmpPath, Bitmap.CompressFormat.PNG));
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.b())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean bmpSaved) throws Exception {
                                progressBar.setVisibility(View.GONE);
                                if (bmpSaved) {
                                    // The caller sees RESULT_OK only when the Boolean is true;
                                    // otherwise the result stays at its default.
                                    setResult(RESULT_OK);
                                    p.b("保存成功");
                                } else {
                                    p.b("保存失败");
                                }
                                // Finishes on both outcomes, so a failed save still closes the
                                // drawing.
                                finish();
                            }
                        });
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
