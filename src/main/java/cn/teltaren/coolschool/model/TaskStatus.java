/*
 * Enumerates three progress states of a task, each with a label that getInfo returns.
 */
package cn.teltaren.coolschool.model;

public enum TaskStatus {
	NotDone("未做过"),Doing("正在做"),Done("已做完");
	private String info;
	TaskStatus(String info){
		this.info = info;
	}
	public String getInfo(){
		return info;
	}
}
