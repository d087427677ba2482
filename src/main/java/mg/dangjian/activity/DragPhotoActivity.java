/*
 * Shows one remote image full screen and animates it between the on-screen rectangle it was opened
 * from and the full view. The caller passes the image path and the source rectangle as intent
 * extras. After the first layout, the view is measured and the offset and scale that map it onto
 * that rectangle are stored in fields. An enter animation then grows it back to full size. Back
 * press and tap run the reverse animation, while a drag-exit slides the shrunken image to the
 * rectangle's corner. Both paths finish the activity with no window transition once their
 * animation ends.
 */
package mg.dangjian.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.wingsofts.dragphotoview.DragPhotoView;

import mg.dangjian.R;
import mg.dangjian.system.AppConfig;

public class DragPhotoActivity extends AppCompatActivity {
	/**
	 * Source rectangle from the intent extras, 0 when absent. These are compared with
	 * getLocationOnScreen, so they are treated as screen coordinates; centerX/centerY hold its
	 * midpoint.
	 */
	int left;
	int top;
	int height;
	int width;
	int centerX;
	int centerY;
	/**
	 * Offset from the measured view's centre to the source centre, plus the source-to-view size
	 * ratios. They are set once in the layout listener and reused by both exit paths, so they read
	 * 0 until that listener has run.
	 */
	private float translationX;
	private float translationY;
	private float scaleXRatio;
	private float scaleYRatio;
	private float photoWidth;
	private float photoHeight;
	private String imageUrl;
	private ViewPager viewPager;

