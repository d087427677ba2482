package mg.dangjian.base;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

/**
 * Base of the app's fragments: keeps the host activity and a Gson, like BaseActivity.
 */
public class BaseFragment extends Fragment
{
    /**
     * 宿主Activity，onAttach 后可用。context 与 mActivity 是同一个对象（子类用了这几个名字）。
     */
    protected AppCompatActivity activity;
    protected AppCompatActivity context;
    protected AppCompatActivity mActivity;
    protected Gson gson = new Gson();
    /**
     * 与 gson 同一个对象
     */
    protected Gson mGson = gson;

    @Override
    public void onAttach(Context ctx)
    {
        super.onAttach(ctx);
        // Every host is an AppCompatActivity (BaseActivity or its subclasses).
        activity = (AppCompatActivity) getActivity();
        context = activity;
        mActivity = activity;
    }
}
