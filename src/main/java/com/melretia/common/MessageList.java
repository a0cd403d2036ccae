/*
 * A list of Message that holds at most the size given to its constructor by dropping the oldest
 * entries as new ones arrive. The cap is applied only in add(Message); the other insert methods
 * are inherited from ArrayList unchanged.
 */
package com.melreTia.common;

import java.util.ArrayList;

public class MessageList extends ArrayList<Message> {	
	
	// ---------------------------------
	// Constants	
	// ---------------------------------

	private static final long serialVersionUID = -2856661192088152165L;
	
	// ---------------------------------
	// Variables
	// ---------------------------------

	private Integer mSize = 50;

	// ---------------------------------
	// Builder / Destroyer / OnCreate
	// ---------------------------------

	public MessageList(Integer size) {
		mSize = size;
		
	}
	
	// ---------------------------------
	// Implemented Methods
	// ---------------------------------

	@Override
	public boolean add(Message log) {
		// A size of zero or less turns the cap off. With size 3 and three entries held, adding a
		// fourth removes index 0 first, so three remain.
		if (mSize > 0) {
			while (size() >= mSize) {
				remove(0);
			}
		}
		return super.add(log);
	}
}
