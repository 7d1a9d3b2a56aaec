/*
 * Lists two kinds of information, each carrying a Chinese display label that getInfo returns.
 */
package cn.teltaren.coolschool.model;

public enum InfoType {
	Person("个人信息"),Broadcase("广播");
	private String info;
	InfoType(String info){
		this.info = info;
	}
	public String getInfo(){
		return info;
	}
}
