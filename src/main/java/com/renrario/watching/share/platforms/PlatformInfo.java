/*
 * Keeps one platform's settings as string segments in insertion order: segment 0 is the name and
 * segments 1 to 6 back the named getters, with getAppId reading the same segment as getAppKey.
 */
package com.renrario.watching.share.platforms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlatformInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private PlatformType type;

	private List<String> segments;

	public PlatformInfo() {
	}

	public PlatformInfo(PlatformType type) {
		this.type = type;
	}

	public PlatformType getType() {
		return type;
	}

	public void addSegment(String value) {

		if (segments == null) {
			segments = new ArrayList<String>();
		}

		segments.add(value);
	}

	/**
	 * Returns null when no segment was added or the index is past the end; a negative index passes
	 * the size check and List.get throws.
	 */
	public String getSegment(int index) {

		if (segments != null && segments.size() > index) {
			return segments.get(index);
		}

		return null;
	}

	public String getName() {
		return getSegment(0);
	}

	public String getAppKey() {
		return getSegment(1);
	}

	public String getAppSecret() {
		return getSegment(2);
	}

	public String getRedirectUrl() {
		return getSegment(3);
	}

	public String getScope() {
		return getSegment(4);
	}

	public String getAppId() {
		return getAppKey();
	}

	public String getAppKeyForShare() {
		return getSegment(5);
	}

	public String getAppSecretForShare() {
		return getSegment(6);
	}

}
