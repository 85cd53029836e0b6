// PLACEHOLDER: compile-only, to be replaced by the real class before anything lands.
package com.zallalin.live.stickers;
public class CameraActivity extends MasterActivity { }
