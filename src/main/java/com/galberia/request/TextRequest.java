/*
 * Sends an unsigned GET to a caller-given URL, adds no auth headers, and returns the body as text.
 * The caller chooses the priority, and retry timing comes from integer resources.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;

import java.lang.reflect.Type;

public class TextRequest extends StringRequest {
    private Response.Listener<String> listener;
    private Priority priority = Priority.HIGH;
    
    /**
     * The context is used only to read the retry resources.
     */
    public TextRequest(Context context, String url, Type type, Response.Listener<String> listener,
                       Response.ErrorListener errorListener, Priority priority) {
        super(Method.GET, url, listener, errorListener);
        
        this.priority = priority;
        
        this.listener = listener;
        
        // The first value is the initial timeout in milliseconds and the second the retry count.
        this.setRetryPolicy(new DefaultRetryPolicy(
        		context.getResources().getInteger(R.integer.api_timeout),
        		context.getResources().getInteger(R.integer.api_max_retries),
        		DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
    }
    
    @Override
    public Priority getPriority() {
    	// Returns the priority given to the constructor, which replaces the HIGH default.
    	return priority;
    }
    

    @Override
    protected void deliverResponse(String response) {
    	// A null listener means the text is silently dropped.
    	if(listener != null)
    		listener.onResponse(response);
    }


    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from Content-Type. parseCacheHeaders lets Volley cache the reply,
            // and decoding failures reach the error listener as ParseError.
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(
                    json,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

}
