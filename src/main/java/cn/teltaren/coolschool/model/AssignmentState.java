/*
 * Each constant carries its display label, and transform turns a state into a text colour and an
 * icon resource for one view pair.
 */
package cn.teltaren.coolschool.model;

import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.coolschool.R;

/**
 * State of a question. The ordinal is the server's state code (0 未解决, 1 已回答, 2 已解决,
 * 3 已关闭), so do not reorder.
 */
public enum AssignmentState {
	Unresolved("未解决"),Answered("已回答"),Resolved("已解决"),Finished("已关闭");
	private String info;
	AssignmentState(String info){
		this.info = info;
	}
	public String getInfo(){
		return info;
	}

	/**
	 * Shows this state's label in text, in its colour, and its icon in icon.
	 */
	public void transform(TextView text, ImageView icon, Resources res) {
		int color;
		int iconRes;
		switch (this) {
		case Answered:
			color = R.color.blue;
			iconRes = R.drawable.public_icon_exclamation_mark;
			break;
		case Resolved:
			color = R.color.orange;
			iconRes = R.drawable.public_bestanswer_icon;
			break;
		case Finished:
			color = R.color.gray;
			iconRes = R.drawable.public_bestanswer_icon;
			break;
		// Unresolved lands here; the default branch also makes sure color and iconRes are always
		// assigned before use.
		default:
			color = R.color.orange_deep;
			iconRes = R.drawable.public_icon_exclamation_mark;
			break;
		}
		// Either view may be null, so a caller can show only the label or only the icon.
		if (text != null) {
			text.setText(info);
			// res.getColor turns the colour resource id into the colour value itself; passing the
			// id directly would set a wrong colour.
			text.setTextColor(res.getColor(color));
		}
		if (icon != null) {
			icon.setImageResource(iconRes);
		}
	}
}
