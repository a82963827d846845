package kd.bos.list;

import java.util.ArrayList;

/** Stand-in of the host's link-query pk collection. */
public class LinkQueryPkIdCollection extends ArrayList<Object> {
}
