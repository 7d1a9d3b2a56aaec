/*
 * Builds a collapsible answer panel for one exam question: a tappable title row with a rich-text
 * explanation below it. The constructor stores the question and progress bar, then initViews
 * builds both rows once, working out the correct-answer line and the explanation spans up front.
 * Each tap on the title flips the collapsed flag and calls updateView, which swaps the title
 * between the show-answer prompt and the answer line and hides or shows the explanation.
 */
package cn.teltaren.coolschool.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.coolschool.R;
import cn.teltaren.coolschool.model.Choice;
import cn.teltaren.coolschool.model.Content;
import cn.teltaren.coolschool.model.ExamQuestion;

import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.widget.CircleProgressBar;

import java.util.List;

public class ExamQuetionExplain extends LinearLayout {
	private String showAnswerText = "显示答案";
	/**
	 * Starts with the answer prefix; initViews appends the letters of the correct options and a
	 * newline once, and updateView only reads the result.
	 */
	private StringBuilder answerBuilder= new StringBuilder("正确答案:");
	private SpannableStringBuilder explainBuilder = new SpannableStringBuilder();
	
	/**
	 * True while the explanation is hidden; the panel starts collapsed and only the title's click
	 * listener flips it.
	 */
	private boolean collapsed = true;
	
	private Context context;
	private ExamQuestion question;
	private TextView titleView;
	private TextView contentView;
	private CircleProgressBar progressBar;
	
	public ExamQuetionExplain(Context context,ExamQuestion question,CircleProgressBar progressBar) {
		super(context);
		this.context = context;
		this.question = question;
		this.progressBar = progressBar;
		// Must run after the fields are set, because initViews reads question and progressBar.
		initViews();
	}

	private final void initViews(){
		setPadding(30, 20, 30, 20);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundDrawable(new BitmapDrawable(ExamQuetionLayout.drawRadiusRect(getResources().getColor(R.color.orange_shallow))));
		
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewHierarchyUtils.getScale()*38F);
		titleView.setTextColor(getResources().getColor(R.color.orange_deep));
		titleView.setText(showAnswerText);
		titleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				collapsed = !collapsed;
				updateView();
			}
		});
		addView(titleView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
//		1.正确答案
		List<Choice> options = question.getOptions();
		int correctCount = 0;
		for(int i=0;i<options.size();i++){
			Choice o = options.get(i);
			if(o.isCorrect()){
				// Letters are joined with '、'; for example, correct options at indexes 0 and 2
				// give "A、C".
				if(correctCount>0){
					answerBuilder.append('、');
				}
				answerBuilder.append((char)('A'+i));
				correctCount++;
			}
		}
		answerBuilder.append("\n");
		
//		2.答案解释
		Content explanation = question.getExplanation();
		// With no explanation the content stays empty, and expanding shows a blank content row
		// under the answer line.
		if(explanation!=null){
			// parse2Span loads the explanation's images and advances the shared progress bar once
			// per image URI before building the spans.
			explainBuilder.append(RichTextParser.parse2Span(context,explanation.getText(), explanation.getImages(), explanation.getAudios(), progressBar));
		}
		contentView = new TextView(context);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewHierarchyUtils.getScale()*35F);
		contentView.setTextColor(Color.BLACK);
		contentView.setGravity(Gravity.LEFT);
		contentView.setText(explainBuilder);
		// Needed so the clickable image spans in the explanation respond to taps.
		contentView.setMovementMethod(new LinkMovementMethod());
		addView(contentView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// Applies the initial collapsed state, so the explanation stays hidden until the first
		// tap.
		updateView();	
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private final void updateView(){
		if(collapsed){
			titleView.setTextColor(getResources().getColor(R.color.orange_deep));
			titleView.setGravity(Gravity.CENTER);
			titleView.setText(showAnswerText);
			contentView.setVisibility(View.GONE);
		}else{
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextColor(Color.BLACK);
			titleView.setGravity(Gravity.LEFT);
			titleView.setText(answerBuilder.toString());
			contentView.setVisibility(View.VISIBLE);
		}
	}
}
