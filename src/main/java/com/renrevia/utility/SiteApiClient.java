/*
 * Calls a site API at one entry URL and parses the reply as JSON. Each call merges common fields
 * with the caller's parameters, which are renamed p[name], into a sorted map. The common fields
 * are app key, app version, auth token, method name, device OS description, Unix timestamp in
 * seconds and protocol version. GET and plain POST send the map as a query string, and the file
 * variant passes it with the file parameters to HttpClient.postWithFile. Any failure is rethrown
 * as SiteApiException.
 */
package com.renrevia.utility;

import android.os.Build;

import com.renrevia.utility.http.HttpClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SiteApiClient {

  private String _apiEntry;
  private String _appKey;
  private String _auth;

  public SiteApiClient(String appKey, String appSecret, String apiEntry) {
    _apiEntry   = apiEntry;
    _appKey = appKey;

    // Sent as an empty auth value until setAuth supplies a token.
    _auth       = "";
  }

  public JSONObject get(String method, Map<String, String> apiParams) throws SiteApiException {
    String response = "";

    try {
      String queryParams = SiteApiProtocol.buildQueryString(_buildRequestParams(method, apiParams));
      response = HttpClient.request(_apiEntry, queryParams, "GET");

      return new JSONObject(response);

    } catch (Exception e) {
      // response is still empty if the failure came before a reply arrived, so the message ends
      // with a bare colon; otherwise the raw reply follows, which shows what failed to parse as
      // JSON.
      throw new SiteApiException(e.getMessage() + ":" + response);
    }
  }

  public JSONObject post(String method, Map<String, String> apiParams) throws SiteApiException {
    String response = "";

    try {
      String queryParams = SiteApiProtocol.buildQueryString(_buildRequestParams(method, apiParams));
      response = HttpClient.request(_apiEntry, queryParams, "POST");

      return new JSONObject(response);

    } catch (Exception e) {
      throw new SiteApiException(e.getMessage() + ":" + response);
    }
  }

  public JSONObject post(String method, Map<String, String> apiParams,
      Map<String, String> fileParams) throws SiteApiException {
    String response = "";

    try {
      TreeMap<String, String> reqParams = _buildRequestParams(method, apiParams);
      response = HttpClient.postWithFile(_apiEntry, reqParams, fileParams);

      return new JSONObject(response);

    } catch (Exception e) {
      throw new SiteApiException(e.getMessage() + ":" + response);
    }
  }
  
  /**
   * Returns this so it can be chained with a call.
   */
  public SiteApiClient setAuth(String auth) {
	  _auth = auth;
	  return this;
  }

  /**
   * Caller keys take the p[...] form, so they cannot overwrite a common field such as method; the
   * TreeMap keeps all keys in sorted order.
   */
  private TreeMap<String, String> _buildRequestParams(String method, Map<String, String> apiParams) {
    TreeMap<String, String> reqPairs = new TreeMap<String, String>();
    reqPairs.putAll(_getCommonParams(method));

    Map<String, String> queryPairs = SiteApiProtocol.buildPairsWithPrefix(apiParams, SiteApiProtocol.PARAM_KEY);
    reqPairs.putAll(queryPairs);

    return reqPairs;
  }

  private Map<String, String> _getCommonParams(String method) {
    Map<String, String> params = new HashMap<String, String>();
    params.put(SiteApiProtocol.APPKEY_KEY, _appKey);
    params.put(SiteApiProtocol.APPVERSION_KEY, "1.0.11");
    params.put(SiteApiProtocol.AUTH_KEY, _auth);
    params.put(SiteApiProtocol.METHOD_KEY, method);
    // Android SDK level, release name and device model, joined by commas.
    params.put(SiteApiProtocol.OS_KEY, Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE + "," + Build.MODEL);
    params.put(SiteApiProtocol.TIMESTAMP_KEY, System.currentTimeMillis() / 1000 + "");

    params.put(SiteApiProtocol.VERSION_KEY, SiteApiProtocol.VERSION);

    return params;
  }

}
