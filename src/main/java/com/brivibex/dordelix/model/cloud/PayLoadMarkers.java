/*
 * Four integer markers named marker, start, end and current, all set together by the only
 * constructor and changeable one at a time afterwards. No order between start, current and end is
 * checked. There is no no-argument constructor, so every instance needs all four values up front.
 */
package com.brivibex.dordelix.model.cloud;

public class PayLoadMarkers {
	private int marker;
	private int start;
	private int end;
	private int current;
	
	public PayLoadMarkers(int marker, int start, int end, int current){
		this.marker = marker;
		this.start = start;
		this.end = end;
		this.current = current;		
	}
	
	public int getCurrent() {
		return current;
	}
	public int getEnd() {
		return end;
	}
	public int getMarker() {
		return marker;
	}
	public int getStart() {
		return start;
	}
	public void setCurrent(int current) {
		this.current = current;
	}
	public void setEnd(int end) {
		this.end = end;
	}
	public void setMarker(int marker) {
		this.marker = marker;
	}
	public void setStart(int start) {
		this.start = start;
	}
}
