/*
 * Hosts one list fragment behind a side menu that is revealed by shrinking the content panel. The
 * intent's "type" picks the menu labels, is handed to the fragment, and decides which screen the
 * send button opens; a 301 result from that screen makes the fragment refresh. The panel's open or
 * closed state lives in panelState and changes only through setPanelState, which animates the
 * content, restyles the system bars and shows or hides the mask. The shared animatorListener keeps
 * animating false while any animation runs, so state changes and flings made during an animation
 * are dropped. Touches on the mask feed a gesture detector that closes the panel on a long enough
 * rightward fling.
 */
package mg.dangjian.activity;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.ScreenUtils;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.Route;
import com.gyf.immersionbar.ImmersionBar;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.fragment.SlideContentFragment;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.utils.ClickUtils;

import org.greenrobot.eventbus.EventBus;

@Route("slide_content")
public class SlideContentActivity extends BaseActivity implements View.OnClickListener {

    private ImageView sendIcon;
    private TextView sendText;
    private ImageView mineIcon;
    private TextView mineText;
    private ImageView allIcon;
    private TextView allText;
    private ImageView exitIcon;
    private TextView exitText;
    private FrameLayout contentLayout;
    private SlideContentFragment contentFragment;

    private View maskView;

    /**
     * Holds the intent's type so the send button can later choose which add screen to route to.
     */
    int contentType;

