/*
 * Builds a vertical list with one ExamQuetionOption row per choice of a question, lettered in
 * choice order. Every row gets the same progress bar, so each row's image loads advance it.
 */
package cn.teltaren.coolschool.widget;

import android.content.Context;
import android.widget.LinearLayout;

import cn.teltaren.coolschool.model.Choice;
import cn.teltaren.coolschool.model.ExamQuestion;

import com.quarivio.widget.CircleProgressBar;

import java.util.ArrayList;
import java.util.List;

public class ExamQuetionOptionGroup extends LinearLayout {
	
	/**
	 * Rows are kept in the same order as question.getOptions().
	 */
	private List<ExamQuetionOption> options = new ArrayList<ExamQuetionOption>();
	
	public ExamQuetionOptionGroup(Context context,ExamQuestion question,CircleProgressBar progressBar) {
		super(context);
		setOrientation(VERTICAL);
		List<Choice> choices = question.getOptions();
		for(int i=0;i<choices.size();i++){
			// The letter comes from the index: index 0 gives 'A' and index 3 gives 'D'.
			ExamQuetionOption option = new ExamQuetionOption(context,(char)('A'+i),choices.get(i),progressBar);
			option.setPadding(10, 0, 10, 0);
			options.add(option);
			addView(option);
		}
	}

	public List<ExamQuetionOption> getOptions() {
		return options;
	}
	
}
