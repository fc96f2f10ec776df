package com.belsaren.quanodor.free.pid;

/**
 * Names the remote settings behind the ad placement config (PickAdConfig): a field named
 * PICK_U_NAD_&lt;key&gt; holds the name of the remote setting for that key. None is delivered to
 * this build, so every key takes its default.
 */
public class PickCloudAdProp {
}
