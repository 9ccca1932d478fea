/*
 * Stores a UUID-formatted string as the id of a BaseEntity<String> and checks that getId returns
 * the same string.
 */
package com.fenvinor.applibs.entity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BaseEntityTest {

    @Test
    public void stringIdHoldingAUuidReadsBackAsAString() {
        BaseEntity<String> entity = new BaseEntity<>();
        entity.setId("3f2504e0-4f89-11d3-9a0c-0305e82c3301");
        String id = entity.getId();
        assertEquals("3f2504e0-4f89-11d3-9a0c-0305e82c3301", id);
    }
}
