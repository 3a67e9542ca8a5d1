package com.calbeza.airplay;

import java.util.HashMap;
import java.util.Map;

public class HttpResponse {
	private int statusCode;
	private String protocol;
	private Map<String,String> headers = new HashMap<String,String>();
	private String body;
	private Map<String,String> parameters = new HashMap<String,String>();
	
	public HttpResponse(){
		this.statusCode = 200;
	}

	/**
	 * Lines are split on "\n". The second and third tokens of the status line become the code and
	 * the protocol. A header's value is everything after its first colon.
	 */
	public HttpResponse(String response,String body){
		String[] data = response.split("\n");
		String[] status = data[0].split(" ");
		this.statusCode = Integer.parseInt(status[1]);
		this.protocol = status[2];
		for (int i=1; i < data.length ; i++){
			String[] current = data[i].split(":", 2);
			headers.put(current[0],current[1].trim());
		}
		if(body!=null) {
			this.body = body;
			// Only a text/parameters body fills parameters; for example "position: 12.5" maps
			// position to "12.5".
			if ("text/parameters".equalsIgnoreCase(headers.get("Content-Type"))) {
				String[] bodyData = body.split("\n");
				for (String param : bodyData) {
					String[] curParam = param.split(":", 2);
					this.parameters.put(curParam[0], curParam[1].trim());
				}
			}else if ("text/x-apple-plist+xml".equalsIgnoreCase(headers.get("Content-Type"))) {
				
			}
		}
		
	}
	
	public int getStatusCode() {
		return statusCode;
	}

	public String getProtocol() {
		return protocol;
	}
	
	public Map<String, String> getParameters() {
		return parameters;
	}
}
