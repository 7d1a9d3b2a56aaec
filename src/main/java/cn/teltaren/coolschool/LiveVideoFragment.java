/*
 * Shows live lectures in a pull-to-refresh XListView. A refresh starts LiveVideoLoadTask on a new
 * thread with the fragment's handler. The reply comes back as message 1, which stops the refresh
 * indicator and then either installs a new adapter over the lectures or shows the blank page. A
 * refresh is also triggered 500 ms after the view is first built.
 */
package cn.teltaren.coolschool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.teltaren.coolschool.adapter.LiveVideoAdapter;
import cn.teltaren.coolschool.model.Lecture;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.task.LiveVideoLoadTask;

import com.quarivio.util.DateUtils;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseFragment;

import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

public class LiveVideoFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private static final String TAG = LiveVideoFragment.class.getSimpleName();
    private View rootView;
    private XListView listView;
    private Date lastRefreshDate = null;
    private ProtocolData<List<Lecture>> result = null;
    private LiveVideoAdapter adapter;
    private RelativeLayout blankPage;
    /**
     * Message 1 carries the ProtocolData reply; the handler ignores all other message codes.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                stopRefreshAndUpdateTime();
                result = (ProtocolData<List<Lecture>>) msg.obj;
                // A failed check, null data or an empty list shows the blank page and keeps the
                // current adapter; each successful reply gets a fresh adapter.
                if (ProtocolData.validate(result) && result.getData() != null && !result.getData().isEmpty()) {
                    blankPage.setVisibility(View.GONE);
                    adapter = new LiveVideoAdapter(result.getData(), getActivity());
                    listView.setAdapter(adapter);
                } else {
                    blankPage.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused; onDestroyView detaches it so it can be added again.
        if (rootView != null) {
            return rootView;
        }
        rootView = ViewHierarchyUtils.computeLayout(getActivity(), R.layout.fragment_livevideo);
        listView = (XListView) rootView.findViewById(R.id.list_view);
        blankPage = (RelativeLayout) rootView.findViewById(R.id.blank_page);
        // Starts with an adapter over no data until the first reply arrives.
        adapter = new LiveVideoAdapter(null, getActivity());
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        // Calls the list's refresh 500 ms after the view is built, without waiting for a pull.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.refresh();
            }
        }, 500l);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MicroLiveVideoDetailActivity.class);
        // Position 0 is the list header, so row n maps to data index n - 1 of the rows shown
        // (result may hold a later failed reply).
        intent.putExtra("uid", ((Lecture) adapter.getItem(position - 1)).getUid());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // The time is stamped when the load starts, and stopRefreshAndUpdateTime shows that start
        // time.
        new Thread(new LiveVideoLoadTask(handler)).start();
        lastRefreshDate = new Date();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Stops the indicator and shows the last refresh start as yyyy-MM-dd HH:mm; the label is
     * skipped if no refresh has run.
     */
    private void stopRefreshAndUpdateTime() {
        listView.stopRefresh();
        if (lastRefreshDate != null) {
            listView.setRefreshTime(DateUtils.format(lastRefreshDate, "yyyy-MM-dd HH:mm"));
        }
    }

    /**
     * Detaches the cached root from its parent so the next onCreateView can return it again.
     */
    @Override
    public void onDestroyView() {
        ((ViewGroup) rootView.getParent()).removeView(rootView);
        super.onDestroyView();
    }
}
