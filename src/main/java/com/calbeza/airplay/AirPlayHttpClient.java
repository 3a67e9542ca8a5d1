/*
 * Speaks HTTP to the AirPlay receiver chosen in AirPlayController. Commands go as hand-built
 * requests over one persistent socket in sendRequestWithContent, and parseResponse reads each
 * reply into an HttpResponse; photos instead go through a separate HttpURLConnection PUT in
 * sendPhotoData. When AirPlayController.password is set, each request carries a Digest
 * Authorization header computed from the realm and nonce that parseResponse saved from the latest
 * WWW-Authenticate reply, which is why a 401 is followed by a retry.
 */
package com.calbeza.airplay;

import com.calbeza.log.LoggerWrapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;

public class AirPlayHttpClient {
	
	/**
	 * One socket is shared by all requests, one request and answer at a time, and reused until it
	 * is closed, fails, or a 401 makes the controller close it.
	 */
	private static Socket socket;
	private static final Class<?> logClass = AirPlayHttpClient.class;
	/**
	 * Filled from the WWW-Authenticate header of a reply; read by buildAuthorization for every
	 * signed request.
	 */
	private static String realm = null;
	private static String nonce = null;
	public static HttpResponse lastResponse = null;
	
	/**
	 * Keeps the reference, so the next request sees isClosed() and opens a new connection; close
	 * errors are ignored.
	 */
	public static void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The URI travels in the body as Content-Location, built by buildRequest.
	 */
	public static HttpResponse play(String location) throws IOException {
		return sendRequestWithContent("POST", AirPlayController.Endpoint.Play.path, location);
	}
	public static HttpResponse showPhoto(String uri) throws IOException {
		return showMedia(uri, false);
	}
	public static HttpResponse showMedia(String uri, boolean isLocal) throws IOException {
		return sendPhotoData(uri,isLocal);

	}
	
	public static HttpResponse setRate(double value) throws IOException {
		return sendRequest("POST", AirPlayController.Endpoint.Rate.path+value);
	}

	public static HttpResponse seek(double position) throws IOException {
		return sendRequest("POST", AirPlayController.Endpoint.Seek.path+position);
	}
	
	public static HttpResponse getState() throws IOException {
		return sendRequest("GET", AirPlayController.Endpoint.State.path);
	}
	
	public static HttpResponse stop() throws IOException {
		return sendRequest("POST", AirPlayController.Endpoint.Stop.path);
	}


	public static  HttpResponse sendRequest(String method,String urlPath)
	{
		return sendRequestWithContent(method,urlPath,null);
	}

	/**
	 * Synchronized on the class so only one request and reply use the shared socket at a time.
	 * Needs a selected device; a failed connect or I/O error is rethrown as RuntimeException,
	 * which AirPlayController's command methods catch.
	 */
	public static synchronized HttpResponse sendRequestWithContent(String method,String urlPath,String location)
	{
		AirPlayDevice device = AirPlayController.getCurrentDevice();

		if (socket == null || socket.isClosed()) {
			try {
				socket = new Socket(device.getAddress(), device.getPort());
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e.getMessage(), e);
			}
		}

