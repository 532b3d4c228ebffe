/* Stand-in for Firebase instance id's result (push is not rebuilt). */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
