package kd.bos.form;

/** Stand-in of the host's page cache. */
public interface IPageCache {

    String get(String key);

    void put(String key, String value);
}
