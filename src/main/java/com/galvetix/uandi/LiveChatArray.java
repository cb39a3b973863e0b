/*
 * Plain holder for one chat row, filled from the local database cursor and read by the chat list
 * adapter.
 */
package com.galvetix.uandi;

/**
 * One chat message: its type ("male" mine, "female" the partner's) and its text
 */
public class LiveChatArray {
	private String type, message;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