    /**
     * Kept as a field so setPanelState can reset and reapply bar styling each time the panel
     * changes state.
     */
    ImmersionBar immersionBar2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_content);

        initViews();

        immersionBar2 = ImmersionBar.with(activity);
        immersionBar2.fitsSystemWindows(true)
                .barColor(R.color.colorPrimaryDark)
                .init();
    }

    private void initViews(){
        sendIcon = findViewById(R.id.iv_send);
        sendIcon.setOnClickListener(this);

        sendText = findViewById(R.id.tv_send);
        sendText.setOnClickListener(this);

        mineIcon = findViewById(R.id.iv_mine);
        mineIcon.setOnClickListener(this);

        mineText = findViewById(R.id.tv_mine);
        mineText.setOnClickListener(this);

        allIcon = findViewById(R.id.iv_all);
        allIcon.setOnClickListener(this);

        allText = findViewById(R.id.tv_all);
        allText.setOnClickListener(this);

        exitIcon = findViewById(R.id.iv_exit);
        exitIcon.setOnClickListener(this);

        exitText = findViewById(R.id.tv_exit);
        exitText.setOnClickListener(this);

        contentLayout = findViewById(R.id.fl_content);

        maskView = findViewById(R.id.mask);
        maskView.setOnClickListener(this);

        // The type defaults to -1 when the extra is absent; any value other than 101, 102 or 103
        // leaves the layout's own labels and is still passed to the fragment.
        int type = getIntent().getIntExtra("type",-1);
        contentType = type;
        switch (type){
            case 101:// 思想汇报
                mineText.setText("我的汇报");
                allText.setText("所有汇报");
                break;
            case 102:// 党员承诺
                mineText.setText("我的承诺");
                allText.setText("所有承诺");
                break;
            case 103:// 意见
                mineText.setText("我的意见");
                allText.setText("所有意见");
                break;
            default:
                break;
        }

        // The fragment receives the same type through its arguments and replaces whatever is in
        // fl_content.
        contentFragment=new SlideContentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        contentFragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.fl_content, contentFragment);
        fragmentTransaction.commit();

        // Despite its name, animating is set false when an animation starts and true when it ends,
        // so true means idle; setPanelState and onFling both check it to ignore input while the
        // panel or the bounce is moving.
        animatorListener=new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating=false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating=true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        // Integer division, so a value of 1080 from ScreenUtils.getScreenWidth() gives -270 and 1082 also gives -270.
        hiddenTranslationX = -ScreenUtils.getScreenWidth() / 4;
        // slideWidth is the rightward fling distance that counts as a full swipe; with an app
        // screen width of 1080 it is 216 px.
        slideWidth = ScreenUtils.getAppScreenWidth() / 5;

        gestureDetector=new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings are handled only when nothing is animating and the panel is open.
                if(!animating || 1!=panelState){
                    return false;
                }

                // Only the horizontal distance between the down and up events counts; a leftward
                // fling gives a negative percent and falls through to the final return.
                float slideDistance = e2.getX() - e1.getX();
                float slidePercent = slideDistance / slideWidth;

                // With slideWidth 216, a 300 px fling gives about 1.39 and closes the panel; 108
                // px gives 0.5 and plays the bounce; 30 px gives about 0.14 and does nothing.
                if (slidePercent > 1) {
                    setPanelState(0);
                    return true;
                }else if(slidePercent>0.2){
                    AnimatorSet animatorSet=new AnimatorSet();

                    // Each animator starts and ends at the open pose, so the panel springs part
                    // way toward closed and back while panelState stays open; at slidePercent 0.5
                    // the scale peaks at 0.75 and, with hiddenTranslationX at -270, translationX
                    // goes to -135 and returns.
                    ObjectAnimator oa1=ObjectAnimator.ofFloat(contentLayout,"scaleX",0.5f,0.5f+slidePercent*0.5f,0.5f);
                    ObjectAnimator oa2=ObjectAnimator.ofFloat(contentLayout,"scaleY",0.5f,0.5f+slidePercent*0.5f,0.5f);

                    ObjectAnimator oa3=ObjectAnimator.ofFloat(contentLayout,"translationX", hiddenTranslationX,hiddenTranslationX * (1 - slidePercent),hiddenTranslationX);

                    animatorSet.addListener(animatorListener);
                    animatorSet.play(oa1).with(oa2).with(oa3);
                    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    animatorSet.setDuration(600);

                    animatorSet.start();
                }

                // The bounce branch also reaches this return, so it reports the fling as not
                // handled.
                return false;
            }
        });

        // The detector's result is returned as is; when it is false the mask's own handling,
        // including the click listener set above, still runs.
        maskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Starts closed, matching the unscaled content layout.
     */
    int panelState=PANEL_STATE_CLOSE;

    private static final int PANEL_STATE_CLOSE=0;
    private static final int PANEL_STATE_OPEN=1;

    private int hiddenTranslationX;

    public int slideWidth;

    GestureDetector gestureDetector;
    Animator.AnimatorListener animatorListener;

    boolean animating = true;

    /**
     * Requests are dropped while an animation runs or when the panel is already in the requested
     * state; otherwise the new state is stored before the 350 ms animation starts, so later checks
     * already see it.
     */
    public void setPanelState(int state){
        if(!animating){
            return;
        }

        if(state==panelState){
            return;
        }

        panelState=state;

        switch (state){
            case PANEL_STATE_CLOSE:
                contentLayout.animate()
                        .scaleY(1f)
                        .scaleX(1f)
                        .translationX(0)

                        .setDuration(350)
                        .setInterpolator(new AccelerateInterpolator())
                        .setListener(animatorListener)

                        .start();

                // Closing resets the bars to the same styling onCreate applied, and hiding the
                // mask lets touches reach the content again.
                immersionBar2.reset().fitsSystemWindows(true).barColor(R.color.colorPrimaryDark).init();

                maskView.setVisibility(View.GONE);
                break;

            case PANEL_STATE_OPEN:
                contentLayout.animate()
                        .scaleY(0.5f)
                        .scaleX(0.5f)
                        .translationX(hiddenTranslationX)

                        .setDuration(350)
                        .setInterpolator(new AccelerateInterpolator())
                        .setListener(animatorListener)

                        .start();

                // Opening resets the bars and colors only the navigation bar; the visible mask
                // sits over the shrunken content to catch taps and flings.
                immersionBar2.reset().navigationBarColor(R.color.colorPrimaryDark).init();

                maskView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Finishes only when the panel is closed; with the panel open the call does nothing.
     */
    public void finishIfClosed(){
        if(panelState==PANEL_STATE_CLOSE){
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 发布成功后,刷新数据
        if(301 == requestCode && RESULT_OK == resultCode){
            if(contentFragment!=null){
                contentFragment.refreshData();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel; only a back press while closed leaves the screen.
        if(panelState==PANEL_STATE_OPEN){
            setPanelState(PANEL_STATE_CLOSE);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_all:
            case R.id.tv_all:
                // Both tab handlers swap the icons and colors and post the same "change_type"
                // message, so the event itself does not say which tab was chosen.
                ClickUtils.debounce(allText);

                mineIcon.setImageResource(R.drawable.wdcn);
                mineText.setTextColor(getResources().getColor(R.color.text_gray));
                allIcon.setImageResource(R.drawable.sycn1);
                allText.setTextColor(getResources().getColor(R.color.white));

                EventBus.getDefault().post(new MessageEvent("change_type"));
                break;

            case R.id.iv_mine:
            case R.id.tv_mine:
                ClickUtils.debounce(mineText);

                mineIcon.setImageResource(R.drawable.wdcn1);
                mineText.setTextColor(getResources().getColor(R.color.white));
                allIcon.setImageResource(R.drawable.sycn);
                allText.setTextColor(getResources().getColor(R.color.text_gray));

                EventBus.getDefault().post(new MessageEvent("change_type"));
                break;

            case R.id.mask:
                // A tap on the mask closes the panel only when it is open.
                if(panelState==PANEL_STATE_OPEN){
                    setPanelState(PANEL_STATE_CLOSE);
                }
                break;

            case R.id.iv_exit:
            case R.id.tv_exit:
                // Closing when already closed is a no-op inside setPanelState.
                setPanelState(PANEL_STATE_CLOSE);
                break;

            case R.id.iv_send:
            case R.id.tv_send:
                // Types 101 and 102 share one add screen that receives the type; 103 opens the
                // suggestion screen without it; any other type does nothing.
                switch (contentType){
                    case 101:// 思想汇报
                    case 102:// 党员承诺
                        Router.build("add_slide_content").requestCode(301)
                                .with("type",contentType)
                                .go(activity);
                        break;

                    case 103:// 意见
                        Router.build("add_suggestion").requestCode(301).go(activity);
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }
}
