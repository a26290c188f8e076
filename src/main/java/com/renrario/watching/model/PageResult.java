/*
 * Paging fields: has_more, size, count and a page index.
 */
package com.renrario.watching.model;

import java.io.Serializable;

public class PageResult implements Serializable {
    public int has_more;
    public int size;
    public int count;
    public int index;
}
