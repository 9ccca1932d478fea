package com.fenvinor.applibs.entity;

import com.fenvinor.applibs.common.util.StringUtils;

import java.util.UUID;

/**
 * 实体类基类
 */

public class BaseEntity<T> {

    public T id;

    public T getId() {
        return id;
    }

    public void setId(T id) {
        // A String id that passes isUUID is stored in the canonical lower-case form of its
        // java.util.UUID, still as a String; any other value is stored unchanged.
        if (id instanceof String && StringUtils.isUUID(id.toString())) {
            this.id = (T) UUID.fromString(id.toString()).toString();
        } else {
            this.id = id;
        }
    }

    public String toString(Object obj) {
        return obj == null ? "" : obj.toString();
    }
}
