/*
 * Holds a news list request: channel, timestamp, page and a direction whose value is its lowercase
 * name, e.g. MORE gives "more".
 */
package com.renrario.watching.presenter.model;

import com.renrario.watching.page.home.model.Channel;

public final class NewsRequestMode {
    public enum Direction {
        REFRESH,
        RESTORE,
        MORE;

        public final String getValue() {
            return name().toLowerCase();
        }
    }

    public Channel channel;
    public long timestamp;
    public int page;
    public Direction direction;
}
