/*
 * Hosts a SlideContentFragment in a frame that setPanelState either shrinks to half size and
 * shifts sideways, uncovering a side menu and a tap-catching mask, or restores to full size.
 * panelState records which of the two is showing. animationDone is driven by the shared
 * animatorListener and blocks new panel or fling animations until the running one ends. The
 * intent's "type" extra picks the menu labels, the fragment's type and the screen the send entry
 * opens. While the panel is open, a long enough rightward fling on the mask closes it, and a
 * shorter one plays a bounce.
 */
package jaltaro.dangjian.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.l;
import com.chenenyu.router.Router;
import com.gyf.barlibrary.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.fragment.SlideContentFragment;
import jaltaro.dangjian.utils.DateUtils;

public class SlideContentActivity extends BaseActivity implements View.OnClickListener {

    //101：汇报，102：承诺，103：意见
    int slideType;
    /**
     * Cleared by animatorListener when an animation starts and set again when it ends;
     * setPanelState and the fling handler do nothing while it is false, so input during a
     * transition is dropped rather than queued.
     */
    boolean animationDone = true;
    //0：面板收起，1：面板展开
    int panelState = 0;
    Animator.AnimatorListener animatorListener;
    //滑动坐标位移
    private int slideOffset;
    //滑动门限
    public int slideThreshold;
    //用户手势检测
    GestureDetector gestureDetector;
    /**
     * Assigned in onCreate only after initViews returns, so setPanelState relies on being called
     * after onCreate has finished.
     */
    ImmersionBar immersionBar3;
    private ImageView sendImage;
    private TextView sendText;
    private ImageView mineImage;
    private TextView mineText;
    private ImageView allImage;
    private TextView allText;
    private ImageView exitImage;
    private TextView exitText;
    private FrameLayout contentLayout;
    /**
     * Kept so onActivityResult can ask the same fragment instance to reload after something is
     * added.
     */
    private SlideContentFragment slideFragment;
    private View maskView;

    private void initViews() {

        sendImage = (ImageView) findViewById(R.id.iv_send);
        sendImage.setOnClickListener(this);
        sendText = (TextView) findViewById(R.id.tv_send);
        sendText.setOnClickListener(this);
        mineImage = (ImageView) findViewById(R.id.iv_mine);
        mineImage.setOnClickListener(this);
        mineText = (TextView) findViewById(R.id.tv_mine);
        mineText.setOnClickListener(this);
        allImage = (ImageView) findViewById(R.id.iv_all);
        allImage.setOnClickListener(this);
        allText = (TextView) findViewById(R.id.tv_all);
        allText.setOnClickListener(this);
        exitImage = (ImageView) findViewById(R.id.iv_exit);
        exitImage.setOnClickListener(this);
        exitText = (TextView) findViewById(R.id.tv_exit);
        exitText.setOnClickListener(this);
        //滑动展开的内容
        contentLayout = (FrameLayout) findViewById(R.id.fl_content);
        maskView = findViewById(R.id.mask);
        maskView.setOnClickListener(this);
        // Defaults to -1 when the extra is missing; -1 or any value other than 101, 102 or 103
        // leaves the menu labels as the layout defines them and matches no case in the send branch
        // of onClick.
        slideType = getIntent().getIntExtra("type", -1);
        switch (slideType) {
            case 101:
                mineText.setText("\u6211\u7684\u6c47\u62a5");
                allText.setText("\u6240\u6709\u6c47\u62a5");
                break;
            case 102:
                mineText.setText("\u6211\u7684\u627f\u8bfa");
                allText.setText("\u6240\u6709\u627f\u8bfa");
                break;
            case 103:
                mineText.setText("\u6211\u7684\u610f\u89c1");
                allText.setText("\u6240\u6709\u610f\u89c1");
                break;
        }
        //嵌入fragment
        slideFragment = new SlideContentFragment();
        Bundle args = new Bundle();
        args.putInt("type", slideType);
        slideFragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_content, slideFragment);
        fragmentTransaction.commit();

