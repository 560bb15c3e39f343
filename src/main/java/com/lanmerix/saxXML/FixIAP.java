/*
 * Holds the text of one record's device, Num_Add, Slot_Unlock and Num_Count elements as read from
 * XML, unparsed, with null for any element the record lacked.
 */
package com.lanmerix.saxXML;

/* 补单记录 */
public class FixIAP {
	private String device;
	private String Num_Add;
	private String Slot_Unlock;
	private String Num_Count;

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getNum_Add() {
		return Num_Add;
	}

	public void setNum_Add(String Num_Add) {
		this.Num_Add = Num_Add;
	}

	public String getSlot_Unlock() {
		return Slot_Unlock;
	}

	public void setSlot_Unlock(String Slot_Unlock) {
		this.Slot_Unlock = Slot_Unlock;
	}

	public String getNum_Count() {
		return Num_Count;
	}

	public void setNum_Count(String Num_Count) {
		this.Num_Count = Num_Count;
	}
}
