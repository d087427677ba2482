package mg.dangjian.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's bottom dialogs: each subclass inflates its own layout (with its own buttons) in
 * onCreateView into rootView or dialogView. The dialog spans the screen's width along the bottom edge
 * on a white window.
 */
public class BaseButtonDialogFragment extends DialogFragment
{
    /**
     * 宿主Activity，onAttach 后可用。context 与 activity 是同一个对象（子类用了这两个名字）。
     */
    protected AppCompatActivity activity;
    protected AppCompatActivity context;
    /**
     * The Context handed to onAttach.
     */
    protected Context hostContext;
    /**
     * The inflated layout; subclasses use one name or the other.
     */
    protected View rootView;
    protected View dialogView;

    @Override
    public void onAttach(Context ctx)
    {
        super.onAttach(ctx);
        hostContext = ctx;
        // Every host is an AppCompatActivity (BaseActivity or its subclasses).
        activity = (AppCompatActivity) getActivity();
        context = activity;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }
}
