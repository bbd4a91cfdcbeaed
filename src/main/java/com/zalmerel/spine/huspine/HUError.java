package com.zalmerel.spine.huspine;

import java.util.Map;

/**
 * developer can get error code and reason by catching SDK exception
 */
public class HUError extends Exception {
	/**
	 * Stays 200 unless the constructor sets another value; callers read the code from here.
	 */
	public int code = 200;
	public Map userInfo = null;
    
    public HUError(int code, String reason) {
    	super(reason);
    	this.code = code;
    }

}
