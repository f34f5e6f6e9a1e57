package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

/**
 * Data sent between the members of a group: its type (a DataType value) and its content as text.
 */
public class Data extends BlockBeanBase {
	/**
	 * Holds a DataType's getValue (1 to 4), not its ordinal (0 to 3).
	 */
	private int type;
	private String data;

	public enum DataType {
		/**
		 * These numbers travel in type, so changing them breaks the exchange with members that
		 * keep the old ones.
		 */
		TEXT(1),
		IMAGE(2),
		VIDEO(3),
		COMMAND(4);

		private final int value;

		DataType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * A text message, sent as JSON in data.
	 */
	public static class ChatMsg {
		/**
		 * For TEXT, data holds this class as JSON.
		 */
		public String content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "Data [type=" + type + ", data=" + data + "]";
	}
}
