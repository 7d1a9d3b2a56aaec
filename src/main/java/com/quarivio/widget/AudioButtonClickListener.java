/*
 * Shared click handler for a list of AudioButtons. It finds the clicked button by equals, stops
 * every listed button whose played source differs from the clicked one's, then lets the clicked
 * button toggle itself.
 */
package com.quarivio.widget;

import android.view.View;

import java.util.List;

/**
 * 音频播放按钮事件
 * 
 * Refs:
 * 
 * 		{@link com.quarivio.widget.AudioButton}
 * 
 */
public class AudioButtonClickListener implements View.OnClickListener {

	private List<AudioButton> buttons;

	public AudioButtonClickListener(List<AudioButton> btns) {
		this.buttons = btns;
	}

	/**
	 * 在有多个按钮的视图中监听并处理点击事件
	 */
	public void onClick(View v) {
		// 首先获取点击到的按钮控件对象
		AudioButton click = null;

		for (AudioButton ab : buttons) {
			if (ab.equals(v)) {
				click = ab;
				break;
			}
		}

		if (click != null) {
			// 停止其他正在播放不同音频的按钮
			for (AudioButton ab : buttons) {
				if (ab.getPlayAudio() != null
						&& !click.getCurAudio().getSrc()
								.equals(ab.getPlayAudio().getSrc())) {
					ab.stop();
				}
			}

			// 处理点击对应的按钮 默认播放/取消
			click.defaultClick(v);
		}
	}
}
