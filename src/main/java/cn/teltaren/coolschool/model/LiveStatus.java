/*
 * Enumerates the states of a live session, each with a Chinese label that getString returns.
 */
package cn.teltaren.coolschool.model;

public enum LiveStatus {
	NotStart("未开始"),UnKown("未知"),Living("直播中"),Over("已结束");
	private String info;
	LiveStatus(String info){
		this.info = info;
	}
	public String getString(){
		return info;
	}
}
