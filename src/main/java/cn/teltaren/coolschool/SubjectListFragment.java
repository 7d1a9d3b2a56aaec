/*
 * Shows the video subjects as a pull-to-refresh XListView and opens MicroLessonActivity for a
 * tapped subject. It starts from the video subjects the application already holds. onRefresh runs
 * SubjectLoadTask on a new thread with handler; a message with what 2 then stops the refresh
 * header, stores the full list in the application and rebuilds the adapter from the video subset.
 * The root view is built once and detached in onDestroyView so it can be returned again.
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

public class SubjectListFragment extends BaseFragment implements XListView.IXListViewListener {

	private View rootView;
	private XListView subjectList;
	private SubjectAdapter subjectAdapter;
	private final String tag = "MainActivity";
	/**
	 * Set at construction and replaced on each valid refresh. The click listener reads this same
	 * list, so it must stay the list the adapter shows.
	 */
	private List<Subject> subjects = CoolSchoolApplication.getInstance().getVideoSubjects();
	private Date lastRefreshTime = null;
	private CoolSchoolApplication app = CoolSchoolApplication.getInstance();
	/**
	 * Created at field initialisation, so it binds to the looper of the constructing thread;
	 * SubjectLoadTask is given it to send results back.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The refresh header is stopped even when the result fails validation, which leaves
			// the old list in place.
			if (msg.what == 2) {
				finishRefresh();
				ProtocolData<List<Subject>> result = (ProtocolData<List<Subject>>) msg.obj;
				if (ProtocolData.validate(result)) {
					subjects = result.getData();
					app.setSubjects(subjects);
					// Rows and taps use the same video subset.
					subjects = app.getVideoSubjects();
					// A new adapter is set rather than the old one updated, since the old adapter
					// was built around the previous list.
					subjectAdapter = new SubjectAdapter(subjects, getActivity());
					subjectList.setAdapter(subjectAdapter);
				}
			}
		};
	};
	private TextView titleView;
	private ImageView topBarImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = ViewHierarchyUtils.computeLayout(getActivity(), R.layout.fragment_subject);
			titleView = (TextView) rootView.findViewById(R.id.title);
			titleView.setText("微视频");
			
			topBarImage = (ImageView) rootView.findViewById(R.id.tob_bar_img);
			topBarImage.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.public_video_topbar));
			
			subjectList = (XListView) rootView.findViewById(R.id.subject_list);
			subjectList.setXListViewListener(this);

			subjectAdapter = new SubjectAdapter(subjects, getActivity());
			subjectList.setAdapter(subjectAdapter);

			subjectList.setOnItemClickListener(new SubjectItemClickListener());
		}
		return rootView;
	}

	/**
	 * The cached root is still attached to its old container; removing it lets onCreateView return
	 * it again.
	 */
	@Override
	public void onDestroyView() {
		((ViewGroup) rootView.getParent()).removeView(rootView);
		super.onDestroyView();
	}

	private final class SubjectItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (subjects != null && position > 0 && position <= subjects.size()) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), MicroLessonActivity.class);
				// XListView puts its refresh header at position 0, so position 1 maps to
				// subjects[0]. Positions outside the data are ignored.
				intent.putExtra("lesson_uid", subjects.get(position - 1).getSid());
				intent.putExtra("subject_name", subjects.get(position - 1).getName());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onRefresh() {
		new Thread(new SubjectLoadTask(handler)).start();
		// The time is recorded when the refresh starts, and finishRefresh shows it once loading
		// ends.
		lastRefreshTime = new Date();
	}

	private void finishRefresh() {
		subjectList.stopRefresh();
		// Null until the first refresh, so no time label is set before then.
		if (lastRefreshTime != null) {
			subjectList.setRefreshTime(DateUtils.format(lastRefreshTime, "yyyy-MM-dd HH:mm"));
		}
	}

	/**
	 * Required by the listener interface; it does nothing here.
	 */
	@Override
	public void onLoadMore() {

	}
}
