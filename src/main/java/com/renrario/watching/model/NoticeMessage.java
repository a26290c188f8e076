/*
 * Holds a count of new messages.
 */
package com.renrario.watching.model;

import java.io.Serializable;

public class NoticeMessage implements Serializable {
    public int newMessageCounts;
}
