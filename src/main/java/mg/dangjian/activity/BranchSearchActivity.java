/*
 * Searches organisations by keyword and lets the user act on a result according to the "type"
 * extra the caller passes. initView() binds the views, reads "type" and, for 1411, "mine_id", then
 * runs search() once. search() sends the keyword and page, parses the reply on an io thread, and
 * on the main thread builds a new BranchSearchAdapter. Its click handler either returns the chosen
 * title and id to the caller (1412) or opens a BranchChangeDialogFragment for another branch
 * (1411). The results, the adapter and the dialog are held in fields shared between these steps.
 */
package mg.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.BranchSearchAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.fragment.BranchChangeDialogFragment;
import mg.dangjian.net.BranchBean;
import mg.dangjian.system.AppConfig;

@Route("branch_search")
public class BranchSearchActivity extends BaseActivity implements View.OnClickListener {
    private View backButton;
    private EditText searchEdit;
    private View searchButton;
    private RecyclerView recyclerView;
    private TextView typeView;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_search:
                search();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void search() {
        // The keyword is trimmed before sending, and page stays 1 because nothing in this class
        // changes it.
        GetRequest request = EasyHttp
           .get(AppConfig.baseUrl + "/api/zhibu/zuzhi")
           .params("page", page + "")
           .params("keyword", searchEdit.getEditableText().toString().trim());
        request.execute(new SimpleCallBack<String>() {
               @Override
               public void onError(ApiException e) {
                   // A request error only shows a snackbar; the list from any earlier search stays
                   // on screen.
                   SnackbarUtils.with(backButton).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
               }

               @Override
               public void onSuccess(String json) {
                   // Gson parsing runs on an io thread, and the outcome reaches the main thread as
                   // a Boolean: true means results was replaced, false means nothing new to show.
                   Observable.create(new ObservableOnSubscribe<Boolean>() {
                       @Override
                       public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                           try {
                               BranchBean bean = gson.fromJson(json, BranchBean.class);
                               if (bean.getStatus() == 1) {
                                   // Kept in a field because accept() runs later on the main
                                   // thread and reads it there.
                                   results = bean.getData().getList();
                                   emitter.onNext(true);
                               } else if (bean.getStatus() == -1) {
                                   ToastUtils.showShort("身份信息已过期,请重新登录");
                                   Router.build("login").go(activity);
                               } else {
                                   emitter.onNext(false);
                               }
                           } catch (Exception e) {
                               e.printStackTrace();
                               ToastUtils.showShort("服务器竟然出错了!");
                               emitter.onNext(false);
                           }
                           emitter.onComplete();

                       }
                   })
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(new Consumer<Boolean>() {
                          @Override
                          public void accept(Boolean aBoolean) throws Exception {
                              if (aBoolean) {
                                  // The click listener captures this local reference, so a later
                                  // search that reassigns results does not change which list a tap
                                  // on this adapter reads from.
                                  final List shownResults = results;
                                  // Every successful search builds a fresh adapter and passes it
                                  // mineId along with the rows.
                                  adapter = new BranchSearchAdapter(activity, shownResults, mineId);
                                  adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                      @Override
                                      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                          // The cast is needed because `shownResults` is a raw List.
                                          BranchBean.DataBean.ListBean bean = (BranchBean.DataBean.ListBean) shownResults.get(position);
                                          // 1412: pick an organisation and return it; 1411: change the user's own branch
                                          switch (type) {
                                              case 1412:
                                                  MessageDialog.build(activity).setMessage("确定选择: " + bean.getTitle() + " 吗?").setOkButton("确定", new OnDialogButtonClickListener() {
                                                      @Override
                                                      public boolean onClick(BaseDialog baseDialog, View v) {
                                                          Intent intent = new Intent();
                                                          // The chosen title and id go back to the caller as
                                                          // extras with RESULT_OK, and the screen closes.
                                                          intent.putExtra("name", bean.getTitle());
                                                          intent.putExtra("id", bean.getId());
                                                          setResult(RESULT_OK, intent);
                                                          finish();
                                                          return false;
                                                      }
                                                  }).setCancelButton("再想想").show();
                                                  break;
                                              case 1411:
                                                  // Tapping the user's own branch does nothing. Any
                                                  // other id opens the change dialog with that
                                                  // branch's title and id as arguments.
                                                  if (bean.getId() != mineId) {
                                                      changeDialog = new BranchChangeDialogFragment();
                                                      Bundle bundle = new Bundle();
                                                      bundle.putString("name", bean.getTitle());
                                                      bundle.putInt("id", bean.getId());
                                                      changeDialog.setArguments(bundle);
                                                      changeDialog.show(getSupportFragmentManager(), null);
                                                  }
                                                  break;
                                          }

                                      }
                                  });
                              }
                              // On a false outcome, the adapter from the previous search, if any,
                              // is attached again; before the first success nothing is attached.
                              if (adapter != null) {
                                  // The empty layout goes into the RecyclerView's parent and shows
                                  // when the result list has no rows.
                                  adapter.setEmptyView(R.layout.empty_search_view, (ViewGroup) recyclerView.getParent());
                                  recyclerView.setAdapter(adapter);
                              }
                          }
                      });
               }
           });
    }

    /**
     * Raw list set on the io thread in search() and read on the main thread when the adapter is
     * built.
     */
    List results;
    BranchSearchAdapter adapter;
    /**
     * Set once in initView() from the "type" extra; 1412 and 1411 select the two click behaviours.
     */
    int type;
    int mineId;
    BranchChangeDialogFragment changeDialog;
    int page = 1;

    public void initView() {
        backButton = findViewById(R.id.btn_back);
        searchEdit = findViewById(R.id.et_search);
        searchButton = findViewById(R.id.btn_search);
        recyclerView = findViewById(R.id.rv_data);
        typeView = findViewById(R.id.tv_type);
        typeView.setVisibility(View.GONE);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                // Returning false leaves the IME action to default handling after the search has
                // been started.
                return false;
            }
        });
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // A missing "type" gives -1, which matches neither case, so taps on results do nothing.
        type = getIntent().getIntExtra("type", -1);
        if (type == 1411) {
            // mine_id is read only for type 1411; for any other type mineId keeps its default of
            // 0.
            mineId = getIntent().getIntExtra("mine_id", -1);
        }
        searchEdit.setHint("请输入目标组织机构");
        // A first search runs as soon as the views are bound, using whatever text the search field
        // holds at that moment.
        search();
    }
}
