/*
 * Process-wide cursor over announcement URLs. initWithUrls resets the index to -1, and each
 * getNextAnnounceUrl call moves it forward and returns the URL there, or an empty string once the
 * list is used up.
 */
package com.zalmerel.spine.huspine;

import java.util.ArrayList;

public class MIAnnouncementManager {
	private static MIAnnouncementManager manager;
	private int index;
	private ArrayList<String> urls;
	
	
	public static MIAnnouncementManager sharedManager(){
		if(manager == null ){
			manager = new MIAnnouncementManager();
			manager.urls = new ArrayList<String>();
		} 
		return manager;
	}
	
	public void initWithUrls(ArrayList<String> urls){
		// An empty list still resets the index but keeps the previous URLs.
		this.resetShownedIndex();
		if(urls.size() > 0 ){
			this.urls = urls;
		}
	}
	
	public String getNextAnnounceUrl(){
		String url = "";
		// With two URLs after a reset, calls return urls[0], urls[1], then "" because index 2 is
		// not below size 2. Before any reset the index starts at 0, so the first call reads
		// position 1.
		index ++;
		if(isHasMoreUrl()){
			url = this.urls.get(index);
		}
		return url;
	}
	
	public Boolean isHasMoreUrl(){
		Boolean ret = false;
		if( this.urls.size() > 0 && this.urls.size() > this.index ){
			ret = true;
		}
		return ret;
	}
	
	public void resetShownedIndex(){
		index = -1;
	}
	
}
