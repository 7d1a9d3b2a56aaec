/*
 * Binds a question thread to a list: row 0 is the asked question and every later row is an answer,
 * each with its own layout and view type. Binding row 0 records the asker's sid, and answer rows
 * compare it with the current user to decide who sees the ask-teacher header, the accept button
 * and the evaluate link. Answer rows also set and read a shared answerAccepted flag. Votes and
 * accepts run on new threads that call the question API, post a dialog dismissal and send a
 * message (what 2 or 3) to the activity's handler.
 */
package cn.teltaren.coolschool.adapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.coolschool.AskQuestionActivity;
import cn.teltaren.coolschool.CoolSchoolApplication;
import cn.teltaren.coolschool.EnvaluteDialogActivity;
import cn.teltaren.coolschool.QuestionDetailActivity;
import cn.teltaren.coolschool.R;
import cn.teltaren.coolschool.api.QuestionApi;
import cn.teltaren.coolschool.model.Assignment;
import cn.teltaren.coolschool.model.AssignmentState;
import cn.teltaren.coolschool.model.ProtocolData;

import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.DateUtils;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.widget.AudioButton;
import com.quarivio.widget.AudioButtonClickListener;
import com.quarivio.widget.MultiImageView;
import com.quarivio.widget.RatingBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class QuestionDetailAdapter extends BaseAdapter implements OnClickListener {


	private List<Assignment> posts;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private QuestionDetailActivity activity;
	private DisplayImageOptions imageOptions;
	private CoolSchoolApplication application;
	/**
	 * Sid of the asker, copied from row 0 whenever that row is bound. Answer rows read it, so it
	 * stays 0 until the question row has been bound at least once.
	 */
	private long ownerSid;
	/**
	 * Handler from the activity; background tasks post dialog dismissal to it and send their
	 * results to it as messages.
	 */
	private Handler handler;
	/**
	 * Dialog shown while a vote or accept request runs; each task dismisses whatever dialog this
	 * field refers to when its posted runnable executes.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Reference moment for the relative times in every row; when it is null, each bind measures
	 * from the current time instead.
	 */
	private Calendar requestTime;
	private static final int TYPE_QUESTION=0;
	private static final int TYPE_ANSWER=1;
	/**
	 * Every AudioButton this adapter has inflated, in inflation order. Each button's click
	 * listener receives this same list, and the activity can fetch it through getAudioButtons.
	 */
	private List<AudioButton> audioButtons=new ArrayList<AudioButton>();
	/**
	 * Becomes true once any answer row with an appraisal has been bound, and nothing here resets
	 * it. While true, the reference-answer label moves to row 2 and accept buttons stay hidden.
	 */
	private boolean answerAccepted=false;
	private boolean loading=false;
	private Resources resources;

	public QuestionDetailAdapter(List<Assignment> postList,QuestionDetailActivity context,CoolSchoolApplication app,Handler mHandler){
		this.posts=postList;
		activity=context;
		// Avatars are drawn as rounded bitmaps with a corner radius of 35 times
		// ViewHierarchyUtils.getScale(). The default avatar shows while an image loads and after a
		// load fails.
		imageOptions=new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.defaul_avatar)
				.showImageOnLoading(R.drawable.defaul_avatar)
				.displayer(
				new RoundedBitmapDisplayer((int) (35 * ViewHierarchyUtils
						.getScale())))
				.imageScaleType(ImageScaleType.EXACTLY).build();
		application=app;
		handler=mHandler;
		resources=context.getResources();
	}
	
	@Override
	public int getItemViewType(int position) {
		
		// Position 0 is the question and every other position is an answer. With two view types,
		// the list passes back only a convertView inflated for the same type, so the holder read
		// from its tag has the fields this row needs.
		return position==0?TYPE_QUESTION:TYPE_ANSWER;
	}
	
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return posts==null?0:posts.size();
	}

	@Override
	public Object getItem(int position) {
		return posts==null?null:posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder viewHolder=null;
		View retval=convertView;
		int type = getItemViewType(position);
		// Only data-independent setup happens on first inflation (view lookups, icon tints, audio
		// listeners). Data-dependent listeners such as vote, ask and accept are set again on every
		// bind below.
		if(convertView==null){
			switch(type){
			case TYPE_QUESTION:
				retval=ViewHierarchyUtils.computeLayout(activity, R.layout.item_student_questioin_detail);
				viewHolder=new ItemViewHolder();
				viewHolder.questionIcon=(ImageView)retval.findViewById(R.id.question_icon);
				viewHolder.scanNum=(TextView)retval.findViewById(R.id.scan_num);
				viewHolder.headPicture=(ImageView)retval.findViewById(R.id.head_picture);
				viewHolder.username=(TextView)retval.findViewById(R.id.username);
				viewHolder.clockIcon=(ImageView)retval.findViewById(R.id.icon_clock);
				viewHolder.clockIcon.setColorFilter(activity.getResources().getColor(android.R.color.darker_gray));
				viewHolder.time=(TextView)retval.findViewById(R.id.time);
				viewHolder.title=(TextView)retval.findViewById(R.id.postInfo_title);
				viewHolder.content=(TextView)retval.findViewById(R.id.postInfo_content);
				viewHolder.images=(MultiImageView)retval.findViewById(R.id.question_image);
				viewHolder.grade=(TextView)retval.findViewById(R.id.grade);
				viewHolder.subjectName=(TextView)retval.findViewById(R.id.subject);
				viewHolder.stateIcon=(ImageView)retval.findViewById(R.id.icon_state);
				viewHolder.state=(TextView)retval.findViewById(R.id.state);
				viewHolder.audio=(AudioButton)retval.findViewById(R.id.audio);
				// Each newly inflated row adds its audio button to the shared list, and that
				// button's listener gets the whole list; recycled rows add nothing.
				audioButtons.add(viewHolder.audio);
				viewHolder.audio.setOnClickListener(new AudioButtonClickListener(audioButtons));
				viewHolder.praisePart=(RelativeLayout)retval.findViewById(R.id.praise_part);
				viewHolder.favourNum=(TextView)retval.findViewById(R.id.favour_num);
				viewHolder.header=(RelativeLayout)retval.findViewById(R.id.answer_part);
				viewHolder.favourIcon=(ImageView)retval.findViewById(R.id.favour);
				viewHolder.answerIcon=(ImageView)retval.findViewById(R.id.answer_icon);
				viewHolder.answerIcon.setColorFilter(resources.getColor(R.color.gray_light));
				viewHolder.line=retval.findViewById(R.id.line);
				retval.setTag(viewHolder);
				break;
			case TYPE_ANSWER:
				retval=ViewHierarchyUtils.computeLayout(activity, R.layout.item_teacher_answer_detail);
				viewHolder=new ItemViewHolder();
				viewHolder.appraiserAvatar=(ImageView)retval.findViewById(R.id.e_head_picture);
				viewHolder.header=(RelativeLayout)retval.findViewById(R.id.question_header);
				viewHolder.questionIcon=(ImageView)retval.findViewById(R.id.question_icon);
				viewHolder.answerText=(TextView)retval.findViewById(R.id.answer_text);
				viewHolder.headPicture=(ImageView)retval.findViewById(R.id.head_picture);
				viewHolder.username=(TextView)retval.findViewById(R.id.username);
				viewHolder.clockIcon=(ImageView)retval.findViewById(R.id.icon_clock);
				viewHolder.clockIcon.setColorFilter(activity.getResources().getColor(android.R.color.darker_gray));
				viewHolder.time=(TextView)retval.findViewById(R.id.time);
				viewHolder.title=(TextView)retval.findViewById(R.id.postInfo_title);
				viewHolder.content=(TextView)retval.findViewById(R.id.postInfo_content);
				viewHolder.images=(MultiImageView)retval.findViewById(R.id.question_image);
				viewHolder.audio=(AudioButton)retval.findViewById(R.id.audio);
				audioButtons.add(viewHolder.audio);
				viewHolder.audio.setOnClickListener(new AudioButtonClickListener(audioButtons));
				viewHolder.evaluatePart=(RelativeLayout)retval.findViewById(R.id.evaluate_part);
				viewHolder.appraisalPart=(RelativeLayout)retval.findViewById(R.id.evalute);
				viewHolder.appraisalTime=(TextView)retval.findViewById(R.id.appraisal_time);
				viewHolder.appraisalContent=(TextView)retval.findViewById(R.id.appraisal_content);
				viewHolder.rating=(RatingBar)retval.findViewById(R.id.rating);
				// The rating bar only displays a stored appraisal, so touch input is switched off.
				viewHolder.rating.setTouchEnable(false);
				viewHolder.appraisalClockIcon=(ImageView)retval.findViewById(R.id.icon_clock1);
				viewHolder.appraisalClockIcon.setColorFilter(activity.getResources().getColor(android.R.color.darker_gray));
				viewHolder.acceptAnswer=(RelativeLayout)retval.findViewById(R.id.accept_answer);
				retval.setTag(viewHolder);
				break;
			}
		}else
			viewHolder=(ItemViewHolder)convertView.getTag();
		Assignment post = posts.get(position);
		// Rows without an assignment or a user are returned still showing whatever the recycled
		// view held.
		if(post!=null && post.getUser()!=null){
			// The asker's sid is refreshed on every bind of row 0; answer rows use the value from
			// the most recent such bind.
			if(position==0)
				ownerSid=post.getUser().getSid();
			  switch(type){
			  case TYPE_QUESTION:
				    viewHolder.questionIcon.setColorFilter(activity.getResources().getColor(R.color.orange_light));
					viewHolder.scanNum.setText(new StringBuilder().append(post.getViews()).toString());//查看次数
					 imageLoader.displayImage(post.getUser().getAvatar(),
							   viewHolder.headPicture, imageOptions);  
					viewHolder.username.setText(post.getUser().getName());//用户名称
					// The post time is parsed as "yyyy-MM-dd HH:mm" and shown as a distance from
					// requestTime, or from now if it is unset. Any exception, such as a parse
					// failure, falls back to the raw time string.
					try {
						Calendar after=requestTime;
						if(after==null)
							after=Calendar.getInstance();
						viewHolder.time.setText(DateUtils.distanceTime(DateUtils.parse(
								post.getTime(), "yyyy-MM-dd HH:mm"),after));
					} catch (Exception e) {
						e.printStackTrace();
						viewHolder.time.setText(post.getTime());
					}
					viewHolder.grade.setText(post.getGrade().getName());//年级
					viewHolder.subjectName.setText(post.getSubject().getName());//科目
					// The state object writes its own label and icon into these two views.
					post.getState().transform(viewHolder.state, viewHolder.stateIcon, activity.getResources());//已解决 未解决
					// A null or empty title hides the view so the layout closes the gap; the
					// content text follows the same rule.
					if (!TextUtils.isEmpty(post.getTitle())) {
						viewHolder.title.setVisibility(View.VISIBLE);
						viewHolder.title.setText(post.getTitle());//问题标题
					} else {
						viewHolder.title.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(post.getText())) {
						viewHolder.content.setVisibility(View.VISIBLE);
						viewHolder.content.setText(post.getText());//问题内容
					} else {
						viewHolder.content.setVisibility(View.GONE);
					}
					if (post.getImages() != null) {
						viewHolder.images.setVisibility(View.VISIBLE);
						viewHolder.images.setSrcs(post.getImages());//问题配图
					} else {
						viewHolder.images.setVisibility(View.GONE);
					}
					
					// Only the first audio clip is attached to the button.
					if(post.getAudios()!=null){
						viewHolder.audio.setVisibility(View.VISIBLE);							
						viewHolder.audio.setAudio(post.getAudios()[0]);
					}else{
						viewHolder.audio.setVisibility(View.GONE);
					}
					// The vote count is shown with a leading plus, so 3 gives "+3". Tapping the
					// praise area votes this post up by its uid.
					viewHolder.favourNum.setText("+"+post.getVote_up());
					viewHolder.praisePart.setOnClickListener(new VoteListener(post.getUid()));
					if(post.getVote_up()>0){
						viewHolder.favourIcon.setColorFilter(resources.getColor(R.color.orange));
					}
				
					//问老师
					if(application.getCurrentUser().isAllowAnswer()){
					if(ownerSid!=application.getCurrentUser().getSid()&&post.getState()!= AssignmentState.Resolved&&post.getState()!= AssignmentState.Finished){
						viewHolder.header.setVisibility(View.VISIBLE);
						viewHolder.line.setVisibility(View.VISIBLE);
						viewHolder.header.setOnClickListener(new AskQuestionListener(post));
					}else{
						viewHolder.header.setVisibility(View.GONE);
						viewHolder.line.setVisibility(View.GONE);
					}}else{
						viewHolder.header.setVisibility(View.GONE);
						viewHolder.line.setVisibility(View.GONE);
					}
					break;
				case TYPE_ANSWER:
					imageLoader.displayImage(post.getUser().getAvatar(),
				   viewHolder.headPicture, imageOptions);  
					viewHolder.username.setText(post.getUser().getName());//用户名称
					try {
						Calendar after=requestTime;
						if(after==null)
							after=Calendar.getInstance();
						viewHolder.time.setText(DateUtils.distanceTime(DateUtils.parse(
								post.getTime(), "yyyy-MM-dd HH:mm"),after));
					} catch (Exception e) {
						e.printStackTrace();
						viewHolder.time.setText(post.getTime());
					}
					if (!"".equals(post.getTitle())) {
						viewHolder.title.setVisibility(View.VISIBLE);
						viewHolder.title.setText(post.getTitle());//问题标题
					} else {
						viewHolder.title.setVisibility(View.GONE);
					}
					if (!"".equals(post.getText())) {
						viewHolder.content.setVisibility(View.VISIBLE);
						viewHolder.content.setText(post.getText());//问题内容
					} else {
						viewHolder.content.setVisibility(View.GONE);
					}
					if (post.getImages() != null) {
						viewHolder.images.setVisibility(View.VISIBLE);
						viewHolder.images.setSrcs(post.getImages());//问题配图
					} else {
						viewHolder.images.setVisibility(View.GONE);
					}
					
					
					if(post.getAudios()!=null){
						viewHolder.audio.setVisibility(View.VISIBLE);	
						viewHolder.audio.setAudio(post.getAudios()[0]);
					}else{
						viewHolder.audio.setVisibility(View.GONE);
					}
					//评价
					if(post.getAppraisal()!=null){
						answerAccepted=true;
						viewHolder.header.setVisibility(View.VISIBLE);
						// A recycled reference-answer row still holds its tinted exclamation image.
						viewHolder.questionIcon.setImageDrawable(null);
						viewHolder.questionIcon.setBackgroundDrawable(resources.getDrawable(R.drawable.public_bestanswer_icon));
						viewHolder.answerText.setText("采纳答案");
						viewHolder.acceptAnswer.setVisibility(View.GONE);
						// A stored appraisal time means the asker has already rated, so the
						// rating, comment, asker avatar and relative time are shown. Without it,
						// only the asker sees the evaluate link, whose click the adapter itself
						// handles in onClick.
						if(post.getAppraisal().getTime()!=null){
							viewHolder.appraisalPart.setVisibility(View.VISIBLE);
							viewHolder.appraisalContent.setText(post.getAppraisal().getContent());//评价内容
							viewHolder.evaluatePart.setVisibility(View.GONE);
							Log.v("QuestionDetailActivity", "rating:"+post.getAppraisal().getRating());
							viewHolder.rating.setCurrentProgress(post.getAppraisal().getRating());
							// The appraiser is the asker, the user of row 0.
							imageLoader.displayImage(posts.get(0).getUser().getAvatar(),
									   viewHolder.appraiserAvatar, imageOptions); 
							try {
								Calendar after=requestTime;
								if(after==null)
									after=Calendar.getInstance();
								viewHolder.appraisalTime.setText(DateUtils.distanceTime(DateUtils.parse(
										post.getAppraisal().getTime(), "yyyy-MM-dd HH:mm"),after));
							} catch (Exception e) {
								e.printStackTrace();
								viewHolder.appraisalTime.setText(post.getAppraisal().getTime());
							}
						}else{
							if(ownerSid==application.getCurrentUser().getSid()){
								viewHolder.appraisalPart.setVisibility(View.GONE);
								viewHolder.evaluatePart.setVisibility(View.VISIBLE);
								//评价
								viewHolder.evaluatePart.setOnClickListener(this);
							}
							else{
								viewHolder.evaluatePart.setVisibility(View.GONE);
								viewHolder.appraisalPart.setVisibility(View.GONE);
							  }
					}
						}else{
							// The first unaccepted answer gets the reference-answer label. If row
							// 1 holds an already-bound accepted answer, the label goes on row 2,
							// otherwise on row 1. For example, rows question, accepted, answer,
							// answer put the label on row 2 only.
							int referencePosition=answerAccepted?2:1;
							if(position==referencePosition){
								viewHolder.answerText.setText("参考答案");
								viewHolder.header.setVisibility(View.VISIBLE);
							}else
								viewHolder.header.setVisibility(View.GONE);
							// Sets the header icon back to the tinted exclamation image for
							// non-accepted rows, since an accepted-answer bind may have changed it
							// on this recycled view.
							viewHolder.questionIcon.setImageResource(R.drawable.public_icon_exclamation_mark);
							
							viewHolder.questionIcon.setColorFilter(activity.getResources().getColor(R.color.orange_light));
							viewHolder.evaluatePart.setVisibility(View.GONE);
							viewHolder.appraisalPart.setVisibility(View.GONE);
									// The accept button shows only while no answer is accepted and
									// the viewer is the asker. The final else pairs with the outer
									// check, so both other cases hide it.
									if(!answerAccepted)
						     	     if(ownerSid==application.getCurrentUser().getSid()){
								          viewHolder.acceptAnswer.setVisibility(View.VISIBLE);
								          viewHolder.acceptAnswer.setOnClickListener(new AcceptAnswerListener(post.getUid()));
							           }else  
							        	  viewHolder.acceptAnswer.setVisibility(View.GONE);
							     else
							    	 viewHolder.acceptAnswer.setVisibility(View.GONE);
						}
			  }
		}
		return retval;
	}
	
	/**
	 * Accept-button handler: shows the progress dialog on the UI thread, then runs the request on
	 * a new thread so the network call stays off it.
	 */
	private final class AcceptAnswerListener implements OnClickListener{
		
		private int answerUid;
		
		public AcceptAnswerListener(int answerUid) {
			this.answerUid=answerUid;
		}

		@Override
		public void onClick(View v) {
			progressDialog=ProgressDialog.show(activity, null, "请求中...");;
			new Thread(new AcceptAnswerTask(answerUid)).start();;
		}
		
	}
	
	private final class AcceptAnswerTask implements Runnable{
		
		private int answerUid;
		
		public AcceptAnswerTask(int answerUid) {
			this.answerUid=answerUid;
		}

		@Override
		public void run() {
		    // Blocking call to the question API that accepts the answer with this uid.
		    ProtocolData<Object> response=ApiProxy.getProxy(QuestionApi.class).accept(answerUid);
		    // The dismissal is queued on the same handler before the result message, so it runs
		    // first.
		    handler.post(new Runnable() {
				
				@Override
				public void run() {
						progressDialog.dismiss();
				}
			});
		    Message msg=new Message();
   			// what 2 marks this message as an accept result for the activity's handler.
   			msg.what=2;
   			msg.obj=response==null?-1:response.getCode(); // null: the network failed
   			handler.sendMessage(msg);
		}
		
	}

	/**
	 * Praise-area handler: shows the progress dialog and sends the up-vote on a new thread.
	 */
	private final class VoteListener implements OnClickListener{
		
		private int uid;
		
		public VoteListener(int uid) {
			this.uid=uid;
		}

		@Override
		public void onClick(View v) {
			progressDialog = ProgressDialog.show(activity, null, "请求中...");
			new Thread(new VoteTask(uid)).start();;
		}
		
	}
	
	private final class VoteTask implements Runnable{
		
		private int uid;
		
		public VoteTask(int uid) {
			this.uid=uid;
		}

		@Override
		public void run() {
		    // The up-vote is sent with the string "true". The raw response, which may be null,
		    // goes to the handler as message 3 after the dismissal is posted.
		    ProtocolData<Object> response=ApiProxy.getProxy(QuestionApi.class).vote(uid,"true");
		    handler.post(new Runnable() {
				
				@Override
				public void run() {
						progressDialog.dismiss();
				}
			});
		    Message msg=new Message();
   			msg.what=3;
   			msg.obj=response;
   			handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Opens the answer editor in teacher mode, with the question passed as the "post" extra; the
	 * result returns to the activity with request code 0.
	 */
	private final class AskQuestionListener implements OnClickListener{
		
		private Assignment post;
		public AskQuestionListener(Assignment post){
			this.post=post;
		}

		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(activity, AskQuestionActivity.class);
			intent.putExtra("isteacher", true);
			intent.putExtra("post", post);
			activity.startActivityForResult(intent, 0);
			
		}
		
	}

	/**
	 * Handles only evaluate-link clicks. It starts the rating dialog for result with the uid from
	 * row 1, the first answer, whichever row's link was tapped.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.evaluate_part: 
			intent.setClass(activity, EnvaluteDialogActivity.class);
			intent.putExtra("answerUid", posts.get(1).getUid());
			activity.startActivityForResult(intent, 0);
			break;
		}
	}
	
		/**
		 * Lets the activity reach every audio button this adapter has created.
		 */
		public List<AudioButton> getAudioButtons(){
			return audioButtons;
		}

		/**
		 * @param requestTime the requestTime to set
		 */
		public void setRequestTime(Calendar requestTime) {
			// Set this before the list rebinds so that relative times are measured from this
			// moment.
			this.requestTime = requestTime;
		}
}
