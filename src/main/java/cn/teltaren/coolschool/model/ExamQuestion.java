/*
 * Model of one exam question that fastjson fills through its setters, plus a display mode that
 * only the client sets. setOptions and setVideos turn null into an empty list, so those two lists
 * stay non-null whatever the setter receives. answerMode is skipped by fastjson in both directions
 * and must be set before ExamQuetionLayout is built, because the layout reads it in its
 * constructor. imageCount adds up the image lists of the stem, the options and the explanation.
 */
package cn.teltaren.coolschool.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One exam question. type: 1 single choice, 2 multiple choice, 3 fill-in. The stem is text with
 * images and audios in the same style as Content; [image] tokens in text consume images in order.
 */
public class ExamQuestion implements Serializable {
	private static final long serialVersionUID = 6166885137040536921L;
	private int type;
	private int score;
	private String text;
	private List<String> images;
	private List<Audio> audios;
	/**
	 * Never null (the option group and the explanation iterate it): an absent key leaves the empty
	 * list.
	 */
	private List<Choice> options = new ArrayList<Choice>();
	/**
	 * May be null.
	 */
	private Content explanation;
	/**
	 * Never null: an absent key leaves the empty list.
	 */
	private List<Video> videos = new ArrayList<Video>();
	/**
	 * Client-side only; set before the question's layout is built.
	 */
	@JSONField(serialize = false, deserialize = false)
	private ExamMode answerMode;

	/**
	 * Number of image URIs the question's layout loads (stem, options and explanation); each loaded
	 * image advances the progress bar by one.
	 */
	public int imageCount() {
		// A null list counts as zero at each level; e.g. 2 stem images, options holding 1 image
		// and none, and an explanation with 3 give 6.
		int count = images == null ? 0 : images.size();
		if (options != null) {
			for (Choice c : options) {
				// Null entries in the option list are skipped rather than dereferenced.
				if (c != null && c.getImages() != null) {
					count += c.getImages().size();
				}
			}
		}
		if (explanation != null && explanation.getImages() != null) {
			count += explanation.getImages().size();
		}
		return count;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public List<Audio> getAudios() {
		return audios;
	}

	public void setAudios(List<Audio> audios) {
		this.audios = audios;
	}

	public List<Choice> getOptions() {
		return options;
	}

	public void setOptions(List<Choice> options) {
		// A null argument becomes a fresh empty list, which keeps the non-null rule that the
		// option group relies on.
		this.options = options == null ? new ArrayList<Choice>() : options;
	}

	public Content getExplanation() {
		return explanation;
	}

	public void setExplanation(Content explanation) {
		this.explanation = explanation;
	}

	public List<Video> getVideos() {
		return videos;
	}

	public void setVideos(List<Video> videos) {
		// The same null-to-empty rule as setOptions.
		this.videos = videos == null ? new ArrayList<Video>() : videos;
	}

	public ExamMode getAnswerMode() {
		return answerMode;
	}

	public void setAnswerMode(ExamMode answerMode) {
		this.answerMode = answerMode;
	}

}