	@Override
	public void onBackPressed() {
		// Replaces the default back handling: the activity finishes from the exit animation's end
		// listener instead of at once.
		exitWithAnimation();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_drag_photo);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
		}
		viewPager = findViewById(R.id.viewpager);

		imageUrl = getIntent().getStringExtra("img");
		// A single page is built, and the animation code reads index 0 only.
		photoViews = new DragPhotoView[1];

		for (int i = 0; i < photoViews.length; i++) {
			photoViews[i] = (DragPhotoView) View.inflate(this, R.layout.layout_item_viewpager, null);
			// The img extra is appended to the base URL, so it is expected to be a server-relative
			// path.
			Glide.with(this).load(AppConfig.baseUrl + imageUrl).into(photoViews[i]);
			photoViews[i].setOnTapListener(new DragPhotoView.OnTapListener() {
				@Override
				public void onTap(DragPhotoView imageView) {
					exitWithAnimation();
				}
			});

			photoViews[i].setOnExitListener(new DragPhotoView.OnExitListener() {
				@Override
				public void onExit(DragPhotoView imageView, float offsetX, float offsetY, float viewRectWidth, float viewRectHeight) {
					onDragExit(imageView, offsetX, offsetY, viewRectWidth, viewRectHeight);
				}
			});
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object o) {
				// instantiateItem returns the view itself as the page key, so an identity
				// comparison is enough.
				return view == o;
			}

			@Override
			public int getCount() {
				return photoViews.length;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages are removed from the container but kept in photoViews, so instantiateItem
				// can re-add the same instance.
				container.removeView(photoViews[position]);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(photoViews[position]);
				return photoViews[position];
			}
		});

		// 获取数据
		viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener first makes the setup run only on the first layout.
				// Without this, every later layout pass would re-apply the offset and restart the
				// enter animation.
				viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				// get the intent.
				left = getIntent().getIntExtra("left", 0);
				top = getIntent().getIntExtra("top", 0);
				height = getIntent().getIntExtra("height", 0);
				width = getIntent().getIntExtra("width", 0);
				//计算图片的中间点位置
				centerX = left + width / 2;
				centerY = top + height / 2;

				//经过位置活动后的图片现实的框的大小
				final int[] location = new int[2];
				// Only the first view is measured, and its ratio is handed to every view below.
				final DragPhotoView imageView = photoViews[0];

				imageView.getLocationOnScreen(location);

				//图片的高度和宽度
				photoHeight = imageView.getHeight();
				photoWidth = imageView.getWidth();

				//宽度和高度拉伸的比例
				scaleXRatio = width / photoWidth;
				scaleYRatio = height / photoHeight;

				//中间列表中的位置到屏幕活动后的位移
				float left2CenterDis = location[0] + photoWidth / 2;
				float top2CenterDis = location[1] + photoHeight / 2;
				// Same example: the view centre is (540,960) and the source centre (250,300), so
				// the translation is (-290,-660), which moves the view's centre onto the source
				// centre.
				translationX = centerX - left2CenterDis;
				translationY = centerY - top2CenterDis;
				//将图片从列表中可以显示的部分(列表的显示框和图片在列表顶上部时)
				//移动与后缩放的结果一致
				imageView.setTranslationX(translationX);
				imageView.setTranslationY(translationY);

				imageView.setScaleX(scaleXRatio);
				imageView.setScaleY(scaleYRatio);

				enterWithAnimation();

				for (int i = 0; i < photoViews.length; i++) {
					// Passes the horizontal source ratio as each view's min scale; the vertical
					// ratio is not used here.
					photoViews[i].setMinScale(scaleXRatio);
				}
			}
		});
	}

	/**
	 * Runs four 300 ms animators together: x and y go from the current position to 0, and each
	 * scale goes from its source ratio to 1. The view ends at its parent's origin at full size.
	 */
	private void enterWithAnimation() {
		final DragPhotoView imageView = photoViews[0];
		ValueAnimator moveXAni = ValueAnimator.ofFloat(imageView.getX(), 0);
		moveXAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float animatedValue = (float) animation.getAnimatedValue();
				imageView.setX(animatedValue);
			}
		});
		moveXAni.setDuration(300).start();

		//y轴位移动画
		ValueAnimator moveYAni = ValueAnimator.ofFloat(imageView.getY(), 0);
		moveYAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float animatedValue = (float) animation.getAnimatedValue();
				imageView.setY(animatedValue);
			}
		});
		moveYAni.setDuration(300).start();

		//缩放动画y轴缩放
		ValueAnimator scaleYAni = ValueAnimator.ofFloat(scaleYRatio, 1);
		scaleYAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				imageView.setScaleY(((float) animation.getAnimatedValue()));
			}
		});
		scaleYAni.setDuration(300).start();

		//缩放动画x轴缩放
		ValueAnimator scaleXAni = ValueAnimator.ofFloat(scaleXRatio, 1);
		scaleXAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				imageView.setScaleX(((float) animation.getAnimatedValue()));
			}
		});
		scaleXAni.setDuration(300).start();
	}

	/**
	 * Mirrors the enter animation: x and y go from 0 to the stored translation, and scale goes
	 * from 1 to the source ratios, all over 300 ms. Only the x-scale animator carries the end
	 * listener. Since all four start together with the same duration, its end marks the end of the
	 * exit.
	 */
	private void exitWithAnimation() {
		final DragPhotoView imageView = photoViews[0];
		ValueAnimator moveXAni = ValueAnimator.ofFloat(0, translationX);
		moveXAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float animatedValue = (float) animation.getAnimatedValue();
				imageView.setX(animatedValue);
			}
		});
		moveXAni.setDuration(300).start();

		//y轴位移动画
		ValueAnimator moveYAni = ValueAnimator.ofFloat(0, translationY);
		moveYAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float animatedValue = (float) animation.getAnimatedValue();
				imageView.setY(animatedValue);
			}
		});
		moveYAni.setDuration(300).start();

		//缩放动画y轴缩放
		ValueAnimator scaleYAni = ValueAnimator.ofFloat(1, scaleYRatio);
		scaleYAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				imageView.setScaleY(((float) animation.getAnimatedValue()));
			}
		});
		scaleYAni.setDuration(300).start();

		//缩放动画x轴缩放
		ValueAnimator scaleXAni = ValueAnimator.ofFloat(1, scaleXRatio);
		scaleXAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				imageView.setScaleX(((float) animation.getAnimatedValue()));
			}
		});
		scaleXAni.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// Listeners are cleared before finishing. overridePendingTransition(0, 0)
				// suppresses the window animation, so the shrink is the only visible exit.
				animator.removeAllListeners();
				DragPhotoActivity.this.finish();
				DragPhotoActivity.this.overridePendingTransition(0, 0);
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
		scaleXAni.setDuration(300).start();
	}


	/**
	 * 拖动退出
	 *
	 * @param offsetX       距离中间位置的x轴位移
	 * @param offsetY       距离中间位置的y轴位移
	 */
	private void onDragExit(DragPhotoView imageView, float offsetX, float offsetY, float viewRectWidth, float viewRectHeight) {
		imageView.finishAnimationCallBack();

		//将图片移动到之前的位置即在窗口的中间位置
		imageView.setX(photoWidth / 2 + offsetX - photoWidth * scaleXRatio / 2);
		imageView.setY(photoHeight / 2 + offsetY - photoHeight * scaleYRatio / 2);

		//计算图片中心的位置
		float imageCenterX = imageView.getX() + width / 2;
		float imageCenterY = imageView.getY() + height / 2;

		float translateX = centerX - imageCenterX;
		float translateY = centerY - imageCenterY;
		ValueAnimator moveXAni = ValueAnimator.ofFloat(imageView.getX(), imageView.getX() + translateX);

		moveXAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				imageView.setX(((float) animation.getAnimatedValue()));
			}
		});

		moveXAni.setDuration(300).start();
		// Only the y animator finishes the activity; the x animator has the same 300 ms duration
		// and starts just before it.
		final ValueAnimator moveYAni = ValueAnimator.ofFloat(imageView.getY(), imageView.getY() + translateY);
		moveYAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				imageView.setY(((float) animation.getAnimatedValue()));
			}
		});
		moveYAni.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// Listeners are cleared and the window transition is suppressed, as in the exit
				// animation.
				animator.removeAllListeners();
				DragPhotoActivity.this.finish();
				DragPhotoActivity.this.overridePendingTransition(0, 0);
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		moveYAni.setDuration(300).start();
	}

	/**
	 * Assigned in onCreate with one view; every other method reads element 0.
	 */
	private DragPhotoView[] photoViews;

}
