/*
 * Lets the user choose which organisation-life categories are selected, and stores the choice in
 * shared preferences as a comma-separated list of category names. The categories come from the
 * launching intent: on first use every one starts selected, otherwise only those whose name is in
 * the saved list. When the selection fragment reports a finished edit, the selected labels are
 * mapped back to names by id, saved, and RESULT_OK is set. The back key first lets the fragment
 * cancel an edit in progress.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.chenenyu.router.annotation.Route;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.OrgLifeTypeBean;
import mg.dangjian.widget.TitleBar;
import mg.dangjian.widget.labelselection.Label;
import mg.dangjian.widget.labelselection.LabelSelectionFragment;
import mg.dangjian.widget.labelselection.OnEditFinishListener;

@Route("label_choose")
public class LabelChooseActivity extends BaseActivity implements OnEditFinishListener {

    private TitleBar titleBar;
    private LabelSelectionFragment selectionFragment;
    /**
     * Categories from the intent extra named data, kept so onEditFinish can map label ids back to
     * names.
     */
    List<OrgLifeTypeBean.DataBean> orgLifeTypes;

    private void initViews(){
        titleBar=findViewById(R.id.title_bar);
        FrameLayout contentView=findViewById(R.id.content_view);

        // No extra labels are offered, so this list stays empty.
        ArrayList<Label> extra=new ArrayList<>();
        ArrayList<Label> selected=new ArrayList<>();
        ArrayList<Label> unselected=new ArrayList<>();

        orgLifeTypes = getIntent().getParcelableArrayListExtra("data");
        String sp_org_life = SPUtils.getInstance().getString("sp_org_life");
        // With nothing saved, every category starts selected.
        if(TextUtils.isEmpty(sp_org_life)){
            for (OrgLifeTypeBean.DataBean bean : orgLifeTypes) {
                selected.add(new Label(bean.getId(), bean.getTitle()));
            }
        }else {
            // Labels carry id and title, but saved entries are compared with the name. For
            // example, a saved "a,b" selects the categories named a or b.
            List<String> savedLabels= Arrays.asList(sp_org_life.split(","));
            for (OrgLifeTypeBean.DataBean bean : orgLifeTypes) {
                boolean added=false;
                for (String savedLabel : savedLabels) {
                    if(TextUtils.equals(savedLabel,bean.getName())){
                        selected.add(new Label(bean.getId(), bean.getTitle()));
                        added=true;
                        break;
                    }
                }
                if(!added){
                    unselected.add(new Label(bean.getId(), bean.getTitle()));
                }
            }
        }

        selectionFragment= LabelSelectionFragment.newInstance(selected,unselected,extra);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_view,selectionFragment).commit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_choose);
        initViews();
        initTitleBarWithTitle(titleBar,"组织生活");
        setStatusBarColor(R.color.colorPrimaryDark,false);
    }

    @Override
    public void onEditFinish(ArrayList<Label> selectedLabels, ArrayList<Label> adds, ArrayList<Label> deletes) {
        StringBuilder sp_org_life=new StringBuilder();
        for (Label selectedLabel : selectedLabels) {
            for (OrgLifeTypeBean.DataBean orgLifeType : orgLifeTypes) {
                // A label whose id matches several categories appends each name. The trailing
                // comma is cut below, so names a and b are stored as "a,b", and an empty selection
                // stores an empty string.
                if(selectedLabel.getId()==orgLifeType.getId()){
                    sp_org_life.append(orgLifeType.getName()+",");
                }
            }
        }
        SPUtils.getInstance().put("sp_org_life",sp_org_life.length()>0?sp_org_life.substring(0,sp_org_life.length()-1):"");
        setResult(RESULT_OK);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first asks the fragment to cancel an edit, and the activity handles the key
        // normally only when cancelEdit returns false.
        if(keyCode==KeyEvent.KEYCODE_BACK && selectionFragment.cancelEdit()){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
