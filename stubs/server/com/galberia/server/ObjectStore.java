// Replacement for the Amazon S3 bucket that the app uploads receipt pictures and feedback media
// to (see ApiServer): path-style PUTs of objects into the card's bucket, signed with the card's
// access key; the answer carries the MD5 ETag that the AWS client checks.
package com.galberia.server;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class ObjectStore {

    final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    final Set<String> usedReceipts = ConcurrentHashMap.newKeySet();
    private final String bucket;
    private final String accessKey;

    ObjectStore(String bucket, String accessKey) {
        this.bucket = bucket;
        this.accessKey = accessKey;
    }

    boolean serves(ApiServer.Call call) {
        return call.path.startsWith("/" + bucket + "/");
    }

    ApiServer.Reply handle(ApiServer.Call call) {
        String authorization = call.header("Authorization");
        if (authorization == null || !authorization.startsWith("AWS " + accessKey + ":")) {
            return new ApiServer.Reply(403, "<Error><Code>InvalidAccessKeyId</Code></Error>")
                    .header("Content-Type", "application/xml");
        }
        if (!call.method.equals("PUT")) {
            return new ApiServer.Reply(405, "");
        }
        String key = call.exchange.getRequestURI().getPath().substring(bucket.length() + 2);
        byte[] content = call.body;
        objects.put(key, content);
        return new ApiServer.Reply(200, "").header("ETag", "\"" + ApiServer.hex(ApiServer.digest("MD5", content)) + "\"");
    }

    /**
     * A receipt picture the user uploaded ("Android yyyyMMdd/" + user id + upload time in ms) that
     * no check-in has used yet; it is marked used and its address answered.
     */
    String takeReceiptPicture(String userId) {
        for (String key : objects.keySet()) {
            String name = key.substring(key.lastIndexOf('/') + 1);
            if (key.startsWith("Android ") && name.length() > 13 && name.substring(0, name.length() - 13).equals(userId)
                    && usedReceipts.add(key)) {
                return "http://127.0.0.1:" + ApiServer.PORT + "/" + bucket + "/" + key.replace(" ", "%20");
            }
        }
        return null;
    }
}
