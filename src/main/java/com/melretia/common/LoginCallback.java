/*
 * Lets a caller receive a text message or be told to move to the next screen.
 */
package com.melreTia.common;

public interface LoginCallback {   	
	
	public void showMessage(String message);  
	public void goToNextScreen(); 
	
	
}
