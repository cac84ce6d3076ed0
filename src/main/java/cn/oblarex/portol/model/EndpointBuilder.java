package cn.oblarex.portol.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds endpoint fields as strings and copies them into a ServiceEndpoint when apply() is called.
 */
public class EndpointBuilder implements Serializable {
	private ArrayList<String> headers;
	private ArrayList<String> params;
	private String endpoint;
	private String body;
	private String timeout;
	private String user;
	private String version;
	private String scheme;
	private String path;
	private String token;
	private String fragment;
	private String label;
	private String serverName;
	private String query;
	private String host;
	private String port;
	/**
	 * Created once per builder; each call to apply() overwrites the same instance.
	 */
	private ServiceEndpoint target = new ServiceEndpoint();

    public EndpointBuilder() {
    }

    public ServiceEndpoint getTarget() {
		return target;
	}

	/**
	 * The target stays unchanged until this runs. The copy does not set retries.
	 */
	public void apply() {
		this.target.setHeaders(headers);
		this.target.setParams(params);
		this.target.setHost(host);
		this.target.setServerName(serverName);
		this.target.setPath(path);
		// The timeout text must be a decimal int; a null or non-numeric value throws
		// NumberFormatException. In that case the fields already copied remain set on the target.
		this.target.setTimeout(Integer.valueOf(timeout).intValue());
		this.target.setVersion(version);
		this.target.setFragment(fragment);
		this.target.setPort(port);
		this.target.setUser(user);
		this.target.setBody(body);
		this.target.setEndpoint(endpoint);
		this.target.setToken(token);
		this.target.setScheme(scheme);
		this.target.setQuery(query);
		this.target.setLabel(label);
	}
}
