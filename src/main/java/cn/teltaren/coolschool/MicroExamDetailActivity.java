/*
 * Loads one exam's questions by id, shows them one at a time, and scores the answers. onCreate
 * reads the exam id and title from the intent, posts a chooser for Exam or Review mode, and
 * submits LoadTask. LoadTask fetches the ExamDetail on a worker thread and builds one
 * ExamQuetionLayout per question. It then swaps the questions and layouts in on the UI thread and
 * moves to the first question. The navigation handlers move currentIndex, and showCurrentQuestion
 * puts that layout into the scroll view. onSubmit totals the scores into the result panel,
 * onRetest clears every answer, and choosing a mode reloads everything so that each question takes
 * the new mode.
 */
package cn.teltaren.coolschool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.coolschool.api.ExamService;
import cn.teltaren.coolschool.model.ExamDetail;
import cn.teltaren.coolschool.model.ExamMode;
import cn.teltaren.coolschool.model.ExamQuestion;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.task.TaskExecutor;
import cn.teltaren.coolschool.widget.ExamQuetionLayout;
import cn.teltaren.coolschool.widget.ExamQuetionOption;

import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;
import com.quarivio.widget.CircleProgressBar;
import com.quarivio.widget.TakePhotoPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class MicroExamDetailActivity extends BaseActivity {
	private static final String TAG = MicroExamDetailActivity.class.getSimpleName();
	/**
	 * The extra keys are prefixed with the class name so they cannot clash with other extras in
	 * the same intent.
	 */
	public static final String EXTRA_EXAM_UID = MicroExamDetailActivity.class.getName() + "exam_uid";
	public static final String EXTRA_TITLE = MicroExamDetailActivity.class.getName() + "title";
	private View rootView;

	private LinearLayout progressLayout;

	private CircleProgressBar progressBar;

	private Button questionIndexButton;
	private Button preButton;
	private Button nextButton;

	private ScrollView scrollView;

	private ResultHolder resultHolder;

	private TextView titleView;
	private Button submitButton;

	private ExamSwitchDialog switchDialog;

	/**
	 * Read by LoadTask when it builds questions, so changing the mode only takes effect after the
	 * next load.
	 */
	private ExamMode mode;

	/**
	 * Index into questionLayouts; -1 means no question is shown yet. LoadTask resets it to -1 and
	 * then calls onNxtSub, which moves it to 0.
	 */
	private int currentIndex = -1;
	private int examId;

	/**
	 * Kept index-aligned with questionLayouts: entry i of each list belongs to the same question,
	 * and onSubmit relies on this.
	 */
	private List<ExamQuestion> questions;

	private List<ExamQuetionLayout> questionLayouts = new ArrayList<ExamQuetionLayout>();

	/**
	 * Created on the UI thread, so posting to it moves setProgressVisible's work onto that thread.
	 */
	private Handler handler = new Handler();

	public MicroExamDetailActivity() {
		questions= new ArrayList<ExamQuestion>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		rootView = ViewHierarchyUtils.computeLayout(this, R.layout.activity_micro_exam_detail);
		resultHolder = new ResultHolder((RelativeLayout) rootView.findViewById(R.id.rl_exam_result));
		setContentView(rootView);

		Intent it = getIntent();

		// Defaults to 0 when the caller passed no exam uid.
		examId = it.getIntExtra(EXTRA_EXAM_UID, 0);
		String title = it.getStringExtra(EXTRA_TITLE);

		titleView = (TextView) this.findViewById(R.id.txt_title);
		titleView.setText(title);

		submitButton = (Button) this.findViewById(R.id.btn_submit);

		progressLayout = (LinearLayout) this.findViewById(R.id.layout_progress);
		progressBar = (CircleProgressBar) this.findViewById(R.id.pb);
		questionIndexButton = (Button) this.findViewById(R.id.btn_crt_sub);
		preButton = (Button) this.findViewById(R.id.btn_pre_sub);
		nextButton = (Button) this.findViewById(R.id.btn_nxt_sub);
		scrollView = (ScrollView) this.findViewById(R.id.sv_exam);
		switchDialog = new ExamSwitchDialog(this, new TypeClickListener(), ExamMode.Exam.getInfo(),	ExamMode.Review.getInfo());
		// The chooser needs the window token, so it is shown once the root view is attached.
		rootView.post(new Runnable() {
			@Override
			public void run() {
				switchDialog.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			}
		});
		// Starts in Review mode. setMode shows the submit button in Exam mode only.
		setMode(ExamMode.Review);

		progressLayout.setVisibility(View.VISIBLE);
		// A load also starts here, before any mode is chosen, so questions first appear in Review
		// mode.
		TaskExecutor.submit(loadTask);
	}

	public final void onBack(View v) {
		finish();
	}

	/**
	 * Adds every question's full score and the score held by its layout, then picks one of four
	 * remarks by the share of the total. Example: total 50 and score 25 gives 25 < 20 false and 25
	 * < 30 true, which is the second tier.
	 */
	public final void onSubmit(View v) {
		Log.d(TAG, "onSubmit(View v)");

		int totalScore = 0;
		int score = 0;
		for (int i = 0; i < questions.size(); i++) {
			totalScore += questions.get(i).getScore();
			score += questionLayouts.get(i).getScore();
		}

		resultHolder.totalCountView.setText("共" + questionLayouts.size() + "题, 共" + totalScore + "分");
		resultHolder.scoreView.setText(String.valueOf(score));

		if (score < totalScore * 0.4) {
			resultHolder.commentView.setText("太糟糕了，您在本次测试中只获得了");
			resultHolder.suggestView.setText("请再认真做一遍！");
		} else if (score < totalScore * 0.6) {
			resultHolder.commentView.setText("不理想哦，在本次测试中，您只获得了");
			resultHolder.suggestView.setText("回头好好复习吧。");
		} else if (score < totalScore * 0.8) {
			resultHolder.commentView.setText("恭喜您，在本次测试中，您获得了");
			resultHolder.suggestView.setText("请继续努力。");
		} else {
			resultHolder.commentView.setText("太棒了，在本次测试中，你获得了");
			resultHolder.suggestView.setText("请再接再励。");
		}

		resultHolder.root.setVisibility(View.VISIBLE);
	}

	/**
	 * Grey marks a button that cannot move any further. With a single question both buttons turn
	 * grey, because index 0 is both the first and the last.
	 */
	private final void updateNavButtons() {
		nextButton.setTextColor(Color.BLACK);
		preButton.setTextColor(Color.BLACK);
		if (currentIndex <= 0) {
			preButton.setTextColor(Color.GRAY);
		}

		if (currentIndex >= questionLayouts.size() - 1) {
			nextButton.setTextColor(Color.GRAY);
		}
	}

	public final void onCrtSub(View v) {
		if (!questionLayouts.isEmpty()) {
			// currentIndex is passed as the checked item so the chooser highlights the question
			// now shown.
			AlertDialog ad = new AlertDialog.Builder(this).setTitle("请选择题目").setSingleChoiceItems(buildQuestionTitles(), currentIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					currentIndex = which;
					showCurrentQuestion();

					dialog.dismiss();
				}
			}).create();
			ad.setCanceledOnTouchOutside(true);
			ad.show();
		}
	}

	/**
	 * Each entry is the 1-based number followed by the answer summary, for example "3.A、C" or
	 * "3.未选择".
	 */
	private final String[] buildQuestionTitles() {
		String[] qts = new String[questionLayouts.size()];
		for (int i = 0; i < questionLayouts.size(); i++) {
			StringBuilder builder = new StringBuilder(String.valueOf(i + 1));
			builder.append(".");
			builder.append(answerText(questionLayouts.get(i)));

			qts[i] = builder.toString();
		}

		return qts;
	}

	private final String answerText(ExamQuetionLayout eql) {
		String s;

		// Types 1 and 2 have their picked options listed. Type 3 and any other type get the same
		// unsupported text.
		switch (eql.getQuestion().getType()) {
			case 1:
				s = selectedOptionsText(eql);
				break;
			case 2:
				s = selectedOptionsText(eql);
				break;
			case 3:
				s = "暂不支持题型";
				break;
			default:
				s= "暂不支持题型";
		}
		return s;
	}

	private final String selectedOptionsText(ExamQuetionLayout eql) {
		StringBuilder builder = new StringBuilder();

		int selectCount = 0;
		// Letters of the checked options are joined with "、" in option order.
		for (ExamQuetionOption o : eql.getOptionGroup().getOptions()) {
			if (o.isSelected()) {
				if (selectCount > 0) {
					builder.append("、");
				}
				builder.append(o.getLetter());
				selectCount++;
			}
		}

		if (selectCount == 0) {
			builder.append("未选择");
		}

		return builder.toString();
	}

	/**
	 * Stays on the same question at index 0 and shows a toast instead. Does nothing while no
	 * questions are loaded.
	 */
	public final void onPreSub(View v) {
		if (!questions.isEmpty()) {
			if ( currentIndex <= 0) {
				Toast.makeText(this, "已经到了第一题", Toast.LENGTH_SHORT).show();
			} else {
				currentIndex--;
				showCurrentQuestion();
			}
		}
	}

	public final void onNxtSub(View v) {
		if (!questions.isEmpty()) {
			// With no layouts this bound is -1; the isEmpty check above keeps the method from
			// reaching it.
			if (currentIndex >= questionLayouts.size() - 1) {
				Toast.makeText(this, "已经到了最后一题", Toast.LENGTH_SHORT).show();
			} else {
				currentIndex++;
				showCurrentQuestion();
			}
		}
	}

	/**
	 * Only one question layout sits in the scroll view at a time; the old one is removed before
	 * the next is added.
	 */
	private final void showCurrentQuestion() {
		updateNavButtons();
		updateQuestionCount(currentIndex + 1, questionLayouts.size());
		scrollView.removeAllViews();
		scrollView.addView(questionLayouts.get(currentIndex));
	}

	/**
	 * Unchecks every option and clears each layout's done flag and score, then returns to the
	 * first question and hides the result panel.
	 */
	public final void onRetest(View view) {
		for (ExamQuetionLayout layout : questionLayouts) {
			layout.setDone(false);
			layout.setScore(0);
			for (ExamQuetionOption o : layout.getOptionGroup().getOptions()) {
				o.getCheckBox().setChecked(false);
			}
		}

		currentIndex = 0;
		if (!questionLayouts.isEmpty()) showCurrentQuestion();

		resultHolder.root.setVisibility(View.GONE);
	}

	private final void setMode(ExamMode mode) {
		this.mode = mode;

		if (mode.equals(ExamMode.Exam)) {
			submitButton.setVisibility(View.VISIBLE);
		} else {
			submitButton.setVisibility(View.GONE);
		}
	}

	private final void updateQuestionCount(int current, int total) {
		questionIndexButton.setText("第" + current + "题/共" + total + "题");
		// Text colour is set only when questions exist, so an empty exam keeps the count button's
		// original colour.
		if (total > 0) {
			questionIndexButton.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Posted through the handler because LoadTask calls it from a worker thread.
	 */
	private final void setProgressVisible(final int state) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressLayout.setVisibility(state);
			}
		});
	}

	final class ResultHolder {
		RelativeLayout root;
		TextView totalCountView;
		TextView commentView;
		TextView scoreView;
		TextView suggestView;

		public ResultHolder(RelativeLayout root) {
			this.root = root;

			totalCountView = (TextView) root.findViewById(R.id.txt_question_score_count);
			commentView = (TextView) root.findViewById(R.id.txt_comment);
			scoreView = (TextView) root.findViewById(R.id.txt_score);
			suggestView = (TextView) root.findViewById(R.id.txt_suggest);
		}
	}

	/**
	 * One shared instance is submitted both from onCreate and on each mode change. Its
	 * synchronized run lets only one load go at a time.
	 */
	private final LoadTask loadTask = new LoadTask();

	private final class LoadTask implements Runnable {

		@Override
		public synchronized void run() {
			setProgressVisible(View.VISIBLE);

			ProtocolData<ExamDetail> result = ApiProxy.getProxy(ExamService.class).detail(examId);

			if (ProtocolData.validate(result)) {
				// Built apart and swapped in on the UI thread, so a reload replaces the old set.
				final List<ExamQuestion> loaded = result.getData().getQuestions();
				final List<ExamQuetionLayout> layouts = new ArrayList<ExamQuetionLayout>();

				int imageCount = 0;
				for (ExamQuestion q : loaded) {
					// The progress bar's maximum is the total image count of all questions. The
					// bar is then handed to each new question layout.
					imageCount += q.imageCount();
				}

				progressBar.setMaxProgress(imageCount);
				progressBar.setProgressNotInUiThread(0F);

				for (int i = 0; i < loaded.size(); i++) {
					ExamQuestion q = loaded.get(i);
					// Each question is given the mode in force at load time, and its text is
					// renumbered and tagged with its type label.
					q.setAnswerMode(mode);
					String questionText = (i + 1) + "、" + q.getText() + "[";
					switch (q.getType()) {
						case 1:
							questionText += "单选";
							break;
						case 2:
							questionText += "多选";
							break;
						case 3:
							questionText += "填空";
							break;
						default:
							questionText += "未知";
					}
					questionText += "]";
					q.setText(questionText);
					layouts.add(new ExamQuetionLayout(MicroExamDetailActivity.this, examId, q, progressBar));
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, "runOnUiThread(new Runnable()");
						questions.clear();
						questions.addAll(loaded);
						questionLayouts.clear();
						questionLayouts.addAll(layouts);
						currentIndex = -1;
						progressLayout.setVisibility(View.GONE);
						// Moves from -1 to the first question. If the exam has no questions,
						// onNxtSub does nothing and the scroll view stays empty.
						onNxtSub(nextButton);
					}
				});
			} else {
				setProgressVisible(View.GONE);
			}
		}
	}

	/**
	 * Reuses the photo popup as a mode chooser. Cancel closes the whole screen. Touches on the
	 * menu are not consumed.
	 */
	private final class ExamSwitchDialog extends TakePhotoPopupWindow {

		public ExamSwitchDialog(Context context, OnClickListener itemsOnClick, String first, String Second) {
			super(context, itemsOnClick, first, Second);

			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MicroExamDetailActivity.this.finish();
				}
			});

			popMenuView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
		}
	}

	/**
	 * Finds the ExamMode whose info text equals the tapped button's label, switches to it and
	 * reloads the questions. If no label matches, the dialog stays open and nothing changes.
	 */
	private final class TypeClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			CharSequence str = ((Button) v).getText();

			for (ExamMode eam : ExamMode.values()) {
				if (eam.getInfo().equals(str)) {
					setMode(eam);
					progressLayout.setVisibility(View.VISIBLE);
					TaskExecutor.submit(loadTask);
					switchDialog.dismiss();

					break;
				}
			}
		}
	}
}
