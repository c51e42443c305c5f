/*
 * Builds and sends user login and user-info requests through the inherited executeRequest, and
 * relays each completion to a caller-supplied listener. Every method fills two parallel lists, one
 * of names and one of values, then wraps its listener in a Request.RequestCompletedListener. Both
 * login methods target the same "/rest/authen" path and differ only in which parameters they add.
 * getUserInfo instead signs the request with the static FusionField credentials, so those fields
 * must be set before it is called.
 */
package com.huawei.osc.library.requestobject;

import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.network.Request;
import com.huawei.osc.library.network.ServiceAPI;
import com.huawei.osc.library.oscobject.Error;
import com.huawei.osc.library.utils.DateTools;
import com.huawei.osc.library.utils.EncoderUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class OSCLoginOparetor extends ApiGroup {
  /** 接口:用户登录成功返回结果 */
  public interface OnUserLoginListener {
    /**
     * Receives exactly what the request layer reports, including the error and response headers,
     * with no filtering done in this class.
     */
    public void onUserLogin(
        int requestId,
        Object resultData,
        Error error,
        HashMap<String, String> responseHeaderMap);
  }

  /** 接口: 获取用户信息接口返回结果 */
  public interface OnGetUserInfoListener {
    void onUserInfo(
        int requestId,
        Object resultData,
        Error error,
        HashMap<String, String> responseHeaderMap);
  }

  /**
   * 构造函数
   *
   * @param host 请求发送域名,如:rs.example.com
   * @param port 请求端口号,如:443
   * @param protocol 请求发送协议类型参见{@link com.huawei.osc.library.utils.ConstGroup#PROTOCOL_HTTP} {@link
   *     com.huawei.osc.library.utils.ConstGroup#PROTOCOL_HTTPS}
   * @param mrsApi 请求所属服务
   */
  public OSCLoginOparetor(String host, int port, String protocol, ServiceAPI mrsApi) {
    // Passes the connection target straight to ApiGroup; this class keeps no state of its own.
    super(host, port, protocol, mrsApi);
  }

  /**
   * 构造函数
   *
   * @param urlString 请求发送URL地址,如:https://rs.example.com
   * @param mrsApi 请求所属服务
   */
  public OSCLoginOparetor(String urlString, ServiceAPI mrsApi) {
    super(urlString, mrsApi);
  }

  /**
   * 用户登陆
   *
   * @param loginName 用户名
   * @param loginPassword 用户密码
   * @param listener 用户登录,获取鉴权信息回调接口
   * @param inputRequestID requestID，用于用户取消请求
   */
  public void loginUser(
      int inputRequestID,
      String loginName,
      String loginPassword,
      final OnUserLoginListener listener, String domain) {
    // Null checks run before any list is built, so a bad call fails fast and nothing is sent;
    // empty strings are not rejected.
    if (loginName == null) {
      throw new InvalidParameterException("loginName must not be null.");
    }
    if (loginPassword == null) {
      throw new InvalidParameterException("loginPassword must not be null.");
    }

    // The two lists stay aligned by index, so every name added must be followed by its value in
    // the same order or names and values will pair up wrongly.
    final ArrayList<String> paramNameList = new ArrayList<String>();
    final ArrayList<String> paramValueList = new ArrayList<String>();
    paramNameList.add("userid");
    paramValueList.add(loginName);
    paramNameList.add("password");
    paramValueList.add(loginPassword);
    paramNameList.add("x_client_type");
    paramValueList.add("mobile");
    // When domain is null the pair is left out entirely rather than sent empty, giving three pairs
    // instead of four.
    if (domain != null) {
      paramNameList.add("domain");
      paramValueList.add(domain);
    }

    // The listener is not null-checked here; a null listener only fails with a
    // NullPointerException when the request completes.
    final Request.RequestCompletedListener complete =
        new Request.RequestCompletedListener() {
          @Override
          public void OnRequestCompleted(
              int requestID,
              Object resultData,
              Error error,
              HashMap<String, String> responseHeaderMap) {
            listener.onUserLogin(requestID, resultData, error, responseHeaderMap);
          }
        };
    // Apart from the lists, the callback and the path, these arguments are the same literals used
    // by every request in this class.
    executeRequest(
        1,
        0,
        inputRequestID,
        2,
        paramNameList,
        paramValueList,
        complete,
        true,
        false,
        true,
        "/rest/authen");
  }

  /**
   * 用户登陆
   *
   * @param loginName 用户名
   * @param loginPassword 用户密码
   * @param listener 用户登录,获取鉴权信息回调接口
   * @param inputRequestID requestID，用于用户取消请求
   */
  public void loginPersonUser(
      int inputRequestID,
      String loginName,
      String loginPassword,
      final OnUserLoginListener listener) {
    // Same flow as loginUser, but without the client type or domain, so exactly two pairs are
    // sent.
    if (loginName == null) {
      throw new InvalidParameterException("loginName must not be null.");
    }
    if (loginPassword == null) {
      throw new InvalidParameterException("loginPassword must not be null.");
    }

    final ArrayList<String> paramNameList = new ArrayList<String>();
    final ArrayList<String> paramValueList = new ArrayList<String>();
    paramNameList.add("userid");
    paramValueList.add(loginName);
    paramNameList.add("password");
    paramValueList.add(loginPassword);

    final Request.RequestCompletedListener complete =
        new Request.RequestCompletedListener() {
          @Override
          public void OnRequestCompleted(
              int requestID,
              Object resultData,
              Error error,
              HashMap<String, String> responseHeaderMap) {
            listener.onUserLogin(requestID, resultData, error, responseHeaderMap);
          }
        };
    executeRequest(
        1,
        0,
        inputRequestID,
        2,
        paramNameList,
        paramValueList,
        complete,
        true,
        false,
        true,
        "/rest/authen");
  }

  /**
   * 获取用户信息
   *
   * @param listener 获取用户信息回调接口
   * @param inputRequestID requestID，用于用户取消请求
   */
  public void getUserInfo(
      int inputRequestID,
      final OnGetUserInfoListener listener) {

    // These lists are not final because the anonymous listener below never reads them.
    ArrayList<String> paramNameList = new ArrayList<String>();
    ArrayList<String> paramValueList = new ArrayList<String>();
    String uri = "/rm/users";

    // 设置Header信息
    String date = DateTools.getRFC1123Format(new Date());
    // Reads FusionField.accessKeyId and FusionField.secretKey at call time, so credentials changed
    // later affect only later calls.
    String authorization = EncoderUtil.getSignature(0, "/users", date, FusionField.accessKeyId, FusionField.secretKey);

    paramNameList.add("Date");
    paramValueList.add(date);
    paramNameList.add("Authorization");
    paramValueList.add(authorization);

    Request.RequestCompletedListener complete =
        new Request.RequestCompletedListener() {
          @Override
          public void OnRequestCompleted(
              int requestID,
              Object resultData,
              Error error,
              HashMap<String, String> responseHeaderMap) {
            // Forwards the request id unchanged, letting callers match this reply to the id they
            // passed in.
            listener.onUserInfo(requestID, resultData, error, responseHeaderMap);
          }
        };
    executeRequest(
        1,
        0,
        inputRequestID,
        2,
        paramNameList,
        paramValueList,
        complete,
        true,
        false,
        true,
        uri);
  }
}
