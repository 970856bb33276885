// 应用后台的替身（stand-in for the app's backend）：一次请求的参数（表单或 multipart）与上传的文件。
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Req {
	private final String path;
	private final Store store;
	final Map<String, String> params = new HashMap<>();
	final Map<String, List<String>> files = new HashMap<>();

	Req(String path, Store store) {
		this.path = path;
		this.store = store;
	}

	/** 参数值，没有时为 "" */
	public String get(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** 该名字下上传并已保存的文件的 URL */
	public List<String> files(String name) {
		List<String> l = files.get(name);
		return l == null ? new ArrayList<String>() : l;
	}

	public String path() {
		return path;
	}

	public Store store() {
		return store;
	}

	public String toString() {
		return path + " " + params + (files.isEmpty() ? "" : " files=" + files);
	}
}
