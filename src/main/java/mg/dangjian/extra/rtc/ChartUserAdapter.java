/*
 * Keeps participant media views for a RecyclerView and binds each participant's camera view and
 * screen-share view into a list cell. The ids list fixes the order and adapter positions, while
 * the map holds the ChartUserInfo for each id. updateUser, addItem and removeUser keep the two in
 * step and can optionally send the matching notify call. onBindViewHolder moves the stored views
 * from wherever they are attached into the holder's containers.
 */
package mg.dangjian.extra.rtc;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mg.dangjian.R;

public class ChartUserAdapter extends BaseRecyclerViewAdapter<ChartUserAdapter.ChartViewHolder> {
    /**
     * The order of this list is the adapter order, so position n shows the user whose id sits at
     * index n.
     */
    private List<String> ids = new ArrayList<>();
    /**
     * Read by id at bind time; updateUser replaces entries here in place without changing their
     * position.
     */
    private Map<String, ChartUserInfo> items = new LinkedHashMap<>();

    @NonNull
    @Override
    public ChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chart_content_userlist_item, parent, false);
        return new ChartViewHolder(view);
    }

    public static class ChartViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout surfaceContainer;
        public FrameLayout surfaceContainer2;
        public FrameLayout screenLayout;

        public ChartViewHolder(@NonNull View itemView) {
            super(itemView);
            FrameLayout root;
            root = itemView.findViewById(R.id.chart_content_userlist_item_video_layout);
            surfaceContainer = itemView.findViewById(R.id.chart_content_userlist_item_surface_container);
            screenLayout = itemView.findViewById(R.id.chart_content_userlist_item_screen_layout);
            surfaceContainer2 = itemView.findViewById(R.id.chart_content_userlist_item2_surface_container);
        }
    }

    /**
     * A known id keeps its position and only the stored info is replaced, so the row is refreshed
     * with notifyItemChanged. An unknown id is appended instead.
     */
    public void updateUser(ChartUserInfo userInfo, boolean isNotify) {
        if (ids.contains(userInfo.userId)) {
            int pos = ids.indexOf(userInfo.userId);
            items.put(userInfo.userId, userInfo);
            if (isNotify) notifyItemChanged(pos);
        } else {
            addItem(userInfo, isNotify);
        }
    }

    /**
     * Does not check for the id. Callers that may repeat an id go through updateUser.
     */
    public void addItem(ChartUserInfo userInfo, boolean isNotify) {
        ids.add(userInfo.userId);
        items.put(userInfo.userId, userInfo);
        if (isNotify) notifyItemInserted(ids.size() - 1);
    }

    public void removeUser(String id, boolean isNotify) {
        // The position is read before removal so that notifyItemRemoved gets the index the row
        // had. An unknown id returns without notifying.
        int pos = ids.indexOf(id);
        if (pos < 0)
            return;
        ids.remove(id);
        items.remove(id);
        if (isNotify) notifyItemRemoved(pos);
    }

    /**
     * Never returns null. An empty or unknown id yields a new ChartUserInfo that is not stored.
     */
    public ChartUserInfo getUser(String id) {
        if (!TextUtils.isEmpty(id)) {
            ChartUserInfo userInfo = items.get(id);
            if (userInfo != null) return userInfo;
        }
        return new ChartUserInfo();
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ChartViewHolder holder, int position) {
        // Hidden first so a recycled holder does not keep the screen layout from its earlier user.
        // It becomes visible again only when screenView exists.
        holder.screenLayout.setVisibility(View.GONE);
        if(ids.isEmpty()){
            return;
        }
        ChartUserInfo userInfo = items.get(ids.get(position));

        holder.surfaceContainer.removeAllViews();
        holder.surfaceContainer2.removeAllViews();
        if (userInfo == null)
            return;
        if (userInfo.cameraView != null) {
            // A View can have only one parent and addView throws if it still has one, so the view
            // is detached from its current FrameLayout before being added here.
            ViewParent vp = userInfo.cameraView.getParent();
            if (vp != null) {
                if (vp instanceof FrameLayout) {
                    ((FrameLayout) vp).removeAllViews();
                }
                holder.surfaceContainer.removeAllViews();
            }
            holder.surfaceContainer.addView(userInfo.cameraView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (userInfo.screenView != null) {
            holder.screenLayout.setVisibility(View.VISIBLE);
            ViewParent vp = userInfo.screenView.getParent();
            if (vp != null) {
                if (vp instanceof FrameLayout) {
                    ((FrameLayout) vp).removeAllViews();
                }
                holder.surfaceContainer2.removeAllViews();
            }
            holder.surfaceContainer2.addView(userInfo.screenView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
