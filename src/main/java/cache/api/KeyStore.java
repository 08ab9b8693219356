package cache.api;

/**
 * 本地化存储接口.
 */
public interface KeyStore {

    /**
     * 根据key判断是否存在
     * @param key
     */
    abstract boolean contains(String key);

    /**
     * 保存数据到本地
     *
     * @param key
     * @param value
     */
    abstract boolean put(String key, String value);

    /**
     * 从本地删除数据
     *
     * @param key
     */
    abstract boolean remove(String key);

}
