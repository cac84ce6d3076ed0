/*
 * Download info that also supplies a host, port and timeout.
 */
package cn.oblarex.portol.download;

public interface PortalConfig extends DownloadInfo {
	public int getPort();
	public long getTimeout();
	public String getHost();
}
