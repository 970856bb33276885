// 应用后台的替身（stand-in for the app's backend）：一个路径的处理，由请求和数据算出 JSON 回答。
package server;

import org.json.JSONObject;

public interface Route {
	JSONObject answer(Req q) throws Exception;
}
