/*
 * Two static helpers each perform an HTTP GET and return the whole response body as text, adding
 * "\n" after each line. Both catch every exception, print it, and return whatever was read so far,
 * so a failed request gives an empty or partial string, never null. getResponseFor also sends a
 * desktop browser User-Agent and sets connect and read timeouts; makeGETServiceCall uses the
 * platform defaults.
 */
package service_handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ServiceHandler {

    public static String getResponseFor (String url) {

        StringBuilder resultString= new StringBuilder();
        InputStream inputStream = null;
        try {

            URL url_obj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url_obj.openConnection();
            conn.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");
            conn.setDefaultUseCaches(true);
            // The connection times out after 40 s and each read after 30 s. A timeout surfaces as
            // an IOException and leaves the text read so far.
            conn.setConnectTimeout(40000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            conn.connect();
            // This call sends the request and reads the status line. The result is ignored, and
            // for error codes the following getInputStream throws.
            conn.getResponseMessage();

            inputStream  = conn.getInputStream();
            // The 8-character buffer size only affects how the reader fills its buffer, not the
            // text it returns.
            BufferedReader reader = new BufferedReader( new InputStreamReader(inputStream,"UTF-8"),8);

            String line = null;

            while ((line = reader.readLine()) != null) {
                resultString.append(line + "\n");
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (inputStream != null){
                try{
                    inputStream.close();
                }catch (IOException e){

                }
            }
        }

        return resultString.toString();
    }

    /**
     * Makes service call
     */
    public static String makeGETServiceCall(String url) {

        StringBuilder resultString= new StringBuilder();
        InputStream inputStream = null;
        try {

            URL url_obj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url_obj.openConnection();
            conn.setDefaultUseCaches(true);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            conn.connect();
            conn.getResponseMessage();

            inputStream  = conn.getInputStream();
            BufferedReader reader = new BufferedReader( new InputStreamReader(inputStream,"UTF-8"),8);

            String line = null;

            while ((line = reader.readLine()) != null) {
                resultString.append(line + "\n");
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (inputStream != null){
                try{
                    inputStream.close();
                }catch (IOException e){

                }
            }
        }

        return resultString.toString();
    }

}
