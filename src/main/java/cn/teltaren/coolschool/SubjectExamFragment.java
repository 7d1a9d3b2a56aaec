/*
 * Lists the exam subjects held by the application and opens a micro exam list for the tapped one.
 * Pulling to refresh runs SubjectLoadTask on a new thread. Its reply arrives as message 2, which
 * stops the refresh indicator; if the reply is valid, the subjects are stored in the application
 * and the exam subset is reloaded into the adapter. Nothing refreshes automatically, so the first
 * list is whatever the application held when the fragment was built.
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.coolschool.adapter.SubjectAdapter;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.Subject;
import cn.teltaren.coolschool.task.SubjectLoadTask;

import com.quarivio.util.DateUtils;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseFragment;

import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

public class SubjectExamFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private static final String TAG = "MainActivity";
    private XListView listView;
    private SubjectAdapter adapter;
    private View rootView;
    /**
     * Read from the application at construction and replaced after each valid refresh.
     */
    private List<Subject> subjects = CoolSchoolApplication.getInstance().getExamSubjects();
    private Date lastRefreshDate = null;
    private CoolSchoolApplication app = CoolSchoolApplication.getInstance();
    private TextView titleView;
    private ImageView topBarImage;
    /**
     * Message 2 carries the subject reply; the indicator stops even when the reply fails
     * validation, and the old list then stays.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                stopRefreshAndUpdateTime();
                ProtocolData<List<Subject>> data = (ProtocolData<List<Subject>>) msg.obj;
                if (ProtocolData.validate(data)) {
                    // Stores the full subject list, then reads the exam subjects back from the
                    // application instead of using the reply directly.
                    app.setSubjects(data.getData());
                    subjects = app.getExamSubjects();
                    adapter.setData(subjects);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once; later calls return the cached view, which onDestroyView detaches from its
        // parent.
        if (rootView == null) {
            rootView = ViewHierarchyUtils.computeLayout(getActivity(), R.layout.fragment_subject);
            titleView = (TextView) rootView.findViewById(R.id.title);
            titleView.setText("微测验");
            topBarImage = (ImageView) rootView.findViewById(R.id.tob_bar_img);
            topBarImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.public_exam_topbar));
            listView = (XListView) rootView.findViewById(R.id.subject_list);
            listView.setXListViewListener(this);
            listView.setOnItemClickListener(this);
            adapter = new SubjectAdapter(subjects, getActivity());
            listView.setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        new Thread(new SubjectLoadTask(handler)).start();
        // Stamps the load start time, which is shown when the reply stops the refresh.
        lastRefreshDate = new Date();
    }

    private void stopRefreshAndUpdateTime() {
        listView.stopRefresh();
        if (lastRefreshDate != null) {
            listView.setRefreshTime(DateUtils.format(lastRefreshDate, "yyyy-MM-dd HH:mm"));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the list header and positions past the data are ignored; position 1 opens
        // subjects.get(0).
        if (position > 0 && position <= subjects.size()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MicroExamListActivity.class);
            // The subject's sid and name go to MicroExamListActivity as extras.
            intent.putExtra("subject_sid", subjects.get(position - 1).getSid());
            intent.putExtra("subject_name", subjects.get(position - 1).getName());
            startActivity(intent);
        }
    }

    /**
     * Detaches the cached root so the same view can be attached again on the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        ((ViewGroup) rootView.getParent()).removeView(rootView);
        super.onDestroyView();
    }


}
