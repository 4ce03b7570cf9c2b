/*
 * Produces request signatures by sorting the parameter keys, joining their values in that order,
 * and hashing the result with HashUtil.hash; buildSignature also appends the token and password.
 */
package com.torvovik.borsamnetwork.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

class RequestSigner {
    public static String buildSignature(Map<String, String> params, String token, String password) {
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        String[] keySet = new String[params.size()];
        int index = 0;
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            keySet[index++] = entry.getKey();
        }
        // Natural String order keeps the signature independent of HashMap iteration order. Only
        // the values are hashed, never the keys. For example, {stamp=5, app_id=a, user_id=} gives
        // "a5", followed by the token and the password.
        Arrays.sort(keySet);

        StringBuilder content = new StringBuilder();
        for (String key : keySet) {
            content.append(params.get(key));
        }

        content.append(token);
        content.append(password);
        return HashUtil.hash(content.toString());
    }

    public static String buildSimpleSignature(Map<String, Object> params) {
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        String[] keySet = new String[params.size()];
        int index = 0;
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            keySet[index++] = entry.getKey();
        }
        Arrays.sort(keySet);

        StringBuilder content = new StringBuilder();
        for (String key : keySet) {
            // A null value throws NullPointerException here through toString.
            content.append(params.get(key).toString());
        }
        return HashUtil.hash(content.toString());
    }
}
