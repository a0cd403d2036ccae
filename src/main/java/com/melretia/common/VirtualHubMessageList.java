/*
 * A list of VirtualHubMessage bounded the same way as MessageList. The oldest entries are dropped
 * in add once the size given to the constructor is reached, and a size of zero or less means no
 * limit.
 */
package com.melreTia.common;

import java.util.ArrayList;

public class VirtualHubMessageList extends ArrayList<VirtualHubMessage> {	
	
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

	public VirtualHubMessageList(Integer size) {
		mSize = size;
		
	}
	
	// ---------------------------------
	// Implemented Methods
	// ---------------------------------

	@Override
	public boolean add(VirtualHubMessage log) {
		// Any exception while trimming is printed and swallowed, and the new element is still
		// appended, so add always reaches super.add even if trimming stopped early.
		try{
			if (mSize > 0) {
				while (size() >= mSize) {
					remove(0);
				}
			}
		}catch(Exception es){
			es.printStackTrace();
		}
		return super.add(log);
	}
}
