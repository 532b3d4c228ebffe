/* Stand-in for Fabric (Twitter Kit's host; sign-in services are not rebuilt): a kit Fabric starts. */
package io.fabric.sdk.android;

public abstract class Kit {
}
