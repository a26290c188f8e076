/*
 * Serializable holder for a list of Channel entries.
 */
package com.renrario.watching.page.home.model;

import java.io.Serializable;
import java.util.List;

public class ChannelWrapper implements Serializable{

    public List<Channel> channels;
}
