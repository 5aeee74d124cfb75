/*
 * Translates a piece of text by sending an HTTP GET request to a web translation service and
 * returns the translated string, or null. translateMyText only passes its arguments on to
 * fetchTranslation. That method builds the query URL, reads the whole response body into one
 * string, parses it as JSON and takes responseData.translatedText from it. Any exception, either
 * of two known error phrases in the reply, or an empty result gives null, so callers must check
 * for null instead of catching exceptions.
 */
package com.obrelia.common.util.plugin;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrelia.common.util.access.Constant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class LangTranslatorPlugin implements Constant {

    public static final String MYMEMMORY_ENDPOINT = "https://api.mymemory.translated.net/get?q=";


    /**
     * Passes the arguments straight to fetchTranslation, so the caller gets either the translation
     * or null and never an exception.
     */
    public String translateMyText(final String from, final String to, final String text) {

        return fetchTranslation(from, to, text);

    }

    private String fetchTranslation(String from, String to, String text) {
        String translatedText;
        try {
            // Only the text is URL-encoded as UTF-8; the language codes go in as given, joined by
            // "|", e.g. "en|it".
            // The setting mymemory.endpoint (a system property) can point the request at another
            // server, such as a stand-in on this machine.
            String url = System.getProperty("mymemory.endpoint", MYMEMMORY_ENDPOINT) +
                    URLEncoder.encode(text, "UTF-8") +
                    "&langpair=" +
                    from +
                    "|" +
                    to;

            URL urlObject = null;
            try {
                urlObject = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            HttpURLConnection urlConnection = null;
            StringBuilder sb = null;
            try {
                urlConnection = (HttpURLConnection)urlObject.openConnection();

                if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    urlConnection.disconnect();
                }

                // Reads the body as UTF-8. readLine drops the line breaks, so a body that spans
                // several lines is joined into one JSON string, which the parser below still
                // accepts.
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));

                sb = new StringBuilder();

                String line;
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }

                System.out.println("rest response: " + sb.toString());
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            JsonObject object = null;
            try {
                // Expects a reply shaped like {"responseData":{"translatedText":...}}. If parsing
                // fails, object is left null or incomplete, and the get call below throws inside
                // the outer try, so the result becomes null.
                object = new JsonParser().parse(sb.toString()).getAsJsonObject();
                object = object.getAsJsonObject("responseData");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // getAsString() gives the text without JSON escapes; removing every '"' strips any
            // quotes inside the translation.
            translatedText = object.get("translatedText").getAsString();
            translatedText = translatedText.replaceAll("\"","");

        } catch(Exception e) {
            e.printStackTrace();
            translatedText = null;
        }

        //Some garbage replies
        if(translatedText != null && translatedText.contains("IS AN INVALID TARGET LANGUAGE")) {
            translatedText = null;
        }
        if(translatedText != null && translatedText.contains("YOU USED ALL AVAILABLE FREE TRANSLATIONS FOR TODAY")) {
            translatedText = null;
        }
        // An empty translation is turned into null as well, so this method never returns "".
        return TextUtils.isEmpty(translatedText) ? null : translatedText;
    }


}
