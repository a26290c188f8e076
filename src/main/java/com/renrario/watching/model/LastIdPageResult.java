/*
 * Paging fields: has_more, size, count and long from and to bounds.
 */
package com.renrario.watching.model;

import java.io.Serializable;

public class LastIdPageResult implements Serializable {
    public int has_more;
    public int size;
    public int count;
    public long from;
    public long to;
}
