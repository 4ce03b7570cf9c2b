/*
 * The two HTTP verbs a Request can open its connection with.
 */
package com.torvovik.borsamnetwork.http;

enum HttpMethod {
    POST,
    GET
}
