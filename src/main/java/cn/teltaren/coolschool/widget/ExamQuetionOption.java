/*
 * Renders one answer choice as a horizontal row: a check box labelled with the option letter,
 * followed by the choice's rich text built by RichTextParser. Checking or unchecking the box
 * writes the state straight into the Choice model, and isSelected reads it back from there, so the
 * model rather than the view holds the selection.
 */
package cn.teltaren.coolschool.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.coolschool.model.Choice;

import com.quarivio.widget.CheckBox;
import com.quarivio.widget.CheckBoxImageListener;
import com.quarivio.widget.CircleProgressBar;

public class ExamQuetionOption extends LinearLayout {
	private char letter;
	/**
	 * Raw pixel size, not multiplied by any screen scale; shared by the check box label and
	 * newTextView.
	 */
	private static final float textSize=35F;
	
	private Choice optionModel;
	private Context context;
	
	private CheckBox checkBox;
	private TextView  textView;
	private CircleProgressBar progressBar;
	
	public ExamQuetionOption(Context context,char letter,Choice optionModel,CircleProgressBar progressBar) {
		super(context);
		this.context = context;
		this.letter = letter;
		this.optionModel = optionModel;
		this.progressBar = progressBar;
		
		setOrientation(HORIZONTAL);
		
		checkBox = initCheckBox();
		addView(checkBox);
		
		textView = createTextView();
		addView(textView);
	}
	
	private final CheckBox initCheckBox(){
		CheckBox checkBox = new CheckBox(context);
		checkBox.setId(0);
		TextView label = checkBox.getTextView();
		// For example, letter 'B' gives the label "B.".
		label.setText(String.valueOf(letter).concat("."));
		label.setPadding(20, 0, 0, 0);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
	
		checkBox.setOnCheckedChangeListener(new CheckBoxImageListener(){
			@Override
//			选中按钮
			public void onCheckedChanged(CheckBox checkBox,
					boolean isChecked) {
				super.onCheckedChanged(checkBox, isChecked);
				// Keeps the model in step with the box, so whatever reads Choice.isSelected sees
				// each change at once.
				optionModel.setSelected(isChecked);
			}
		});
		
		return checkBox;
	}
	private final TextView createTextView(){
		return RichTextParser.parse(context,optionModel.getText(),optionModel.getImages(),optionModel.getAudios(),progressBar);
	}
	
	/**
	 * RichTextParser.parse calls this to wrap the parsed spans in a black, top-aligned text view
	 * at the shared size.
	 */
	public static final TextView newTextView(Context context,CharSequence txt){
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		tv.setTextColor(Color.BLACK);
		tv.setGravity(Gravity.TOP);
		tv.setText(txt);
		return tv;
	}
	
	public final Choice getOption(){
		return optionModel;
	}
	@Override
	public final boolean isSelected(){
		return optionModel.isSelected();
	}

	public Choice getOptionModel() {
		return optionModel;
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	public char getLetter() {
		return letter;
	}
	
}
