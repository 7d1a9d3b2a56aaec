/*
 * Builds one exam question's view and grades the user's choices. The constructor reads
 * question.getAnswerMode() to decide whether the explanation and video cards show, so the mode
 * must be set first. It hands the same progressBar to the stem parser, the option group and the
 * explanation, so each image any of them loads can advance the bar. getScore recomputes from the
 * option views on every call and updates score and done. drawRadiusRect keeps one bitmap per color
 * in a static map that every instance shares.
 */
package cn.teltaren.coolschool.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.coolschool.model.ExamMode;
import cn.teltaren.coolschool.model.ExamQuestion;

import com.quarivio.widget.CircleProgressBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 一道测验题：题干（富文本）、选项组、答案解析和相关视频，自上而下排列。
 * 复习模式显示答案解析和相关视频，考试模式隐藏它们。
 * 在工作线程中构建（RichTextParser 同步加载图片），构建时只创建自己的视图，进度条只用 setProgressNotInUiThread。
 */
public class ExamQuetionLayout extends LinearLayout {
	/**
	 * 圆角矩形背景的位图尺寸（像素），作为 BitmapDrawable 拉伸到卡片大小。
	 */
	private static final int RECT_WIDTH = 600;
	private static final int RECT_HEIGHT = 120;
	private static final float RECT_RADIUS = 20F;
	/**
	 * 每种颜色只画一次，所有卡片共用。
	 */
	private static final Map<Integer, Bitmap> radiusRects = new HashMap<Integer, Bitmap>();

	private ExamQuestion question;
	/**
	 * 本题得分：勾选的选项恰好是全部正确选项时为 question.getScore()，否则为 0。
	 */
	private int score;
	/**
	 * 是否已作答（至少勾选了一个选项）。
	 */
	private boolean done;

	private TextView textView;
	private ExamQuetionOptionGroup optionGroup;
	private ExamQuetionExplain explain;
	private ExamQuetionVideos videos;

	/**
	 * examId is accepted here; of the arguments, only question and progressBar feed the child
	 * views.
	 */
	public ExamQuetionLayout(Context context, int examId, ExamQuestion question, CircleProgressBar progressBar) {
		super(context);
		this.question = question;

		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		setPadding(20, 20, 20, 20);

		// 1.题干，其中的 [image] 依次取题目的图片
		textView = RichTextParser.parse(context, question.getText(), question.getImages(), question.getAudios(), progressBar);
		addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// 2.选项
		optionGroup = new ExamQuetionOptionGroup(context, question, progressBar);
		addView(optionGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// 3.答案解析
		explain = new ExamQuetionExplain(context, question, progressBar);
		addView(explain, cardParams());

		// 4.相关视频
		videos = new ExamQuetionVideos(context, question);
		addView(videos, cardParams());

		// Comparing from the constant also copes with a null mode: a null mode keeps both cards
		// visible, the same as Review.
		if (ExamMode.Exam.equals(question.getAnswerMode())) {
			explain.setVisibility(View.GONE);
			videos.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns a new object on each call, so the two cards never share one LayoutParams; the 20 px
	 * top margin spaces each card from the view above it.
	 */
	private static final LinearLayout.LayoutParams cardParams() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = 20;
		return params;
	}

	/**
	 * 按当前勾选评分：勾选的选项恰好是全部正确选项（Choice.isCorrect）时得本题分数，否则 0 分。
	 */
	public int getScore() {
		// right stays true only if every option's checked state equals its correctness; e.g. with
		// A and C correct, checking A and C earns the full score, while checking only A gives 0.
		boolean right = true;
		// Reset on each call so done reflects the current selection, not a previous one.
		done = false;
		for (ExamQuetionOption o : optionGroup.getOptions()) {
			done |= o.isSelected();
			right &= o.isSelected() == o.getOptionModel().isCorrect();
		}
		// done is required as well, so a question with no options, or with no correct options,
		// scores 0 until something is checked.
		score = (done && right) ? question.getScore() : 0;
		return score;
	}

	/**
	 * Both values are overwritten the next time getScore runs.
	 */
	public void setScore(int score) {
		this.score = score;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public ExamQuestion getQuestion() {
		return question;
	}

	public ExamQuetionOptionGroup getOptionGroup() {
		return optionGroup;
	}

	/**
	 * 画一个填充指定颜色的圆角矩形，用作卡片背景（调用方包成 BitmapDrawable）。
	 * 可在工作线程调用。
	 */
	public static synchronized Bitmap drawRadiusRect(int color) {
		// The method is static synchronized because several worker threads may build layouts at
		// once, and the HashMap is not thread-safe; the int color is autoboxed as the key.
		Bitmap bitmap = radiusRects.get(color);
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(RECT_WIDTH, RECT_HEIGHT, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(color);
			// The rectangle spans the whole bitmap, and the corners outside the rounded shape keep
			// the new bitmap's transparent pixels.
			new Canvas(bitmap).drawRoundRect(new RectF(0, 0, RECT_WIDTH, RECT_HEIGHT), RECT_RADIUS, RECT_RADIUS, paint);
			radiusRects.put(color, bitmap);
		}
		return bitmap;
	}
}
