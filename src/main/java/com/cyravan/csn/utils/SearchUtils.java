/*
 * Builds query URLs for the search.php endpoint and keeps the last search query in the app's
 * private SharedPreferences.
 */
package com.cyravan.csn.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchUtils {
    public static String buildURL(String query, String mode, String order, String cat, int page) {
        String result;
        // A page of zero or below adds no page parameter; page 2 appends "&page=2" after any mode,
        // order and cat parts.
        if (page > 0) {
            result = buildURL(query, mode, order, cat) + "&page=" + page;
        } else {
            result = buildURL(query, mode, order, cat);
        }
        return result;
    }

    public static String buildURL(String query, String mode, String order, String cat) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://search.chiasenhac.com/search.php").append("?s=");
        try {
            // Only the query is URL-encoded; mode, order and cat are appended as given and must
            // already be URL-safe. For example, query "a b" with mode "x" gives
            // "...?s=a+b&mode=x". UTF-8 is always available in Java, so the catch should not run.
            buffer.append(URLEncoder.encode(query, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // TextUtils.isEmpty treats null and "" alike, so either one leaves the parameter out.
        if (!TextUtils.isEmpty(mode)) {
            buffer.append("&mode=").append(mode);
        }
        if (!TextUtils.isEmpty(order)) {
            buffer.append("&order=").append(order);
        }
        if (!TextUtils.isEmpty(cat)) {
            buffer.append("&cat=").append(cat);
        }
        return buffer.toString();
    }
    
    private static SharedPreferences getSettings(Context context) {
        // The preferences file is named after the package, and getEditor opens the same file, so
        // setQuery and getQuery share the "SearchQuery" key.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
    }

    public static void setQuery(Context context, String query) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("SearchQuery", query);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    public static String getQuery(Context context) {
        // Returns "" when no query has been saved.
        return getSettings(context).getString("SearchQuery", "");
    }
}