		try {

			BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));

			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

			// With a null method nothing is sent and only a reply is read from the socket.
			if(method!=null) {
				String req = buildRequest(method, urlPath, location);
				// The added newline ends the header block for requests without a body, whose
				// headers end with a single newline.
				bw.write(req + "\n");

				bw.flush();

			}
			HttpResponse response = parseResponse(br);
			return response;

		}catch (IOException e) {
			LoggerWrapper.getLogger(logClass).error("Error playing content: " + e.getMessage());
			// Closing and dropping the socket makes the next call open a new connection.
			closeSocket();
			socket = null;
			throw new RuntimeException(e.getMessage(),e);
		}
	}

	/**
	 * Returns a default HttpResponse (status 200) once the device's reply is read without error,
	 * or null after any exception; HttpURLConnection throws on a 4xx or 5xx reply, so those also
	 * end as null.
	 */
	private static HttpResponse sendPhotoData(final String uri,final boolean isLocal)
	{
		HttpResponse response = null;

		AirPlayDevice device = AirPlayController.getCurrentDevice();

		String strURL = "http://"+device.getAddress().getHostAddress() + ":" + device.getPort() + AirPlayController.Endpoint.Photo.path;
		InputStream stream;
		long length = 0;
		try
		{
			if (!isLocal)
			{
				URL url = new URL(uri);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(3000);
				urlConnection.setReadTimeout(10000);
				urlConnection.setDoOutput(true);
				urlConnection.connect();
				length = urlConnection.getContentLength();
				stream = urlConnection.getInputStream();
			}
			else
			{
				// A local URI carries the URL-encoded file path after ":4242/"; e.g. a tail of
				// "%2Fsdcard%2Fpic.jpg" decodes to "/sdcard/pic.jpg".
				String p = uri.split(":4242/")[1];
				p = URLDecoder.decode(p);
				LoggerWrapper.getLogger(logClass).info("local: " + p);
				File file = new File(p);
				length = file.length();
				stream = new FileInputStream(file);
			}

			URL remoteUrl = new URL(strURL);
			HttpURLConnection remoteConnection = (HttpURLConnection) remoteUrl.openConnection();

			remoteConnection.setUseCaches(false);
			remoteConnection.setDoOutput(true);
			remoteConnection.setRequestMethod("PUT");
			remoteConnection.setConnectTimeout(3000);
			remoteConnection.setReadTimeout(10000);
			remoteConnection.setRequestProperty("User-Agent", "MediaControl/1.0");
			remoteConnection.setRequestProperty("X-Apple-Transition", "None");
			// The length comes from the source: the file size, or the remote Content-Length, which
			// HttpURLConnection reports as -1 when unknown.
			remoteConnection.setRequestProperty("Content-Length", "" + length);
			if (AirPlayController.password != null) {
				remoteConnection.setRequestProperty("Authorization", buildAuthorization(AirPlayController.password, "PUT", "/photo"));
			}
			remoteConnection.connect();
			OutputStream outputStream = remoteConnection.getOutputStream();
			int totalBytes = 0;
			int bufferSize = 133376;

			byte[] data = new byte[bufferSize];
			int read;
			while ((read = stream.read(data)) != -1)
			{
				totalBytes += read;
				outputStream.write(data, 0, read);
				outputStream.flush();

			}
			outputStream.flush();
			outputStream.close();

			//get response

			BufferedReader responseReader = new BufferedReader(new InputStreamReader(remoteConnection.getInputStream()));
			String l;
			while ((l = responseReader.readLine()) != null)
			{
				LoggerWrapper.getLogger(logClass).info("l: " + l);
			}
			response = new HttpResponse();
		}
		catch (Exception e)
		{
			LoggerWrapper.getLogger(logClass).error("Error sending photo: " + e.getMessage());
		}

		return response;
	}
	
	/**
	 * Example without a password for POST /play with location "x": request line, User-Agent,
	 * "Content-Length: 45", a blank line, then the 20-character Content-Location line and the
	 * 25-character Start-Position line. Lines end in "\n" only.
	 */
	public static String buildRequest(String method, String urlPath, String location){
		String headers = String.format("%s %s HTTP/1.1\nUser-Agent: MediaControl/1.0\n", method, urlPath);

		if (AirPlayController.password != null) {
			headers += "Authorization: ";
			headers += buildAuthorization(AirPlayController.password, method, urlPath);
			headers += "\n";
		}


		if(location!=null) {
			String body = "Content-Location: " + location + "\n";
			body += "Start-Position: 0,000000\n";
			headers += "Content-Length: " + (body.length()) + "\n\n";
			headers += body;
		}
		return headers;
	}




	/**
	 * Reads header lines up to the first blank line, takes Content-Length if present, stores realm
	 * and nonce when a WWW-Authenticate header appears, then reads that many characters of body in
	 * 1024-char chunks. Any exception is logged and null returned.
	 */
	private static HttpResponse parseResponse(BufferedReader reader){
		int len = 0;
		HttpResponse response = null;
		try{
			String line;
			StringBuffer sb = new StringBuffer();
			while((line = reader.readLine()) != null)
				if(line.trim().equals(""))
					break;
				else{
					sb.append(line).append("\n");
				}


			if(sb.indexOf("Content-Length:")!=-1) {
				int startPos = sb.indexOf("Content-Length:");
				int endPos = sb.indexOf("\n",startPos+"Content-Length:".length());
				String contLen = sb.substring(startPos+"Content-Length:".length(),endPos).trim();
				len = Integer.parseInt(contLen);
			}
			if(sb.indexOf("WWW-Authenticate:")!=-1){
				int startPos;
				int endPos;
				String comma = ",";
				// realm runs from "realm=" to the next comma and nonce to the end of its line,
				// with quotes removed; e.g. Digest realm="AirPlay", nonce="abc" gives AirPlay and
				// abc.
				startPos = sb.indexOf("realm=");
				endPos = sb.indexOf(comma, startPos);
				String r = sb.substring(startPos + "realm=".length(), endPos).trim().replace("\"", "");

				startPos = sb.indexOf("nonce=");
				endPos = sb.indexOf("\n",startPos+"nonce=".length());
				String n = sb.substring(startPos + "nonce=".length(), endPos).trim().replace("\"","");

				realm = r;
				nonce = n;
			}

			StringBuffer body = null;

			if(len>0){

				body = new StringBuffer(len);
				int read =0;
				int charsRead = 0;
		        int chunkSize = 1024;
		        char[] chunk = new char[chunkSize];
		        do {
		            read = reader.read(chunk);
		            charsRead+=read;
		            body.append(chunk, 0, read);

		        } while (read != -1 && charsRead < len);

			}
			response = new HttpResponse(sb.toString(),body == null ? null : body.toString());
		}
		catch (Exception ex){
			LoggerWrapper.getLogger(logClass).error("Error parsing response: " + ex.getMessage());

		}
		return response;
	}


	public static  class WorkerThread extends Thread{
		@Override
		public void run() {
			super.run();
		}
	}

	/**
	 * HTTP Digest without qop: HA1 = MD5("AirPlay:" realm ":" password), HA2 = MD5(method ":"
	 * uri), response = MD5(HA1 ":" nonce ":" HA2), each as lowercase hex.
	 */
	private static  String buildAuthorization(String password, String method, String uri) {
		String uriPart = "";
		if (uri != null) uriPart = "uri=" + "\"" + uri + "\", ";
		final String HA1begin = "AirPlay" + ":" + realm + ":";
		final String HA1full = md5Hex(HA1begin + password);
		final String HA2full = md5Hex(method + ":" + uri);
		final String responseFull = md5Hex(HA1full + ":" + nonce + ":" + HA2full);
		final String part1 = "Digest username=\"AirPlay\", ";
		final String part2 = "realm=\"" + realm + "\", nonce=\"" + nonce + "\", ";
		final String part3 = "response=\"" + responseFull + "\"";

		return part1 + part2 + uriPart + part3;
	}

	/**
	 * Returns 32 lowercase hex digits, or null if MD5 is unavailable; falls back to the platform
	 * charset if UTF-8 is unsupported.
	 */
	protected  static String md5Hex(String data) {
		java.security.MessageDigest md;
		byte[] byteData = null;
		try {
			byteData = data.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			byteData = data.getBytes();
		}
		char[] hexArray = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		String response = null;
		try {
			md = java.security.MessageDigest.getInstance("MD5");
			md.update(byteData);
			byte[] bytes = md.digest();
			char[] hexChars = new char[32];
			int j = 0;
			for (int k = 0; k < 16; k++) {
				int v = bytes[k] & 0xFF;
				// High nibble first, so byte 0x3C becomes "3c".
				hexChars[j++] = hexArray[v >>> 4 & 0xF];
				hexChars[j++] = hexArray[v & 0xF];
			}
			response = new String(hexChars);
		} catch (Exception e) {
			LoggerWrapper.getLogger(logClass).info("", e);
		}

		return response;
	}


}
