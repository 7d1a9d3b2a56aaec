package cn.teltaren.coolschool.model;

/**
 * The label accessor here is named getInfor. The other label enums use getInfo or getString.
 */
public enum InfoType {
	Person("个人信息"),Broadcase("广播");
	private String info;
	InfoType(String info){
		this.info = info;
	}
	public String getInfor(){
		return info;
	}
}
