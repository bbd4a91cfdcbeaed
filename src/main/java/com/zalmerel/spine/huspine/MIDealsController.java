/*
 * Sends deal requests through the shared MIHTTPRequestManager, building each URL with
 * fullURL(path, false) and wrapping the caller's MIResultHandler in an MIHttpResponseHandler. The
 * POST and PUT methods serialize a merged map to a StringEntity. They return false without sending
 * when serialization gives null, while index always returns true.
 */
package com.zalmerel.spine.huspine;

import com.loopj.android.http.RequestParams;
import com.zalmerel.spine.huvendor.MIHTTPRequestManager;
import com.zalmerel.spine.huvendor.MIHttpResponseHandler;
import com.zalmerel.spine.huvendor.MIModelController;
import com.zalmerel.spine.huvendor.MIResultHandler;
import com.zalmerel.spine.huvendor.MIStorage;
import com.zalmerel.spine.huvendor.MIUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

class MIDealsController extends MIModelController {
	
	//GET request, params in GET url
	public boolean index(Map parameters, MIResultHandler resultHandler)
	{
		HashMap env = MIUtils.fetchAppEnvironment();
		env.putAll(parameters);

    	// The query string is built from the caller's parameters.
    	RequestParams params = new RequestParams(parameters);
        String getURL =  this.fullURL("/deals.json", false);

        MIHttpResponseHandler responseHandler = new MIHttpResponseHandler(resultHandler, null);
        MIHTTPRequestManager.sharedManager().get(getURL, params, responseHandler);
        return true;
	}
	
	//POST request, params in body
	public boolean create(Map parameters, MIResultHandler resultHandler)
	{
		boolean sent = false;
		HashMap env = MIUtils.fetchAppEnvironment();
		// Caller parameters are merged over the app environment, so a caller key replaces an
		// environment key of the same name.
		env.putAll(parameters);
		
		StringEntity entity = MIUtils.MapToEntity(env);
		if (entity != null)
		{
	        String postURL = this.fullURL("/i/deals.json", false);
	        MIHttpResponseHandler responseHandler = new MIHttpResponseHandler(resultHandler, null);
	        MIHTTPRequestManager.sharedManager().post(null, postURL, entity, null, responseHandler);
	        sent = true;
		}
		return sent;
	}
	
	public boolean update(Map parameters, MIResultHandler resultHandler, boolean safeSend)
	{
		boolean sent = false;
		// update merges the parameters over device info rather than over the app environment.
		HashMap env = MIUtils.fetchDeviceInfo();
		env.putAll(parameters);
		
		StringEntity entity = MIUtils.MapToEntity(env);
		if (entity != null)
		{
			 String putURL =  this.fullURL("/i/deals/0/play.json", false);
	        MIHttpResponseHandler responseHandler; 
	        // With safeSend, the request is cached under a random key as ongoing, with the url,
	        // the method "put" and the caller's parameters, which exclude the device fields. The
	        // same key goes to the response handler, tying the reply to that cache entry.
	        if (safeSend)
	        {
	        	String cacheKey = MIUtils.randomId();
	        	responseHandler = new MIHttpResponseHandler(resultHandler, cacheKey);
		        HashMap cacheRequest = new HashMap();
		        cacheRequest.put("ongoing", true);
		        cacheRequest.put("url", putURL);
		        cacheRequest.put("method", "put");
		        cacheRequest.put("params", parameters);
		        MIStorage.sharedManager().cache(cacheKey, cacheRequest);
	        }
	        else{
	        	responseHandler = new MIHttpResponseHandler(resultHandler, null);
	        }
	        
	       
	        MIHTTPRequestManager.sharedManager().put(null, putURL, entity, null, responseHandler);
	        sent = true;
		}
		return sent;
	}
	
	 public boolean web(String identifier, Map parameters, MIResultHandler resultHandler)
	 {
		boolean sent = false;
		HashMap env = MIUtils.fetchAppEnvironment();
		env.putAll(parameters);
		StringEntity entity = MIUtils.MapToEntity(env);
		if (entity != null)
		{
	        // The identifier is lowercased into the path; for example, "Promo" becomes
	        // /i/promo.json.
	        String webURL =   this.fullURL("/i/" + identifier.toLowerCase() + ".json", false);
	        MIHttpResponseHandler responseHandler = new MIHttpResponseHandler(resultHandler, null);
	        MIHTTPRequestManager.sharedManager().post(null, webURL, entity, null, responseHandler);
	        sent = true;
		}
		return sent;
	 }
}
