/*
 * Searches organizations by keyword and, depending on an integer type from the launching Intent,
 * lets the user start a branch change or pick one organization. initViews reads the type (and, for
 * 1411, the caller's own organization id) and wires the back button, search button and keyboard
 * search action. It then runs a first search with whatever the input holds. search posts the
 * keyword and page, parses the reply on a background thread, and builds a new adapter on the main
 * thread for each successful result. Tapping a row opens a change dialog for type 1411, or asks
 * for confirmation and returns the chosen name and id for type 1412.
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.i;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import io.reactivex.k;
import io.reactivex.l;
import io.reactivex.m;
import io.reactivex.v.g;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.BranchSearchAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.fragment.BranchChangeDialogFragment;
import jaltaro.dangjian.net.BranchSearchResponse;

public class BranchSearchActivity extends BaseActivity implements View.OnClickListener {

    private View backButton;
    private EditText searchInput;
    private View searchButton;
    private RecyclerView resultList;
    private TextView typeView;
    /**
     * Written on the background thread from a successful reply and read on the main thread by the
     * subscriber.
     */
    List<BranchSearchResponse.OrgListData.OrgItem> results;
    BranchSearchAdapter adapter;
    int page = 1;
    /**
     * -1 when the Intent has no type. Only 1411 and 1412 give rows a click action; other values
     * leave taps without effect.
     */
    private int searchType;
    /**
     * Read only for type 1411, and stays 0 otherwise. Rows with this id do nothing on click, and
     * it is also passed to the adapter.
     */
    private int mineId;
    BranchChangeDialogFragment changeDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
        initViews();
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    /**
     * The keyword is trimmed before sending, so "  party  " is sent as "party".
     */
    private void search() {
        c request = com.zhouyou.http.a.c(AppConfig.baseUrl + "/api/zhibu/zuzhi");
        request.b("page", "" + page);
        request.b("keyword", searchInput.getEditableText().toString().trim());
        request.a(new f<String>() {
            @Override
            public void a(ApiException e) {
                // On request failure the error code is shown, anchored on the back button, and the
                // current list stays as it was.
                SnackbarUtils snackbarUtils = SnackbarUtils.a(backButton);
                snackbarUtils.a("服务器错误!" + "错误代码:" + e.getCode());
                snackbarUtils.b();
            }

            @Override
            public void a(String s) {
                // Parsing moves to a background thread. The emitted Boolean tells the main-thread
                // subscriber whether results now holds fresh data.
                k.create(new m<Boolean>() {
                    @Override
                    public void a(l<Boolean> emitter) throws Exception {
                        try {
                            BranchSearchResponse response = gson.fromJson(s, BranchSearchResponse.class);
                            if (response.getCode() == 1) {
                                results = response.getData().getOrgs();
                                emitter.onNext(true);
                            } else if (response.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                i.a("login").a(activity);
                            } else {
                                emitter.onNext(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            p.b("服务器竟然出错了!");
                            emitter.onNext(false);
                        }
                        emitter.onComplete();
                    }
                }).subscribeOn(io.reactivex.z.a.b()).observeOn(io.reactivex.android.b.a.a()).subscribe(new g<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (success) {
                            // Captured in a final local so clicks index the list this adapter
                            // shows, even after a later search replaces results.
                            final List<BranchSearchResponse.OrgListData.OrgItem> shown = results;
                            // Each successful search builds a fresh adapter instead of updating
                            // the previous one.
                            adapter = new BranchSearchAdapter(activity, shown, mineId);
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                                    final BranchSearchResponse.OrgListData.OrgItem item = shown.get(position);
                                    switch (searchType) {
                                        case 1411:
                                            // Type 1411: tapping the caller's own organization is
                                            // ignored. Any other row opens the change dialog with
                                            // that row's name and id as arguments.
                                            if (item.getId() != mineId) {
                                                changeDialog = new BranchChangeDialogFragment();
                                                Bundle args = new Bundle();
                                                args.putString("name", item.getName());
                                                args.putInt("id", item.getId());
                                                changeDialog.setArguments(args);
                                                changeDialog.show(getSupportFragmentManager(), null);
                                            }
                                            break;
                                        case 1412:
                                            // Type 1412: after confirmation the name and id go
                                            // back to the caller as an OK result and this screen
                                            // closes. The cancel button has no listener of its
                                            // own.
                                            MessageDialog.build(activity).setMessage("确定选择: " + item.getName() + " 吗?").setOkButton("确定", new OnDialogButtonClickListener() {
                                                @Override
                                                public boolean onClick(BaseDialog baseDialog, View v) {
                                                    Intent data = new Intent();
                                                    data.putExtra("name", item.getName());
                                                    data.putExtra("id", item.getId());
                                                    setResult(RESULT_OK, data);
                                                    finish();
                                                    return false;
                                                }
                                            }).setCancelButton("再想想").show();
                                            break;
                                    }

                                }
                            });
                        }
                        // Also runs after a failed parse. In that case the adapter from an earlier
                        // successful search is set again with the empty view, and before any
                        // success nothing is attached.
                        if (adapter != null) {
                            adapter.setEmptyView(R.layout.empty_search_view, (ViewGroup) resultList.getParent());
                            resultList.setAdapter(adapter);
                        }
                    }
                });

            }
        });
    }

    public void initViews() {
        backButton = findViewById(R.id.btn_back);
        searchInput = findViewById(R.id.et_search);
        searchButton = findViewById(R.id.btn_search);
        resultList = findViewById(R.id.rv_data);
        typeView = findViewById(R.id.tv_type);
        // The type label is hidden on this screen.
        typeView.setVisibility(View.GONE);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        search();
                        break;
                }
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs after the search starts.
                return false;
            }
        });
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // -1 when the extra is missing. The own-organization id is only read for type 1411 and
        // defaults to -1 when absent.
        searchType = getIntent().getIntExtra("type", -1);
        if (searchType == 1411) {
            mineId = getIntent().getIntExtra("mine_id", -1);
        }
        searchInput.setHint("请输入目标组织机构");
        // Runs one search as soon as the screen opens, before the user types anything.
        search();
    }
}
