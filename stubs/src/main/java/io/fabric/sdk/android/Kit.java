/*
 * Stand-in for io.fabric.sdk.android.Kit (Fabric), which is not served: the base of the kits handed
 * to Fabric.Builder.kits.
 */
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
