/*
 * Chooses the scheme and host for server requests from a stored environment setting, and builds
 * full request URLs with the app environment attached as query parameters.
 */
package com.zalmerel.spine.huvendor;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class MIModelController {
	
	public String scheme = "https://";
	public String schemeSecondary = "https://";
	public String domain = "primary.example";
	public String domainBackup = "primary.example";
	
	public String domainSecondary = "staging.example";
	public String domain9 = "test.example";
	public String domainTertiary = "local.example";

	
	public String scheme(boolean backup) {
		return (backup) ? schemeSecondary : scheme;
	}
	
	public String domain(boolean backup) {
		// env comes from stored settings: 1, 9 and 2 pick the staging, test and local hosts;
		// anything else, or no "env" key, gives the primary or backup host.
		Integer env = 0;
		if(MIStorage.sharedManager().settings.containsKey("env")) {
			env = (Integer)MIStorage.sharedManager().settings.get("env");
		}
		switch (env) {
		case 1:
			return domainSecondary;
		case 9:
			return domain9;
		case 2:
			return domainTertiary;
		default:
			return (backup) ? domainBackup : domain;	
		}
		
	}
	
	public String fullURL(String path, boolean backup) {
		String url = scheme(backup) + domain(backup) + path;
		MIUtils.log("HUSpine", "Data will be sent to: " + url);
		HashMap env = MIUtils.fetchAppEnvironment();
		return MIHTTPRequestManager.getUrlWithQueryString(true, url, new RequestParams(env));
	}

}