        //监听动画状态，禁止多次操作
        animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animationDone = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animationDone = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        };
        //位移
        slideOffset = -l.b() / 4;
        //滑动门限，超过此值就会收起面板
        slideThreshold = l.a() / 5;
        //手势识别器
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                //当上个动画执行完成 且 位于展开状态 时再接受动画，防止动画队列堵塞
                if (animationDone && 1 == panelState) {
                    // The horizontal distance of the fling as a fraction of slideThreshold. With a
                    // threshold of 200 px, a 300 px rightward drag gives 1.5 and closes the panel,
                    // and a 100 px drag gives 0.5 and bounces. A leftward drag gives a negative
                    // value and does nothing.
                    float elapsedDeltaX = e2.getX() - e1.getX();
                    float extentDeltaX = elapsedDeltaX / slideThreshold;
                    //由于向右运动时elapsedDeltaX是正数，所以这里检测滑动是否超过门限，超过就收起面板
                    if (extentDeltaX > 1) {
                        setPanelState(0);
                        return true;
                    }
                    // Values above 0.2 and up to 1 play a bounce that grows the content and pulls
                    // it back toward its resting place in proportion to the drag, then returns to
                    // the open pose; at 0.5 the scale runs 0.5, 0.75, 0.5 and the shift runs
                    // slideOffset, half of slideOffset, slideOffset.
                    if (extentDeltaX > 0.2) {//此处防止小范围滑动导致误触发事件
                        //设置动画的序列式组合播放与并行播放
                        AnimatorSet animatorSet = new AnimatorSet();
                        //属性渐变动画
                        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(contentLayout, "scaleX", new float[]{0.5f, 0.5f + 0.5f * extentDeltaX, 0.5f});
                        //属性渐变动画
                        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(contentLayout, "scaleY", new float[]{0.5f, 0.5f + 0.5f * extentDeltaX, 0.5f});
                        //属性渐变动画
                        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(contentLayout, "translationX",
                                new float[]{slideOffset, slideOffset * (1 - extentDeltaX), slideOffset});
                        // The shared listener makes the bounce block another fling or a
                        // setPanelState call until it finishes.
                        animatorSet.addListener(animatorListener);
                        //设置3个动画为并行播放，一个时长' duration '期间同时运行
                        animatorSet.play(scaleXAnim).with(scaleYAnim).with(translationXAnim);
                        //先加速后减速
                        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                        animatorSet.setDuration(600);
                        animatorSet.start();
                    }
                }
                // Bounces and ignored flings report false; only the fling that closes the panel
                // reports the event as consumed.
                return false;
            }

        });
        //设置手势监听器
        maskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Feeding every mask touch to the detector is what lets flings be seen; when the
                // detector returns false the mask's own touch handling still runs, so its click
                // listener can still close the panel.
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
    }

    //收起状态时结束页面
    public void exitIfClosed() {
        // Finishes only when the menu is hidden; a call while the panel is open is ignored.
        if (panelState == 0) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 301 is the same number passed in the send branch of onClick, so the list's first page
        // reloads only after that add screen reports success.
        if (requestCode == 301 && resultCode == RESULT_OK) {
            if (slideFragment != null) {
                slideFragment.reloadFirstPage();
            }
        }
    }

    @Override
    public void onBackPressed() {   //点击手机的返回按钮
        // A back press while the menu shows closes it; only a press with the menu hidden leaves
        // the activity.
        if (panelState == 1) {
            setPanelState(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_exit:
            case R.id.tv_exit:
                setPanelState(0);
                break;
            case R.id.iv_mine:
            case R.id.tv_mine:
                // Selecting one filter highlights its icon and label and greys out the other one.
                DateUtils.markSelected(mineText);
                mineImage.setImageResource(R.drawable.wdcn1);
                mineText.setTextColor(getResources().getColor(R.color.white));
                allImage.setImageResource(R.drawable.sycn);
                allText.setTextColor(getResources().getColor(R.color.text_gray));
                // Both filter branches post the same "change_type" event; the event carries no
                // choice of its own.
                EventBus.c().a(new MessageEvent3("change_type"));
                break;
            case R.id.iv_all:
            case R.id.tv_all:
                DateUtils.markSelected(allText);
                mineImage.setImageResource(R.drawable.wdcn);
                mineText.setTextColor(getResources().getColor(R.color.text_gray));
                allImage.setImageResource(R.drawable.sycn1);
                allText.setTextColor(getResources().getColor(R.color.white));
                EventBus.c().a(new MessageEvent3("change_type"));
                break;
            case R.id.iv_send:
            case R.id.tv_send:
                // Reports (101) and promises (102) share one add screen that is told the type,
                // while opinions (103) open a separate one; any other type does nothing.
                switch (slideType) {
                    case 102:
                    case 101:
                        Router.a("add_slide_content").a(301).a("type", Integer.valueOf(slideType)).a(activity);
                        break;
                    case 103:
                        Router.a("add_suggestion").a(301).a(activity);
                        break;
                }
                break;
            case R.id.mask:
                if (panelState == 1) {
                    setPanelState(0);
                }
                break;
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_content);
        initViews();
        //单独处理状态栏
        immersionBar3 = ImmersionBar.with(activity);
        // Sets up the status bar for the closed state, matching what setPanelState(0) restores.
        immersionBar3.fitsSystemWindows(true).barColor(R.color.colorPrimaryDark).init();


    }

    //    更新界面
    public void setPanelState(int panelState) {
        // Requests that arrive mid-animation, or that ask for the state already shown, are dropped
        // without effect, so repeated taps cannot queue animations.
        if (animationDone && panelState != this.panelState) {
            // The state is recorded before the animation runs, so back presses and mask taps see
            // the new state at once, while animationDone still blocks further changes until the
            // 350 ms animation ends.
            this.panelState = panelState;
            switch (panelState) {
                case 1:
                    // Opening scales the content to half size and moves it by slideOffset, the
                    // same resting pose the fling bounce starts and ends at.
                    contentLayout.animate().scaleY(0.5f).scaleX(0.5f).translationX(slideOffset).setDuration(350).
                            setInterpolator(new AccelerateInterpolator()).setListener(animatorListener).start();
                    //                    重置状态栏，只设置导航栏颜色
                    immersionBar3.reset().navigationBarColor(R.color.colorPrimaryDark).init();
                    // The mask is visible only while the panel is open, so its taps and flings are
                    // caught only then.
                    maskView.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    // Closing undoes every property set on opening: full scale and no horizontal
                    // shift.
                    contentLayout.animate().scaleY(1.0f).scaleX(1.0f).translationX(0).setDuration(350).
                            setInterpolator(new AccelerateInterpolator()).setListener(animatorListener).start();
                    //                    重置状态栏并适配系统窗口
                    immersionBar3.reset().fitsSystemWindows(true).barColor(R.color.colorPrimaryDark).init();
                    maskView.setVisibility(View.GONE);
                    break;
            }
        }
    }

}
