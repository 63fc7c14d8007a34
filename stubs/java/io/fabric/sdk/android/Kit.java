// Stand-in for Fabric's Kit: a component Fabric is started with.
package io.fabric.sdk.android;

public abstract class Kit {
}
