/*
 * Holds public view references that an adapter fills once per inflated row and then reuses through
 * the row's tag. Each adapter sets only the fields its own layout has, so in any one holder every
 * other field stays null.
 */
package cn.teltaren.coolschool.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarivio.widget.AudioButton;
import com.quarivio.widget.MultiImageView;
import com.quarivio.widget.RatingBar;

/**
 * 列表行视图的缓存（存放在 convertView 的 tag 中），各适配器只用到其中一部分
 */
public class ItemViewHolder {

	/**
	 * Several names overlap, such as title and titleText, or images and imagesView; which one is
	 * set depends on the adapter that built the row.
	 */
	public TextView title, time, count, information, state, index, keyword, videoName, teacherName,
			shortIntroduce, longIntroduce, fold, tips, liveLessonName, liveLessonTips, lessonName,
			teacherIntro, views, duration, difficulties, keyPoint, intro, subjectName, scanNum,
			username, content, grade, favourNum, answerText, appraisalTime, appraisalContent,
			userNameText, timeText, titleText, contentText, gradeText, subjectText, stateText;

	public ImageView image, icon, videoImage, moreArrow, videoIcon, subjectIcon, questionIcon,
			headPicture, clockIcon, stateIcon, favourIcon, answerIcon, appraiserAvatar,
			appraisalClockIcon, headImage;

	public View line, splitView;

	public LinearLayout moreLayout;

	public FrameLayout expandableLayout;

	public Button previewButton, payButton;

	public MultiImageView images, imagesView;

	public AudioButton audio, audioButton;

	public RelativeLayout praisePart, header, evaluatePart, appraisalPart, acceptAnswer;

	public RatingBar rating;
}
