package com.albevex.lib.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plist dict. Its keys keep their document order, so the first key is the first one written.
 */
public class Dict extends PListObject {
    private static final long serialVersionUID = -556589348083152733L;
    private final Map<java.lang.String, PListObject> configMap = new LinkedHashMap<java.lang.String, PListObject>();

    public Dict() {
        setType(PListObjectType.DICT);
    }

    public Map<java.lang.String, PListObject> getConfigMap() {
        return configMap;
    }

    public void put(java.lang.String key, PListObject value) {
        configMap.put(key, value);
    }
}
