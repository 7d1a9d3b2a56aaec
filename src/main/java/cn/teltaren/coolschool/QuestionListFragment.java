/*
 * Shows a paged list of questions. Each row carries the asker's avatar and name, the ask time
 * relative to the request time, title, text, images, grade, subject, state and an optional audio
 * clip. Paging and the list view come from the ListFragmentTemplate controller. This class
 * supplies rows through generateItemView, and QuestionListHandler replaces data on refresh,
 * appends on load-more and calls stopLoad when loading finishes. Every audio button created for a
 * row is kept in audioButtons so playback can be stopped on pause, on refresh and before a
 * question opens. A tap opens QuestionDetailActivity with the question's ask filled in.
 */
package cn.teltaren.coolschool;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.coolschool.adapter.ItemViewHolder;
import cn.teltaren.coolschool.api.QuestionApi;
import cn.teltaren.coolschool.model.Assignment;
import cn.teltaren.coolschool.model.PageData;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.Question;
import cn.teltaren.coolschool.model.query.QuestionQuery;

import com.quarivio.template.listview.ListFragmentTemplate;
import com.quarivio.template.listview.ListMessageHandler;
import com.quarivio.template.listview.PageListController;
import com.quarivio.util.DateUtils;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.widget.AudioButton;
import com.quarivio.widget.AudioButtonClickListener;
import com.quarivio.widget.MultiImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class QuestionListFragment extends ListFragmentTemplate<Question, QuestionQuery, QuestionApi> implements AdapterView.OnItemClickListener {

	private List<Question> questions;
	/**
	 * Corner radius is 35 times the screen scale. resetViewBeforeLoading resets a recycled
	 * ImageView before each load, so a previous row's avatar does not linger.
	 */
	private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer((int) (35 * ViewHierarchyUtils.getScale())))
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.showImageOnFail(R.drawable.defaul_avatar)
			.showImageOnLoading(R.drawable.defaul_avatar)
			.resetViewBeforeLoading(true)
			.build();;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Grows by one for each row view inflated and never shrinks. Each button's tag is its index
	 * here, and every button's click listener gets this same list.
	 */
	private List<AudioButton> audioButtons = new ArrayList<AudioButton>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once; later calls return it, so the list and its data survive view
		// recreation.
		if (view != null) {
			return view;
		}

		view = super.onCreateView(inflater, container, savedInstanceState);
		controller.getListView().setOnItemClickListener(this);
		
		// The custom handler is installed before the first refresh is scheduled, so refresh
		// results reach QuestionListHandler.
		controller.setHandler(new QuestionListHandler(controller));
		// The first load runs 500 ms later, posted through the handler just installed.
		controller.getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				controller.refresh();
			}
		}, 500);
		
		return view;
	}
	
	@Override
	public void onPause() {
		// Stops playback when the fragment leaves the foreground.
		stopAllAudio();
		super.onPause();
	}
	
	@Override
	public View generateItemView(int position, View convertView, ViewGroup parent, List<Question> data) {
		ItemViewHolder viewHolder = null;
		View view = null;
		// Only newly inflated rows are wired up and registered; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			viewHolder = new ItemViewHolder();

			// 获取item_postinfo布局文件的视图
			convertView = View.inflate(getActivity(), R.layout.item_postinfo, null);

			view = convertView;

			// 获取控件对象
			viewHolder.headImage = (ImageView) view.findViewById(R.id.head_picture);
			viewHolder.userNameText = (TextView) view.findViewById(R.id.username);
			viewHolder.clockIcon = (ImageView) view.findViewById(R.id.icon_clock);
			viewHolder.clockIcon.setColorFilter(getResources().getColor(android.R.color.darker_gray));
			viewHolder.timeText = (TextView) view.findViewById(R.id.time);
			viewHolder.titleText = (TextView) view.findViewById(R.id.postInfo_title);
			viewHolder.contentText = (TextView) view.findViewById(R.id.postInfo_content);
			viewHolder.imagesView=(MultiImageView) view.findViewById(R.id.question_image);
			viewHolder.gradeText = (TextView) view.findViewById(R.id.grade);
			viewHolder.subjectText = (TextView) view.findViewById(R.id.subject);
			viewHolder.stateIcon = (ImageView) view.findViewById(R.id.icon_state);
			viewHolder.stateText = (TextView) view.findViewById(R.id.state);
			viewHolder.audioButton=(AudioButton) view.findViewById(R.id.audio);
			// The tag is the button's index in audioButtons, taken before it is added, e.g. the
			// third button gets 2.
			viewHolder.audioButton.setTag(audioButtons.size());
			audioButtons.add(viewHolder.audioButton);
			viewHolder.audioButton.setOnClickListener(new AudioButtonClickListener(audioButtons));			
			viewHolder.splitView=view.findViewById(R.id.split);
			// The divider's left and right margins are cleared so it has no side inset.
			ViewGroup.MarginLayoutParams mlp=(ViewGroup.MarginLayoutParams) viewHolder.splitView.getLayoutParams();
			mlp.rightMargin=0;
			mlp.leftMargin=0;
			convertView.setTag(viewHolder);
			ViewHierarchyUtils.computeLayout(view);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
			view = convertView;
		}
		
		// Positions past the data get the view back without any binding.
		if (position < data.size()) {
			Question question = data.get(position);
			
			viewHolder.gradeText.setText(question.getGrade().getName());
			viewHolder.subjectText.setText(question.getSubject().getName());
			question.getState().transform(viewHolder.stateText, viewHolder.stateIcon, getActivity().getResources());
			if (question.getAsk() != null) {
				// Avatar and name are reset first because the view may be recycled; an ask without
				// a user keeps the default avatar and an empty name.
				viewHolder.headImage.setImageResource(R.drawable.defaul_avatar);
				viewHolder.userNameText.setText("");
				if (question.getAsk().getUser() != null) {
					imageLoader.displayImage(question.getAsk().getUser().getAvatar(), viewHolder.headImage, avatarOptions);
					viewHolder.userNameText.setText(question.getAsk().getUser().getName());
				}
				
				try {
					// The time is relative to the request time of the last response, or to the
					// device clock when that is empty, so all rows compare against the same
					// moment. Any parse failure falls back to the raw time string.
					String requestTime = controller.getProtocolData().getRequestTime();
					Calendar after;
					if (TextUtils.isEmpty(requestTime)) {
						after = Calendar.getInstance();
					} else {
						after = DateUtils.parse(requestTime, "yyyy-MM-dd HH:mm");
					}
					viewHolder.timeText.setText(DateUtils.distanceTime(DateUtils.parse(question.getAsk().getTime(), "yyyy-MM-dd HH:mm"), after));
				} catch (Exception e) {
					e.printStackTrace();
					viewHolder.timeText.setText(question.getAsk().getTime());
				}
				
				// Only an exact empty string hides the title, and the same holds for the text
				// below.
				if (!"".equals(question.getAsk().getTitle())) {
					viewHolder.titleText.setVisibility(View.VISIBLE);
					viewHolder.titleText.setText(question.getAsk().getTitle());
				}else{
					viewHolder.titleText.setVisibility(View.GONE);
				}
				if(!"".equals(question.getAsk().getText())){
					viewHolder.contentText.setVisibility(View.VISIBLE);
					viewHolder.contentText.setText(question.getAsk().getText());
				}else{
					viewHolder.contentText.setVisibility(View.GONE);
				}
				if(question.getAsk().getImages() !=null){
					viewHolder.imagesView.setVisibility(View.VISIBLE);
					viewHolder.imagesView.setSrcs(question.getAsk().getImages());
				}else{
					viewHolder.imagesView.setVisibility(View.GONE);
				}
				// Only the first clip is used. A hidden button is given null audio instead of
				// keeping the previous question's clip.
				if (question.getAsk().getAudios() != null && question.getAsk().getAudios().length > 0) {
					viewHolder.audioButton.setVisibility(View.VISIBLE);
					viewHolder.audioButton.setAudio(question.getAsk().getAudios()[0]);
				}else{
					viewHolder.audioButton.setVisibility(View.GONE);	
					viewHolder.audioButton.setAudio(null);	
				}
			}
		}
		
		return view;
	}
	
	/**
	 * Calls stop on every button ever created, whether or not it is visible.
	 */
	private final void stopAllAudio() {
		for (AudioButton ab : audioButtons) {
			ab.stop();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the list header
		if (position != 0) {
			stopAllAudio();

			// The adapter data excludes the header, hence position - 1; e.g. position 3 opens the
			// third question.
			questions = controller.getAdapter().getData();
			//跳转Activity
			Question question = questions.get(position - 1);
			Assignment ask = question.getAsk();
			if (ask == null)
				return; // a question without an ask has nothing to open
			// The detail screen receives only the ask, so the question's id, grade, state and
			// subject are copied onto it first. This also changes the ask held in the adapter's
			// list.
			ask.setUid(question.getUid());
			ask.setGrade(question.getGrade());
			ask.setState(question.getState());
			ask.setSubject(question.getSubject());
			
			Intent intent = new Intent();
			intent.setClass(getActivity(), QuestionDetailActivity.class);
			intent.putExtra("question", ask);
			startActivity(intent);
		}

	}

	@SuppressLint("HandlerLeak")
	private final class QuestionListHandler extends ListMessageHandler<Question, QuestionQuery, QuestionApi> {

		public QuestionListHandler(PageListController<Question, QuestionQuery, QuestionApi> ctrl) {
			super(ctrl);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				ProtocolData<PageData<Question>> pd = controller.getProtocolData();

				switch (msg.what) {
					case 1:// refreshed
						if (ProtocolData.validate(pd)) {
							// Audio is stopped before the rows are rebound to new data. An empty
							// page shows the blank layout, and a non-empty one hides it with
							// INVISIBLE.
							stopAllAudio();
							List<Question> items = pd.getData().getItems();
							controller.getListViewAdapter().setData(items);
							controller.getBlankPageLayout().setVisibility(items.isEmpty() ? View.VISIBLE : View.INVISIBLE);
						}
						break;
	
					case 2:// more items loaded
						if (ProtocolData.validate(pd)) {
							// Load-more appends without touching the blank layout or audio.
							controller.getListViewAdapter().addData(pd.getData().getItems());
						}
						break;
	
					case 3:// loading finished
						controller.stopLoad();
						break;
	
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
