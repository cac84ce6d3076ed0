/*
 * Holds one marker string; no member of this class assigns it.
 */
package cn.oblarex.portol.model;

public class AppMarker {
	private String marker;

    public AppMarker() {
    }

    public String getMarker() {
        return marker;
    }
}
