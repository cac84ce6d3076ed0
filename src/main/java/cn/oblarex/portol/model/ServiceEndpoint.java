package cn.oblarex.portol.model;

import cn.oblarex.portol.download.DownloadInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Endpoint description that also works as a DownloadInfo. The interface getters map onto endpoint
 * fields whose names do not match them, so read each mapping before relying on it.
 */
public class ServiceEndpoint implements DownloadInfo, Serializable {
	private ArrayList<String> headers;
	private int retries;
	private String body;
	private String user;
	private ArrayList<String> params;
	private String label;
	private String path;
	private String token;
	private String query;
	private String version;
	private String fragment;
	private String serverName;
	private String endpoint;
	private String host;
	private String port;
	private int timeout;
	private String scheme;

    public ServiceEndpoint() {
    }

	/**
	 * The interface name is the endpoint string.
	 */
	@Override
	public String getName() {
		return endpoint;
	}
	/**
	 * The task id is the server name.
	 */
	@Override
	public String getTaskId() {
		return serverName;
	}
	/**
	 * The interface URL is the version field, not a built address.
	 */
	@Override
	public String getUrl() {
		return version;
	}
	/**
	 * The interface label is the host; the separate label field is read through getLabel2.
	 */
	@Override
	public String getLabel() {
		return host;
	}
	/**
	 * The state reported to downloads is the retry count.
	 */
	@Override
	public int getState() {
		return retries;
	}
	public void setHeaders(ArrayList<String> headers) {
		this.headers = headers;
	}
	/**
	 * Returns the same host value as getLabel.
	 */
	public String getHostAddress() {
		return host;
	}
	public void setRetries(int retries) {
		this.retries = retries;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public void setScheme(String scheme) {
		this.scheme = scheme;
	}
	public String getPort() {
		return port;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getLabel2() {
		return label;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public ArrayList<String> getParams() {
		return params;
	}
	public void setFragment(String fragment) {
		this.fragment = fragment;
	}

    public void setPort(String port) {
        this.port = port;
    }

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	public void setQuery(String query) {
		this.query = query;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public void setParams(ArrayList<String> params) {
		this.params = params;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getPath() {
		return path;
	}
	public String getQuery() {
		return query;
	}
	public int getTimeout() {
		return timeout;
	}
	public String getUser() {
		return user;
	}
	public String getScheme() {
		return scheme;
	}
	public String getToken() {
		return token;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getBody() {
		return body;
	}
	public String getFragment() {
		return fragment;
	}
	public ArrayList<String> getHeaders() {
		return headers;
	}

}
