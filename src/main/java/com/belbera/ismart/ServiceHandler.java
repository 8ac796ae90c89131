/*
 * Sends an HTTP GET with Apache's DefaultHttpClient and returns the response body as a string. The
 * one-argument overload passes null parameters, so the URL is used as given.
 */
package com.belbera.ismart;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ServiceHandler {
	 
    public final static int GET = 1;
    public final static int POST = 2;
  
    public String makeServiceCall(String url) 
		{
        return this.makeServiceCall(url, null);
    }
  
    public String makeServiceCall(String url, String params)
    	{
        String response = null;
        try
        	{
        	DefaultHttpClient httpClient = new DefaultHttpClient();
          
           
   		if( params!=null)
   		{
   			// params is appended raw after a question mark, so it must already be URL-encoded and
   			// url must not carry a query; for example /api with id=5 becomes /api?id=5.
   			url += "?" + params;
   		}
		HttpGet httpGet = new HttpGet(url);

		HttpResponse httpResponse = httpClient.execute(httpGet);
		HttpEntity httpEntity = httpResponse.getEntity();
		response = EntityUtils.toString(httpEntity);
        	
        	}catch(Exception ex)
        	{
        		ex.printStackTrace();
        	}
             // response belongs to this call alone. If the request throws, null is returned.
             return response;
             
    }
}
