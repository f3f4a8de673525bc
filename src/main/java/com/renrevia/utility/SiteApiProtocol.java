/*
 * Holds the parameter names and protocol version shared with the site API, and builds request text
 * from parameter maps. buildPairsWithPrefix renames keys into a bracketed group, and
 * buildQueryString joins a sorted map into a URL query string.
 */
package com.renrevia.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SiteApiProtocol {
  public static final String VERSION = "1.0";
  public static final String AUTH_KEY = "auth";
  public static final String APPKEY_KEY = "app_key";
  public static final String APPVERSION_KEY = "app_v";
  public static final String METHOD_KEY = "method";
  public static final String TIMESTAMP_KEY = "timestamp";
  public static final String FORMAT_KEY = "format";
  public static final String VERSION_KEY = "v";
  public static final String SIGNATURE_KEY = "sign";
  public static final String SIGNATURE_METHOD_KEY = "sign_method";
  public static final String PARAM_KEY = "p";
  public static final String OS_KEY = "os";

  public static final Integer EXPIRE_SECONDS = 600;

  /**
   * With prefix "p", {id=5} becomes {p[id]=5}; an empty prefix keeps keys as they are. A null
   * value throws NullPointerException. The result is an unordered HashMap, which SiteApiClient
   * sorts by copying into a TreeMap.
   */
  public static Map<String, String> buildPairsWithPrefix(Map<String, String> maps, String prefix) {
    Map<String, String> pairs = new HashMap<String, String>();
    Iterator<Map.Entry<String, String>> iter = maps.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<String, String> entry = iter.next();
      pairs.put(!"".equals(prefix) ? prefix + "[" + entry.getKey() + "]" : entry.getKey().toString(),
          entry.getValue().toString());
    }

    return pairs;
  }

  /**
   * A TreeMap yields keys in sorted order, so {b=2, a=1} gives "a=1&b=2". Values are URL-encoded
   * (UTF-8), keys are not, and an empty map gives "".
   */
  public static String buildQueryString(TreeMap<String, String> pairs) throws UnsupportedEncodingException {
    if (pairs.entrySet().iterator().hasNext()) {
      StringBuilder query = new StringBuilder();
      // Marks the first pair, so "&" is placed only between pairs.
      Boolean isFirst = true;
      Iterator<Map.Entry<String, String>> iter = pairs.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<String, String> entry = iter.next();
        if (!isFirst) {
          query.append("&");
        }
        query.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8"));
        isFirst = false;
      }

      return query.toString();
    }

    return "";
  }
}
