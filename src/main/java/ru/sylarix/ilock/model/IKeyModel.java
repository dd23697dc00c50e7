/*
 * Contract for a key record with an id, a name, byte codes, a creation time and an active flag. It
 * also converts the record to and from a JSON string and an app link. Only the device code is
 * read-only here.
 */
package ru.sylarix.ilock.model;

import java.io.UnsupportedEncodingException;

public interface IKeyModel {
    Long getId();

    void setId(Long id);

    String getName();

    void setName(String name);

    byte[] getCode();

    void setCode(byte[] code);

    byte[] getDeviceCode();

    Long getCreationTimestamp();

    void setCreationTimestamp(Long creationTimestamp);

    boolean isActive();

    void setActive(boolean active);

    String toJsonString();

    void fromJsonString(String json);

    String generateAppLink() throws UnsupportedEncodingException;

    void fromAppLink(String jsonString) throws UnsupportedEncodingException;
}
