package com.wellaren.context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric. The JVM has none of the image library's native code, so its loader
 * runs in its test mode and the image pipeline is set up again with native code turned off.
 */
public class TestApplicationContext extends ApplicationContext {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
    }
}
