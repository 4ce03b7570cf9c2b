/*
 * Turns a response's data string into an instance of the given class.
 */
package com.torvovik.borsamnetwork.http;

public interface Converter {
    <T> T converter(String jsonStr, Class<T> toClass);
}
